/*
 * Follows ShimmerImageTarget through several loads. showPlaceholder puts the placeholder in
 * through setPlaceholder and starts the shimmer, and a usable image replaces it through setImage
 * and stops the shimmer. Clearing, failing, or receiving an image whose bitmap was recycled all
 * leave the placeholder shown. The anonymous subclass only sets drawables, so the view's drawable
 * tells which hook ran last.
 */
package im.crisp.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.client.internal.image.ShimmerImageTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ShimmerImageTarget's placeholder and shimmer while loading, then the image or the placeholder again. */
@RunWith(RobolectricTestRunner.class)
public class ShimmerImageTargetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single instance, so assertSame can tell the placeholder apart from any loaded image.
     */
    private final Drawable placeholder = new ColorDrawable(Color.LTGRAY);

    /**
     * Each call gives a new 4 by 4 bitmap, so one can be recycled without touching another.
     */
    private BitmapDrawable image() {
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void placeholderShimmersUntilAValidImageOrAFailure() {
        AppCompatImageView view = new AppCompatImageView(context);
        ShimmerFrameLayout shimmer = new ShimmerFrameLayout(context);
        shimmer.addView(view);
        ShimmerImageTarget target = new ShimmerImageTarget(view, shimmer) {
            @Override public void setPlaceholder(AppCompatImageView imageView) {
                imageView.setImageDrawable(placeholder);
            }

            @Override public void setImage(AppCompatImageView imageView, Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }
        };

        target.showPlaceholder();
        assertSame(placeholder, view.getDrawable());
        assertTrue(shimmer.isShimmerVisible());
        BitmapDrawable image = image();
        target.onResourceReady(image, null);
        assertSame(image, view.getDrawable());
        // Stopped means the shimmer is neither visible nor started.
        assertFalse(shimmer.isShimmerVisible() || shimmer.isShimmerStarted());

        // Only the drawable is checked after clearing, not the shimmer.
        target.onLoadCleared(null);
        assertSame(placeholder, view.getDrawable());
        target.showPlaceholder();   // the next load
        // A second showPlaceholder starts the shimmer again after the earlier stop.
        assertTrue(shimmer.isShimmerVisible() && shimmer.isShimmerStarted());
        target.onLoadFailed(null);
        assertSame(placeholder, view.getDrawable());
        assertFalse(shimmer.isShimmerVisible() || shimmer.isShimmerStarted());

        target.showPlaceholder();
        BitmapDrawable recycled = image();
        // Recycling before delivery is the only change from the first successful load.
        recycled.getBitmap().recycle();
        target.onResourceReady(recycled, null);   // invalid: the placeholder stays, the shimmer stops
        assertSame(placeholder, view.getDrawable());
        assertFalse(shimmer.isShimmerVisible());
    }
}
