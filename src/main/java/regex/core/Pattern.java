/*
 * Pairs a pattern's text with its Expression.
 */
package regex.core;

public interface Pattern {
    CharSequence text();
    Expression expression();
}
