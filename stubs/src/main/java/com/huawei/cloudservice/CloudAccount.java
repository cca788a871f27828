// Stand-in for the account service's signed-in account (see CloudAccountManager): its info bundle
// and its user info, read from the same settings.
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.huawei.hwid.core.datatype.UserInfo;

public class CloudAccount {
    private final Bundle accountInfo;

    CloudAccount(Bundle accountInfo) {
        this.accountInfo = accountInfo;
    }

    public Bundle getAccountInfo() {
        return accountInfo;
    }

    public void getUserInfo(Context context, String queryRange, CloudRequestHandler handler) {
        String nickName = Settings.Global.getString(context.getContentResolver(), CloudAccountManager.NICK_NAME_SETTING);
        String headUrl = Settings.Global.getString(context.getContentResolver(), CloudAccountManager.HEAD_URL_SETTING);
        Bundle result = new Bundle();
        result.putParcelable("userInfo", new UserInfo(nickName, nickName, headUrl));
        handler.onFinish(result);
    }
}
