/*
 * Static helpers for a permission dialog: they set up a dialog window, build a styled sentence
 * naming an app and its permissions, format plain permission names, and pick a locale.
 * formatPermissionList styles each permission with the given bold and color spans, picks a
 * resource string by how many permissions there are, and fills it through formatPlaceholders with
 * the app name as the first argument, so the app name is %1$s and the permissions start at %2$s.
 * formatPermissionNames fills plain strings through String.format, using the locale from
 * getLocale. The compiled placeholder pattern is the only shared state.
 */
package app.permission.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Window;
import android.view.WindowManager;

import app.ui.colors.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermissionDialogUtils {

    /**
     * Matches a positional placeholder such as %2$s; group 1 holds the digits, which are read as a
     * 1-based index into the arguments of formatPlaceholders.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([0-9]+)\\$s");

    /**
     * Returns without changes when the dialog has no window. Android rejects window features
     * requested after content is set, so call this before the dialog gets its view or is shown.
     */
    public static void setupDialogWindow(final Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Passing the flag as both value and mask turns on FLAG_ALT_FOCUSABLE_IM and leaves other
        // flags as they were; with FLAG_NOT_FOCUSABLE below, the window never takes key focus.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Dialog keeps a single show listener, so this replaces any listener already set on the
        // dialog.
        dialog.setOnShowListener(new DialogWindowShowListener(window));
    }

    /**
     * Returns null when there are no permissions or more than 11. Otherwise it fills
     * permission_list_N for N permissions. For example, permissions A and B select
     * permission_list_2 with the arguments (appName, A, B), so %1$s becomes appName, %2$s becomes
     * A and %3$s becomes B.
     */
    public static SpannableStringBuilder formatPermissionList(final Context context, final List<String> permissions,
                                                               final SpannableStringBuilder appName, final TypefaceSpan boldSpan,
                                                               final ForegroundColorSpan colorSpan) {
        int count = permissions.size();
        if (count > 11) {
            // Format strings exist for at most 11 entries.
            return null;
        }

        List<SpannableStringBuilder> formattedPermissions = new ArrayList<>();

        for (final String permission : permissions) {
            final SpannableStringBuilder permissionText = new SpannableStringBuilder(permission);
            // CharacterStyle.wrap gives each entry a distinct span object, because one span
            // instance can cover only one region of a Spanned. EXCLUSIVE_EXCLUSIVE keeps text that
            // is later inserted at either end of an entry unstyled.
            permissionText.setSpan(CharacterStyle.wrap(boldSpan), 0, permissionText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            permissionText.setSpan(CharacterStyle.wrap(colorSpan), 0, permissionText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            formattedPermissions.add(permissionText);
        }

        // An empty list ends here, so no resource string is looked up for zero permissions.
        if (formattedPermissions.isEmpty()) {
            return null;
        }

        // Each case passes exactly N + 1 arguments. If a resource string refers to a placeholder
        // number above N + 1, formatPlaceholders throws ArrayIndexOutOfBoundsException.
        switch (count) {
            case 1:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_1),
                        appName,
                        formattedPermissions.get(0)
                );

            case 2:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_2),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1)
                );

            case 3:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_3),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2)
                );

            case 4:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_4),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3)
                );

            case 5:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_5),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4)
                );

            case 6:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_6),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4), formattedPermissions.get(5)
                );

            case 7:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_7),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4), formattedPermissions.get(5),
                        formattedPermissions.get(6)
                );
            case 8:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_8),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4), formattedPermissions.get(5),
                        formattedPermissions.get(6), formattedPermissions.get(7)
                );
            case 9:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_9),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4), formattedPermissions.get(5),
                        formattedPermissions.get(6), formattedPermissions.get(7), formattedPermissions.get(8)
                );
            case 10:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_10),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4), formattedPermissions.get(5),
                        formattedPermissions.get(6), formattedPermissions.get(7), formattedPermissions.get(8),
                        formattedPermissions.get(9)
                );
            case 11:
                return formatPlaceholders(
                        context.getResources().getString(StringResources.permission_list_11),
                        appName,
                        formattedPermissions.get(0), formattedPermissions.get(1), formattedPermissions.get(2),
                        formattedPermissions.get(3), formattedPermissions.get(4), formattedPermissions.get(5),
                        formattedPermissions.get(6), formattedPermissions.get(7), formattedPermissions.get(8),
                        formattedPermissions.get(9), formattedPermissions.get(10)
                );
        }
        return null;
    }

    /**
     * Returns a copy of the source, interpreting occurrences of "%1$s", "%2$s" etc as positional
     * parameters and replacing them with the specified args.
     */
    public static SpannableStringBuilder formatPlaceholders(final CharSequence source, final Object... args) {
        // Copying the source into a builder keeps its spans, and every replacement edits this copy
        // in place.
        final SpannableStringBuilder result = new SpannableStringBuilder(source);
        int offset = 0;
        // Example: "%1$s uses %2$s" with ("Maps", "camera") first replaces 0..4 with "Maps" and
        // sets offset to 4. It then finds %2$s at 10..14, replaces it and sets offset to 16, the
        // full length of "Maps uses camera", which ends the loop.
        while (offset < result.length()) {
            // A fresh matcher is built on every pass because replace changes the text the previous
            // matcher was reading.
            final Matcher matcher = PLACEHOLDER_PATTERN.matcher(result);
            if (!matcher.find(offset)) {
                break;
            }
            final int matchStart = matcher.start();
            final int matchEnd = matcher.end();
            // Numbers are 1-based. %0$s gives index -1, and a number above args.length throws
            // ArrayIndexOutOfBoundsException. A number too large for an int throws
            // NumberFormatException. A number may appear more than once and reuses its argument
            // each time.
            final Object arg = args[Integer.parseInt(matcher.group(1)) - 1];
            final CharSequence formattedArg;
            // Both branches yield a CharSequence, and an argument of any other type throws
            // ClassCastException. Spans on a Spanned argument are carried into the result by
            // replace.
            if (arg instanceof SpannableStringBuilder) {
                formattedArg = (SpannableStringBuilder) arg;
            } else {
                formattedArg = (CharSequence) arg;
            }
            result.replace(matchStart, matchEnd, formattedArg);
            // Moving past the inserted text means a placeholder-like sequence inside an argument
            // is never expanded again.
            offset = matchStart + formattedArg.length();
        }
        return result;
    }

    /**
     * Returns null for more than five names, and also for an empty list, which falls out of the
     * switch. There is no app-name argument and no styling. phone_permission_list_N is filled by
     * java.util.Formatter, so its placeholders follow Formatter syntax.
     */
    public static String formatPermissionNames(final Context context, final List<String> permissions) {
        final int count = permissions.size();
        if (count > 5) {
            return null;
        }
        Locale locale = getLocale(context);
        switch (count) {
            case 1:
                return String.format(
                        locale,
                        context.getResources().getString(StringResources.phone_permission_list_1),
                        permissions.get(0)
                );
            case 2:
                return String.format(
                        locale,
                        context.getResources().getString(StringResources.phone_permission_list_2),
                        permissions.get(0), permissions.get(1)
                );
            case 3:
                return String.format(
                        locale,
                        context.getResources().getString(StringResources.phone_permission_list_3),
                        permissions.get(0), permissions.get(1), permissions.get(2)
                );
            case 4:
                return String.format(
                        locale,
                        context.getResources().getString(StringResources.phone_permission_list_4),
                        permissions.get(0), permissions.get(1), permissions.get(2), permissions.get(3)
                );
            case 5:
                return String.format(
                        locale,
                        context.getResources().getString(StringResources.phone_permission_list_5),
                        permissions.get(0), permissions.get(1), permissions.get(2), permissions.get(3),
                        permissions.get(4)
                );
        }
        // Reached only for an empty list, since counts above five return earlier.
        return null;
    }

    /**
     * A null context gives the JVM default locale. On API 24 and later the context is not
     * consulted, and the first entry of the default LocaleList is used. On older versions it
     * returns the locale of the context's resource configuration.
     */
    public static Locale getLocale(final Context context) {
        if (context == null) {
            return Locale.getDefault();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return LocaleList.getDefault().get(0);
            } else {
                return context.getResources().getConfiguration().locale;
            }
        }
    }

}
