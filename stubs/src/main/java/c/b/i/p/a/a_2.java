package c.b.i.p.a;

import android.view.MotionEvent;

/**
 * Stand-in for the vendor UI kit's generic-motion (mouse wheel) scroll detector; only its
 * callback type is named by the code.
 */
public class a_2 {
    /** Told of a wheel scroll: the distance and the event it came from. */
    public interface a_3 {
        boolean a(float distance, MotionEvent event);
    }
}
