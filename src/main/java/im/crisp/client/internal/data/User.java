/*
 * Holds a message author's id, nickname and avatar as immutable fields with plain getters. The
 * constructor checks nothing, so any of them may be null.
 */
package im.crisp.client.internal.data;

/**
 * The author of a message (UserAdapter gives its JSON form).
 */
public final class User {

    private final String userId;
    private final String nickname;
    private final String avatar;

    public User(String userId, String nickname, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
