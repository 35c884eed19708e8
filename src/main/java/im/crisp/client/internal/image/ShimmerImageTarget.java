package im.crisp.client.internal.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.client.internal.permission.DrawableHelper;

import java.lang.ref.WeakReference;

/**
 * Glide target that shows the loaded image in an {@link AppCompatImageView} and
 * optionally drives a {@link com.facebook.shimmer.ShimmerFrameLayout} while loading.
 * The shimmer layout is optional.
 */
public abstract class ShimmerImageTarget extends CustomTarget<Object> {

    protected final WeakReference<AppCompatImageView> imageView;

    protected final WeakReference<ShimmerFrameLayout> shimmerLayout;

    /**
     * Initialize a new shimmer image target.
     *
     * @param imageView picked to show the downloaded image
     */
    public ShimmerImageTarget(@NonNull AppCompatImageView imageView) {
        this(imageView, null);
    }

    public ShimmerImageTarget(@NonNull AppCompatImageView imageView,
                              @Nullable ShimmerFrameLayout shimmerLayout) {
        this.imageView = new WeakReference<>(imageView);
        this.shimmerLayout = new WeakReference<>(shimmerLayout);
    }

    /**
     * Called to put the image view in its placeholder state, while an image
     * is loading or after it was cleared or failed to load.
     *
     * @param imageView presents the current image state
     */
    public abstract void setPlaceholder(@NonNull AppCompatImageView imageView);

    /**
     * Returns without doing anything once the image view has been collected. In that case the
     * shimmer is not started either.
     */
    private void refreshView(final boolean doShimmer) {
        AppCompatImageView imageView = this.imageView.get();
        if (imageView == null) return;
        setPlaceholder(imageView);
        if (doShimmer) showShimmer();
    }

    /**
     * Shows the placeholder and stops the shimmer. Used for clears and failures, where no loading
     * is in progress.
     */
    public final void clearImage() {
        refreshView(false);
        hideShimmer();
    }

    /**
     * Called when an image has loaded, to display it.
     *
     * @param imageView presents the current image state
     * @param drawable returned image from the loader
     */
    public abstract void setImage(@NonNull AppCompatImageView imageView, @NonNull Drawable drawable);

    /**
     * Stops the shimmer effect, if a shimmer layout was given with the
     * {@link #ShimmerImageTarget(AppCompatImageView, ShimmerFrameLayout)} constructor.
     */
    public void hideShimmer() {
        ShimmerFrameLayout shimmerLayout = this.shimmerLayout.get();
        if (shimmerLayout != null) shimmerLayout.hideShimmer();
    }

    /**
     * Sets the placeholder state and starts the shimmer, for a load that is starting.
     */
    public final void showPlaceholder() {
        refreshView(true);
    }

    /**
     * Begins the shimmer effect, if a shimmer layout was given with the
     * {@link #ShimmerImageTarget(AppCompatImageView, ShimmerFrameLayout)} constructor.
     */
    public void showShimmer() {
        ShimmerFrameLayout shimmerLayout = this.shimmerLayout.get();
        if (shimmerLayout != null) shimmerLayout.showShimmer(true);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        clearImage();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        clearImage();
    }

    public void showDrawable(@NonNull Drawable drawable, @Nullable Transition<? super Object> transition) {
        AppCompatImageView imageView = this.imageView.get();
        // Invalid drawables keep the current placeholder, but the shimmer still stops so loading
        // does not appear to continue.
        if (imageView != null && DrawableHelper.isValid(drawable)) {
            setImage(imageView, drawable);
        }
        hideShimmer();
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
        // The cast assumes Glide was asked for a Drawable. Any other resource type throws
        // ClassCastException.
        showDrawable((Drawable) resource, transition);
    }

}
