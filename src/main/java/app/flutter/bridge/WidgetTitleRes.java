/*
 * Exposes the kaaba_title string resource id through a mutable static field.
 */
package app.flutter.bridge;

public abstract class WidgetTitleRes {
    public static int id= R.string.kaaba_title; //=2131755012=0x7f100004
}
