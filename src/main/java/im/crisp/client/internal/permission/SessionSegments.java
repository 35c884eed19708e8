/*
 * Strips one pair of surrounding quotes from a session segment. Segments that are empty, or empty
 * once the quotes are removed, are rejected with IllegalArgumentException.
 */
package im.crisp.client.internal.permission;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public final class SessionSegments {

    private static final List<Character> QUOTES = Arrays.asList(
            '\'', '"'
    );

    @NonNull
    public static String unquote(@NonNull String segment) {
        int length = segment.length();
        if (length == 0) {
            throw new IllegalArgumentException("Trying to set empty session segment, ignoring...");
        }
        int to = length - 1;
        char first = segment.charAt(0);
        char last = segment.charAt(to);
        // Either quote character counts at either end, so a mixed pair like 'abc" is stripped too.
        // For example, "ab" becomes ab, while '' has length 2 and is rejected.
        if (QUOTES.contains(first) && QUOTES.contains(last)) {
            if (length < 3) {
                throw new IllegalArgumentException("Session segment \"" + segment + "\" is empty after trimming quotes (' or \"), ignoring...");
            }
            return segment.substring(1, to);
        } else {
            return segment;
        }
    }

}
