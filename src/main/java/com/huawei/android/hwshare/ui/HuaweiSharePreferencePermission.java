/*
 * Preference row that shows the privacy description text instead of the standard preference
 * layout. The four constructors only pass their arguments on to Preference, so the row can be
 * declared in preference XML with any of the usual constructor signatures.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

public class HuaweiSharePreferencePermission extends Preference {
    private static final String TAG = "HuaweiSharePreferencePermission";

    public HuaweiSharePreferencePermission(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HuaweiSharePreferencePermission(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HuaweiSharePreferencePermission(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuaweiSharePreferencePermission(Context context) {
        super(context);
    }

    /**
     * Calls the superclass first but returns a newly inflated preference_desc layout in its place,
     * inflated without a parent. Its desc_text view is filled from ShareUiUtils.getPrivacyDesc
     * with the "Settings" argument.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        HwShareLog.logDetail(TAG, "DescClickPreference onCreateView");
        View descView = LayoutInflater.from(getContext()).inflate(R.layout.preference_desc, null);
        TextView infoTv = (TextView) descView.findViewById(R.id.desc_text);
        CharSequence str = ShareUiUtils.getPrivacyDesc(getContext(), "Settings");
        infoTv.setText(str);
        return descView;
    }
}
