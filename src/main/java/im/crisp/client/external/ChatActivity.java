/*
 * Shows the embedded chat box in a bottom sheet that slides up when the activity is created and
 * closes the activity once the sheet is hidden. Creation checks that a website is configured,
 * applies the theme and window-inset handling, then routes the launch intent through handleIntent.
 * Intents that do not come from a chat notification, or that name the current session, resume the
 * cached session. A notification for another existing session removes any shown fragment,
 * reconfigures with the intent's website and re-enters handleIntent. An unknown session closes the
 * activity. Pause and resume are forwarded to the SDK and to lifecycle tracking.
 */
package im.crisp.client.external;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import im.crisp.client.R;
import im.crisp.client.external.notification.CrispNotificationClient;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.error.ConfigurationException;
import im.crisp.client.internal.session.SessionState;
import im.crisp.client.internal.lifecycle.LifecycleTracker;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.permission.AppExecutors;
import im.crisp.client.internal.chat.ChatFragment;
import im.crisp.client.internal.helpers.ThemeHelper;
import im.crisp.client.internal.utils.WindowInsetsHandler;

/**
 * An Activity responsible for displaying the Embedded ChatBox.
 */
public final class ChatActivity extends AppCompatActivity {

    /**
     * Assigned in setupBottomSheet, so expandSheet can only run after that call.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheet;

    private void handleIntent(Intent intent, boolean isNewIntent) {

        // Session ids and websites go into log lines only when the log level passes the DEBUG
        // check; otherwise an empty string takes their place.
        boolean isSensitiveDataEnabled = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        boolean isCrispIntent = CrispNotificationClient.isCrispIntent(intent);

        // The resume path covers any intent not built by the notification client, and any
        // notification intent for the session already in use.
        if (!isCrispIntent || CrispNotificationClient.isCurrentSession(this, intent)) {

            // Looks up the cached session for the configured website only to build the log text;
            // it does not decide which branch runs.
            CrispCache cache = CrispCache.getInstance(this);
            String website = cache.getWebsite();
            SessionJoinedEvent cachedSessionInfo = null;
            if (null != website) {

                cachedSessionInfo = cache.loadSessionForWebsite(website);
            }
            String sessionDebugMessage = null;
            if (null != website && null != cachedSessionInfo) {

                sessionDebugMessage = cachedSessionInfo.getSessionId() + " (website: " + website + ")";
            }
            Crisp.log(
                Logger.Level.INFO,
                "Crisp",
                "Resuming session " + (isSensitiveDataEnabled ? sessionDebugMessage : "") + "..."
            );

            // Marks the session as resuming before any fragment is added.
            SessionState.setResuming(true);

            // True only on a fresh launch or after reconfiguring; on recreation the fragment
            // manager restores the existing fragment, so adding one here would stack a second chat
            // box.
            if (isNewIntent) {

                showChatFragment();
            }

            return;
        }

        String website = CrispNotificationClient.getWebsite(intent);
        String sessionId = CrispNotificationClient.getSessionId(intent);
        String sessionDebugMessage = null;
        if (null != website && null != sessionId) {

            sessionDebugMessage = sessionId + " (website: " + website + ") ";
        }

        // A notification for a different session is acted on only if that session is known;
        // otherwise the activity closes without showing a chat.
        if (CrispNotificationClient.isSessionExist(this, intent)) {

            Crisp.log(
                Logger.Level.INFO,
                "Crisp",
                "Session " + (isSensitiveDataEnabled ? sessionDebugMessage : "") + "exists, switching website and opening chatbox..."
            );
            openExistingChat(intent);

        } else {

            Crisp.log(
                Logger.Level.WARN,
                "Crisp",
                "Session " + (isSensitiveDataEnabled ? sessionDebugMessage : "") + "not found, abort chatbox opening..."
            );
            finish();
        }
    }

    /**
     * Expand the ChatBox' sheet in the activity.
     */
    private void expandSheet() {

        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Display the ChatBox.
     */
    private void showChatFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ChatFragment fragment = new ChatFragment();
        fragmentTransaction.add(R.id.crisp_sdk_fragment_content_placeholder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Runs after the old fragment's removal has committed, so the new chat box is added to an
     * empty placeholder.
     */
    private void handleIntentAfterPop(Intent intent) {

        configureFromIntent(intent);
    }

    private void openExistingChat(Intent intent) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_content_placeholder);

        // With no fragment shown there is nothing to remove, so reconfiguration happens at once.
        if (null != fragment) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            // Defers reconfiguration until the removal is committed, which keeps the two fragments
            // from briefly coexisting.
            fragmentTransaction.runOnCommit(() -> handleIntentAfterPop(intent));
            fragmentTransaction.commit();

        } else {

            configureFromIntent(intent);
        }
    }

    private void checkConfigured() {

        // Reads the website through the application context; if none is set, it logs a
        // configuration error and finishes the activity.
        CrispCache cache = CrispCache.getInstance(getApplicationContext());
        String website = cache.getWebsite();
        if (null == website) {

            Crisp.logError(
                "Crisp",
                new ConfigurationException("Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(Context ctx, String websiteID) first!")
            );
            finish();
        }
    }

    private void configureFromIntent(Intent intent) {

        // Switches the SDK to the notification's website, then re-runs handleIntent with
        // isNewIntent true so that the resume branch, if taken, adds a fresh fragment.
        Crisp.configure(this, CrispNotificationClient.getWebsite(intent));
        handleIntent(intent, true);
    }

    public void setupBottomSheet() {

        FrameLayout bottomSheetLayout = findViewById(R.id.crisp_sdk_bottomsheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        // The sheet starts hidden and is expanded later, so it animates up instead of appearing
        // fully open.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Skipping the collapsed state means a downward drag goes straight from expanded to
        // hidden, which triggers the finish below.
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Hiding the sheet closes the activity.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    finish();
                    // Zero animations suppress the default exit transition, since the sheet has
                    // already slid away.
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
        });
        // A zero delay still moves expansion into a later main-thread task instead of running it
        // inside onCreate.
        AppExecutors.postToMainDelayed(this::expandSheet, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The configuration check and the SDK's created hook both run before super.onCreate.
        checkConfigured();
        Crisp.onChatActivityCreated(this);
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(ThemeHelper.getThemeResId(this));
        setContentView(R.layout.crisp_sdk_activity_chat);
        setupBottomSheet();

        Window window = getWindow();
        View rootView = findViewById(R.id.crisp_sdk_overlay);

        // One handler serves as both the inset listener and the inset animation callback on the
        // overlay, so static and animated inset changes go through the same object.
        WindowInsetsHandler windowInsetsHandler = new WindowInsetsHandler(window);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, windowInsetsHandler);
        ViewCompat.setWindowInsetsAnimationCallback(rootView, windowInsetsHandler);

        Intent intent = getIntent();
        // A null saved state means a fresh launch rather than recreation after a configuration
        // change.
        boolean isNewIntent = (savedInstanceState == null);
        handleIntent(intent, isNewIntent);
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Passes false because the activity is already showing a chat box.
        handleIntent(intent, false);
    }

    @Override
    public void onPause() {

        // SDK and tracker pause hooks run before the framework's onPause, and the resume hooks run
        // after onPostResume.
        Crisp.onChatActivityPaused(this);
        LifecycleTracker.onPause(getApplicationContext());
        super.onPause();
    }

    @Override
    public void onPostResume() {

        super.onPostResume();
        LifecycleTracker.onResume(getApplicationContext());
        Crisp.onChatActivityResumed(this);
    }
}
