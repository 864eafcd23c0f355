/*
 * Checked exception thrown by Base64.decode for malformed input, carrying the decoder's message.
 */
package app.db.billing.util;

public class Base64DecodingException extends Exception {

    public Base64DecodingException(String message) {
        super(message);
    }
}
