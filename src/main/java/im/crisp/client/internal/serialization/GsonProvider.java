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

import java.util.Date;

/**
 * Holds the shared Gson instances. All three are built from one mutable GsonBuilder, so each
 * builder call in these field initializers also affects the instances created after it. Changing
 * their order changes their configuration.
 */
public final class GsonProvider {
    private static final GsonBuilder builder = new GsonBuilder()
            .f(ChatMessage.class, new ChatMessageAdapter())
            .f(Date.class, new DateAdapter())
            .f(ChatMessageState.Interaction.GameState.class, new GameAdapter())
            .f(ChatMessageState.Interaction.FeedbackState.class, new FeedbackAdapter())
            .f(ChatMessageState.Interaction.IdentityState.class, new IdentityAdapter())
            .f(MessageReceivedEvent.class, new MessageReceivedAdapter())
            .f(MessageSentEvent.class, new MessageSentAdapter())
            .f(MessageUpdatedEvent.class, new MessageUpdatedAdapter())
            .f(ChatMessage.MessageOrigin.class, new ChatMessageOriginAdapter())
            .f(Message.Origin.class, new MessageOriginAdapter())
            .f(User.class, new UserAdapter())
            .f(Uri.class, new UriAdapter())
            .registerTypeAdapterFactory(new ContentPayloadAdapter())
            .registerTypeAdapterFactory(new ChatMessageContentAdapter())
            .registerTypeAdapterFactory(new MessagePreviewAdapter());

    // 8 = static, 128 = transient
    private static final Gson gson = builder
            .excludeFieldsWithModifiers(8, 128)
            .create();

    /**
     * Keeps transient fields such as the delivery and streak flags that ChatMessageAdapter reads
     * back, so it suits local storage.
     */
    private static final Gson compactGson = builder
            .excludeFieldsWithModifiers(8)
            .create();

    private static final Gson nullsGson = builder
            .excludeFieldsWithModifiers(8, 128)
            .j()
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
