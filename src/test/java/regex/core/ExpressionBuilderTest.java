/*
 * Checks that the Quantifier factories build Repeat nodes with -1 for any bound a factory does not
 * take, and with the expected greediness. It also checks that ExpressionBuilder.sequence builds a
 * Sequence holding its expressions in order and by identity, with the bounds set through withMin
 * and withMax.
 */
package regex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import org.junit.Test;
import regex.impl.Repeat;
import regex.impl.Sequence;

public class ExpressionBuilderTest {

    /**
     * A dynamic proxy whose every method returns null; only its identity is used, through
     * assertSame.
     */
    private static Expression expression() {
        return (Expression) Proxy.newProxyInstance(Expression.class.getClassLoader(),
                new Class<?>[] {Expression.class}, (proxy, method, args) -> null);
    }

    @Test
    public void quantifiersPassTheUngivenBoundAsMinusOne() {
        Repeat atMost = (Repeat) Quantifier.atMost(3);
        Repeat atLeast = (Repeat) Quantifier.atLeast(2);
        Repeat star = (Repeat) Quantifier.greedyStar();
        assertEquals(-1, atMost.min);
        assertEquals(3, atMost.max);
        assertEquals(2, atLeast.min);
        assertEquals(-1, atLeast.max);
        // atLeast builds a non-greedy Repeat, while greedyStar's Repeat is greedy.
        assertFalse(atLeast.greedy);
        assertTrue(star.greedy);
    }

    @Test
    public void sequenceBuildsItsExpressionsWithTheirBounds() {
        Expression first = expression(), second = expression();
        ExpressionBuilder builder = ExpressionBuilder.sequence(first, second).withMin(1).withMax(3);
        Sequence built = (Sequence) builder.build();
        // Both expressions keep the order in which they were passed.
        assertEquals(2, built.expressions.length);
        assertSame(first, built.expressions[0]);
        assertSame(second, built.expressions[1]);
        assertEquals(1, built.min);
        assertEquals(3, built.max);
    }
}
