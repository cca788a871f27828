package app.animation;

import com.huawei.uikit.hwbottomsheet.widget.a_2;

/**
 * A float property of an animated target, written and read by the spring animator.
 */
public abstract class SpringProperty {
    /** The visible height of a bottom sheet, in px. */
    public static final SpringProperty SHEET_HEIGHT = new SpringProperty() {
        @Override
        public void setValue(Object target, float value) {
            ((a_2) target).setSheetHeight(Math.round(value));
        }

        @Override
        public float getValue(Object target) {
            return ((a_2) target).getSheetHeight();
        }
    };

    public abstract void setValue(Object target, float value);

    public abstract float getValue(Object target);
}
