/*
 * Exposes the widget_preview drawable's resource id through a mutable static field.
 */
package app.flutter.bridge;

public abstract class WidgetPreviewRes {
    public static int id=R.drawable.widget_preview;  //2131101301  0x7f060675
}
