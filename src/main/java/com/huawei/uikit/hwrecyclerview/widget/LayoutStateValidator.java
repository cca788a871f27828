/*
 * Three static checks share one body, gated on state.e(): a zero result returns 0, and anything
 * else calls recycler.a() and ends in a thrown exception, so these methods can only ever return 0.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.k;
import androidx.recyclerview.widget.m;

class LayoutStateValidator {

    // An empty state yields 0; any other state touches the recycler and fails with a NullPointerException.
    static int validateLayoutState(m.s recycler, k linearHelper, View parentTop, View parentBottom, m.g state, boolean layoutFromEnd) {
        if (state.e() != 0) {
            recycler.a();
            throw null;
        }
        return 0;
    }

    static int validateAnchorState(m.s recycler, k linearHelper, View parentTop, View parentBottom, m.g state, boolean layoutFromEnd, boolean focusedChildVisible) {
        if (state.e() != 0) {
            recycler.a();
            throw null;
        }
        return 0;
    }

    /**
     * Same outcome as the two methods above for any input.
     */
    static int validateAnchorStateLegacy(m.s recycler, k linearHelper, View parentTop, View parentBottom, m.g state, boolean layoutFromEnd) {
        if (state.e() != 0) {
            recycler.a();
            throw null;
        }
        return 0;
    }
}
