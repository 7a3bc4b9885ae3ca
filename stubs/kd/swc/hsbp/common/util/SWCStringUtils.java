/*
 * Stand-in of the payroll base library's string helpers: null-safe empty checks and equality.
 */
package kd.swc.hsbp.common.util;

public class SWCStringUtils {

    private SWCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Two nulls are equal; null never equals a non-null text.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
