package app.permission.ui;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes the dialog's window focusable again once it shows; setupDialogWindow keeps it
 * unfocusable until then.
 */
public class DialogWindowShowListener implements DialogInterface.OnShowListener {
    private final Window window;

    public DialogWindowShowListener(Window window) {
        this.window = window;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
