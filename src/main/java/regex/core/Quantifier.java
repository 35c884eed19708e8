/*
 * Factories for regex.impl.Repeat, with -1 marking an unbounded side. Only greedyStar sets the
 * flag, and empty returns null.
 */
package regex.core;

public abstract class Quantifier {

    public static Quantifier atMost(int max){ return  new regex.impl.Repeat(-1, max, false); }
    public static Quantifier atLeast(int min){ return  new regex.impl.Repeat(min, -1, false); }
    public static Quantifier greedyStar() { return  new regex.impl.Repeat(-1, -1, true); }

    public static Quantifier empty() { return null; }

}
