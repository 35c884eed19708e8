package regex.result;

/**
 * The result of an Expression's match.
 */
public interface MatchResult {
}
