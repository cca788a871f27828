/*
 * Returns true only when the product locale properties give language zh and region cn, compared
 * ignoring case.
 */
package com.huawei.android.hwshare.utils;

import com.huawei.android.os.SystemPropertiesEx;

public class LocaleUtil {
    public static boolean isChineseLocale() {
        String language = SystemPropertiesEx.get("ro.product.locale.language", null);
        String region = SystemPropertiesEx.get("ro.product.locale.region", null);
        return "zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(region);
    }
}
