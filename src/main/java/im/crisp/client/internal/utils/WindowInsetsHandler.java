/*
 * Switches the window to app-handled insets when built, then on each inset pass sets the view's
 * padding to the bar and keyboard insets and consumes them.
 */
package im.crisp.client.internal.utils;

import android.graphics.Insets;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

/**
 * Lays the chat out edge to edge: the system bars' and the keyboard's insets become the view's
 * padding.
 */
public final class WindowInsetsHandler extends WindowInsetsAnimation.Callback implements View.OnApplyWindowInsetsListener {

    public WindowInsetsHandler(Window window) {
        // DISPATCH_MODE_STOP keeps the animation callbacks from also reaching the view's children.
        super(DISPATCH_MODE_STOP);
        window.setDecorFitsSystemWindows(false);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // The combined mask takes the larger inset per side, e.g. a 48px navigation bar and an
        // 800px keyboard give bottom padding 800.
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsets.CONSUMED;
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
        return insets;
    }
}
