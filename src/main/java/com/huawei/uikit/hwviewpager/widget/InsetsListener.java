/*
 * Insets callback that passes the view and insets to b.c.d.p.b and returns that result unchanged
 * when its e() is true. Otherwise it starts from the result's b, d, c and a as left, top, right
 * and bottom. It passes the result to b.c.d.p.a for each pager child and keeps the smallest value
 * per side. The minimums go into the result's a and are returned.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.graphics.Rect;
import android.view.View;

import b.c.d.r;

class InsetsListener implements b.c.d.j {
    private final HwViewPager pager;

    /**
     * Reused across calls; each call overwrites all four sides before reading them.
     */
    private final Rect insets;

    InsetsListener(HwViewPager hwViewPager) {
        this.pager = hwViewPager;
        insets = new Rect();
    }

    @Override
    public r a(View view, r insets) {
        r content = b.c.d.p.b(view, insets);
        if (content.e()) {
            return content;
        }
        Rect contentInsets = this.insets;
        contentInsets.left = content.b();
        contentInsets.top = content.d();
        contentInsets.right = content.c();
        contentInsets.bottom = content.a();

        for (int index = 0, count = pager.getChildCount();
             index < count; ++index) {
            r childInsets = b.c.d.p.a(pager.getChildAt(index), content);
            contentInsets.left = Math.min(childInsets.b(), contentInsets.left);
            contentInsets.top = Math.min(childInsets.d(), contentInsets.top);
            contentInsets.right = Math.min(childInsets.c(), contentInsets.right);
            contentInsets.bottom = Math.min(childInsets.a(), contentInsets.bottom);
        }
        return content.a(contentInsets.left, contentInsets.top,
                contentInsets.right, contentInsets.bottom);
    }
}
