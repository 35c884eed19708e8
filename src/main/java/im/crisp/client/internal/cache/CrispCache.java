/*
 * Persists the chat client's state in one DiskLruCache directory and keeps an in-memory copy of
 * each value. Load methods refill that copy from disk when it is empty or when a reload is forced.
 * Entries fall into a few global keys, per-website keys ending in the lower-cased website id,
 * per-session keys ending in the session id, and one entry per message and per upload. Most
 * setters serialise one object into value 0 of an entry, commit it, and only then update the
 * field. Choosing a website reloads all per-website state; a loaded session in turn loads the
 * message id list, the messages it names and the pending list.
 */
package im.crisp.client.internal.cache;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;

import com.jakewharton.disklrucache.DiskLruCache;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.notification.CrispNotificationClient.NotificationPromptState;
import im.crisp.client.internal.bus.MessageEventBus;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;
import im.crisp.client.internal.payload.FilePayload;
import im.crisp.client.internal.helpers.DateUtils;
import im.crisp.client.internal.helpers.MessageUtils;
import im.crisp.client.internal.helpers.SafeObjectInputStream;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Singleton, because the constructor is private. Message methods rely on two pairs of parallel
 * lists, messageIds with messages and pendingMessageIds with pendingMessages, where the same index
 * in both lists refers to the same message.
 */
public final class CrispCache {

    /**
     * 10 MiB, that is 1024 * 1024 * 10 = 10,485,760 bytes. Once the total size goes past this,
     * DiskLruCache evicts the least recently used entries, so message files can disappear;
     * getMessages and getPendingMessages then drop the ids whose file is gone.
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 10;
    /**
     * Passed to DiskLruCache.open as the app version. A cache directory written with a different
     * version is discarded when it is opened, so raising this value wipes all stored entries.
     */
    private static final int CACHE_VERSION = 2;
    /**
     * Joins a key prefix to its scope, so for example the prefix "token" and the website key
     * "myweb" give the entry "token_myweb".
     */
    private static final char KEY_SEPARATOR = '_';
    /**
     * Global key holding the website id as it was given, in its original case. Every other
     * per-website key uses the lower-cased websiteKey instead.
     */
    private static final String WEBSITE_KEY = "website";
    /**
     * Used alone by readSettings and suffixed by the per-website methods. Nothing in this class
     * writes the bare key.
     */
    private static final String SETTINGS_KEY = "settings";
    /**
     * Used alone by readSession and suffixed with websiteKey everywhere else. Nothing in this
     * class writes the bare key.
     */
    private static final String SESSION_KEY = "session";
    private static final String TOKEN_KEY = "token";
    private static final String NOTIFICATION_ENABLED_KEY = "notification_enabled";
    private static final String NOTIFICATION_STATUS_KEY = "notification_status";
    /**
     * Notification token key, global and never suffixed, so one token is shared by all websites.
     */
    private static final String NOTIFICATION_TOKEN_KEY = "notification_token";
    /**
     * Upload entries are keyed "upload_" followed by the event id.
     */
    private static final String UPLOAD_PREFIX = "upload";
    /**
     * Message id lists are keyed per session, as "messages_" followed by the session id.
     */
    private static final String MESSAGES_KEY = "messages";
    private static final String MESSAGES_PENDING_KEY = "messages_pending";
    /**
     * Each message body is its own entry, "message_" followed by its numeric id.
     */
    private static final String MESSAGE_KEY = "message";
    /**
     * The root dir of the cache path
     */
    private static final String CACHE_DIR_SUFFIX = "/im.crisp.client/cache/data";
    /**
     * Created lazily by getInstance. It stays null until the first call that has a Context.
     */
    private static CrispCache INSTANCE = null;
    /**
     * Opened with one value per entry, so every stream reads and writes index 0.
     */
    private DiskLruCache diskCache;
    private String website;
    /**
     * Lower-cased form of website used to build every per-website key. DiskLruCache accepts only
     * lower-case letters, digits, '_' and '-' in keys.
     */
    private String websiteKey;
    /**
     * Current session. Its id scopes the message lists and the notification status, so methods
     * that read those lists need it to be non-null.
     */
    private SessionJoinedEvent session;
    private String token;
    /**
     * Boxed so that null can mean "not loaded or not stored". loadNotificationEnabled keeps
     * re-reading the disk while it stays null.
     */
    private Boolean notificationsEnabled;
    private String notificationToken;
    /**
     * Stored per session, so it is reset to null whenever there is no session.
     */
    private NotificationPromptState notificationStatus;
    private SettingsEvent settings;
    @Nullable
    private String uploadId = null;
    /**
     * Sorted by message date, because addMessage inserts each id at the sorted position of its
     * message. messages holds the loaded message at the same index.
     */
    private ArrayList<Long> messageIds;
    private ArrayList<ChatMessage> messages;
    /**
     * Ids of messages that are saved but not yet sent, in the order they were added, kept parallel
     * to pendingMessages.
     */
    private ArrayList<Long> pendingMessageIds;
    private ArrayList<ChatMessage> pendingMessages;

