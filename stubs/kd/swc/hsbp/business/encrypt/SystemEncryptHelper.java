/*
 * Stand-in of the payroll base library's system-level decryption: type "1" is Base64 text.
 */
package kd.swc.hsbp.business.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SystemEncryptHelper {

    private SystemEncryptHelper() {
    }

    /**
     * Type "1" Base64-decodes the data and reads it as UTF-8 text; any other type returns it as is.
     */
    public static String decode(String encryptType, String data) {
        if ("1".equals(encryptType)) {
            return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        }
        return data;
    }
}
