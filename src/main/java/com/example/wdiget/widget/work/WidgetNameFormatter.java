/*
 * Kotlin one-argument function used as the joinToString transform in PrayWorker; it turns a
 * widget-type/ids pair into the simple class name of that type's provider.
 */
package com.example.wdiget.widget.work;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.example.wdiget.widget.WidgetEnum;

final class WidgetNameFormatter extends Lambda implements Function1 {
    public static final WidgetNameFormatter INSTANCE = new WidgetNameFormatter();

    public WidgetNameFormatter() {
        super(1);
    }

    public final CharSequence invoke(kotlin.Pair it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return ((WidgetEnum) it.getFirst()).getClz().getSimpleName();
    }

    @Override
    public Object invoke(Object o) {
        // Generic entry point that Kotlin calls; an argument that is not a Pair fails the cast
        // with ClassCastException.
        return invoke((kotlin.Pair) o);
    }
}
