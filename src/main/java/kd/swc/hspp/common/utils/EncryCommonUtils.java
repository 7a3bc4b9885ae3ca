package kd.swc.hspp.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Builds the lookup key under which a salary slip detail is stored.
 */
public class EncryCommonUtils {

    private EncryCommonUtils() {
    }

    /**
     * Type "1" gives the SHA-256 of the text (UTF-8) as lowercase hex; any other type gives the
     * text itself.
     */
    public static String encryKey(String text, String encryptType) {
        if (!"1".equals(encryptType)) {
            return text;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
