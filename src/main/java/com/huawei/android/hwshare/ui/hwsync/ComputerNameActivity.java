/*
 * Edits the name under which the phone's shared folders are found on the network: onCreate reads
 * the current name from the shared SyncAdapter, loads the three error texts, wires confirm, cancel
 * and a text watcher, then fills the input. validateName returns a result code for a candidate,
 * and saveComputerName writes a name back through the adapter.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import huawei.android.widget.ErrorTipTextLayout;

/**
 * Renames the computer name under which this phone's shared folders appear on the network.
 */
public class ComputerNameActivity extends Activity {
    private static final String TAG = "ComputerNameActivity";

    // A network (NetBIOS) name holds at most 15 characters.
    private static final int MAX_NAME_LENGTH = 15;

    EditText nameInput;

    EditText computerNameField;

    View confirmButton;

    ErrorTipTextLayout errorLayout;

    String tooLongError;

    String invalidCharError;

    String emptyNameError;

    private SyncAdapter hwSyncAdapter;

    private String currentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, " create");
        setContentView(R.layout.layout_computer_name);
        hwSyncAdapter = SyncAdapter.getInstance(getApplicationContext());
        // This is the baseline for validateName's unchanged check (-3). It is read only here, so
        // it holds the name from when the screen opened.
        currentName = hwSyncAdapter.getDiscoveryName();
        tooLongError = getString(R.string.computer_name_too_long);
        invalidCharError = getString(R.string.computer_name_invalid_char);
        emptyNameError = getString(R.string.computer_name_empty);
        nameInput = (EditText) findViewById(R.id.computer_name_input);
        computerNameField = nameInput;
        errorLayout = (ErrorTipTextLayout) findViewById(R.id.computer_name_error_layout);
        confirmButton = findViewById(R.id.computer_name_confirm);
        confirmButton.setOnClickListener(new SaveNameClickListener(this));
        findViewById(R.id.computer_name_cancel).setOnClickListener(new CancelNameClickListener(this));
        // The watcher is added before setText, so filling in the current name already reaches it.
        nameInput.addTextChangedListener(new ComputerNameWatcher(this));
        nameInput.setText(currentName);
    }

    /**
     * Returns 0 for a valid new name, -1 when too long, -2 for a character other than A-Z, 0-9
     * and '-', -3 when the name is unchanged and -4 when it is empty.
     */
    int validateName(String name) {
        // The checks run in order and the first one that fails decides the result. Because the
        // empty test comes first, an empty string gives -4 rather than failing the pattern.
        if (name.isEmpty()) {
            return -4;
        }
        // Length is checked before characters, so a 16-character name such as "ABCDEFGHIJKLMNOP"
        // returns -1 even though every character is allowed.
        if (name.length() > MAX_NAME_LENGTH) {
            return -1;
        }
        // The pattern is case-sensitive, so "my-pc" returns -2 while "MY-PC" moves on to the
        // comparison.
        if (!name.matches("[A-Z0-9-]+")) {
            return -2;
        }
        return name.equals(currentName) ? -3 : 0;
    }

    /**
     * The name is written without any check here; validateName is a separate call.
     */
    void saveComputerName(String name) {
        hwSyncAdapter.setDiscoveryName(name);
    }
}
