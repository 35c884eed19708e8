/*
 * Throws an UnknownFieldException for index 3 and checks, through assertThrows, that it is an
 * IllegalArgumentException whose message is exactly "An unknown field for index 3".
 */
package schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UnknownFieldExceptionTest {

    @Test
    public void messageIsBuiltFromTheIndexAndThrownAsABadArgument() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> {
            throw new UnknownFieldException(3);
        });
        assertEquals("An unknown field for index 3", e.getMessage());
    }
}
