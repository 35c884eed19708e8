/*
 * Deserializes an object stream but checks each class name against a fixed set before the class is
 * looked up, so the read stops with InvalidClassException at the first unlisted type.
 * ObjectInputStream calls resolveClass once per class descriptor it meets, so the set must name
 * every class whose descriptor the stored objects write.
 */
package im.crisp.client.internal.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads back only the classes CrispCache stores (sessions, settings, uploads, messages and their
 * fields); any other class in the stream is refused.
 */
public final class SafeObjectInputStream extends ObjectInputStream {

    private static final Set<String> ALLOWED = new HashSet<>(Arrays.asList(
            "im.crisp.client.internal.network.events.inbound.SessionJoinedEvent",
            "im.crisp.client.internal.network.events.inbound.SettingsEvent",
            "im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent",
            "im.crisp.client.internal.data.Contacts",
            "im.crisp.client.internal.data.Contacts$Type",
            "im.crisp.client.internal.data.ChatMessage$Stored",
            "java.lang.Enum",
            "java.lang.String",
            "java.net.URL",
            "java.util.ArrayList"
    ));

    public SafeObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // Superclass descriptors pass through here too, so a serializable superclass such as
        // java.lang.Enum needs its own entry, and nested classes are matched by their binary name
        // with $.
        if (!ALLOWED.contains(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "not allowed in the chat cache");
        }
        return super.resolveClass(desc);
    }
}
