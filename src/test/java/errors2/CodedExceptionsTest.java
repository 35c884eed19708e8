/*
 * Checks that CodedException rejects an empty message, and that LimitExceededException built from
 * a message alone reports Integer.MAX_VALUE as its limit.
 */
package errors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import errors.CodedException;
import org.junit.Test;

public class CodedExceptionsTest {

    @Test
    public void anEmptyMessageThrowsAndTheLimitDefaultsToMaxValue() {
        assertThrows(IllegalArgumentException.class, () -> new CodedException("", 1));
        assertEquals(Integer.MAX_VALUE, new LimitExceededException("too many").getLimit());
    }
}
