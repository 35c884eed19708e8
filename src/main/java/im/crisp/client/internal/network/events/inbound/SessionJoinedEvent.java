package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The session the chat server joined (session:joined); CrispCache stores it per website.
 */
public final class SessionJoinedEvent implements Serializable {

    /**
     * Compared with the cached session's id to tell a rejoin from a new session.
     */
    @SerializedName("session_id")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
