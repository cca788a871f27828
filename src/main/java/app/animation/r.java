package app.animation;

import com.huawei.uikit.hwbottomsheet.widget.a_2;

/**
 * A float property of an animated target, written and read by the spring animator w.
 */
public abstract class r {
    /** The visible height of a bottom sheet, in px. */
    public static final r b = new r() {
        @Override
        public void a(Object target, float value) {
            ((a_2) target).setSheetHeight(Math.round(value));
        }

        @Override
        public float a(Object target) {
            return ((a_2) target).getSheetHeight();
        }
    };

    public abstract void a(Object target, float value);

    public abstract float a(Object target);
}
