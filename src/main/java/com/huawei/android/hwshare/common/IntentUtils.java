/*
 * Reads typed extras out of an Intent without letting a malformed or unreadable payload crash the
 * caller. Each getter calls the matching Intent getter inside a try block, and on
 * BadParcelableException or any other exception it logs the extra name at debug level and falls
 * back to a default or null. All but the string-list getter check for a null intent first. The Uri
 * helpers build on the generic Parcelable getters and then narrow the result to Uri. No state is
 * shared, so the methods can be called in any order.
 */
package com.huawei.android.hwshare.common;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcelable;

import com.huawei.android.hwshare.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Returns the stored int, or defaultVal when the intent is null, the extra is missing or the
     * read throws. The parameter is overwritten only after a successful read, so a failure leaves
     * the caller's default in place.
     */
    public static int getIntExtraSafe(Intent intent, String name, int defaultVal) {
        if (intent == null) {
            return defaultVal;
        }
        // BadParcelableException is caught before Exception, its supertype; in the other order the
        // first catch would make this one unreachable and the code would not compile.
        try {
            defaultVal = intent.getIntExtra(name, defaultVal);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getIntExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getIntExtra from intent, name: " + name);
        }
        return defaultVal;
    }

    /**
     * A null result can mean a null intent, a missing extra or a read that threw; callers cannot
     * tell these apart.
     */
    public static byte[] getByteArrayExtraSafe(Intent intent, String name) {
        byte[] value = null;
        if (intent == null) {
            return null;
        }
        try {
            value = intent.getByteArrayExtra(name);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getByteArrayExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getByteArrayExtra from intent, name: " + name);
        }
        return value;
    }

    public static CharSequence getCharSequenceExtraSafe(Intent intent, String name) {
        CharSequence value = null;
        if (intent == null) {
            return null;
        }
        try {
            value = intent.getCharSequenceExtra(name);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getCharSequenceExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getCharSequenceExtra from intent, name: " + name);
        }
        return value;
    }

    /**
     * Intent returns null for a missing string extra, so the null check keeps defaultVal instead
     * of returning null. For example, default "x" with no extra gives "x".
     */
    public static String getStringExtraSafe(Intent intent, String name, String defaultVal) {
        if (intent == null) {
            return defaultVal;
        }
        try {
            String value = intent.getStringExtra(name);
            if (value != null) {
                defaultVal = value;
            }
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getStringExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getStringExtra from intent, name: " + name);
        }
        return defaultVal;
    }

    /**
     * Passing null as the default makes every failure path return null.
     */
    public static String getStringExtraOrNull(Intent intent, String name) {
        return getStringExtraSafe(intent, name, null);
    }

    /**
     * Type is inferred at the call site and erased at runtime, so the elements of the returned
     * list are not checked here; getUrisExtraSafe filters them afterwards.
     */
    public static <Type extends Parcelable> ArrayList<Type> getParcelableArrayListExtraSafe(Intent intent, String name) {
        ArrayList<Type> value = null;
        if (intent == null) {
            return null;
        }
        try {
            value = intent.getParcelableArrayListExtra(name);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getParcelableArrayListExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getParcelableArrayListExtra from intent, name: " + name);
        }
        return value;
    }

    /**
     * Returns an empty list when the extra is absent, but null when the read throws. There is no
     * early intent check, so a null intent also lands in the generic catch and yields null.
     */
    public static ArrayList<String> getStringArrayListExtraSafe(Intent intent, String name) {
        ArrayList<String> value = null;
        try {
            value = intent.getStringArrayListExtra(name);
            if (value != null) {
                return value;
            }
            LogUtil.info(TAG, "getUris list is null");
            value = new ArrayList<>();
            return value;
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getUris from intent, name: " + name);
            return value;
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getUris from intent, name: " + name);
            return value;
        }
    }

    public static <Type extends Parcelable> Type getParcelableExtraSafe(Intent intent, String name) {
        Type value = null;
        if (intent == null) {
            return null;
        }
        try {
            value = intent.getParcelableExtra(name);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getParcelableExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getParcelableExtra from intent, name: " + name);
        }
        return value;
    }

    public static Uri getUriExtraSafe(Intent intent, String name) {
        Uri value = null;
        try {
            // The generic result is erased to Parcelable, so this cast is where a non-Uri extra
            // fails; the ClassCastException is caught below and null is returned.
            value = (Uri) getParcelableExtraSafe(intent, name);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getUri from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getUri from intent, name: " + name);
        }
        return value;
    }

    public static List<Uri> getUrisExtraSafe(Intent intent, String name) {
        List<Uri> list = null;
        try {
            list = getParcelableArrayListExtraSafe(intent, name);
            if (list != null) {
                // Drops any element that is not a Uri, which the unchecked list may hold; for
                // example [Uri a, Bundle b, Uri c] becomes [a, c]. The removal changes the list
                // returned by the Intent getter in place.
                list.removeIf((Object o) -> !(o instanceof Uri));
                return list;
            }
            // Both a null intent and an absent extra reach this point, because the Parcelable list
            // getter returns null for each; an empty list is returned instead.
            LogUtil.info(TAG, "getUris list is null");
            list = new ArrayList<>();
            return list;
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getUris from intent, name: " + name);
            return list;
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getUris from intent, name: " + name);
            return list;
        }
    }

    public static boolean getBooleanExtraSafe(Intent intent, String name, boolean defaultVal) {
        if (intent == null) {
            return defaultVal;
        }
        try {
            defaultVal = intent.getBooleanExtra(name, defaultVal);
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getBooleanExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getBooleanExtra from intent, name: " + name);
        }
        return defaultVal;
    }

    /**
     * defaultVal is unboxed before the read, so a null default throws inside the try and null
     * comes back. With a null intent the default is returned untouched.
     */
    public static Long getLongExtraSafe(Intent intent, String name, Long defaultVal) {
        if (intent == null) {
            return defaultVal;
        }
        try {
            defaultVal = Long.valueOf(intent.getLongExtra(name, defaultVal.longValue()));
        } catch (BadParcelableException e) {
            LogUtil.debug(TAG, "BadParcelableException for getIntExtra from intent, name: " + name);
        } catch (Exception e2) {
            LogUtil.debug(TAG, "Exception for getIntExtra from intent, name: " + name);
        }
        return defaultVal;
    }
}
