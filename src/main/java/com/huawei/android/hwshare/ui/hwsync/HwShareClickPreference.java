/*
 * A preference whose title text reacts to taps on links: after the normal binding, the title
 * TextView gets LinkMovementMethod, so clickable spans in the title receive touches instead of the
 * tap only toggling or opening the preference.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.preference.Preference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.hwshare.utils.HwShareLog;

public class HwShareClickPreference extends Preference {
    public HwShareClickPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HwShareClickPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HwShareClickPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwShareClickPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        // A null view returns before super.onBindView, so nothing is bound at all in that case.
        if (view == null) {
            return;
        }
        super.onBindView(view);
        // A failure here, such as the title not being a TextView or not being found, is caught and
        // logged, and the rest of the binding stays in place.
        try {
            ((TextView) view.findViewById(android.R.id.title)).setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            HwShareLog.logError("HwShareClickPreference", "Set MovementMethod Error Exception");
        }
    }
}
