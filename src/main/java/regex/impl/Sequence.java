package regex.impl;

import regex.core.Expression;
import regex.core.ExpressionBuilder;

/**
 * Builds expressions that match one after another, repeated between min and max times (-1: not given).
 */
public class Sequence extends ExpressionBuilder {
    public final Expression[] expressions;
    public int min = -1;
    public int max = -1;

    public Sequence(Expression... expressions) {
        this.expressions = expressions;
    }

    @Override
    public ExpressionBuilder withMin(int min) {
        this.min = min;
        return this;
    }

    @Override
    public ExpressionBuilder withMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    public ExpressionBuilder build() {
        // Returns this same builder, so later withMin or withMax calls still change what was
        // built.
        return this;
    }
}
