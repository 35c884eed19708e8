package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListFactory {

    /**
     * An unmodifiable list of the given elements, in order.
     */
    @SuppressWarnings("unchecked")
    public static <E> List<E> listOf(Object... elements) {
        // Unchecked cast: an element that isn't an E fails only where it is read as E.
        return (List<E>) Collections.unmodifiableList(Arrays.asList(elements));
    }
}
