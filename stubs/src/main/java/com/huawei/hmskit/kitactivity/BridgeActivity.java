// Stand-in for the kit SDK's bridge activity, a transparent host for a resolution screen. Here it
// starts the activity named in its intent in its place and finishes.
package com.huawei.hmskit.kitactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BridgeActivity extends Activity {
    public static final String EXTRA_DELEGATE = "delegate_class";

    public static Intent a(Context context, String delegateClassName) {
        return new Intent(context, BridgeActivity.class).putExtra(EXTRA_DELEGATE, delegateClassName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String delegate = getIntent().getStringExtra(EXTRA_DELEGATE);
        if (delegate != null) {
            startActivity(new Intent().setClassName(this, delegate));
        }
        finish();
    }
}
