package app.ui.animation;

import app.animation.r;
import app.animation.w;

/**
 * The spring animator w under the name the share panels use, with start() for e().
 */
public class HelpGroupExpandListener extends w {
    public HelpGroupExpandListener(Object target, r property, float stiffness, float damping, float startValue,
            float endValue, float velocity) {
        super(target, property, stiffness, damping, startValue, endValue, velocity);
    }

    public void start() {
        e();
    }
}
