/*
 * Builds the shared Gson instances from one builder that carries every custom adapter and factory.
 * The three instances differ only in field exclusion and null handling. gson skips static and
 * transient fields, compactGson keeps transient fields, and nullsGson also writes null fields
 * explicitly. All three are created once during class initialization and handed out through the
 * getters.
 */
package im.crisp.client.internal.serialization;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.client.external.data.message.Message;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatMessageState;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.MessageReceivedEvent;
import im.crisp.client.internal.event.MessageSentEvent;
import im.crisp.client.internal.event.MessageUpdatedEvent;

import java.lang.reflect.Modifier;
import java.util.Date;

public final class GsonProvider {
    /**
     * Each chain below mutates this builder, and create() captures its state at that moment, so
     * the textual order of the following static fields matters.
     */
    private static final GsonBuilder builder = new GsonBuilder()
            .registerTypeAdapter(ChatMessage.class, new ChatMessageAdapter())
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(ChatMessageState.Interaction.GameState.class, new GameAdapter())
            .registerTypeAdapter(ChatMessageState.Interaction.FeedbackState.class, new FeedbackAdapter())
            .registerTypeAdapter(ChatMessageState.Interaction.IdentityState.class, new IdentityAdapter())
            .registerTypeAdapter(MessageReceivedEvent.class, new MessageReceivedAdapter())
            .registerTypeAdapter(MessageSentEvent.class, new MessageSentAdapter())
            .registerTypeAdapter(MessageUpdatedEvent.class, new MessageUpdatedAdapter())
            .registerTypeAdapter(ChatMessage.MessageOrigin.class, new ChatMessageOriginAdapter())
            .registerTypeAdapter(Message.Origin.class, new MessageOriginAdapter())
            .registerTypeAdapter(User.class, new UserAdapter())
            .registerTypeAdapter(Uri.class, new UriAdapter())
            .registerTypeAdapterFactory(new ContentPayloadAdapter())
            .registerTypeAdapterFactory(new ChatMessageContentAdapter())
            .registerTypeAdapterFactory(new MessagePreviewAdapter());

    private static final Gson gson = builder
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
            .create();

    /**
     * excludeFieldsWithModifiers replaces the previous modifier set rather than adding to it, so
     * this instance, built after gson, includes transient fields again.
     */
    private static final Gson compactGson = builder
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .create();

    /**
     * Declared last because serializeNulls stays on the shared builder; creating this one earlier
     * would make the instances after it write nulls too.
     */
    private static final Gson nullsGson = builder
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
            .serializeNulls()
            .create();

    public static Gson getGson() {
        return gson;
    }

    public static Gson getNullsGson() {
        return nullsGson;
    }

    public static Gson getCompactGson() {
        return compactGson;
    }
}
