/*
 * Holds one chat message in two layers. The first is the fields Gson maps to and from the server's
 * JSON keys; the second is transient display and delivery flags set elsewhere in the chat. Java
 * serialization never writes these fields directly. writeReplace swaps in a Stored that holds the
 * compact Gson JSON, and Stored.readResolve parses it back and restores lastRead by hand.
 * MessageType.TYPE_TO_CLASS links each wire type to its payload class, getId returns the
 * fingerprint, and getDate prefers the local send time.
 */
package im.crisp.client.internal.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.internal.payload.AnimationPayload;
import im.crisp.client.internal.payload.AudioPayload;
import im.crisp.client.internal.payload.CarouselPayload;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.payload.FieldPayload;
import im.crisp.client.internal.payload.FilePayload;
import im.crisp.client.internal.payload.PickerPayload;
import im.crisp.client.internal.payload.TextPayload;
import im.crisp.client.internal.preview.MessagePreview;
import im.crisp.client.internal.serialization.GsonProvider;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A message of the chat. Its wire form is JSON (GsonProvider); the transient fields are local
 * state, kept only by the compact form. Java serialization (CrispCache) stores the compact JSON.
 */
public final class ChatMessage implements Serializable {

    /**
     * The reflective type of a List<MessagePreview>, for Gson calls that need to know the element
     * type.
     */
    public static final Type PREVIEW_LIST_TYPE = new TypeToken<List<MessagePreview>>() {}.getType();

    public enum Sender {
        /**
         * user and operator are the wire strings Gson reads and writes for the from key.
         */
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }

    public enum MessageType {
        @SerializedName("text")
        TEXT,
        @SerializedName("file")
        FILE,
        @SerializedName("animation")
        ANIMATION,
        @SerializedName("audio")
        AUDIO,
        @SerializedName("picker")
        PICKER,
        @SerializedName("field")
        FIELD,
        @SerializedName("carousel")
        CAROUSEL;

        /**
         * Each of the seven types maps to exactly one payload class.
         */
        public static final Map<MessageType, Class<? extends ContentPayload>> TYPE_TO_CLASS;

        static {
            // An EnumMap keeps its keys in declaration order.
            Map<MessageType, Class<? extends ContentPayload>> map = new EnumMap<>(MessageType.class);
            map.put(TEXT, TextPayload.class);
            map.put(FILE, FilePayload.class);
            map.put(ANIMATION, AnimationPayload.class);
            map.put(AUDIO, AudioPayload.class);
            map.put(PICKER, PickerPayload.class);
            map.put(FIELD, FieldPayload.class);
            map.put(CAROUSEL, CarouselPayload.class);
            // Read-only once built, so callers cannot add, replace or remove the class a type
            // decodes to.
            TYPE_TO_CLASS = Collections.unmodifiableMap(map);
        }
    }

    /**
     * The origin of a message as written on the wire, e.g. "chat" or "local".
     */
    public static final class MessageOrigin {

        public enum Kind {
            CHAT,
            LOCAL
        }

        public static final String LOCAL = "local";

        private final String value;

        public MessageOrigin(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Only the exact string local counts as LOCAL. Every other value, null included, is CHAT.
         */
        public Kind getKind() {
            return LOCAL.equals(value) ? Kind.LOCAL : Kind.CHAT;
        }
    }

    /**
     * The concrete payload class is expected to match type; isFile checks both.
     */
    @SerializedName("content")
    private ContentPayload content;
    /**
     * Also serves as the message id returned by getId and MessageEvent.getFingerprint.
     */
    @SerializedName("fingerprint")
    private long fingerprint;
    @SerializedName("from")
    private Sender from;
    @SerializedName("is_me")
    private boolean isMine;
    @SerializedName("origin")
    private MessageOrigin origin;
    @SerializedName("preview")
    private List<MessagePreview> preview;
    @SerializedName("timestamp")
    private Date timestamp;
    @SerializedName("type")
    private MessageType type;
    @SerializedName("read")
    private boolean read;
    @SerializedName("user")
    private User user;
    @SerializedName("removed")
    private boolean removed;

