/*
 * Parses a decimal int, returning the given default for null or malformed text.
 */
package app.log;

public class NumberParser {
    public static int parseIntOrDefault(String src, int defaultValue) {
        try {
            return Integer.parseInt(src);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
