/*
 * Checks contact strings against Android's built-in Patterns and parses URLs, returning null
 * instead of throwing.
 */
package im.crisp.client.internal.util;

import android.util.Patterns;

import java.net.MalformedURLException;
import java.net.URL;

public final class Validators {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Returns the URL, or null when it does not parse.
     */
    public static URL parseUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
