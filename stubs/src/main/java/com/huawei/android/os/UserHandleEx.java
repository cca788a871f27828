// Stand-in for the vendor OS's UserHandle extension: the user id of a uid as the platform
// computes it.
package com.huawei.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }
}
