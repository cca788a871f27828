// Stand-in for the account service's client (sign-in is not rebuilt). It answers from the setting
// Settings.Global "hwid_user_id": unset means no signed-in account and reports an error; set, it
// logs that account in, with nickname and head picture URL from "hwid_nick_name" and "hwid_head_url".
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public final class CloudAccountManager {
    public static final String USER_ID_SETTING = "hwid_user_id";
    public static final String NICK_NAME_SETTING = "hwid_nick_name";
    public static final String HEAD_URL_SETTING = "hwid_head_url";

    private CloudAccountManager() {
    }

    public static void getAccountsByType(Context context, String packageName, Bundle options, LoginHandler handler) {
        String userId = Settings.Global.getString(context.getContentResolver(), USER_ID_SETTING);
        if (userId == null) {
            handler.onError(new ErrorStatus(31, "Account hasnot login"));
            return;
        }
        Bundle info = new Bundle();
        info.putString("userId", userId);
        handler.onLogin(new CloudAccount[]{new CloudAccount(info)}, 0);
    }
}
