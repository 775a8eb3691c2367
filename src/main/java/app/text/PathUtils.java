/*
 * concat and join add no separator and render a null part as "null"; newBuilder returns a builder
 * that more text can be appended to.
 */
package app.text;

public abstract class PathUtils {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder newBuilder(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
