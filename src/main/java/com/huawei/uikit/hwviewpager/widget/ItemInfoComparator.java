/*
 * Orders pager ItemInfo entries by ascending position, using the difference of the two positions.
 */
package com.huawei.uikit.hwviewpager.widget;

import java.util.Comparator;

final class ItemInfoComparator implements Comparator<HwViewPager.ItemInfo> {
    @Override
    public int compare(HwViewPager.ItemInfo lhs, HwViewPager.ItemInfo rhs) {
        return lhs.position - rhs.position;
    }
}
