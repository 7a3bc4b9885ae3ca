/*
 * Stand-in of the payroll base library's format checks: mobile phone numbers.
 */
package kd.swc.hsbp.common.util;

import java.util.regex.Pattern;

public class SWCFormatUtils {

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    private SWCFormatUtils() {
    }

    /**
     * An 11-digit mobile number whose first two digits are 13 to 19.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