    // Local state: left out of the wire form, kept by the compact form.
    private transient Date sendTimestamp;
    /**
     * Together with deliveryFailed, this decides isSent.
     */
    private transient boolean delivering;
    private transient boolean deliveryFailed;
    private transient boolean isFirstMessageStreak;
    private transient boolean isLastMessageStreak;
    private transient boolean displayReadMark;
    private transient boolean unread;
    private transient boolean pending;
    /**
     * Unlike the other transient flags, Stored.readResolve reads this back from the lastRead key.
     */
    private transient boolean lastRead;
    private transient boolean groupStart;
    private transient boolean groupEnd;

    /**
     * Sets only the wire fields. Every transient flag starts false and sendTimestamp starts null.
     */
    public ChatMessage(ContentPayload content, long fingerprint, Sender from, boolean isMine, MessageOrigin origin,
                       List<MessagePreview> preview, Date timestamp, MessageType type, boolean read, User user,
                       boolean removed) {
        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMine = isMine;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
        this.removed = removed;
    }

    public long getId() {
        return fingerprint;
    }

    public ContentPayload getContent() {
        return content;
    }

    public MessageType getType() {
        return type;
    }

    public MessageOrigin getOrigin() {
        return origin;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * The date the message is shown and sorted at: when it was sent from here, else its timestamp.
     */
    public Date getDate() {
        // With sendTimestamp at t=5 and timestamp at t=7 this returns t=5. Once sendTimestamp is
        // null it returns t=7.
        return sendTimestamp != null ? sendTimestamp : timestamp;
    }

    public User getUser() {
        return user;
    }

    public boolean isFile() {
        // Both conditions must hold: a FILE message whose content is not a FilePayload is not
        // treated as a file.
        return type == MessageType.FILE && content instanceof FilePayload;
    }

    public boolean isFromUser() {
        return from == Sender.USER;
    }

    /**
     * True once the message is no longer being delivered nor failed to be.
     */
    public boolean isSent() {
        // Delivering gives false, and a failed delivery gives false. When both flags are false it
        // gives true, even for a message that was never sent from here.
        return !delivering && !deliveryFailed;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isLastRead() {
        return lastRead;
    }

    public void setContent(ContentPayload content) {
        this.content = content;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setLastRead(boolean lastRead) {
        this.lastRead = lastRead;
    }

    public void setGroupStart(boolean groupStart) {
        this.groupStart = groupStart;
    }

    public void setGroupEnd(boolean groupEnd) {
        this.groupEnd = groupEnd;
    }

    public void setSendTimestamp(Date sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setDelivering(boolean delivering) {
        this.delivering = delivering;
    }

    public void setDeliveryFailed(boolean deliveryFailed) {
        this.deliveryFailed = deliveryFailed;
    }

    public void setFirstMessageStreak(boolean firstMessageStreak) {
        this.isFirstMessageStreak = firstMessageStreak;
    }

    public void setLastMessageStreak(boolean lastMessageStreak) {
        this.isLastMessageStreak = lastMessageStreak;
    }

    public void setDisplayReadMark(boolean displayReadMark) {
        this.displayReadMark = displayReadMark;
    }

    /**
     * Java serialization calls this in place of writing the fields, so only the compact JSON
     * string reaches the stream. The compact Gson decides which transient flags appear in it.
     */
    private Object writeReplace() {
        return new Stored(GsonProvider.getCompactGson().toJson(this));
    }

    /**
     * The serialized form of a ChatMessage: its compact JSON. ChatMessageAdapter restores the
     * message and its delivery and streak state; its last-read flag is restored here.
     */
    private static final class Stored implements Serializable {
        private final String json;

        Stored(String json) {
            this.json = json;
        }

        /**
         * Deserialization hands back the rebuilt ChatMessage in place of this holder.
         */
        private Object readResolve() {
            // Parsed into a tree first, so the lastRead key can be read separately from the Gson
            // mapping.
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            ChatMessage message = GsonProvider.getCompactGson().fromJson(object, ChatMessage.class);
            JsonElement lastRead = object.get("lastRead");
            // A missing lastRead key gives false. The flag is set only when Gson returned a
            // message.
            if (message != null) message.lastRead = lastRead != null && lastRead.getAsBoolean();
            return message;
        }
    }
}
