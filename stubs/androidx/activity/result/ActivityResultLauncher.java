/*
 * Stand-in for androidx.activity's ActivityResultLauncher (androidx is not served): what a
 * registered contract is started with. Fragment's permission launcher implements it.
 */
package androidx.activity.result;

/**
 * Unlike androidx, this stub has no unregister or options overload of launch.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
