/*
 * Contract for a matchable expression: it takes input and a listener, reports its result, and can
 * be reset.
 */
package regex.core;

import regex.listener.MatchListener;
import regex.result.MatchResult;

public interface Expression {
    Quantifier quantifierFor(Cursor cursor);
    boolean accepts(MatchResult match);
    boolean isEmpty();
    boolean isAnchored();
    MatchResult getResult();

    void setInput(CharSequence inputSeq);
    void setListener(MatchListener matchListener);

    void reset();
}
