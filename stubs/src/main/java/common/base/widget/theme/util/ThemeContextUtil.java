package common.base.widget.theme.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Stand-in for the vendor UI kit's theme helper: gives a widget a context whose theme knows the
 * widget's style attribute.
 */
public final class ThemeContextUtil {
    private ThemeContextUtil() {
    }

    /** The context as it is when its theme resolves defStyleAttr, else the context wrapped in themeResId. */
    public static Context wrapContext(Context context, int defStyleAttr, int themeResId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(defStyleAttr, value, false)) {
            return context;
        }
        return new ContextThemeWrapper(context, themeResId);
    }
}
