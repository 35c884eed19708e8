package im.crisp.client.external;

import android.content.Context;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import im.crisp.client.external.data.Company;
import im.crisp.client.external.data.SessionEvent;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.internal.permission.PermissionRequests;
import im.crisp.client.internal.permission.SessionSegments;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.manager.CrispManager;
import im.crisp.client.internal.model.HelpdeskArticle;
import im.crisp.client.internal.model.PurgeRequest;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.util.DefaultLogger;
import im.crisp.client.internal.util.JsonUtils;
import im.crisp.client.internal.util.Validators;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class Crisp {

    public static final String TAG = "Crisp";

    private static boolean chatboxOpened;

    private static boolean socketConnected;

    private static boolean sessionLoaded;

    private static Context appContext;

    private static Logger.Level logLevel = Logger.Level.WARN;

    private static DefaultLogger defaultLogger = new DefaultLogger();

    /**
     * Copy-on-write lets log() iterate while loggers are added or removed without locking; the
     * list starts with only the default logger.
     */
    private static final CopyOnWriteArrayList<Logger> loggers = new CopyOnWriteArrayList<>(Collections.singleton(defaultLogger));
    private static final JsonObject sessionData = new JsonObject();
    private static final ArrayList<SessionEvent> pendingSessionEvents = new ArrayList<>();
    private static ArrayList<String> sessionSegments = new ArrayList<>();
    private static boolean hasPendingSessionSegments;
    private static String pendingUserAvatar;
    private static Company pendingUserCompany;
    private static String pendingUserEmail;
    private static String pendingUserEmailSignature;
    private static String pendingUserNickname;
    private static String pendingUserPhone;
    private static final ArrayList<Content> pendingContents = new ArrayList<>();
    private static boolean helpdeskPending;
    private static final ArrayList<EventsCallback> callbacks = new ArrayList<>();
    /**
     * Keys are 1 to 50 letters, digits, underscores or hyphens, e.g. "plan_tier-2" passes and
     * "plan tier" or an empty key fails.
     */
    private static final Pattern SESSION_DATA_KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_\\-]{1,50}$");

    /**
     * Returns false and logs an error for a bad key; callers then drop the value instead of
     * staging it.
     */
    private static boolean isValidSessionKey(@NonNull String key) {
        final boolean keyOk = SESSION_DATA_KEY_PATTERN.matcher(key).matches();

        if (!keyOk) {
            Crisp.log(Logger.Level.ERROR, TAG, "Trying to set session data with invalid \"" + key + "\" key, ignoring..."
                    + "\nSession data key must match the " + SESSION_DATA_KEY_PATTERN.pattern() + " pattern");
        }

        return keyOk;
    }

    /**
     * Stores the Application Context.
     *
     * @param context A <code>Context</code> object from which we can obtain a reference to the Application Context.
     */
    public static void initialize(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns stored Application context.
     */
    @Nullable
    public static Context getContext() {
        return appContext;
    }

    /**
     * Configures the Crisp API with the given Website ID.
     * If a value was already configured, it will be overwritten.
     * Client Token will be kept untouched.
     * Changing the Website ID will result in removal of any waiting call.
     * Calling this method while the socket is connected will cause no-op.
     *
     * @param context   The Context.
     * @param websiteId The Website ID.
     */
    public static void configure(@NonNull Context context, @NonNull String websiteId) {
        applyConfiguration(context, websiteId, null, false);
    }

    /**
     * Configures the Crisp API with the given Website ID, and Client Token.
     * If a Website ID was already configured, it will be overwritten.
     * Changing the Website ID will result in removal of any waiting call.
     * Calling this method while the socket is connected will cause no-op.
     *
     * @param context    The Context.
     * @param websiteId  The Website ID.
     * @param clientToken The Client Token.
     */
    public static void configure(@NonNull Context context, @NonNull String websiteId, @Nullable String clientToken) {
        applyConfiguration(context, websiteId, clientToken, true);
    }

    /**
     * Configures the Crisp API with the given Website ID, and optionally resets the Client Token.
     * Changing the Website ID will result in removal of any waiting call.
     * Calling this method while the socket is connected will cause no-op.
     *
     * @param context   The Context.
     * @param websiteId The Website ID.
     * @param overrideSession Whether the stored Client Token should be reset.
     */
    public static void configure(@NonNull Context context, @NonNull String websiteId, boolean overrideSession) {
        applyConfiguration(context, websiteId, null, overrideSession);
    }

    /**
     * Applies configuration to Crisp SDK.
     *
     * @param context      The Context object.
     * @param websiteId    The Website ID value.
     * @param clientToken   The Client Token value.
     * @param overrideSession Whether to store the Client Token or not.
     */
    private static void applyConfiguration(@NonNull Context context,
                                           @NonNull String websiteId,
                                           @Nullable String clientToken,
                                           boolean overrideSession) {
        // Configuration is frozen while connected; the website ID and token must not change under
        // a live socket.
        if (socketConnected) {
            Crisp.log(Logger.Level.WARN, TAG, "Crisp.configure called while socket is already connected, ignoring...");

            return;
        }

        final CrispCache crispCache = CrispCache.getInstance(context.getApplicationContext());
        final String previousWebsiteId = crispCache.getWebsite();
        // A null previous ID counts as a change, so the first configure also clears anything
        // staged before it.
        final boolean changedWebsiteId = previousWebsiteId == null || !previousWebsiteId.equals(websiteId);

        // The website is stored, and the token set, before staged calls are cleared; resetState
        // touches only in-memory staging, not the cache.
        crispCache.setWebsite(websiteId);

        // The two-argument configure overload always overrides, so a null token there clears the
        // stored token; the website-only overload never touches it.
        if (overrideSession) {
            crispCache.setToken(clientToken);
        }

        if (changedWebsiteId) {
            resetState();

            Crisp.log(Logger.Level.INFO, TAG, "Website has changed, any waiting calls has been cleared...");
        }
    }

    /**
     * Resets the cached Chat Session.
     * This call will result in removal of any waiting call.
     *
     * @param context The Context.
     */
    public static void resetSession(@NonNull Context context) {
        // In-memory staged calls are cleared before the cached session is reset, so nothing staged
        // for the old session is replayed into the new one.
        resetState();

        Crisp.log(Logger.Level.INFO, TAG, "Session reset has been requested, any waiting calls has been cleared...");

        CrispCache.getInstance(context.getApplicationContext()).resetSession();
    }

    /**
     * Marks the Chatbox as opened and notifies callbacks.
     * If an Open Helpdesk request was previously set, it will be performed.
     *
     * @param context The Context.
     */
    public static void openChat(@NonNull Context context) {
        chatboxOpened = true;

        notifyChatOpened();

        // A pending article takes priority over a pending search; at most one of the two is set at
        // a time, since each setter clears the other.
        if (pendingHelpdeskArticle != null) {
            openPendingHelpdeskArticle(context, pendingHelpdeskArticle);
        } else if (helpdeskPending) {
            searchHelpdesk(context);
        }
    }

    /**
     * Marks the Chatbox as closed and notifies callbacks.
     *
     * @param context The Context.
     */
    public static void closeChat(@NonNull Context context) {
        // Pending permission requests are dropped when the chat closes, before callbacks are
        // notified.
        chatboxOpened = false;

        PermissionRequests.clearPending();

        notifyChatClosed();
    }

    /**
     * Marks the session as loaded, notifies callbacks and performs any cached call.
     *
     * @param sessionId The Session ID.
     */
    public static void loadSession(@NonNull String sessionId) {
        // The flag is set before replaying staged values so that each setter below takes its
        // "session loaded" branch and sends, instead of staging the value again.
        sessionLoaded = true;

        // Callbacks hear about the session before any staged user data, session data, events,
        // segments or local messages are sent.
        notifySessionLoaded(sessionId);

        // Apply pending actions
        if (pendingUserAvatar != null) {
            setUserAvatar(pendingUserAvatar);
        }

        if (pendingUserCompany != null) {
            setUserCompany(pendingUserCompany);
        }

        if (pendingUserEmail != null) {
            // The email and its signature are staged and replayed as a pair; the signature alone
            // is never replayed.
            setUserEmail(pendingUserEmail, pendingUserEmailSignature);
        }

        if (pendingUserNickname != null) {
            setUserNickname(pendingUserNickname);
        }

        if (pendingUserPhone != null) {
            setUserPhone(pendingUserPhone);
        }

        // Session data is a single merged JSON object, so a key set several times before loading
        // is sent once, with its last value.
        if (!JsonUtils.isEmpty(sessionData)) {
            flushSessionData();
        }

        if (!pendingSessionEvents.isEmpty()) {
            flushPendingSessionEvents();
        }

        if (!sessionSegments.isEmpty()) {
            // Replays staged segments with the stored overwrite flag; this calls the public
            // setter, which copies and sanitizes the list again before sending, so clearing the
            // staged list afterwards does not lose the copy being sent.
            setSessionSegments(sessionSegments, hasPendingSessionSegments);
        }

        if (!pendingContents.isEmpty()) {
            flushPendingContents();
        }
    }

    /**
     * Returns the Current Session Identifier.
     * If the session is not loaded yet, <code>null</code> is returned.
     *
     * @param context The Context.
     * @return The Current Session Identifier, or <code>null</code>.
     */
    @Nullable
    public static String getSessionIdentifier(@NonNull Context context) {
        if (!sessionLoaded) {
            Crisp.log(Logger.Level.WARN, TAG, "Session is not loaded yet");

            return null;
        } else {
            final SessionJoinedEvent session = CrispCache.getInstance(context.getApplicationContext()).getSession();

            return session != null ? session.getSessionId() : null;
        }
    }

    /**
     * Opens the Helpdesk search.
     * If website settings are not loaded at the time of the call, the request is stored and will be performed
     * as soon as they are received.
     *
     * @param context The Context.
     */
    public static void searchHelpdesk(@NonNull Context context) {
        initialize(context);
        final CrispCache cache = CrispCache.getInstance(context.getApplicationContext());
        final SettingsEvent settings = cache.getSettings();

        if (settings != null) {
            openHelpdeskWhenSettingsLoaded(settings);
        } else {
            // Search and article requests are mutually exclusive; a new search drops any pending
            // article.
            pendingHelpdeskArticle = null;
            helpdeskPending = true;

            String websiteId = cache.getWebsite();

            Crisp.log(Logger.Level.INFO, TAG, (websiteId != null
                    ? "Website settings are not loaded yet"
                    : "No website is configured") + ", caching Open Helpdesk...");
        }
    }

    private static void openHelpdeskWhenSettingsLoaded(@NonNull SettingsEvent settings) {
        if (chatboxOpened) {
            if (settings.isHelpdeskEnabled()) {
                CrispManager.getInstance().openHelpdesk();
            } else {
                // The website ID is added to the warning only at DEBUG verbosity; the same pattern
                // gates user values in other logs.
                final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

                Crisp.log(Logger.Level.WARN, TAG, "Helpdesk link is disabled or Helpdesk is not configured for website" + (logLevelAtLeastDebug ? " " + settings.getWebsite() : "") + ", aborting...");
            }

            // The pending search flag is cleared whether or not the helpdesk was opened, so a
            // disabled helpdesk does not retry on every later open.
            helpdeskPending = false;
        } else {
            pendingHelpdeskArticle = null;
            helpdeskPending = true;

            Crisp.log(Logger.Level.INFO, TAG, "Chatbox is not opened yet, caching Open Helpdesk...");
        }
    }

    /**
     * Opens a Helpdesk article.
     * The request is stored until the Chatbox is opened and website settings are loaded.
     *
     * @param context The Context.
     * @param locale  The Helpdesk locale.
     * @param slug    The article slug.
     */
    public static void openHelpdeskArticle(@NonNull Context context, @NonNull String locale, @NonNull String slug) {
        openHelpdeskArticle(context, locale, slug, null, null);
    }

    /**
     * Opens a Helpdesk article.
     * The request is stored until the Chatbox is opened and website settings are loaded.
     *
     * @param context  The Context.
     * @param locale   The Helpdesk locale.
     * @param slug     The article slug.
     * @param category The Helpdesk category (optional)
     */
    public static void openHelpdeskArticle(@NonNull Context context, @NonNull String locale, @NonNull String slug, @Nullable String category) {
        openHelpdeskArticle(context, locale, slug, category, null);
    }

    /**
     * Opens a Helpdesk article.
     * The request is stored until the Chatbox is opened and website settings are loaded.
     *
     * @param context  The Context.
     * @param locale   The Helpdesk locale.
     * @param slug     The article slug.
     * @param category The Helpdesk category (optional)
     * @param sort     Optional value, may be <code>null</code>.
     */
    public static void openHelpdeskArticle(@NonNull Context context, @NonNull String locale, @NonNull String slug, @Nullable String category, @Nullable String sort) {
        // Storing the article request first means it survives until both the chatbox is open and
        // settings are loaded; either openChat or onSettingsReceived may trigger it.
        helpdeskPending = false;
        pendingHelpdeskArticle = new HelpdeskArticle.Request(locale, slug, category, sort);

        openPendingHelpdeskArticle(context, pendingHelpdeskArticle);
    }

    private static void openPendingHelpdeskArticle(@NonNull Context context, @NonNull HelpdeskArticle.Request article) {
        initialize(context);
        final CrispCache cache = CrispCache.getInstance(context.getApplicationContext());
        final SettingsEvent settings = cache.getSettings();

        if (settings != null) {
            openHelpdeskArticleWithSettings(settings, article);
        } else {
            String websiteId = cache.getWebsite();

            Crisp.log(Logger.Level.INFO, TAG, (websiteId != null
                    ? "Website settings are not loaded yet"
                    : "No website is configured") + ", caching Open Helpdesk Article...");
        }
    }

    private static void openHelpdeskArticleWithSettings(@NonNull SettingsEvent settings, @NonNull HelpdeskArticle.Request article) {
        if (chatboxOpened) {
            if (settings.isHelpdeskEnabled()) {
                CrispManager.getInstance().openHelpdeskArticle(article);
            } else {
                final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

                Crisp.log(Logger.Level.WARN, TAG, "Helpdesk link is disabled or Helpdesk is not configured for website" + (logLevelAtLeastDebug ? " " + settings.getWebsite() : "") + ", aborting...");
            }

            // The request is cleared only when the chatbox is open; otherwise it stays pending for
            // openChat.
            pendingHelpdeskArticle = null;
        }
    }

    /**
     * Sets a Session Segment on-the-fly.
     * In case of invalid Session Segment, it will be ignored.
     * When session is not loaded yet, session segment setting request will be cached and executed ASAP the session is loaded.
     *
     * @param sessionSegment The Session Segment name.
     */
    public static void setSessionSegment(@NonNull String sessionSegment) {
        setSessionSegment(sessionSegment, false);
    }

    /**
     * Sets a Session Segment on-the-fly.
     * In case of invalid Session Segment, it will be ignored.
     * When session is not loaded yet, session segment setting request will be cached and executed ASAP the session is loaded.
     *
     * @param sessionSegment The Session Segment name.
     * @param overwrite    Set to true to replace the previous Session Segments.
     */
    public static void setSessionSegment(@NonNull String sessionSegment, boolean overwrite) {
        setSessionSegments(Collections.singletonList(sessionSegment), overwrite);
    }

    /**
     * Sets Session Segments on-the-fly.
     * In case of invalid Session Segments, they will be ignored.
     * When session is not loaded yet, session segments setting request will be cached and executed ASAP the session is loaded.
     *
     * @param sessionSegments The Session Segments names.
     */
    public static void setSessionSegments(@NonNull List<String> sessionSegments) {
        setSessionSegments(sessionSegments, false);
    }

    /**
     * Sets Session Segments on-the-fly.
     * In case of invalid Session Segments, they will be ignored.
     * When session is not loaded yet, session segments setting request will be cached and executed ASAP the session is loaded.
     *
     * @param sessionSegments The Session Segments names.
     * @param overwrite     Set to true to replace the previous Session Segments.
     */
    public static void setSessionSegments(@NonNull List<String> sessionSegments, boolean overwrite) {
        // Works on a copy so the caller's list is never modified by sanitizing, and so a later
        // overwrite or clear of the staged list cannot touch the caller's list either.
        ArrayList<String> copy = new ArrayList<>(sessionSegments);

        sanitizeSegments(copy);

        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!sessionLoaded) {
            if (overwrite) {
                // An overwrite before the session loads replaces the staged list outright and
                // records that the replay must also overwrite, so segments appended earlier are
                // dropped on the server side too.
                Crisp.sessionSegments = copy;
                Crisp.hasPendingSessionSegments = true;

                Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, setting session segments" + (logLevelAtLeastDebug ? ": " + copy : "") + "...");
            } else {
                // Without overwrite, segments accumulate; duplicates are kept as given, and
                // hasPendingSessionSegments stays as it was, so an earlier overwrite request still
                // applies on replay.
                Crisp.sessionSegments.addAll(copy);

                Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, appending session segments" + (logLevelAtLeastDebug ? ": " + copy : "") + "...");
            }
        } else {
            final boolean sent = CrispManager.getInstance().setSessionSegments(copy, overwrite);

            if (sent) {
                // The staged list and flag are cleared only when the manager reports the segments
                // as sent; on failure they stay staged and are replayed on the next session load.
                Crisp.sessionSegments.clear();
                Crisp.hasPendingSessionSegments = false;
            }
        }
    }

    /**
     * Normalizes session segments, and removes invalid segments from the list.
     */
    private static void sanitizeSegments(List<String> sessionSegments) {
        // Each segment is replaced in place by its unquoted form; a segment for which unquoting
        // throws is logged and removed, so an all-invalid list ends up empty.
        ListIterator<String> it = sessionSegments.listIterator();

        while (it.hasNext()) {
            final String value = it.next();

            try {
                it.set(SessionSegments.unquote(value));
            } catch (IllegalArgumentException exception) {
                logError(TAG, exception);

                it.remove();
            }
        }
    }

    /**
     * Sets a Boolean Session Data on-the-fly.
     * When session is not loaded yet, keys and values from the call will be staged.
     *
     * @param key   Session data key.
     * @param value Session data value.
     */
    public static void setSessionBool(@NonNull String key, boolean value) {
        if (!isValidSessionKey(key)) {
            return;
        }

        if (!sessionLoaded) {
            final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, appending session data" + (logLevelAtLeastDebug ? " {\"" + key + "\": " + value + "}" : "") + "...");

            // Staging a key again overwrites its earlier value, whatever its type.
            sessionData.addProperty(key, value);
        } else {
            CrispManager.getInstance().setSessionBool(key, value);
        }
    }

    /**
     * Sets a Number Session Data on-the-fly.
     * When session is not loaded yet, keys and values from the call will be staged.
     *
     * @param key   Session data key.
     * @param value Session data value.
     */
    public static void setSessionInt(@NonNull String key, int value) {
        if (!isValidSessionKey(key)) {
            return;
        }

        if (!sessionLoaded) {
            final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, appending session data" + (logLevelAtLeastDebug ? " {\"" + key + "\": " + value + "}" : "") + "...");

            sessionData.addProperty(key, value);
        } else {
            CrispManager.getInstance().setSessionInt(key, value);
        }
    }

    /**
     * Sets a String Session Data on-the-fly.
     * When session is not loaded yet, keys and values from the call will be staged.
     *
     * @param key   Session data key.
     * @param value Session data value.
     */
    public static void setSessionString(@NonNull String key, @NonNull String value) {
        if (!isValidSessionKey(key)) {
            return;
        }

        if (!sessionLoaded) {
            final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, appending session data" + (logLevelAtLeastDebug ? " {\"" + key + "\": \"" + value + "\"}" : "") + "...");

            sessionData.addProperty(key, value);
        } else {
            CrispManager.getInstance().setSessionString(key, value);
        }
    }

    /**
     * Sets a Session Event on-the-fly.
     * Calling this method before loading a session will cache the session event.
     *
     * @param sessionEvent The session event
     */
    public static void pushSessionEvent(@NonNull SessionEvent sessionEvent) {
        pushSessionEvents(new ArrayList<>(Collections.singleton(sessionEvent)));
    }

    /**
     * Sets Session Events on-the-fly.
     * Calling this method before loading a session will cache the list of session event.
     *
     * @param sessionEvents The list of session events
     */
    public static void pushSessionEvents(@NonNull List<SessionEvent> sessionEvents) {
        if (!sessionLoaded) {
            pendingSessionEvents.addAll(sessionEvents);

            final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, appending session events" + (logLevelAtLeastDebug ? ": " + sessionEvents : "") + "...");
        } else {
            CrispManager.getInstance().pushSessionEvents(sessionEvents);
        }
    }

    private static void flushPendingSessionEvents() {
        // Unlike session data, events and local messages are cleared even if sending fails, so
        // they are sent at most once.
        CrispManager.getInstance().pushSessionEvents(pendingSessionEvents);

        pendingSessionEvents.clear();
    }

    private static void flushSessionData() {
        // The staged object is cleared only if the manager reports it as sent, so a failed send is
        // retried on the next session load.
        final boolean sent = CrispManager.getInstance().setSessionData(sessionData);

        if (sent) {
            JsonUtils.clear(sessionData);
        }
    }

    /**
     * Explicitly sets the Client Token ID.
     * This call overrides any Client Token ID provided with any of the <code>configure</code> call.
     * This call is ignored before <code>configure</code> or while the socket is connected.
     *
     * @param context     The Context.
     * @param clientToken The Client Token.
     */
    public static void setTokenID(@NonNull Context context, @Nullable String clientToken) {
        final CrispCache crispCache = CrispCache.getInstance(context.getApplicationContext());

        if (socketConnected || crispCache.getWebsite() == null) {
            Crisp.log(Logger.Level.WARN, TAG, "Crisp.setTokenID called before Crisp.configure or while socket is already connected, ignoring...");

            return;
        }

        crispCache.setToken(clientToken);
    }

    /**
     * Sets the User Email for this Chat Session.
     * It must be an email matching the platform pattern.
     * Calling this method while session is not loaded yet will cache User Email
     * then will perform ASAP loading is done.
     *
     * @param userEmail The User Email.
     * @return <code>false</code> in case of invalid User Email, <code>true</code> otherwise.
     */
    public static boolean setUserEmail(@NonNull String userEmail) {
        return setUserEmail(userEmail, null);
    }

    /**
     * Sets the User Email for this Chat Session.
     * It must be an email matching the platform pattern.
     * Calling this method while session is not loaded yet will cache User Email
     * then will perform ASAP loading is done.
     *
     * @param userEmail     The User Email.
     * @param userEmailSignature The User Email signature.
     * @return <code>false</code> in case of invalid User Email, <code>true</code> otherwise.
     */
    public static boolean setUserEmail(@NonNull String userEmail, @Nullable String userEmailSignature) {
        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!Validators.isValidEmail(userEmail)) {
            Crisp.log(Logger.Level.WARN, TAG, "User email " + (logLevelAtLeastDebug ? userEmail + " " : "") + "does not match platform pattern " + Patterns.EMAIL_ADDRESS + ", aborting...");

            return false;
        }

        if (!sessionLoaded) {
            pendingUserEmail = userEmail;
            pendingUserEmailSignature = userEmailSignature;

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, caching user email" + (logLevelAtLeastDebug ? " " + userEmail : "") + "...");
        } else {
            // The staged email is cleared only after a successful send; on failure it is kept for
            // the next session load.
            final boolean sent = CrispManager.getInstance().setUserEmail(userEmail, userEmailSignature);

            if (sent) {
                pendingUserEmail = null;
                pendingUserEmailSignature = null;
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Failed to set user email" + (logLevelAtLeastDebug ? " " + userEmail : "") + ". We'll retry automatically on next session loading or try again later");
            }
        }

        return true;
    }

    /**
     * Sets the User Avatar for this Chat Session.
     * It must be a valid URL.
     * Calling this method while session is not loaded yet will cache User Avatar
     * then will perform ASAP loading is done.
     *
     * @param userAvatar The User Avatar.
     * @return <code>false</code> in case of invalid User Avatar, <code>true</code> otherwise.
     */
    public static boolean setUserAvatar(@NonNull String userAvatar) {
        // An unparsable URL is rejected silently, with no log, unlike invalid email or phone.
        final URL avatarUrl = Validators.parseUrl(userAvatar);

        if (avatarUrl == null) {
            return false;
        }

        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!sessionLoaded) {
            pendingUserAvatar = userAvatar;

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, caching user avatar" + (logLevelAtLeastDebug ? " " + userAvatar : "") + "...");
        } else {
            final boolean sent = CrispManager.getInstance().setUserAvatar(avatarUrl);

            if (sent) {
                pendingUserAvatar = null;
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Failed to set user avatar" + (logLevelAtLeastDebug ? " " + userAvatar : "") + ". We'll retry automatically on next session loading or try again later");
            }
        }

        return true;
    }

    /**
     * Sets the User Company for this Chat Session.
     * Calling this method while session is not loaded yet will cache User Company
     * then will perform ASAP loading is done.
     *
     * @param company The User Company.
     */
    public static void setUserCompany(@NonNull Company company) {
        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!sessionLoaded) {
            pendingUserCompany = company;

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, caching user company" + (logLevelAtLeastDebug ? " " + company : "") + "...");
        } else {
            final boolean sent = CrispManager.getInstance().setUserCompany(company);

            if (sent) {
                pendingUserCompany = null;
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Failed to set user company" + (logLevelAtLeastDebug ? " " + company : "") + ". We'll retry automatically on next session loading or try again later");
            }
        }
    }

    /**
     * Sets the User Nickname for this Chat Session.
     * Calling this method while session is not loaded yet will cache User Nickname
     * then will perform ASAP loading is done.
     *
     * @param userNickname The User Nickname.
     */
    public static void setUserNickname(@NonNull String userNickname) {
        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!sessionLoaded) {
            pendingUserNickname = userNickname;

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, caching user nickname" + (logLevelAtLeastDebug ? " " + userNickname : "") + "...");
        } else {
            final boolean sent = CrispManager.getInstance().setUserNickname(userNickname);

            if (sent) {
                pendingUserNickname = null;
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Failed to set user nickname" + (logLevelAtLeastDebug ? " " + userNickname : "") + ". We'll retry automatically on next session loading or try again later");
            }
        }
    }

    /**
     * Sets the User Phone for this Chat Session.
     * It must be a phone matching the platform pattern.
     * Calling this method while session is not loaded yet will cache User Phone
     * then will perform ASAP loading is done.
     *
     * @param userPhone The User Phone.
     * @return <code>false</code> in case of invalid User Phone, <code>true</code> otherwise.
     */
    public static boolean setUserPhone(@NonNull String userPhone) {
        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!Validators.isValidPhone(userPhone)) {
            Crisp.log(Logger.Level.WARN, TAG, "User phone " + (logLevelAtLeastDebug ? userPhone + " " : "") + "does not match platform pattern " + Patterns.PHONE + ", aborting...");

            return false;
        }

        if (!sessionLoaded) {
            pendingUserPhone = userPhone;

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, caching user phone" + (logLevelAtLeastDebug ? " " + userPhone : "") + "...");
        } else {
            final boolean sent = CrispManager.getInstance().setUserPhone(userPhone);

            if (sent) {
                pendingUserPhone = null;
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Failed to set user phone" + (logLevelAtLeastDebug ? " " + userPhone : "") + ". We'll retry automatically on next session loading or try again later");
            }
        }

        return true;
    }

    /**
     * Shows the provided Content as a local message in the Chat.
     * When session is not loaded yet, the message is cached and shown once loading is done.
     *
     * @param contents The Content to show in the Chat.
     */
    public static void showMessage(@NonNull Content contents) {
        final boolean logLevelAtLeastDebug = getLogLevel().isAtLeast(Logger.Level.DEBUG);

        if (!sessionLoaded) {
            pendingContents.add(contents);

            Crisp.log(Logger.Level.INFO, TAG, "Session is not loaded yet, caching local message" + (logLevelAtLeastDebug ? " " + contents : "") + "...");
        } else {
            CrispManager.getInstance().sendContents(Collections.singletonList(contents));
        }
    }

    private static void flushPendingContents() {
        CrispManager.getInstance().sendContents(pendingContents);

        pendingContents.clear();
    }

    /**
     * Sends a File by its path.
     * This call will be ignored if the session is not loaded yet.
     *
     * @param context  The Context.
     * @param filePath The File Path.
     */
    public static void sendFile(@NonNull Context context, @NonNull String filePath) {
        // Files are never staged; before the session loads, the call is dropped without a log.
        if (sessionLoaded) {
            CrispManager.getInstance().sendFile(context, filePath);
        }
    }

    /**
     * Adds a listener to events triggered by the Crisp Client Library.
     * This instance will be saved even after any configuration reset.
     * If the provided instance was already added, then operation will be aborted.
     *
     * @param callback The callback instance.
     */
    public static void addCallback(@NonNull EventsCallback callback) {
        // All access to the callback list is synchronized on the list itself, since it is a plain
        // ArrayList.
        synchronized (callbacks) {
            if (indexOfCallback(callback) == -1) {
                callbacks.add(callback);
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Callback is already added, aborting...");
            }
        }
    }

    /**
     * Removes a listener to events triggered by the Crisp Client Library.
     * If provided instance cannot be found, then operation will be aborted.
     *
     * @param callback The instance to remove.
     */
    public static void removeCallback(@NonNull EventsCallback callback) {
        synchronized (callbacks) {
            final int callbackIndex = indexOfCallback(callback);

            if (callbackIndex > -1) {
                callbacks.remove(callbackIndex);
            } else {
                Crisp.log(Logger.Level.WARN, TAG, "Callback not found, aborting...");
            }
        }
    }

    /**
     * Caller must hold the callbacks lock; matching uses equals, so an equal but distinct instance
     * counts as already added.
     */
    private static int indexOfCallback(@NonNull EventsCallback callback) {
        int callbackIndex = 0;

        for (EventsCallback c : callbacks) {
            if (callback.equals(c)) {
                return callbackIndex;
            } else {
                callbackIndex++;
            }
        }

        return -1;
    }

    private static void invokeCallbacks(@NonNull Method method) {
        dispatchCallback(method, null);
    }

    private static void dispatchCallback(@NonNull Method method, @Nullable Object argument) {
        synchronized (callbacks) {
            // Callbacks run while the lock is held, so a callback that adds or removes a callback
            // on another thread blocks until dispatch ends; a failing callback is logged and the
            // others still run.
            for (EventsCallback callback : callbacks) {
                try {
                    // A null argument selects the no-argument call, so this helper cannot pass
                    // null to a one-argument callback method.
                    if (argument != null) {
                        method.invoke(callback, argument);
                    } else {
                        method.invoke(callback);
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Crisp.log(Logger.Level.WARN, TAG, "Failed to call EventsCallback." + method.getName() + '(' + (argument != null ? argument.getClass().getSimpleName() : "") + ')');
                }
            }
        }
    }

    private static void notifyChatOpened() {
        try {
            Method onChatOpened = EventsCallback.class.getMethod("onChatOpened");

            invokeCallbacks(onChatOpened);
        } catch (NoSuchMethodException ignored) {
            Crisp.log(Logger.Level.DEBUG, TAG, "EventsCallback.onChatOpened() method not found");
        }
    }

    private static void notifyChatClosed() {
        try {
            Method onChatClosed = EventsCallback.class.getMethod("onChatClosed");

            invokeCallbacks(onChatClosed);
        } catch (NoSuchMethodException ignored) {
            Crisp.log(Logger.Level.DEBUG, TAG, "EventsCallback.onChatClosed() method not found");
        }
    }

    private static void notifySessionLoaded(@NonNull String sessionId) {
        try {
            Method onSessionLoaded = EventsCallback.class.getMethod("onSessionLoaded", String.class);

            dispatchCallback(onSessionLoaded, sessionId);
        } catch (NoSuchMethodException ignored) {
            Crisp.log(Logger.Level.DEBUG, TAG, "EventsCallback.onSessionLoaded(String) method not found");
        }
    }

    public static void dispatchMessageSent(@NonNull Message message) {
        notifyMessageSent(message);
    }
    public static void receiveMessage(@NonNull Message message) {
        notifyMessageReceived(message);
    }

    private static void notifyMessageSent(@NonNull Message message) {
        try {
            Method onMessageSent = EventsCallback.class.getMethod("onMessageSent", Message.class);

            dispatchCallback(onMessageSent, message);
        } catch (NoSuchMethodException ignored) {
            Crisp.log(Logger.Level.DEBUG, TAG, "EventsCallback.onMessageSent(Message) method not found");
        }
    }

    private static void notifyMessageReceived(@NonNull Message message) {
        try {
            Method onMessageReceived = EventsCallback.class.getMethod("onMessageReceived", Message.class);

            dispatchCallback(onMessageReceived, message);
        } catch (NoSuchMethodException ignored) {
            Crisp.log(Logger.Level.DEBUG, TAG, "EventsCallback.onMessageReceived(Message) method not found");
        }
    }

    /**
     * Adds a logger to be called by Crisp Client Library.
     *
     * @param logger A Logger instance.
     */
    public static void addLogger(@NonNull Logger logger) {
        if (loggers.contains(logger)) {
            Crisp.log(Logger.Level.WARN, TAG, "Logger already added, ignoring...");
            return;
        }

        // The default logger is removed once, when the first custom logger is added; defaultLogger
        // stays null afterwards, so it is never restored.
        if (loggers.add(logger) && defaultLogger != null) {
            // First custom logger added, removing default logger.
            loggers.remove(defaultLogger);
            defaultLogger = null;

            Crisp.log(Logger.Level.INFO, TAG, "Logger " + logger + " added");
        }
    }

    /**
     * Returns the minimum Log Level for Crisp Client Library to print log messages.
     *
     * @return The minimum Log Level for Crisp Client Library to print log messages.
     */
    @NonNull
    public static Logger.Level getLogLevel() {
        return logLevel;
    }

    /**
     * Sets the minimum Log Level for Crisp Client Library to print log messages.
     *
     * @param level The minimum Log Level for Crisp Client Library to print log messages.
     */
    public static void setLogLevel(@NonNull Logger.Level level) {
        Crisp.logLevel = level;

        Crisp.log(Logger.Level.INFO, TAG, "Log level set to " + level);
    }

    public static void log(@NonNull Logger.Level level, @NonNull String tag, @NonNull String message) {
        // A message is emitted only when the configured level is at least as verbose as its own;
        // the default WARN level drops INFO and DEBUG.
        if (getLogLevel().isAtLeast(level)) {
            for (Logger logger : loggers) {
                logger.log(level, tag, message);
            }
        }
    }

    public static void logError(@NonNull String message, @NonNull Throwable error) {
        if (getLogLevel().isAtLeast(Logger.Level.ERROR)) {
            for (Logger logger : loggers) {
                logger.log(message, error);
            }
        }
    }

    /**
     * The chat screen is created: it connects to the chat server.
     */
    public static void onChatActivityCreated(@NonNull ChatActivity activity) {
        CrispManager.getInstance().connect(activity.getApplicationContext());
    }

    /**
     * The chat screen shows: it connects (again) and the chat is open.
     */
    public static void onChatActivityResumed(@NonNull ChatActivity activity) {
        CrispManager.getInstance().connect(activity);
        openChat(activity);
    }

    /**
     * The chat screen goes away: the chat is closed and so is its connection.
     */
    public static void onChatActivityPaused(@NonNull ChatActivity activity) {
        closeChat(activity);
        CrispManager.getInstance().disconnect();
    }

    /**
     * Marks the socket as connected.
     */
    public static void markSocketConnected() {
        socketConnected = true;
    }

    /**
     * Updates state as socket got disconnected.
     */
    public static void onSocketDisconnected() {
        // A disconnect also unloads the session, so calls made until the next loadSession are
        // staged again; configure, setTokenID and enableNotifications become allowed again.
        socketConnected = false;
        sessionLoaded = false;
    }

    /**
     * Enables or disables push notifications for this device.
     * This call is ignored if no website is configured or while the socket is connected.
     *
     * @param context  The Context.
     * @param enabled <code>true</code> if you want to enable the notifications, false otherwise
     */
    public static void enableNotifications(@NonNull Context context, boolean enabled) {
        final CrispCache crispCache = CrispCache.getInstance(context.getApplicationContext());

        // The same guard as setTokenID: notifications can be changed only after configure and
        // while the socket is disconnected.
        if (socketConnected || crispCache.getWebsite() == null) {
            Crisp.log(Logger.Level.WARN, TAG, "No website has been configured or session is not loaded yet, aborting...");

            return;
        }

        crispCache.setNotificationEnabled(enabled);
    }

    /**
     * Called when website settings are received.
     * This is used to manage the deferred Helpdesk Operations.
     *
     * @see #searchHelpdesk
     */
    public static void onSettingsReceived(@NonNull SettingsEvent settings) {
        // Settings arriving only trigger deferred helpdesk work; if the chatbox is closed, the
        // request stays pending.
        if (pendingHelpdeskArticle != null) {
            openHelpdeskArticleWithSettings(settings, pendingHelpdeskArticle);
        } else if (helpdeskPending) {
            openHelpdeskWhenSettingsLoaded(settings);
        }
    }

    /**
     * Resets the Chat Session: requests a purge when the session is loaded, otherwise resets the cached session.
     */
    public static void resetChatSession(final Context context) {
        if (sessionLoaded) {
            Crisp.log(Logger.Level.INFO, TAG, "Session is already loaded, requesting purge from app...");

            // With a live session the purge goes through the manager; the cached session and
            // staged calls are left for that flow to handle.
            CrispManager.getInstance().purge(new PurgeRequest());
        } else {
            resetSession(context);
        }
    }

    @Nullable
    private static HelpdeskArticle.Request pendingHelpdeskArticle;

    /**
     * Clears every staged call and helpdesk request; callbacks, loggers, log level and connection
     * flags are kept.
     */
    private static void resetState() {
        pendingUserAvatar = null;
        pendingUserCompany = null;
        pendingUserEmail = null;
        pendingUserEmailSignature = null;
        pendingUserNickname = null;
        pendingUserPhone = null;

        JsonUtils.clear(sessionData);

        pendingSessionEvents.clear();

        sessionSegments.clear();
        hasPendingSessionSegments = false;

        pendingContents.clear();

        helpdeskPending = false;
        pendingHelpdeskArticle = null;
    }
}
