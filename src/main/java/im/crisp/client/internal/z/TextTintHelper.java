package im.crisp.client.internal.z;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.client.R;
import im.crisp.client.external.Crisp;

import java.lang.reflect.Field;

import resources.DrawableLoader;

/**
 * Helper class for editing views.
 */
public final class TextTintHelper {

  /**
   * Changes the cursor color of a {@link TextInputLayout}.
   * Works by setting the cursor drawable resource using reflection on systems below Android 10.
   *
   * @param textInputLayout The target {@link TextInputLayout}.
   * @param color The desired cursor color.
   */
  @SuppressLint("DiscouragedPrivateApi")
  public static void setCursorColor(TextInputLayout textInputLayout, int color) {
    // Android 10 (API 29) is where TextView gained public cursor and selection-handle APIs, so
    // newer systems take the public path and older ones fall back to reflection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      textInputLayout.setCursorColor(im.crisp.client.internal.L.ColorHelper.stateListOf(color));
    } else {
      try {
        // The private field holds a drawable resource id, so the cursor takes the tint baked into
        // the SDK drawable, not the color argument.
        Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
        // Required because the field is private; a refusal throws and ends in the catch below.
        mCursorDrawableRes.setAccessible(true);
        // getEditText() can return null; any failure here, including a renamed or hidden field, is
        // caught below and only logged.
        mCursorDrawableRes.set(textInputLayout.getEditText(), R.drawable.crisp_sdk_textview_cursor);
      } catch (Throwable throwable) {
        // The cursor then keeps the drawable it had.
        Crisp.logError("Crisp", throwable);
      }
    }
  }

  /**
   * Changes the text selection handle tint of a {@link TextView}.
   * Works by modifying the Drawable Resources used for each text selection handle,
   * using reflection on systems below Android 10.
   *
   * @param textView The target {@link TextView}.
   * @param color The desired selection handle color.
   */
  @SuppressLint("DiscouragedPrivateApi")
  public static void setSelectionHandleColor(TextView textView, int color) {
    // The public getters may return null, so each handle is tinted only when present.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Drawable textSelectHandle = textView.getTextSelectHandle();
      if (textSelectHandle != null) {
        textSelectHandle.setTint(color);
      }
      Drawable textSelectHandleLeft = textView.getTextSelectHandleLeft();
      if (textSelectHandleLeft != null) {
        textSelectHandleLeft.setTint(color);
      }
      Drawable textSelectHandleRight = textView.getTextSelectHandleRight();
      if (textSelectHandleRight != null) {
        textSelectHandleRight.setTint(color);
      }
    } else {
      // Unlike the cursor path, failures here are swallowed without logging.
      try {
        Context context = textView.getContext();

        // The editor object owns the live handle drawables; these fields are looked up on its
        // runtime class, not on TextView.
        Field mEditor = TextView.class.getDeclaredField("mEditor");
        mEditor.setAccessible(true);
        Object object = mEditor.get(textView);
        // If the view has no editor yet, object is null and this throws, which the catch below
        // swallows without touching any handle.
        Class<?> clazz = object.getClass();

        // Each handle goes through the same steps: read the view's resource id, load and tint a
        // copy, then store it in the editor.
        Field mTextSelectHandleLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
        mTextSelectHandleLeftRes.setAccessible(true);
        // Fresh drawables are loaded from the view's resource ids so tinting does not alter a
        // shared drawable instance.
        Drawable leftDrawable = DrawableLoader.load(context, mTextSelectHandleLeftRes.getInt(textView));
        // Tinted before it is stored, so the editor never holds an untinted copy.
        leftDrawable.setTint(color);

        // getDeclaredField sees only fields declared on clazz itself; a field inherited from a
        // superclass throws NoSuchFieldException.
        Field mSelectHandleLeft = clazz.getDeclaredField("mSelectHandleLeft");
        mSelectHandleLeft.setAccessible(true);
        // Handles are replaced one by one, so a failure partway leaves the earlier handles tinted
        // and the rest unchanged.
        mSelectHandleLeft.set(object, leftDrawable);

        Field mTextSelectHandleRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
        mTextSelectHandleRightRes.setAccessible(true);
        // An id of 0, or one naming no drawable, makes the load throw and stops the handles that
        // follow.
        Drawable rightDrawable = DrawableLoader.load(context, mTextSelectHandleRightRes.getInt(textView));
        rightDrawable.setTint(color);

        Field mSelectHandleRight = clazz.getDeclaredField("mSelectHandleRight");
        mSelectHandleRight.setAccessible(true);
        mSelectHandleRight.set(object, rightDrawable);

        Field mTextSelectHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
        mTextSelectHandleRes.setAccessible(true);
        Drawable centerDrawable = DrawableLoader.load(context, mTextSelectHandleRes.getInt(textView));
        centerDrawable.setTint(color);

        Field mSelectHandleCenter = clazz.getDeclaredField("mSelectHandleCenter");
        mSelectHandleCenter.setAccessible(true);
        mSelectHandleCenter.set(object, centerDrawable);
      } catch (Throwable ignored) {
      }
    }
  }
}
