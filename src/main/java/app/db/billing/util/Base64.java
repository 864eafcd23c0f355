/*
 * Decodes Base64 text with Android's decoder and turns its IllegalArgumentException into a checked
 * Base64DecodingException that callers must handle.
 */
package app.db.billing.util;

/**
 * Base64 decoding for the purchase signature check.
 */
public class Base64 {

    public static byte[] decode(String source) throws Base64DecodingException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodingException(e.getMessage());
        }
    }
}
