package androidx.recyclerview.widget;

/**
 * Stand-in for the shrunk recycler view of a recycler library: its recycler (s) and its layout
 * state (g), with the members that the code calls.
 */
public class m {
    /** The recycler. */
    public static class s {
        private final java.util.ArrayList<Object> scrap = new java.util.ArrayList<>();

        /** Clears the scrapped views. */
        public void a() {
            scrap.clear();
        }
    }

    /** The layout state. */
    public static class g {
        private int itemCount;

        /** Number of items to lay out. */
        public int e() {
            return itemCount;
        }
    }
}
