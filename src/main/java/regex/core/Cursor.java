/*
 * Read-only view of a match: success, bounds, matched text, position and expression.
 */
package regex.core;

public interface Cursor {

    boolean hasMatch();

    int start();
    CharSequence group();
    int end();
    int length();
    int position();
    Expression getExpression();

}
