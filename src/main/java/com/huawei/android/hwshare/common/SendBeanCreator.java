/*
 * Rebuilds a SendBean from a parcel by reading the leading module int and choosing the subclass
 * from it.
 */
package com.huawei.android.hwshare.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * Class for: creator of send bean.
 */

final class SendBeanCreator implements Parcelable.Creator<SendBean> {
    @Override
    public SendBean createFromParcel(Parcel source) {
        if (source == null) {
            HwShareLog.logError("SendBean", "createFromParcel, source is null");
            return null;
        }

        SendBean bean;
        // The module int is consumed here, before either constructor reads the rest, and is set
        // back on the bean afterwards; a null parcel yields null.
        int module = source.readInt();

        // module 1 carries a byte payload
        if (module == 1) {
            bean = new SendBytesBean(source);
        } else {
            bean = new SendBean(source);
        }
        bean.setModule(module);
        return bean;
    }

    @Override
    public SendBean[] newArray(int size) {
        return new SendBean[size];
    }
}
