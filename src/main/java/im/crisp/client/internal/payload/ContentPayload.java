package im.crisp.client.internal.payload;

import im.crisp.client.external.data.message.content.AnimationContent;
import im.crisp.client.external.data.message.content.AudioContent;
import im.crisp.client.external.data.message.content.CarouselContent;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FieldContent;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.external.data.message.content.TextContent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for internal payload adapters. Conversion from an external Content goes through the static
 * registry below, and each subclass converts back with toExternal.
 */
public abstract class ContentPayload {

    /**
     * Keys are matched by exact runtime class, so a subclass of a listed Content type finds no
     * entry and is rejected.
     */
    private static final Map<Class<? extends Content>, Class<? extends ContentPayload>> PAYLOAD_TYPES = new HashMap<>();

    static {
        // Maps each external Content type to the payload class that converts it
        PAYLOAD_TYPES.put(AnimationContent.class, AnimationPayload.class);
        PAYLOAD_TYPES.put(AudioContent.class, AudioPayload.class);
        PAYLOAD_TYPES.put(CarouselContent.class, CarouselPayload.class);
        PAYLOAD_TYPES.put(FieldContent.class, FieldPayload.class);
        PAYLOAD_TYPES.put(FileContent.class, FilePayload.class);
        PAYLOAD_TYPES.put(PickerContent.class, PickerPayload.class);
        PAYLOAD_TYPES.put(TextContent.class, TextPayload.class);
    }

    /**
     * Classes that extend {@link ContentPayload} should not overwrite this method.
     * Only add a {@link Content} key in {@link #PAYLOAD_TYPES}.
     *
     * @param external external format Content to be used for creating the payload
     * @return payload adapter
     * @throws IllegalArgumentException when the provided content cannot be mapped to
     *                                  an internal payload adapter
     */
    public static ContentPayload fromExternal(Content external) {
        // The exact runtime class is used both for the lookup and as the parameter type of the
        // reflective call, so the target fromExternal must declare precisely this type.
        Class<? extends Content> type = external.getClass();
        Class<? extends ContentPayload> payloadType = PAYLOAD_TYPES.get(type);
        if (payloadType == null) {
            throw new IllegalArgumentException("Unknown " + type.getSimpleName() + " content. Ignoring...");
        }
        try {
            // Resolves the subclass's public static fromExternal(type). A missing method or an
            // exception thrown inside it surfaces below as IllegalArgumentException.
            Method fromExternal = payloadType.getMethod("fromExternal", type);
            // The receiver is null because the target is static. The result may be null when a
            // subclass rejects the content, such as an unparsable URL, and that null is returned
            // as is.
            return (ContentPayload) fromExternal.invoke(null, external);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unknown " + type.getSimpleName() + " content. Ignoring...", e);
        }
    }

    public abstract Content toExternal();

    /**
     * Copies the transient, non-serialized state from another payload.
     *
     * @param other the payload to copy from
     */
    public void copyTransientFrom(ContentPayload other) {
        // Do nothing
    }

    /**
     * Returns true when the content shows in the chat; every content type does by default.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * Returns true when a required answer has not been given yet. Content types without input
     * never report a missing value.
     */
    public boolean hasMissingValue() {
        return false;
    }

}
