/*
 * Checks that updating the thread context from a coroutine context sets each thread-local element
 * the context holds for the current thread, and leaves thread-locals it lacks at their initial
 * values. Restoring with the returned state must put back "none" and "en".
 */
package coroutine.internal;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.ThreadContextElementKt;
import org.junit.Test;

public class ThreadContextTest {

    private final ThreadLocal<String> user = ThreadLocal.withInitial(() -> "none");
    private final ThreadLocal<String> locale = ThreadLocal.withInitial(() -> "en");

    /**
     * The state returned by updateThreadContext must be handed back to restoreThreadContext. The
     * last two checks hold because both thread-locals fall back to their withInitial values.
     */
    private void updateAndRestore(CoroutineContext context, String userInside, String localeInside) {
        Object state = ThreadContextUtilKt.updateThreadContext(context, null);
        assertEquals(userInside, user.get());
        assertEquals(localeInside, locale.get());
        ThreadContextUtilKt.restoreThreadContext(context, state);
        assertEquals("none", user.get());
        assertEquals("en", locale.get());
    }

    @Test
    public void elementsAreSetForTheBlockAndRestoredAfter() {
        CoroutineContext name = new CoroutineName("job");
        CoroutineContext userElement = ThreadContextElementKt.asContextElement(user, "ann");
        // A context holding no thread context element leaves both thread-locals as they were.
        updateAndRestore(name, "none", "en");
        updateAndRestore(name.plus(userElement), "ann", "en");
        updateAndRestore(userElement.plus(name).plus(ThreadContextElementKt.asContextElement(locale, "fr")),
                "ann", "fr");
    }
}
