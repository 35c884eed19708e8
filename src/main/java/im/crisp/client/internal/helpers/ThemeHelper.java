/*
 * Turns the website colour into Android resources: it builds a resource name from the colour and
 * reads that field from the generated R class by reflection, falling back to the blue resource
 * when R has no such field. getThemeResId uses the currently cached settings, ThemeColorProvider
 * loads the settings stored for a given website, and Texts only resolves fixed strings.
 */
package im.crisp.client.internal.helpers;

import android.content.Context;

import im.crisp.client.R;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;

import java.util.Locale;

/**
 * The chat's theme and texts, from the website's settings (its colour, e.g. "blue").
 */
public final class ThemeHelper {

    private static final String DEFAULT_COLOR = "blue";

    /**
     * Null settings and a missing colour both give "blue"; lowercasing with Locale.ROOT keeps the
     * result the same on every device locale, e.g. "GREEN" becomes "green".
     */
    private static String getColor(SettingsEvent settings) {
        String color = settings != null ? settings.getColor() : null;
        return color != null ? color.toLowerCase(Locale.ROOT) : DEFAULT_COLOR;
    }

    /**
     * The value of a field of the given R class, or the fallback when R has none of that name.
     */
    private static int getResId(Class<?> type, String name, int fallback) {
        try {
            // getInt(null) reads the static int field; a name with no field throws
            // NoSuchFieldException, a ReflectiveOperationException, which the catch turns into the
            // fallback.
            return type.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return fallback;
        }
    }

    /**
     * The NoActionBar theme in the configured website's colour.
     */
    public static int getThemeResId(Context context) {
        String color = getColor(CrispCache.getInstance(context.getApplicationContext()).getSettings());
        // Capitalises the first letter to match the R field name, e.g. "green" gives
        // "Theme_Crisp_SDK_NoActionBar_Green".
        String name = "Theme_Crisp_SDK_NoActionBar_" + Character.toUpperCase(color.charAt(0)) + color.substring(1);
        return getResId(R.style.class, name, R.style.Theme_Crisp_SDK_NoActionBar);
    }

    public static final class ThemeColorProvider {

        private final String color;

        private ThemeColorProvider(String color) {
            this.color = color;
        }

        /**
         * The colour is fixed at creation, taken from the settings stored for the given website
         * rather than the current ones.
         */
        public static ThemeColorProvider getThemeColor(Context context, String websiteId) {
            CrispCache cache = CrispCache.getInstance(context.getApplicationContext());
            return new ThemeColorProvider(getColor(cache.loadSettingsForWebsite(websiteId)));
        }

        public int getRegular(Context context, String websiteId) {
            int fallback = R.color.crisp_sdk_theme_blue_regular;
            // E.g. colour "green" looks up crisp_sdk_theme_green_regular; a colour with no such
            // field uses the blue resource, and getColor turns the id into an ARGB int.
            return context.getColor(getResId(R.color.class, "crisp_sdk_theme_" + color + "_regular", fallback));
        }
    }

    public static final class Texts {

        public static String getGameTitle(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_game_main);
        }

        public static String getGameQuestion(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_game_ask);
        }

        public static String getGamePossibleLabel(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_game_pick_yes);
        }

        public static String getGameDeclinedLabel(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_game_pick_no);
        }

        public static String getRatingTitle(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_main);
        }

        public static String getRatingQuestion(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_ask);
        }

        public static String getRatingRateLabel(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_pick_rate);
        }

        public static String getRatingIgnoreLabel(Context context) {
            return context.getString(R.string.crisp_sdk_chat_chat_message_text_feedback_pick_ignore);
        }
    }
}
