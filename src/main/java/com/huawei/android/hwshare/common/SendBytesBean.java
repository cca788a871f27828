package com.huawei.android.hwshare.common;

import android.os.Parcel;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.util.Util;

/**
 * Class for: send bean carrying a byte payload.
 */

public class SendBytesBean extends SendBean {

    /**
     * 204 800 bytes (200 * 1024) is the longest payload accepted when reading.
     */
    private static final int MAX_DATA_LEN = 204800;

    private int tag;

    private byte[] data;

    /**
     * Create a new send bytes bean.
     *
     * @param tag content tag
     * @param data communicate data
     */
    public SendBytesBean(int tag, byte[] data) {
        super(1);
        this.data = Util.getBytes(data);
        this.tag = tag;
    }

    public byte[] getData() {
        return Util.getBytes(data);
    }

    public int getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return super.toString() + "|hasByteData:" + (data != null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            HwShareLog.logError("SendBytesBean", "writeToParcel，dest is null");
            return;
        }
        super.writeToParcel(dest, flags);
        // The order must match the parcel constructor: parent fields, then the length, the bytes
        // only if the length is above 0, then the tag.
        int dataLen = 0;
        if (data != null) {
            dataLen = data.length;
        }
        dest.writeInt(dataLen);
        if (dataLen > 0) {
            dest.writeByteArray(data);
        }
        dest.writeInt(tag);
    }

    protected SendBytesBean(Parcel in) {
        super(in);
        if (in == null) {
            return;
        }
        int dataLen = in.readInt();
        // A length above the limit leaves data null; its padded bytes are skipped so the tag and later
        // fields stay aligned.
        if (dataLen > MAX_DATA_LEN) {
            HwShareLog.logError("SendBytesBean", "dataLen error.");
            in.readInt();
            long end = in.dataPosition() + (((long) dataLen + 3) & ~3L);
            in.setDataPosition((int) Math.min(end, (long) in.dataSize()));
            tag = in.readInt();
            return;
        }
        if (dataLen > 0) {
            data = new byte[dataLen];
            // readByteArray needs an array of exactly the written length, so it is sized from
            // dataLen.
            in.readByteArray(data);
        }
        tag = in.readInt();
    }
}
