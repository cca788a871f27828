/*
 * Lets the user edit the user name and password a computer signs in with: onCreate reads the
 * stored credentials from the shared SyncAdapter instance, hooks up the save, cancel and
 * show-password listeners and the two text watchers, then fills both fields. Each listener and
 * watcher gets this activity, and the package-private fields are how they reach its views, flags
 * and credentials.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.huawei.android.hwshare.hwsync.UserCredentials;
import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import huawei.android.widget.ErrorTipTextLayout;

/**
 * Changes the user name and password that a computer signs in with to reach the shared folders.
 */
public class ComputerAuthActivity extends Activity {
    EditText userNameField;

    EditText passwordField;

    ErrorTipTextLayout passwordLayout;

    View saveButton;

    boolean userNameFilled;

    boolean passwordFilled;

    UserCredentials userInfo;

    SyncAdapter hwSyncAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail("ComputerAuthActivity", " create");
        setContentView(R.layout.layout_computer_auth);
        hwSyncAdapter = SyncAdapter.getInstance(getApplicationContext());
        userInfo = hwSyncAdapter.getUserInfo();
        userNameField = (EditText) findViewById(R.id.computer_auth_user);
        passwordField = (EditText) findViewById(R.id.computer_auth_password);
        passwordLayout = (ErrorTipTextLayout) findViewById(R.id.computer_auth_password_layout);
        saveButton = findViewById(R.id.computer_auth_save);
        saveButton.setOnClickListener(new SaveAuthClickListener(this));
        findViewById(R.id.computer_auth_cancel).setOnClickListener(new CancelAuthClickListener(this));
        ((CheckBox) findViewById(R.id.computer_auth_show_password))
            .setOnCheckedChangeListener(new ShowPasswordListener(this));
        // The watchers are attached before the fields are filled, so the setText calls below
        // already reach them with the stored values.
        userNameField.addTextChangedListener(new UserNameWatcher(this));
        passwordField.addTextChangedListener(new PasswordWatcher(this));
        userNameField.setText(userInfo.getName());
        passwordField.setText(userInfo.getPassword());
    }
}
