/*
 * Fluent builder with min and max bounds. sequence creates a regex.impl.Sequence from the given
 * expressions, and none returns null.
 */
package regex.core;

public abstract class ExpressionBuilder {
    public abstract ExpressionBuilder withMin(int min);
    public abstract ExpressionBuilder withMax(int max);
    public abstract ExpressionBuilder build();
    public static ExpressionBuilder none(){ return null; }

    public static ExpressionBuilder sequence(Expression ... sequence){
        return new regex.impl.Sequence(sequence);
    }

}