    /**
     * Builds the instance on the first call, which opens the disk cache and loads all state. Later
     * calls ignore context.
     */
    public static CrispCache getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new CrispCache(context);
        return INSTANCE;
    }

    /**
     * Returns the instance without creating it, so it gives null before the first getInstance.
     */
    @Nullable
    public static CrispCache peekInstance() {
        return INSTANCE;
    }

    /**
     * Compares with the stored token first. It writes to disk and updates the field only when the
     * token differs and the write succeeds.
     */
    public synchronized boolean setNotificationToken(String token) {
        // False when the token is already held, so the caller sends on only a changed token.
        if (Objects.equals(token, this.loadNotificationToken(false))) return false;
        if (this.writeNotificationToken(token)) {
            this.notificationToken = token;
            // The token itself appears in the log line only at DEBUG level or finer. Every
            // logSensitive check in this class hides ids and tokens the same way.
            boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            Crisp.log(Logger.Level.INFO, "Crisp",
                    "Notification token " + (logSensitive ? (token + " ") : "") + "saved");
            return true;
        }
        return false;
    }

    /**
     * The comparison is case-sensitive on the raw id, but keys use websiteKey. The call returns
     * true only when a new id has been persisted and the cache reloaded under it.
     */
    public synchronized boolean setWebsite(String website) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        if (website.equals(this.website)) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Crisp is already configured with website"
                    + (logSensitive ? (" " + website) : "") + ", ignoring...");
            return false;
        } else if (this.saveWebsite(website)) {
            this.website = website;
            // Locale.ROOT keeps lower-casing independent of the device locale. For example "MyWeb"
            // becomes "myweb" on every device.
            this.websiteKey = website.toLowerCase(Locale.ROOT);
            // Re-reads token, settings, session and messages under the new websiteKey, replacing
            // the previous website's values.
            this.reloadCache();
            Crisp.log(Logger.Level.WARN, "Crisp", "Crisp is configured with website"
                    + (logSensitive ? (" " + website) : ""));
            return true;
        }
        return false;
    }

    /**
     * Rebuilds pendingMessages from pendingMessageIds when it is null or reload is set, loading
     * each message file. Both lists keep matching indexes because ids whose file is missing are
     * removed during the same pass.
     */
    public synchronized ArrayList<ChatMessage> getPendingMessages(boolean reload) {
        if (this.pendingMessages == null || reload) {
            this.pendingMessages = new ArrayList<>(this.pendingMessageIds.size());
            for (ListIterator<Long> it = this.pendingMessageIds.listIterator(); it.hasNext(); ) {
                long messageId = it.next();
                ChatMessage message = loadMessage(messageId);
                if (message != null) {
                    this.pendingMessages.add(message);
                } else {
                    // Drops the id from the in-memory list only; the stored pending list on disk
                    // keeps it.
                    it.remove();
                }
            }
        }
        return this.pendingMessages;
    }

    /**
     * Returns the cached session unless it is null or force is set. A miss or a read error leaves
     * null, so the next call tries the disk again.
     */
    public synchronized SessionJoinedEvent loadSession(boolean force) {
        if (session == null || force) {
            // try-with-resources closes the snapshot, and with it the input stream, on every path.
            try (DiskLruCache.Snapshot snapshot =
                        diskCache.get(SESSION_KEY + KEY_SEPARATOR + this.websiteKey)) {
                if (snapshot == null) {
                    boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
                    Crisp.log(Logger.Level.WARN, "Crisp", "Session not found for website" +
                            (logSensitive ? (" " + this.websiteKey) : ""));
                    this.session = null;
                } else {
                    // Objects are read with SafeObjectInputStream, and JsonParseException is
                    // caught along with the I/O errors. A bad entry therefore logs and yields null
                    // instead of throwing.
                    SafeObjectInputStream stream =
                            new SafeObjectInputStream(snapshot.getInputStream(0));
                    this.session = (SessionJoinedEvent) stream.readObject();
                }
            } catch (IOException | ClassNotFoundException | JsonParseException e) {
                Crisp.logError("Crisp", e);
                this.session = null;
            }
        }
        return this.session;
    }

    /**
     * Per-website token, read with a plain ObjectInputStream as a String. A miss or a failure
     * leaves null, and the next call reads the disk again.
     */
    public synchronized String loadToken(boolean force) {
        if (token == null || force) {
            try (DiskLruCache.Snapshot snapshot =
                        diskCache.get(TOKEN_KEY + KEY_SEPARATOR + this.websiteKey)) {
                if (snapshot == null) this.token = null;
                else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    this.token = (String) stream.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logError("Crisp", e);
                this.token = null;
            }
        }
        return this.token;
    }

    /**
     * Stores the flag under the current websiteKey and caches it only after the write commits.
     */
    public synchronized boolean setNotificationEnabled(boolean enabled) {
        if (this.writeNotificationEnabled(enabled)) {
            this.notificationsEnabled = enabled;
            return true;
        }
        return false;
    }

    /**
     * Same caching rule as loadSession, for the per-website settings entry.
     */
    public synchronized SettingsEvent loadSettings(boolean forceReload) {
        if (this.settings == null || forceReload) {
            try (DiskLruCache.Snapshot snapshot =
                        this.diskCache.get(SETTINGS_KEY + KEY_SEPARATOR + this.websiteKey)) {
                if (snapshot == null) this.settings = null;
                else {
                    SafeObjectInputStream stream =
                            new SafeObjectInputStream(snapshot.getInputStream(0));
                    this.settings = (SettingsEvent) stream.readObject();
                }
            } catch (IOException | ClassNotFoundException | JsonParseException e) {
                Crisp.logError("Crisp", e);
                this.settings = null;
            }
        }
        return this.settings;
    }

    /**
     * Both conditions short-circuit. Settings are stored only when setWebsite took the new id, and
     * the session is copied only when the settings were saved. setWebsite has already run
     * reloadCache by then, and setSession loads no message lists.
     */
    private void applySettings(SettingsEvent settings) {
        if (this.setWebsite(settings.getWebsiteId()) && this.setSettings(settings)) {
            // Reads the bare "session" key and copies it under the new website-specific session
            // key.
            SessionJoinedEvent session = this.readSession();
            if (session != null) {
                this.setSession(session);
            }
        }
    }

    /**
     * The status is stored under the session id, so a session must be loaded before this is
     * called.
     */
    public synchronized boolean setNotificationStatus(NotificationPromptState status) {
        if (this.saveNotificationStatus(status)) {
            this.notificationStatus = status;
            return true;
        }
        return false;
    }

    /**
     * Overwrites the settings for the current websiteKey. A null editor means another edit of the
     * key is open; the method then returns false without logging.
     */
    public synchronized boolean setSettings(SettingsEvent settings) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(SETTINGS_KEY + KEY_SEPARATOR + websiteKey);
            if (editor == null) return false;
            OutputStream outputStream = editor.newOutputStream(0);
            ObjectOutputStream stream = new ObjectOutputStream(outputStream);
            stream.writeObject(settings);
            // Closing the ObjectOutputStream flushes the serialised bytes into the editor's stream
            // before commit publishes the entry.
            stream.close();
            editor.commit();
            this.settings = settings;
            return true;
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Looks up only the in-memory list and never reads the disk. It returns null for an id not in
     * messageIds.
     */
    public synchronized ChatMessage getMessage(long messageId) {
        return this.findMessage(messageId);
    }

    /**
     * The token is global, so this read needs neither a website nor a session.
     */
    public synchronized String loadNotificationToken(boolean force) {
        if (this.notificationToken == null || force) {
            try (DiskLruCache.Snapshot snapshot = this.diskCache.get(NOTIFICATION_TOKEN_KEY)) {
                if (snapshot == null) {
                    this.notificationToken = null;
                } else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    this.notificationToken = (String) stream.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logError("Crisp", e);
                this.notificationToken = null;
            }
        }
        return this.notificationToken;
    }

    /**
     * Reads the stored id list for the current session, then rebuilds messages and the pending
     * lists, in that order. getMessages walks messageIds, so the ids must be loaded first. Calls
     * this.session.getSessionId(), so a session is required.
     */
    private ArrayList<Long> loadMessageIds(boolean reload) {
        if (this.messageIds == null || reload) {
            try (DiskLruCache.Snapshot snapshot =
                        this.diskCache.get(MESSAGES_KEY + KEY_SEPARATOR + this.session.getSessionId())) {
                if (snapshot == null) {
                    this.messageIds = new ArrayList<>(0);
                } else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    // The stored object is copied into a new ArrayList so that later in-place
                    // changes work on a list of a known type.
                    this.messageIds = new ArrayList<>((List<Long>) stream.readObject());
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logError("Crisp", e);
                this.messageIds = new ArrayList<>(0);
            }
            // Passes reload through, so a forced id reload also forces both message lists to be
            // rebuilt from disk.
            this.getMessages(reload);
            this.loadPendingMessageIds(reload);
        }
        return this.messageIds;
    }

    public synchronized boolean isNotificationEnabled() {
        return this.loadNotificationEnabled(false);
    }

    /**
     * Same caching rule as the other loaders, for the per-website notification flag.
     */
    private synchronized boolean loadNotificationEnabled(boolean reload) {
        if (this.notificationsEnabled == null || reload) {
            try (DiskLruCache.Snapshot snapshot =
                        this.diskCache.get(NOTIFICATION_ENABLED_KEY + KEY_SEPARATOR + this.websiteKey)) {
                if (snapshot == null) {
                    this.notificationsEnabled = null;
                } else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    Boolean enabledStatus = (Boolean) stream.readObject();
                    Objects.requireNonNull(enabledStatus);
                    this.notificationsEnabled = enabledStatus;
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logError("Crisp", e);
                this.notificationsEnabled = null;
            }
        }
        // A missing or unreadable entry counts as disabled.
        return this.notificationsEnabled != null && this.notificationsEnabled;
    }

    /**
     * Iterates over a copy of messages. It keeps only messages whose origin kind is LOCAL and that
     * MessageUtils.isHidden does not reject.
     */
    public synchronized List<ChatMessage> getLocalMessages() {
        List<ChatMessage> items = new ArrayList<>(this.messages);
        List<ChatMessage> results = new ArrayList<>(items.size());
        for (ChatMessage message : items) {
            ChatMessage.MessageOrigin.Kind kind = message.getOrigin().getKind();
            if (
                    kind == ChatMessage.MessageOrigin.Kind.LOCAL &&
                            !MessageUtils.isHidden(message)
            ) {
                results.add(message);
            }
        }
        return results;
    }

    /**
     * Writes the website id under the global key in its original case. getWebsite restores it from
     * there on the next start.
     */
    private boolean saveWebsite(String website) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(WEBSITE_KEY);
            if (editor == null) return false;
            OutputStream outputStream = editor.newOutputStream(0);
            ObjectOutputStream stream = new ObjectOutputStream(outputStream);
            stream.writeObject(website);
            stream.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Works on a copy, so the in-memory pending lists stay unchanged. The caller removes the entry
     * from both lists once the copy is stored. It returns false when the id is not pending.
     */
    private boolean removePendingMessage(long messageId) {
        ArrayList<Long> updatedPendingMessages = new ArrayList<>(this.pendingMessageIds);
        // The long argument cannot narrow to int, so this boxes to Long and calls remove(Object).
        // The id is removed by value, not by index.
        boolean removed = updatedPendingMessages.remove(messageId);
        return removed && this.savePendingMessageIds(updatedPendingMessages);
    }

    /**
     * A null token resets it; any other value overwrites it. Returns false if the disk removal or
     * write fails or another edit is open.
     */
    public synchronized boolean setToken(@Nullable String token) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            if (token == null) {
                // The removal is attempted only when a token is cached. DiskLruCache.remove
                // returns false when the entry is absent or being edited, which is reported as a
                // failed reset.
                if (this.token != null && !this.diskCache.remove(TOKEN_KEY + KEY_SEPARATOR + this.websiteKey)) {
                    Crisp.log(Logger.Level.ERROR, "Crisp",
                            "An unknown error has occurred while trying to reset Crisp token" +
                                    " for website" + (logSensitive ? (" " + this.websiteKey) : ""));
                    return false;
                }
                this.token = null;
                Crisp.log(Logger.Level.INFO, "Crisp", "Crisp token has been reset" +
                        " for website" + (logSensitive ? (" " + this.websiteKey) : ""));
                return true;
            }
            DiskLruCache.Editor editor = this.diskCache.edit(TOKEN_KEY + KEY_SEPARATOR + this.websiteKey);
            if (editor == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp", "Unable to set Crisp token " +
                        (logSensitive ? (token + " ") : "") + "for website" + (logSensitive ? (" " + this.websiteKey) : "") +
                        ", another cache edit is in progress...");
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                ObjectOutputStream stream = new ObjectOutputStream(outputStream);
                stream.writeObject(token);
                stream.close();
                editor.commit();
                this.token = token;
                Crisp.log(Logger.Level.INFO, "Crisp", "Crisp token " +
                        (logSensitive ? (token + " ") : "") + "has been set" +
                        " for website" + (logSensitive ? (" " + this.websiteKey) : ""));
                return true;
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    @Nullable
    public synchronized ChatMessage findFirstSentMessage() {
        ArrayList<ChatMessage> messages = new ArrayList<>(this.messages);
        for (ChatMessage message : messages) {
            if (
                    message.getId() != -10002L &&
                            message.getContent().isVisible()
            ) {
                return message;
            }
        }
        return null;
    }

    /**
     * Cached message ids, read from disk and rebuilt only while the field is null.
     */
    private ArrayList<Long> getMessageIds() {
        return this.loadMessageIds(false);
    }

    /**
     * Not synchronized. Lower-cases the website to match websiteKey, as loadSessionForWebsite
     * does. Returns null on a miss or an error.
     */
    public SettingsEvent loadSettingsForWebsite(String website) {
        try (DiskLruCache.Snapshot snapshot =
                    this.diskCache.get(SETTINGS_KEY + KEY_SEPARATOR + website.toLowerCase(Locale.ROOT))) {
            if (snapshot != null) {
                SafeObjectInputStream stream = new SafeObjectInputStream(snapshot.getInputStream(0));
                return (SettingsEvent) stream.readObject();
            }
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            Crisp.logError("Crisp", e);
        }
        return null;
    }

    /**
     * Returns true at once when no session is loaded, so calling it twice is harmless.
     */
    public synchronized boolean resetSession() {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        if (this.session == null) {
            Crisp.log(Logger.Level.WARN, "Crisp",
                    "Session has already been reset for website" + (logSensitive ? (" " + this.websiteKey) : "") + ", ignoring...");
            return true;
        }
        try {
            // Each step short-circuits: messages are cleared first, then the upload, then the
            // notification status, and the session entry is removed last. If any step fails, the
            // session field stays set and a later call retries. A session entry missing from disk
            // makes the final removal return false.
            if (
                    this.clearMessageCache() &&
                            this.clearUpload() &&
                            this.clearNotificationStatus() &&
                            this.diskCache.remove(SESSION_KEY + KEY_SEPARATOR + this.websiteKey)
            ) {
                this.session = null;
                Crisp.log(Logger.Level.INFO, "Crisp",
                        "Session reset for website" + (logSensitive ? (" " + this.websiteKey) : ""));
                return true;
            } else {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "An unknown error occurred while trying to reset session for website" +
                                (logSensitive ? (" " + this.websiteKey) : ""));
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Copies the message list and casts the content of each message whose isFile is true to
     * FilePayload, keeping date order.
     */
    public ArrayList<FilePayload> getFileMessages() {
        List<ChatMessage> items = new ArrayList<>(this.getMessages());
        ArrayList<FilePayload> files = new ArrayList<>(items.size());
        for (ChatMessage message : items) {
            if (message.isFile()) files.add((FilePayload) message.getContent());
        }
        return files;
    }

    /**
     * Deletes a single message body entry. A failed or absent removal is only reported through the
     * return value.
     */
    private boolean removeMessageFile(long messageId) {
        try {
            return this.diskCache.remove(MESSAGE_KEY + KEY_SEPARATOR + messageId);
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * An empty pending list needs no disk access. Otherwise the session's pending list entry is
     * removed, and only a successful removal empties the in-memory id list.
     */
    private boolean clearPendingMessages() {
        if (this.pendingMessageIds.isEmpty()) return true;
        try {
            String sessionId = this.session.getSessionId();
            if (diskCache.remove(MESSAGES_PENDING_KEY + KEY_SEPARATOR + sessionId)) {
                this.pendingMessageIds = new ArrayList<>(0);
                return true;
            } else {
                boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "An unknown error occurred while trying to clear pending messages" +
                                " of session " + (logSensitive ? (sessionId + " ") : "") +
                                "for website" + (logSensitive ? (" " + this.websiteKey) : ""));
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Rebuilds messages from messageIds when it is null or reload is set. Ids whose message file
     * cannot be loaded are removed from messageIds in the same pass, so both lists keep matching
     * indexes.
     */
    public synchronized ArrayList<ChatMessage> getMessages(boolean reload) {
        if (this.messages == null || reload) {
            this.messages = new ArrayList<>(this.messageIds.size());
            for (ListIterator<Long> it = this.messageIds.listIterator(); it.hasNext(); ) {
                long messageId = it.next();
                ChatMessage message = loadMessage(messageId);
                if (message != null) {
                    this.messages.add(message);
                } else {
                    it.remove();
                }
            }
        }
        return this.messages;
    }

    /**
     * Keyed by the current session id, so it needs a loaded session. Returns false if another edit
     * is open.
     */
    private boolean saveNotificationStatus(NotificationPromptState notificationStatus) {
        try {
            DiskLruCache.Editor editor =
                    this.diskCache.edit(NOTIFICATION_STATUS_KEY + KEY_SEPARATOR + this.session.getSessionId());
            if (editor == null) return false;
            OutputStream outputStream = editor.newOutputStream(0);
            ObjectOutputStream stream = new ObjectOutputStream(outputStream);
            stream.writeObject(notificationStatus);
            stream.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Marks the cached copy of the message as read, and as pending when notifications are not
     * allowed. Returns null if the id is unknown or a write fails. With notifications allowed, the
     * id also leaves the stored pending list and then both in-memory pending lists.
     */
    public synchronized ChatMessage setMessageRead(ChatMessage message, boolean notificationAllowed) {
        long messageId = message.getId();
        ChatMessage updatedMessage = getMessage(messageId);
        if (updatedMessage == null) return null;
        updatedMessage.setUnread(false);
        updatedMessage.setPending(!notificationAllowed);
        // The pending-list write runs only when notificationAllowed is true; the short-circuit
        // skips it otherwise.
        if (this.replaceMessage(updatedMessage, false)
                && (!notificationAllowed || this.removePendingMessage(messageId))
        ) {
            if (notificationAllowed) {
                // The int position calls remove(int), which removes by index from both parallel
                // lists.
                int position = this.pendingMessageIds.indexOf(messageId);
                if (position > -1) {
                    this.pendingMessageIds.remove(position);
                    this.pendingMessages.remove(position);
                }
            }
            return updatedMessage;
        }
        return null;
    }

    /**
     * Same copy-then-persist pattern as removePendingMessage, for the main id list. deleteMessage
     * updates memory afterwards.
     */
    private boolean removeMessageId(long messageId) {
        ArrayList<Long> updatedMessageIds = new ArrayList<>(this.messageIds);
        boolean removed = updatedMessageIds.remove(messageId);
        return removed && this.saveMessageIds(updatedMessageIds);
    }

    /**
     * Returns true without touching the disk when both message lists are empty. Otherwise it
     * removes both stored id lists and then every message file they named.
     */
    private boolean clearMessageCache() {
        if (this.messages.isEmpty() && this.pendingMessages.isEmpty()) return true;
        // The ids are copied before clearMessages and clearPendingMessages replace the fields with
        // empty lists. The file deletions below need the old ids. Failures of individual file
        // removals do not change the result.
        ArrayList<Long> messageIds = new ArrayList<>(this.messageIds);
        ArrayList<Long> pendingMessageIds = new ArrayList<>(this.pendingMessageIds);
        boolean result = this.clearMessages() && this.clearPendingMessages();
        if (result) {
            this.messages = new ArrayList<>(0);
            Iterator<Long> messageIdsIterator = messageIds.iterator();
            while (messageIdsIterator.hasNext()) {
                long messageId = messageIdsIterator.next();
                this.removeMessageFile(messageId);
            }
            this.pendingMessages = new ArrayList<>(0);
            Iterator<Long> pendingMessageIdsIterator = pendingMessageIds.iterator();
            while (pendingMessageIdsIterator.hasNext()) {
                long messageId = pendingMessageIdsIterator.next();
                this.removeMessageFile(messageId);
            }
        }
        return result;
    }

    /**
     * Stores the session under the current websiteKey and caches it only after commit. It loads no
     * message lists for the new session.
     */
    public synchronized boolean setSession(SessionJoinedEvent session) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            DiskLruCache.Editor editor =
                    this.diskCache.edit(SESSION_KEY + KEY_SEPARATOR + this.websiteKey);
            if (editor == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set Crisp session " + (logSensitive ? (session.getSessionId() + " ") : "") +
                                "for website" + (logSensitive ? (" " + this.websiteKey) : "") +
                                ", another cache edit is in progress...");
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                ObjectOutputStream stream = new ObjectOutputStream(outputStream);
                stream.writeObject(session);
                stream.close();
                editor.commit();
                this.session = session;
                return true;
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    @Nullable
    private ChatMessage loadMessage(long messageId) {
        try (DiskLruCache.Snapshot snapshot =
                    this.diskCache.get(MESSAGE_KEY + KEY_SEPARATOR + messageId)) {
            if (snapshot == null) return null;
            else {
                SafeObjectInputStream stream = new SafeObjectInputStream(snapshot.getInputStream(0));
                return (ChatMessage) stream.readObject();
            }
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            Crisp.logError("Crisp", e);
        }
        return null;
    }

    @Nullable
    private ChatMessage findMessage(long messageId) {
        if (!this.hasMessage(messageId)) return null;
        int position = this.messageIds.indexOf(messageId);
        return this.messages.get(position);
    }

    /**
     * Handles each id on its own and skips unknown ids. Returns false if any primary rewrite
     * failed, while failures of the follow-up rewrites are ignored. After a user message is
     * marked, it is the only earlier user message with the last-read flag.
     */
    public synchronized boolean markMessagesRead(List<Long> messageIds) {
        boolean result = true;
        Iterator<Long> iterator = messageIds.iterator();
        while (iterator.hasNext()) {
            Long messageId = iterator.next();
            ChatMessage message = this.findMessage(messageId);
            if (message != null) {
                boolean fromUser = message.isFromUser();
                message.setRead(true);
                // The last-read flag goes only to messages where isFromUser is true. Other
                // messages are marked read without taking the flag.
                message.setLastRead(fromUser);
                if (!this.replaceMessage(message, false)) {
                    result = false;
                } else if (fromUser) {
                    int positionIndex = this.messageIds.indexOf(messageId);
                    // Copies the messages before this one and reverses them, so older messages are
                    // visited newest first. For example, with user messages 1, 2 and 3, where 1
                    // holds the flag, marking 3 sets it on 3 and clears it on 1.
                    List<ChatMessage> messagesToCheck = new ArrayList<>(this.messages.subList(0, positionIndex));
                    Collections.reverse(messagesToCheck);
                    ArrayList<ChatMessage> updatedMessages = new ArrayList<>(0);
                    for (ChatMessage comparedMessage : messagesToCheck) {
                        // Leaves alone any message that is not from the user or that lacks the
                        // flag. Only the ones changed are rewritten and announced on
                        // MessageEventBus.
                        if (!comparedMessage.isFromUser() || !comparedMessage.isLastRead()) continue;
                        comparedMessage.setLastRead(false);
                        updatedMessages.add(comparedMessage);
                    }
                    for (ChatMessage updatedMessage : updatedMessages) {
                        if (this.replaceMessage(updatedMessage, false)) {
                            MessageEventBus.getInstance().notifyMessageUpdated(updatedMessage);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks the in-memory pending id list only.
     */
    public synchronized boolean hasPendingMessage(long messageId) {
        return this.pendingMessageIds.contains(messageId);
    }

    /**
     * Reads the pending id list for the current session, then rebuilds pendingMessages from it.
     * Needs a loaded session.
     */
    private ArrayList<Long> loadPendingMessageIds(boolean reload) {
        if (this.pendingMessageIds == null || reload) {
            try (DiskLruCache.Snapshot snapshot =
                        this.diskCache.get(MESSAGES_PENDING_KEY + KEY_SEPARATOR + this.session.getSessionId())) {
                if (snapshot == null) {
                    this.pendingMessageIds = new ArrayList<>(0);
                } else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    this.pendingMessageIds = new ArrayList<>((List<Long>) stream.readObject());
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logError("Crisp", e);
                this.pendingMessageIds = new ArrayList<>(0);
            }
            // reload is passed through, so a forced reload of the ids also reloads the pending
            // message bodies.
            this.getPendingMessages(reload);
        }
        return this.pendingMessageIds;
    }

    /**
     * In-memory lookup; the long is boxed so contains compares by value.
     */
    public synchronized boolean hasMessage(long messageId) {
        return this.messageIds.contains(messageId);
    }

    /**
     * Reads another website's session without changing any field. The id is lower-cased the same
     * way as websiteKey.
     */
    public synchronized SessionJoinedEvent loadSessionForWebsite(String website) {
        try (DiskLruCache.Snapshot snapshot =
                    diskCache.get(SESSION_KEY + KEY_SEPARATOR + website.toLowerCase(Locale.ROOT))) {
            if (snapshot != null) {
                SafeObjectInputStream stream =
                        new SafeObjectInputStream(snapshot.getInputStream(0));
                return (SessionJoinedEvent) stream.readObject();
            }
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            Crisp.logError("Crisp", e);
        }
        return null;
    }

    /**
     * Opens the disk cache, then restores the stored website. Without a stored website it rebuilds
     * one from the bare settings entry; otherwise, or when that also fails, it loads all state
     * through reloadCache.
     */
    private CrispCache(Context context) {
        File cacheDir = context.getCacheDir();
        try {
            // The cache sits under the app cache directory at "<canonical cache
            // dir>/im.crisp.client/cache/data".
            String directory = cacheDir.getCanonicalPath() + CrispCache.CACHE_DIR_SUFFIX;
            // Stores one value per entry and caps the total at MAX_CACHE_SIZE. An IOException here
            // lands in the catch below and nothing is loaded.
            this.diskCache = DiskLruCache.open(new File(directory), CACHE_VERSION, 1, MAX_CACHE_SIZE);
            // Try loading cached website
            if (this.getWebsite() == null) {
                // Unable to load cached website, try to rebuild from settings
                SettingsEvent settings = this.readSettings();
                if (settings != null) {
                    // applySettings calls setWebsite, which already runs reloadCache, so the
                    // return avoids a second full reload.
                    this.applySettings(settings);
                    return;
                }
            }
            // Website has been set, load all data
            this.reloadCache();
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
    }

    /**
     * Loads every per-website value under the current websiteKey, forcing a disk read of each.
     */
    private void reloadCache() {
        this.loadNotificationEnabled(true);
        this.loadNotificationToken(true);
        this.loadSettings(true);
        this.loadToken(true);
        SessionJoinedEvent session = this.loadSession(true);
        // Notification status and message lists are scoped to a session id, so they are read only
        // when a session exists.
        if (session != null) {
            this.loadNotificationStatus(true);
            this.loadMessageIds(true);
        } else {
            // Without a session all four lists become empty rather than null. hasMessage,
            // getMessages and the other list methods can then run without a session.
            this.notificationStatus = null;
            this.messageIds = new ArrayList<>(0);
            this.messages = new ArrayList<>(0);
            this.pendingMessageIds = new ArrayList<>(0);
            this.pendingMessages = new ArrayList<>(0);
        }
        // Drops any tracked upload, since it belonged to the state just replaced.
        this.clearUpload();
    }

    /**
     * Cached pending ids, read from disk and rebuilt only while the field is null.
     */
    private ArrayList<Long> getPendingMessageIds() {
        return this.loadPendingMessageIds(false);
    }

    /**
     * True if any message where isFromUser is true has not been marked read. Works on a copy of
     * the list.
     */
    public synchronized boolean hasUnreadMessages() {
        ArrayList<ChatMessage> items = new ArrayList<>(this.messages);
        for (ChatMessage message : items) if (message.isFromUser() && !message.isRead()) return true;
        return false;
    }

    public synchronized ArrayList<ChatMessage> getMessages() {
        return this.getMessages(false);
    }

    /**
     * Groups consecutive messages that fall on the same day. Each group is keyed by the date of
     * its first message, and TreeMap orders the keys. For example 10:00 and 11:00 on day A and
     * 09:00 on day B give {A 10:00: [m1, m2], B 09:00: [m3]}. No messages give an empty map.
     */
    public TreeMap<Date, ArrayList<ChatMessage>> getMessagesByDate() {
        TreeMap<Date, ArrayList<ChatMessage>> messagesByDate = new TreeMap<>();
        Date currentDate = null;
        ArrayList<ChatMessage> viewMessages = null;
        Iterator<ChatMessage> iterator = new ArrayList<>(this.getMessages()).iterator();
        while (iterator.hasNext()) {
            ChatMessage message = iterator.next();
            Date messageDate = message.getDate();
            if (currentDate == null) {
                viewMessages = new ArrayList<>(Collections.singletonList(message));
            } else {
                // currentDate is not advanced on a same-day match. Later messages are therefore
                // compared with the first message of the group.
                if (DateUtils.isSameDay(currentDate, messageDate)) {
                    viewMessages.add(message);
                    continue;
                }
                messagesByDate.put(currentDate, viewMessages);
                viewMessages = new ArrayList<>(Collections.singletonList(message));
            }
            currentDate = messageDate;
        }
        // The last group is put after the loop because only a day change puts a group inside it.
        if (currentDate != null && !messagesByDate.containsKey(currentDate))
            messagesByDate.put(currentDate, viewMessages);
        return messagesByDate;
    }

    public synchronized String getNotificationToken() {
        return this.loadNotificationToken(false);
    }

    public synchronized NotificationPromptState getNotificationStatus() {
        return this.loadNotificationStatus(false);
    }

    public synchronized ArrayList<ChatMessage> getPendingMessages() {
        return this.getPendingMessages(false);
    }

    /**
     * Reads the tracked upload from disk on each call. A missing entry or a failed read stops
     * tracking it, so the next call returns null at once.
     */
    public synchronized @Nullable BucketUrlUploadGenerateEvent getUploadEvent() {
        if (this.uploadId == null) return null;
        try (DiskLruCache.Snapshot snapshot = this.diskCache.get(UPLOAD_PREFIX + KEY_SEPARATOR + this.uploadId)) {
            if (snapshot == null) {
                this.uploadId = null;
                return null;
            } else {
                SafeObjectInputStream stream = new SafeObjectInputStream(snapshot.getInputStream(0));
                return (BucketUrlUploadGenerateEvent) stream.readObject();
            }
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            Crisp.logError("Crisp", e);
        }
        this.uploadId = null;
        return null;
    }

    public synchronized SessionJoinedEvent getSession() {
        return this.loadSession(false);
    }

    /**
     * Reads the bare "session" key, not the per-website one, and changes no field.
     */
    public synchronized SessionJoinedEvent readSession() {
        try (DiskLruCache.Snapshot snapshot = this.diskCache.get(SESSION_KEY)) {
            if (snapshot == null) return null;
            SafeObjectInputStream stream = new SafeObjectInputStream(snapshot.getInputStream(0));
            return (SessionJoinedEvent) stream.readObject();
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            Crisp.logError("Crisp", e);
        }
        return null;
    }

    public synchronized SettingsEvent getSettings() {
        return this.loadSettings(false);
    }

    /**
     * Reads the bare "settings" key, not the per-website one. The constructor uses it when no
     * website is stored.
     */
    public synchronized SettingsEvent readSettings() {
        try (DiskLruCache.Snapshot snapshot = this.diskCache.get(SETTINGS_KEY)) {
            if (snapshot == null) return null;
            SafeObjectInputStream stream = new SafeObjectInputStream(snapshot.getInputStream(0));
            return (SettingsEvent) stream.readObject();
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            Crisp.logError("Crisp", e);
        }
        return null;
    }

    public synchronized String getToken() {
        return this.loadToken(false);
    }

    /**
     * Loads the website once and keeps it. A miss or an error sets both website and websiteKey to
     * null, so the next call reads the disk again.
     */
    public synchronized String getWebsite() {
        if (this.website == null) {
            try (DiskLruCache.Snapshot snapshot = this.diskCache.get(WEBSITE_KEY)) {
                if (snapshot == null) this.website = this.websiteKey = null;
                else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    this.website = (String) stream.readObject();
                    // Derives websiteKey the same way setWebsite does, so keys match no matter how
                    // the website was restored.
                    this.websiteKey = this.website.toLowerCase(Locale.ROOT);
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logError("Crisp", e);
                this.website = this.websiteKey = null;
            }
        }
        return this.website;
    }

    /**
     * True if any message that MessageUtils.isHidden does not reject has isSent false.
     */
    public synchronized boolean hasUnsentMessages() {
        ArrayList<ChatMessage> items = new ArrayList<>(this.messages);
        for (ChatMessage message : items) {
            if (!message.isSent() && !MessageUtils.isHidden(message)) return true;
        }
        return false;
    }

    /**
     * Writes the global token entry. Returns false without logging when another edit is open.
     */
    private boolean writeNotificationToken(String token) {
        try {
            DiskLruCache.Editor editor = this.diskCache.edit(NOTIFICATION_TOKEN_KEY);
            if (editor == null) {
                return false;
            }
            OutputStream outputStream = editor.newOutputStream(0);
            ObjectOutputStream stream = new ObjectOutputStream(outputStream);
            stream.writeObject(token);
            stream.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Nothing is stored when the status is null, so it returns true. Otherwise it removes the
     * status entry of the current session.
     */
    private boolean clearNotificationStatus() {
        if (this.notificationStatus == null) return true;
        try {
            String sessionId = this.session.getSessionId();
            if (this.diskCache.remove(NOTIFICATION_STATUS_KEY + KEY_SEPARATOR + sessionId)) {
                this.notificationStatus = null;
                return true;
            } else {
                boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "An unknown error occurred while trying to clear notifications permissions" +
                                " of session " + (logSensitive ? (sessionId + " ") : "") + "for website" +
                                (logSensitive ? (" " + this.websiteKey) : ""));
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Reads the status stored for the current session, so a session is required.
     */
    private synchronized NotificationPromptState loadNotificationStatus(boolean reload) {
        if (this.notificationStatus == null || reload) {
            try (DiskLruCache.Snapshot snapshot =
                        this.diskCache.get(NOTIFICATION_STATUS_KEY + KEY_SEPARATOR + this.session.getSessionId())) {
                if (snapshot == null) {
                    this.notificationStatus = null;
                } else {
                    ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                    this.notificationStatus = (NotificationPromptState) stream.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                this.notificationStatus = null;
                Crisp.logError("Crisp", e);
            }
        }
        // A missing or unreadable status is reported as NONE, never null.
        return this.notificationStatus != null ? this.notificationStatus : NotificationPromptState.NONE;
    }

    /**
     * Serialises the flag as a boxed Boolean, which loadNotificationEnabled casts back.
     */
    private boolean writeNotificationEnabled(boolean enabled) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            DiskLruCache.Editor editor =
                    this.diskCache.edit(NOTIFICATION_ENABLED_KEY + KEY_SEPARATOR + this.websiteKey);
            if (editor == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to " + (enabled ? "enable" : "disable") + " notifications" +
                                " for website" + (logSensitive ? (" " + this.websiteKey) : "") +
                                ", another cache edit is in progress...");
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                ObjectOutputStream stream = new ObjectOutputStream(outputStream);
                stream.writeObject(enabled);
                stream.close();
                editor.commit();
                return true;
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Returns true when no upload is tracked. The id is cleared only after its entry is removed
     * from disk.
     */
    public synchronized boolean clearUpload() {
        if (this.uploadId == null) return true;
        try {
            if (this.diskCache.remove(UPLOAD_PREFIX + KEY_SEPARATOR + this.uploadId)) {
                this.uploadId = null;
                return true;
            }
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "An unknown error occurred while trying to clear pending upload");
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Rejects an id that is already known. Otherwise it finds the message's date-sorted position,
     * updates grouping with the previous message, and persists the message body, the id list and,
     * if unsent, the pending list. Memory changes only once all these writes succeed.
     */
    public synchronized boolean addMessage(ChatMessage message) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        long messageId = message.getId();
        if (this.hasMessage(messageId)) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Message " +
                    (logSensitive ? (messageId + " ") : "") +
                    "already exits, abort adding...");
            return false;
        } else {
            ArrayList<ChatMessage> updatedMessages = new ArrayList<>(this.messages);
            updatedMessages.add(message);
            // Sorts a copy, including the new message, by date. Collections.sort is stable, so a
            // message with the same time as existing ones lands after them.
            Collections.sort(updatedMessages, CrispCache::compareMessages);
            int position = updatedMessages.indexOf(message);
            User user = message.getUser();
            ChatMessage prevMessage = null;
            User prevUser = null;
            String userId = null;
            String prevId = null;
            boolean sent = message.isSent();
            boolean merge = false;
            // The id -10003 skips grouping entirely, so neither this message nor its neighbour is
            // changed.
            if (messageId != -10003L) {
                userId = user.getUserId();
                if (position > 0) {
                    prevMessage = updatedMessages.get(position - 1);
                }
                if (prevMessage != null) {
                    prevUser = prevMessage.getUser();
                }
                if (prevUser != null) {
                    prevId = prevUser.getUserId();
                }
                // Merges when the previous message's user id equals this one's, using
                // Objects.equals. The previous message then stops ending its group and is
                // rewritten; otherwise the new message starts a group.
                merge = prevMessage != null && Objects.equals(userId, prevId);
                if (merge) {
                    prevMessage.setGroupEnd(false);
                    merge = this.replaceMessage(prevMessage, false);
                } else message.setGroupStart(true);
            }
            // Writes in a fixed order: the message body, then the id list with the id inserted at
            // its position, then the pending list if the message is unsent. The && chain stops at
            // the first failed write.
            if (
                this.writeMessage(message) &&
                    this.insertMessageId(messageId, position) &&
                    (sent || this.addPendingMessageId(messageId))
            ) {
                // The id and the message go in at the same position so the parallel lists stay
                // aligned. Pending entries are appended in the order they were added.
                this.messageIds.add(position, messageId);
                if (!sent) {
                    this.pendingMessageIds.add(messageId);
                    this.pendingMessages.add(message);
                }
                this.messages.add(position, message);
                if (merge) {
                    MessageEventBus.getInstance().notifyMessageUpdated(prevMessage);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the id from the stored list first. Only after that succeeds does it delete the body
     * and update memory. The result reflects the id-list write, not the body removal.
     */
    public synchronized boolean deleteMessage(long messageId) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        if (!this.hasMessage(messageId)) {
            Crisp.log(Logger.Level.WARN, "Crisp", "Message" +
                    (logSensitive ? (" " + messageId) : "") + " not found, aborting deletion...");
            return false;
        }
        if (this.removeMessageId(messageId)) {
            this.removeMessageFile(messageId);
            // The id is still in the in-memory list here, so its index gives the matching message
            // to drop.
            int position = this.messageIds.indexOf(messageId);
            if (position > -1) {
                this.messageIds.remove(position);
                this.messages.remove(position);
            }
            return true;
        }
        Crisp.log(Logger.Level.WARN, "Crisp",
                "Failed to remove message" + (logSensitive ? (" " + messageId) : ""));
        return false;
    }

    /**
     * An empty id list needs no disk access. Otherwise the session's stored id list is removed,
     * and the field is emptied only when the removal succeeds.
     */
    private boolean clearMessages() {
        if (this.messageIds.isEmpty()) return true;
        try {
            String sessionId = this.session.getSessionId();
            if (this.diskCache.remove(MESSAGES_KEY + KEY_SEPARATOR + sessionId)) {
                this.messageIds = new ArrayList<>(0);
                return true;
            } else {
                boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "An unknown error occurred while trying to clear messages" +
                                " of session " + (logSensitive ? (sessionId + " ") : "") +
                                "for website" + (logSensitive ? (" " + this.websiteKey) : ""));
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Replaces the whole stored pending list for the current session with the given list. Needs a
     * loaded session.
     */
    private boolean savePendingMessageIds(ArrayList<Long> pendingMessageIds) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        String sessionId = this.session.getSessionId();
        try {
            DiskLruCache.Editor editor =
                    this.diskCache.edit(MESSAGES_PENDING_KEY + KEY_SEPARATOR + sessionId);
            if (editor == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set pending messages for session " +
                                (logSensitive ? (sessionId + " ") : "") +
                                "for website" + (logSensitive ? (" " + this.websiteKey) : "") +
                                ", another cache edit is in progress...");
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                ObjectOutputStream stream = new ObjectOutputStream(outputStream);
                stream.writeObject(pendingMessageIds);
                stream.close();
                editor.commit();
                return true;
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Orders messages by the sign of the time difference, so any gap maps to -1, 0 or 1. For
     * example times 1000 and 2500 give a delta of -1500 and return -1.
     */
    private static int compareMessages(ChatMessage message1, ChatMessage message2) {
        long delta = message1.getDate().getTime() - message2.getDate().getTime();
        if (delta > 0) return 1;
        if (delta < 0) return -1;
        return 0;
    }

    /**
     * Without pending, this behaves as replaceMessage. With pending, it writes the body and
     * appends the id to the pending lists if it is not already there. The id is not added to
     * messageIds.
     */
    public synchronized boolean saveMessage(ChatMessage message, boolean update, boolean pending) {
        if (!pending) return this.replaceMessage(message, update);
        long messageId = message.getId();
        if (update && !this.hasMessage(messageId)) return false;
        if (this.writeMessage(message)) {
            // A duplicate pending id makes this false, and the in-memory lists stay as they were.
            // The method still returns true because the body was written.
            if (this.addPendingMessageId(messageId)) {
                this.pendingMessageIds.add(messageId);
                this.pendingMessages.add(message);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the serialised message body under its own key. Returns false when another edit of
     * that key is open.
     */
    private boolean writeMessage(ChatMessage message) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        long messageId = message.getId();
        try {
            DiskLruCache.Editor editor =
                    this.diskCache.edit(MESSAGE_KEY + KEY_SEPARATOR + messageId);
            if (editor == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set Crisp message" +
                                (logSensitive ? (" " + messageId) : "") +
                                ", another cache edit is in progress...");
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                ObjectOutputStream stream = new ObjectOutputStream(outputStream);
                stream.writeObject(message);
                stream.close();
                editor.commit();
                return true;
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * With update set, an unknown id is refused before any write. After the body is written, the
     * in-memory list gets the new object at the id's index.
     */
    public synchronized boolean replaceMessage(ChatMessage message, boolean update) {
        long messageId = message.getId();
        if (update && !this.hasMessage(messageId)) return false;
        if (this.writeMessage(message)) {
            int position = this.messageIds.indexOf(messageId);
            this.messages.set(position, message);
            return true;
        }
        return false;
    }

    /**
     * Keeps the order of ids and silently skips any id not in the in-memory list.
     */
    public synchronized List<ChatMessage> getMessagesByIds(List<Long> ids) {
        ArrayList<ChatMessage> messages = new ArrayList<>(ids.size());
        for (Long messageId: ids) {
            ChatMessage message = this.findMessage(messageId);
            if (message != null) messages.add(message);
        }
        return messages;
    }

    /**
     * Persists a copy with the id inserted at position. addMessage inserts it into memory only
     * once every write has succeeded.
     */
    private boolean insertMessageId(long messageId, int position) {
        ArrayList<Long> updatedMessageIds = new ArrayList<>(this.messageIds);
        updatedMessageIds.add(position, messageId);
        return this.saveMessageIds(updatedMessageIds);
    }

    /**
     * Only one upload is tracked at a time; a second call is refused until clearUpload runs or a
     * failed read clears uploadId.
     */
    public synchronized boolean setUpload(BucketUrlUploadGenerateEvent event) {
        if (this.uploadId != null) return false;
        if (this.saveUpload(event)) {
            this.uploadId = event.getId();
            return true;
        }
        return false;
    }

    /**
     * Rewrites the whole id list for the current session on each change, so the cost grows with
     * the number of messages.
     */
    private boolean saveMessageIds(ArrayList<Long> messageIds) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            DiskLruCache.Editor editor =
                    this.diskCache.edit(MESSAGES_KEY + KEY_SEPARATOR + this.session.getSessionId());
            if (editor == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set Crisp messages for session " +
                                (logSensitive ? (this.session.getSessionId() + " ") : "") +
                                "for website" + (logSensitive ? (" " + this.websiteKey) : "") +
                                ", another cache edit is in progress...");
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                ObjectOutputStream stream = new ObjectOutputStream(outputStream);
                stream.writeObject(messageIds);
                stream.close();
                editor.commit();
                return true;
            }
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }

    /**
     * Refuses an id that is already pending, then persists a copy with the id appended. The caller
     * updates both in-memory pending lists.
     */
    private boolean addPendingMessageId(long messageId) {
        boolean logSensitive = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        ArrayList<Long> updatedPendingMessageIds = new ArrayList<>(this.pendingMessageIds);
        if (updatedPendingMessageIds.contains(messageId)) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Pending message " +
                    (logSensitive ? (messageId + " ") : "") +
                    "already exits, abort adding...");
            return false;
        }
        updatedPendingMessageIds.add(messageId);
        return this.savePendingMessageIds(updatedPendingMessageIds);
    }

    /**
     * Changes the URL only when the given event has the same id as the tracked one. It re-reads
     * the stored event, sets the URL and writes it back under the same key.
     */
    public synchronized boolean updateUploadUrl(BucketUrlUploadGenerateEvent upload, URL url) {
        BucketUrlUploadGenerateEvent updatedUpload = this.getUploadEvent();
        if (updatedUpload != null && upload.getId().equals(updatedUpload.getId())) {
            updatedUpload.setUrl(url);
            return this.saveUpload(updatedUpload);
        }
        return false;
    }

    /**
     * Stores the event under its own id. setUpload records that id only after this returns true.
     */
    private boolean saveUpload(BucketUrlUploadGenerateEvent event) {
        try {
            DiskLruCache.Editor editor = this.diskCache.edit(UPLOAD_PREFIX + KEY_SEPARATOR + event.getId());
            if (editor == null) {
                return false;
            }
            OutputStream outputStream = editor.newOutputStream(0);
            ObjectOutputStream stream = new ObjectOutputStream(outputStream);
            stream.writeObject(event);
            stream.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            Crisp.logError("Crisp", e);
        }
        return false;
    }
}
