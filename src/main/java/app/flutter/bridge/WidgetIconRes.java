/*
 * Exposes the ic_launcher_adaptive_back drawable's resource id through a mutable static field.
 */
package app.flutter.bridge;

public abstract class WidgetIconRes {
    public static int id=R.drawable.ic_launcher_adaptive_back;  //2131231273  0x7f080229
}
