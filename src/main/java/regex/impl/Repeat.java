package regex.impl;

import regex.core.Quantifier;

/**
 * Repeats an expression between min and max times; a bound that is not given is -1.
 */
public class Repeat extends Quantifier {
    /**
     * Since -1 marks an absent bound, 0 is a real lower bound.
     */
    public final int min;
    public final int max;
    public final boolean greedy;

    public Repeat(int min, int max, boolean greedy) {
        this.min = min;
        this.max = max;
        this.greedy = greedy;
    }
}
