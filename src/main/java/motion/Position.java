package motion;

/**
 * A point of a motion: SpringAnimation keeps the position in x and the velocity in y.
 */
public class Position {
    public float x;

    public float y;
}
