package errors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import errors.CodedException;
import org.junit.Test;

public class CodedExceptionsTest {

    @Test
    public void codedExceptionKeepsCodeAndRejectsAnEmptyMessage() {
        CodedException e = new CodedException("Quota reached", 429);
        assertEquals("Quota reached", e.getMessage());
        assertEquals(429, e.getCode());
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class,
                () -> new CodedException("", 1));
        assertEquals("Provided message must not be empty.", empty.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new CodedException(null, 1, new Exception()));
    }

    @Test
    public void serviceExceptionsKeepTheirCodesAndLimit() {
        assertEquals(1002, new MalformedRequestException().getCode());
        assertEquals(1002, new InvalidRequestException("bad").getCode());
        LimitExceededException limited = new LimitExceededException("too many", 10);
        assertEquals(1009, limited.getCode());
        assertEquals(10, limited.getLimit());
        assertEquals(Integer.MAX_VALUE, new LimitExceededException("too many").getLimit());
    }
}
