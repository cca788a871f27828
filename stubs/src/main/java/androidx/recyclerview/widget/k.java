package androidx.recyclerview.widget;

/**
 * Stand-in for a shrunk list-layout helper type of a recycler library; named only as a type.
 */
public class k {
}
