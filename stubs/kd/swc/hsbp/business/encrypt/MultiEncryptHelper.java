/*
 * Stand-in of the payroll base library's per-person decryption: type "1" is Base64 of AES/ECB
 * keyed by the person and salary file ids.
 */
package kd.swc.hsbp.business.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MultiEncryptHelper {

    private MultiEncryptHelper() {
    }

    /**
     * Type "1" Base64-decodes the data and decrypts it with AES/ECB/PKCS5Padding. The key is the
     * first 16 bytes of SHA-256 over personId followed by salaryFileId in decimal, e.g. "10013001".
     * Any other type returns the data as is.
     */
    public static String decode(String encryptType, Long personId, Long salaryFileId, String data) {
        if (!"1".equals(encryptType)) {
            return data;
        }
        try {
            String keyText = String.valueOf(personId) + salaryFileId;
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt salary slip data: " + e.getMessage(), e);
        }
    }
}
