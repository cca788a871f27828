/*
 * Maps the permission-list string templates of the instantshare resources to constants in this
 * package, so code here can pick a template by how many permissions it names.
 */
package app.ui.colors;

import com.huawei.android.instantshare.R;

/**
 * Templates of the permission lists: permission_list_N names the app (%1$s) and N permissions,
 * phone_permission_list_N names N permissions.
 */
public final class StringResources {
    /**
     * Eleven app-naming templates cover 1 to 11 permissions; there is no constant for zero or for
     * more than eleven.
     */
    public static final int permission_list_1 = R.string.permission_list_1;
    public static final int permission_list_2 = R.string.permission_list_2;
    public static final int permission_list_3 = R.string.permission_list_3;
    public static final int permission_list_4 = R.string.permission_list_4;
    public static final int permission_list_5 = R.string.permission_list_5;
    public static final int permission_list_6 = R.string.permission_list_6;
    public static final int permission_list_7 = R.string.permission_list_7;
    public static final int permission_list_8 = R.string.permission_list_8;
    public static final int permission_list_9 = R.string.permission_list_9;
    public static final int permission_list_10 = R.string.permission_list_10;
    public static final int permission_list_11 = R.string.permission_list_11;
    /**
     * Only five phone templates exist, fewer than the eleven app ones, so counts above five have
     * no phone_ template here.
     */
    public static final int phone_permission_list_1 = R.string.phone_permission_list_1;
    public static final int phone_permission_list_2 = R.string.phone_permission_list_2;
    public static final int phone_permission_list_3 = R.string.phone_permission_list_3;
    public static final int phone_permission_list_4 = R.string.phone_permission_list_4;
    public static final int phone_permission_list_5 = R.string.phone_permission_list_5;

    private StringResources() {
    }
}
