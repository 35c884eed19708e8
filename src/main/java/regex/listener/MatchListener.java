package regex.listener;

/**
 * Set on an Expression to hear of its matches.
 */
public interface MatchListener {
}
