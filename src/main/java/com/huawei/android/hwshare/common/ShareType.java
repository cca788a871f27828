package com.huawei.android.hwshare.common;

/**
 * Enum for: tag for share.
 */

public enum ShareType {
    /**
     * < Fa.
     */
    TYPE_FA(0), /**
     * < Da.
     */
    TYPE_DA(1), /**
     * < Max.
     */
    TYPE_MAX(2);

    /**
     * Values follow declaration order, 0 to 2, with TYPE_MAX last.
     */
    private int value;

    ShareType(int value) {
        this.value = value;
    }

    /**
     * Method for: get a value in int.
     */
    public int getValue() {
        return value;
    }
}
