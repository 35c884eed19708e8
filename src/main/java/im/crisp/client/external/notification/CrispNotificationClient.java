package im.crisp.client.external.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

import im.crisp.client.R;
import im.crisp.client.external.ChatActivity;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.cache.CrispPreferences;
import im.crisp.client.internal.manager.CrispManager;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.permission.PermissionManager;
import im.crisp.client.internal.permission.ResourceHelper;
import im.crisp.client.internal.helpers.ThemeHelper;

import java.util.Map;
import java.util.Objects;

import androidx.core.app.TaskStackBuilder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * A client for managing push notifications related to Crisp chat, including notification handling,
 * channel creation, token management, and interaction with Firebase Cloud Messaging (FCM).
 *
 * <p>This class simplifies the integration of Crisp notifications into an application,
 * providing methods to handle incoming notifications, manage notification channels,
 * and interact with FCM tokens. It also includes utilities for building pending intents,
 * retrieving notification metadata, and checking the configuration of Firebase.</p>
 *
 * <p>Note: Firebase must be configured in the app for this class to function correctly.
 * Use {@link CrispNotificationClient#isFirebaseConfigured()} to check if Firebase is properly set up.</p>
 *
 * <p>Example usage:</p>
 * <pre>
 * {@code
 * RemoteMessage message = // fetch from onMessageReceived
 * CrispNotificationClient.handleNotification(context, message, true);
 * }
 * </pre>
 */
public final class CrispNotificationClient {

    /**
     * Represents the prompt state of runtime permissions for displaying notifications.
     *
     * <p>It defines three possible states:
     * <ul>
     *     <li>{@link #NONE}: No prompt has been shown yet.</li>
     *     <li>{@link #ASKED}: A prompt has been shown to the user, and they have not replied.</li>
     *     <li>{@link #REPLIED}: A prompt has been shown, and the user has responded.</li>
     * </ul>
     */
    public enum NotificationPromptState {
        NONE,
        ASKED,
        REPLIED
    }

    /**
     * The stored channel version is compared against this value, so raising it makes every
     * website's channel be created again.
     */
    private static final int STATE_CHANNEL_CREATED = 1;

    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_WEBSITE_ID = "website_id";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SENDER = "sender";

    private static final String SENDER_CRISP = "crisp";

    private static final String ICON_META_KEY = "com.google.firebase.messaging.default_notification_icon";
    private static final String COLOR_META_KEY = "com.google.firebase.messaging.default_notification_color";

    private static void createNotificationChannel(Context context, String websiteId, String websiteName) {
        CrispPreferences preferences = CrispPreferences.getInstance(context);
        int channelState = preferences.getNotificationChannelVersion(websiteId);
        // The channel is created only once for each website, tracked in preferences; later changes
        // to its name, sound or color do not reach existing channels.
        if (channelState < STATE_CHANNEL_CREATED) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // The channel ID is built from the website ID, and handleNotification must build the
            // same ID for notifications to land in this channel.
            String channelId = context.getString(R.string.crisp_sdk_notification_channel_id, websiteId);
            String channelName = context.getString(R.string.crisp_sdk_notification_channel_name, websiteName);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // NotificationChannel needs API 26 or higher; no version check is done here.
            NotificationChannel chan = new NotificationChannel(
                channelId,
                channelName,
                importance
            );

            // Lock-screen visibility is private, so message content is hidden on a locked screen.
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.setShowBadge(false);

            AudioAttributes soundAttr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

            chan.setSound(getSoundUri(context), soundAttr);
            chan.enableVibration(true);

            chan.enableLights(true);
            chan.setLightColor(resolveColor(context, websiteId));

            notificationManager.createNotificationChannel(chan);

            // The website ID is added to the log only at debug level.
            Crisp.log(
                Logger.Level.INFO,
                "Crisp",
                "Notification channel created for website"
                    + (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? " " + websiteId : "")
            );

            // The version is recorded only after the channel has been registered, so a failure
            // above lets the next call try again.
            preferences.setNotificationChannelVersion(websiteId, STATE_CHANNEL_CREATED);
        }
    }

    /**
     * Initializes Crisp notification handling for the current application.
     *
     * <p>This method sets up Firebase Cloud Messaging (FCM) and creates the notification channel
     * of the given Crisp chat website, if it was not created yet.</p>
     *
     * @param context The application or activity context.
     * @param websiteId The website ID for the Crisp chat instance.
     * @param websiteName The value inserted into the notification channel name.
     */
    public static void init(Context context, String websiteId, String websiteName) {
        Crisp.log(
            Logger.Level.INFO,
            "Crisp",
            "FCM init"
        );

        FirebaseMessaging firebaseMessagingInstance = FirebaseMessaging.getInstance();
        // Auto-init is turned on before the channel is created.
        firebaseMessagingInstance.setAutoInitEnabled(true);

        createNotificationChannel(context, websiteId, websiteName);
    }

    /**
     * Interface for handling the result of an FCM token retrieval.
     *
     * <p>Implement this interface to receive the FCM token after calling
     * {@link #fetchToken(TokenCallback)}.</p>
     *
     * <p>Example usage:</p>
     * <pre>
     * {@code
     * CrispNotificationClient.fetchToken(new CrispNotificationClient.TokenCallback() {
     *     public void onTokenReceived(String token) {
     *         if (token != null) {
     *             // Use the token
     *         }
     *     }
     * });
     * }
     * </pre>
     */
    public interface TokenCallback {
        /**
         * Called when the FCM token is retrieved.
         *
         * <p>The token is null if retrieval fails, allowing the caller to handle errors
         * gracefully.</p>
         *
         * @param token The FCM token, or null if retrieval fails.
         */
        void onTokenReceived(String token);
    }

    private static boolean checkSessionCurrent(Context context, String sessionWebsiteId, String sessionId) {
        CrispCache crispCache = CrispCache.getInstance(context);

        String cachedWebsiteId = crispCache.getWebsite();

        SessionJoinedEvent sessionJoinedEvent = crispCache.getSession();
        String cachedSessionId = sessionJoinedEvent != null ? sessionJoinedEvent.getSessionId() : null;

        // A session is current only when both the website ID and the session ID match the cache;
        // nulls on both sides count as equal.
        return Objects.equals(sessionWebsiteId, cachedWebsiteId) && Objects.equals(sessionId, cachedSessionId);
    }

    /**
     * Checks if the app has permission to display notifications to the user.
     *
     * <p>From API level 33, this method verifies if the {@code POST_NOTIFICATIONS}
     * permission is granted. For API levels below 33, the method returns {@code true} because
     * notification permission is handled differently.</p>
     *
     * @param context The application or activity context.
     * @return True if the app can display notifications, false otherwise.
     */
    public static boolean canPostNotifications(Context context) {
        // Below API 33 there is no runtime permission for posting notifications, so true is
        // returned without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            return permissionManager.isGranted(context, android.Manifest.permission.POST_NOTIFICATIONS);
        } else {
            return true;
        }
    }

    /**
     * Handles an incoming push notification.
     *
     * <p>This method processes the notification message using default back stack settings.</p>
     *
     * <p>Example usage:</p>
     * <pre>
     * {@code
     * RemoteMessage message = // fetch from onMessageReceived
     * CrispNotificationClient.handleNotification(context, message);
     * }
     * </pre>
     *
     * @param context The application or activity context.
     * @param remoteMessage The remote message to process.
     */
    public static void handleNotification(Context context, RemoteMessage remoteMessage) {
        handleNotification(context, remoteMessage, null, true);
    }

    private static boolean hasActiveNotification(Context context, String notificationTag) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // The tag is the website ID, which is the same tag handleNotification posts under.
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notificationTag.equals(notification.getTag())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Handles an incoming push notification with an optional back stack.
     *
     * <p>This method processes the notification message and allows specifying whether the
     * notification should include a full back stack.</p>
     *
     * @param context The application or activity context.
     * @param remoteMessage The remote message to process.
     * @param includeBackstack Whether to include a back stack with the notification.
     */
    public static void handleNotification(Context context, RemoteMessage remoteMessage, boolean includeBackstack) {
        handleNotification(context, remoteMessage, null, includeBackstack);
    }

    private static boolean checkSessionExists(Context context, String sessionWebsiteId, String sessionId) {
        // Without a website ID there is no cached session to look up, so the result is false.
        if (sessionWebsiteId == null) {
            return false;
        }

        CrispCache crispCache = CrispCache.getInstance(context);

        SessionJoinedEvent sessionJoinedEvent = crispCache.loadSessionForWebsite(sessionWebsiteId);
        String cachedSessionId = sessionJoinedEvent != null ? sessionJoinedEvent.getSessionId() : null;

        // A null session ID matches when no session is cached for that website.
        return Objects.equals(sessionId, cachedSessionId);
    }

    /**
     * Handles an incoming push notification with a specified back stack.
     *
     * <p>This method allows customizing the back stack for notifications.</p>
     *
     * @param context The application or activity context.
     * @param remoteMessage The remote message to process.
     * @param backStack The task back stack builder for the notification.
     */
    public static void handleNotification(Context context, RemoteMessage remoteMessage, TaskStackBuilder backStack) {
        handleNotification(context, remoteMessage, backStack, true);
    }

    private static int getNotificationIcon(Context context) {
        int notificationIcon = R.drawable.crisp_sdk_notification_icon;
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            // The manifest meta-data icon, if present, overrides the SDK's built-in icon.
            notificationIcon = metaData.getInt(ICON_META_KEY, R.drawable.crisp_sdk_notification_icon);
        }
        return notificationIcon;
    }

    /**
     * Handles an incoming push notification with customizable settings.
     *
     * <p>This method processes the notification message with an optional back stack
     * and allows specifying whether the notification should include a full back stack.</p>
     *
     * <p>Example usage:</p>
     * <pre>
     * {@code
     * RemoteMessage message = // fetch from onMessageReceived
     * TaskStackBuilder backStack = TaskStackBuilder.create(context).addNextIntentWithParentStack(intent);
     * CrispNotificationClient.handleNotification(context, message, backStack, true);
     * }
     * </pre>
     *
     * @param context The application or activity context.
     * @param remoteMessage The remote message to process.
     * @param backStack The task back stack builder for the notification.
     * @param includeBackstack Whether to include a back stack with the notification.
     */
    @SuppressLint("MissingPermission")
    public static void handleNotification(Context context, RemoteMessage remoteMessage, TaskStackBuilder backStack, boolean includeBackstack) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The method does nothing unless app notifications are enabled and the permission check
        // passes.
        if (notificationManager.areNotificationsEnabled() && canPostNotifications(context)) {
            Map<String, String> data = remoteMessage.getData();

            String messageTitle = data.get(KEY_TITLE);
            String messageBody = data.get(KEY_BODY);
            String sessionWebsiteId = data.get(KEY_WEBSITE_ID);
            String sessionId = data.get(KEY_SESSION_ID);

            long timestamp = remoteMessage.getSentTime();

            // Pushes for sessions that are not cached on this device are dropped, which keeps
            // notifications tied to known sessions.
            boolean sessionExists = checkSessionExists(context, sessionWebsiteId, sessionId);
            if (!sessionExists) {
                Crisp.log(
                    Logger.Level.WARN,
                    "Crisp",
                    "Notification session " +
                        (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? sessionId + " (website: " + sessionWebsiteId + ") " : "") +
                        "not found, ignoring..."
                );
                return;
            }

            String channelId = context.getString(R.string.crisp_sdk_notification_channel_id, sessionWebsiteId);

            int notificationIcon = getNotificationIcon(context);
            int notificationColor = resolveColor(context, sessionWebsiteId);

            // When a notification for this website is already showing, the new one replaces it,
            // and the "[…]" prefix marks that earlier messages were folded in.
            String previousMessagesPrefix = hasActiveNotification(context, sessionWebsiteId) ? "[…]\n" : "";

            // Tag is the website ID and ID is always 0, so each website shows at most one
            // notification at a time.
            notificationManager.notify(
                sessionWebsiteId,
                0,
                new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(notificationIcon)
                    .setContentTitle(messageTitle)
                    .setContentText(previousMessagesPrefix + messageBody)
                    .setWhen(timestamp)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(createContentIntent(context, backStack, includeBackstack, sessionWebsiteId, sessionId))
                    .setColor(notificationColor)
                    .setLights(notificationColor, 500, 2000)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setSound(getSoundUri(context))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build()
            );
        } else {
            Crisp.log(
                Logger.Level.WARN,
                "Crisp",
                "Notifications are disabled or permission is denied"
            );
        }
    }

    private static Uri getSoundUri(Context context) {
        // The sound URI points at a raw resource of the host package, found by name at run time.
        return Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + ResourceHelper.getRawResourceId(context, "crisp_chat_message_receive"));
    }

    /**
     * The back stack starts from the app's launch intent; with no launcher intent this returns
     * null and the notification gets no content intent.
     */
    private static TaskStackBuilder buildBackStack(Context context) {
        TaskStackBuilder backStack = TaskStackBuilder.create(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            backStack.addNextIntent(intent);
        } else {
            backStack = null;
        }
        return backStack;
    }

    private static Intent createChatIntent(Context context, String sessionWebsiteId, String sessionId) {
        Intent chatIntent = new Intent(context, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity that is already running instead of
        // stacking a new one.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        putSessionExtras(chatIntent, sessionWebsiteId, sessionId);

        return chatIntent;
    }

    /**
     * Checks if Firebase is configured and available for use.
     *
     * <p>This method attempts to access the default Firebase app instance to verify if Firebase
     * is properly configured in the application. If Firebase is not initialized, an {@link IllegalStateException}
     * is caught, and the method returns false.</p>
     *
     * @return True if Firebase is configured and available, false otherwise.
     */
    public static boolean isFirebaseConfigured() {
        try {
            // This only checks that the default app exists; the exception thrown when it does not
            // is caught as "not configured".
            FirebaseApp.getInstance();
            // Firebase is initialized
            return true;
        } catch (IllegalStateException e) {
            // Firebase is not initialized
            Crisp.log(
                Logger.Level.WARN,
                "Crisp",
                "Firebase is not configured, notifications are disabled."
            );
            return false;
        }
    }

    /**
     * Fetches the Firebase Cloud Messaging (FCM) token for the current device.
     *
     * <p>This method retrieves the token asynchronously and provides
     * the result via the specified {@link TokenCallback}.</p>
     *
     * <p>If the token retrieval fails, the callback's {@code onTokenReceived} method will
     * be called with a {@code null} value.</p>
     *
     * @param callback The callback to receive the FCM token, or {@code null} if retrieval fails.
     */
    public static void fetchToken(TokenCallback callback) {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> handleTokenResult(callback, task));
    }

    private static void handleTokenResult(TokenCallback callback, Task<String> task) {
        String messageToken = null;
        // A task that succeeded but returned a null token is treated as a failure below.
        if (task.isSuccessful()) {
            messageToken = task.getResult();
            if (messageToken != null) {
                Crisp.log(
                    Logger.Level.INFO,
                    "Crisp",
                    "FCM registration token fetched" + (Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG) ? " " + messageToken : "")
                );
                // The token is logged only at debug level, and the callback runs once with the
                // token.
                callback.onTokenReceived(messageToken);
                return;
            }
        }

        String errorMessage = null;
        Throwable e = task.getException();
        if (e != null) {
            errorMessage = e.getLocalizedMessage();
        }

        Crisp.log(
            Logger.Level.WARN,
            "Crisp",
            "FCM registration token fetch failed" + (errorMessage != null ? " (cause: " + errorMessage + ")" : "")
        );
        // On failure the callback still runs exactly once, with null.
        callback.onTokenReceived(messageToken);
    }

    /**
     * Retrieves the session ID from the intent.
     *
     * <p>This method extracts and returns the session ID associated with the given intent.
     * If the session ID is not found, it returns {@code null}.</p>
     *
     * @param intent The intent containing the session ID.
     * @return The session ID, or {@code null} if not found.
     */
    public static String getSessionId(Intent intent) {
        return intent.getStringExtra(KEY_SESSION_ID);
    }

    private static int resolveColor(Context context, String sessionWebsiteId) {
        int color = Color.TRANSPARENT;
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            color = metaData.getInt(COLOR_META_KEY, Color.TRANSPARENT);
        }

        // A non-transparent meta-data value is treated as a color resource ID and resolved;
        // without it the website's theme color is used.
        if (color != Color.TRANSPARENT) {
            // The meta-data entry must be a color resource; a raw ARGB value here would fail the
            // resource lookup.
            color = context.getResources().getColor(color);
        } else {
            ThemeHelper.ThemeColorProvider themeProvider =
                ThemeHelper.ThemeColorProvider.getThemeColor(context, sessionWebsiteId);
            color = themeProvider.getRegular(context, sessionWebsiteId);
        }

        return color;
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return null;
    }

    private static PendingIntent createContentIntent(Context context, TaskStackBuilder backStack, boolean includeBackstack, String sessionWebsiteId, String sessionId) {
        // A caller-supplied back stack is used as given; the default one is built only when none
        // is passed.
        if (backStack == null) {
            backStack = buildBackStack(context);
        }

        if (backStack != null) {
            if (includeBackstack) {
                backStack.addNextIntent(createChatIntent(context, sessionWebsiteId, sessionId));
            } else {
                // Without a full back stack, the session extras go onto the last intent, usually
                // the launcher activity, so the app can forward them to openChatbox.
                int backStackCount = backStack.getIntentCount();
                if (backStackCount > 0) {
                    Intent launcherActivityIntent = backStack.editIntentAt(backStackCount - 1);
                    if (launcherActivityIntent != null) {
                        putSessionExtras(launcherActivityIntent, sessionWebsiteId, sessionId);
                    }
                }
            }
        }

        // FLAG_IMMUTABLE is required on newer Android versions, and UPDATE_CURRENT replaces the
        // extras of an existing matching PendingIntent: the website's request code keeps that to
        // the notification of the same website.
        return backStack != null ? backStack.getPendingIntent(sessionWebsiteId.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
    }

    private static void putSessionExtras(Intent intent, String websiteId, String sessionId) {
        // The sender marker is what isCrispIntent looks for when the notification is tapped.
        intent.putExtra(KEY_SENDER, SENDER_CRISP);
        intent.putExtra(KEY_WEBSITE_ID, websiteId);
        intent.putExtra(KEY_SESSION_ID, sessionId);
    }

    /**
     * Retrieves the website ID from the intent.
     *
     * <p>This method extracts and returns the website ID associated with the given intent.
     * If the website ID is not found, it returns {@code null}.</p>
     *
     * @param intent The intent containing the website ID.
     * @return The website ID, or {@code null} if not found.
     */
    public static String getWebsite(Intent intent) {
        return intent.getStringExtra(KEY_WEBSITE_ID);
    }

    /**
     * Checks if the given intent is associated with a Crisp push notification.
     *
     * <p>This method determines whether the specified intent originated from a Crisp
     * push notification by checking for a matching sender identifier.</p>
     *
     * @param intent The intent to check.
     * @return True if the intent is related to a Crisp notification, false otherwise.
     */
    public static boolean isCrispIntent(Intent intent) {
        return SENDER_CRISP.equals(intent.getStringExtra(KEY_SENDER));
    }

    /**
     * Checks if the given remote message is associated with a Crisp push notification.
     *
     * <p>This method determines whether the specified remote message originated from a Crisp
     * push notification by checking for a matching sender identifier.</p>
     *
     * @param remoteMessage The remote message to check.
     * @return True if the message is related to a Crisp notification, false otherwise.
     */
    public static boolean isCrispNotification(RemoteMessage remoteMessage) {
        return SENDER_CRISP.equals(remoteMessage.getData().get(KEY_SENDER));
    }

    /**
     * Verifies if the session associated with the intent is the current active session.
     *
     * <p>This method compares the session details in the intent with the current session
     * information stored in {@link CrispCache}. If both match, the session is considered current.</p>
     *
     * @param context The application or activity context.
     * @param intent The intent containing session details.
     * @return True if the session is the current active session, false otherwise.
     *
     * @see #isSessionExist(Context, Intent)
     */
    public static boolean isCurrentSession(Context context, Intent intent) {
        return checkSessionCurrent(context, intent.getStringExtra(KEY_WEBSITE_ID), intent.getStringExtra(KEY_SESSION_ID));
    }

    /**
     * Checks if the session associated with the intent exists.
     *
     * <p>This method verifies if the session details in the intent match the cached session
     * of the intent's website.</p>
     *
     * @param context The application or activity context.
     * @param intent The intent containing session details.
     * @return True if the session exists, false otherwise.
     *
     * @see #isCurrentSession(Context, Intent)
     */
    public static boolean isSessionExist(Context context, Intent intent) {
        return checkSessionExists(context, intent.getStringExtra(KEY_WEBSITE_ID), intent.getStringExtra(KEY_SESSION_ID));
    }

    /**
     * Opens the chatbox associated with a specific Crisp intent.
     *
     * <p>This method validates the intent to determine whether it is associated with a Crisp
     * push notification. If the intent is valid and matches the current or an existing session,
     * it opens the chatbox. Otherwise, it logs a warning and does not open the chatbox.</p>
     *
     * <p>Example usage:</p>
     * <pre>
     * {@code
     * Intent intent = // fetch from onNewIntent or onCreate
     * CrispNotificationClient.openChatbox(context, intent);
     * }
     * </pre>
     *
     * @param context The application or activity context.
     * @param intent The intent containing session details.
     * @return True if the chatbox was successfully opened, false otherwise.
     */
    public static boolean openChatbox(Context context, Intent intent) {
        if (!isCrispIntent(intent)) {
            Crisp.log(
                Logger.Level.WARN,
                "Crisp",
                "Intent is not a Crisp one, abort chatbox opening..."
            );
            return false;
        }

        String notificationWebsiteId = intent.getStringExtra(KEY_WEBSITE_ID);
        String notificationSessionId = intent.getStringExtra(KEY_SESSION_ID);

        boolean isLogsEnabled = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        String notificationSessionDebug = notificationWebsiteId != null && notificationSessionId != null
            ? notificationSessionId + " (website: " + notificationWebsiteId + ") "
            : null;

        // The current session is checked first; if the session belongs to another cached website,
        // that website is configured before the chat opens.
        if (checkSessionCurrent(context, notificationWebsiteId, notificationSessionId)) {
            Crisp.log(
                Logger.Level.INFO,
                "Crisp",
                "Session " + (isLogsEnabled ? notificationSessionDebug : "") + "is current, opening chatbox..."
            );

            Intent openChatIntent = new Intent(context, ChatActivity.class);
            context.startActivity(openChatIntent);

            return true;
        } else if (checkSessionExists(context, notificationWebsiteId, notificationSessionId)) {
            Crisp.log(
                Logger.Level.INFO,
                "Crisp",
                "Session " + (isLogsEnabled ? notificationSessionDebug : "") + "exists, switching website and opening chatbox..."
            );

            Crisp.configure(context, notificationWebsiteId);
            Intent openChatIntent = new Intent(context, ChatActivity.class);
            context.startActivity(openChatIntent);

            return true;
        } else {
            Crisp.log(
                Logger.Level.WARN,
                "Crisp",
                "Session " + (isLogsEnabled ? notificationSessionDebug : "") + "not found, abort chatbox opening..."
            );

            return false;
        }
    }

    public static void sendTokenToCrisp(Context context, String token) {
        CrispCache crispCache = CrispCache.getInstance(context);
        // The token is sent on only when the cache reports it changed, which avoids sending the
        // same token twice, and only while notifications are enabled.
        boolean isSessionTokenChanged = crispCache.setNotificationToken(token);
        if (isSessionTokenChanged && crispCache.isNotificationEnabled()) {
            CrispManager.getInstance().sendPushToken(token);
        }
    }
}
