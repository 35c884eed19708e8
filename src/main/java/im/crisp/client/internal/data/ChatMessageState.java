package im.crisp.client.internal.data;

/**
 * States of the interactive messages (game, feedback, identity prompts).
 */
public final class ChatMessageState {

    public static final class Interaction {

        public enum GameState {
            POSSIBLE,
            ALREADY_PLAYED_OR_DECLINED;

            /**
             * The picker value that chooses the state.
             */
            public static String getPickValue(GameState state) {
                // Lowercased with the root locale, so the result never depends on the device
                // language; ALREADY_PLAYED_OR_DECLINED gives already_played_or_declined.
                return state.name().toLowerCase(java.util.Locale.ROOT);
            }
        }

        public enum FeedbackState {
            DEFAULT,
            RATE,
            IGNORE,
            SUBMITTED;

            /**
             * The picker value that chooses the state.
             */
            public static String getPickValue(FeedbackState state) {
                // Same rule as GameState: SUBMITTED gives submitted.
                return state.name().toLowerCase(java.util.Locale.ROOT);
            }
        }

        public enum IdentityState {
            PROVIDED_OR_NOT_REQUIRED,
            UNDECIDED,
            EMAIL,
            PHONE
        }
    }
}
