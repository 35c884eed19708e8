/*
 * Stand-in for Material's BottomSheetBehavior (Material components are not served), without
 * CoordinatorLayout or dragging: one behaviour per view; a new state shows or hides the view and is
 * reported to the callbacks, so hiding the sheet reaches onStateChanged(STATE_HIDDEN).
 */
package com.google.android.material.bottomsheet;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private static final Map<View, BottomSheetBehavior<?>> BEHAVIORS = new WeakHashMap<>();

    private final WeakReference<V> view;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int state = STATE_COLLAPSED;

    private BottomSheetBehavior(V view) {
        this.view = new WeakReference<>(view);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        // Any view gets a behaviour here; Material throws IllegalArgumentException unless the
        // view's layout params hold a BottomSheetBehavior.
        BottomSheetBehavior<?> behavior = BEHAVIORS.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>(view);
            BEHAVIORS.put(view, behavior);
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    public void setState(int state) {
        V sheet = view.get();
        if (state == this.state || sheet == null) return;
        this.state = state;
        sheet.setVisibility(state == STATE_HIDDEN ? View.INVISIBLE : View.VISIBLE);
        float slideOffset = state == STATE_HIDDEN ? -1f : state == STATE_EXPANDED ? 1f : 0f;
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(sheet, slideOffset);
            callback.onStateChanged(sheet, state);
        }
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        // Only a drag can stop at the collapsed state on its way down, and this sheet is not dragged.
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
