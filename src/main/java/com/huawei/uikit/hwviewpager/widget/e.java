package com.huawei.uikit.hwviewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter under the short member names its subclasses write: a() the page count,
 * a(container, position) makes a page, a(container, position, object) drops it, a(view, object)
 * tells whether the view is that page.
 */
public abstract class e extends PagerAdapter {
    public abstract int a();

    public abstract Object a(ViewGroup container, int position);

    public abstract void a(ViewGroup container, int position, Object object);

    public abstract boolean a(View view, Object object);

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }
}
