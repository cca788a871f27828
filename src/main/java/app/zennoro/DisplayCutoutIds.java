/*
 * Styleable array of one attribute ID, plus that entry's index.
 */
package app.zennoro;

public final class DisplayCutoutIds {
    public static final int HwDisplayCutout_zennoRoMode = 0;
    public static final int[] HwDisplayCutout = {2130903110};

}
