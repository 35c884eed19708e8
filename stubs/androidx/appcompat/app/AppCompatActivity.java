/*
 * Stand-in for androidx.appcompat's AppCompatActivity (androidx is not served): a FragmentActivity
 * stand-in, on the platform's Activity.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
