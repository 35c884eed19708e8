/*
 * Models a picker message and converts it to and from the public PickerContent model. A picker has
 * prompt text, an ordered list of choices with selected flags, optional icons and actions, and a
 * required flag. Besides fromExternal, factory methods build pickers for contact details from
 * cached settings, notification consent, a game offer, a rating request and a sample sales
 * question. Selection state lives on each PickerChoice; selectChoice or selectContact change it,
 * and hasMissingValue and containsSelected read it. Choices are matched by their value string, and
 * copyTransientFrom carries the transient excerpt between instances.
 */
package im.crisp.client.internal.payload;

import android.content.Context;

import im.crisp.client.R;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.PickerContent;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatMessageState;
import im.crisp.client.internal.data.Contacts;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.helpers.ThemeHelper;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a Picker event.
 */
public final class PickerPayload extends ContentPayload {

    /**
     * Values of the two notification picker choices; a picked choice's value can be compared with
     * these.
     */
    public static final String OK_VALUE = "ok";
    public static final String NO_THANKS_VALUE = "nothanks";

    private static final String PHONE_ICON = "\u260e\ufe0f";

    private static final String EMAIL_ICON = new String(Character.toChars(0x1F4E8));

    /**
     * Prompt shown above the contact picker that fromSettings builds.
     */
    private static final String PROMPT_TEXT = "Just in case you leave or we reply later:\n" +
            "how do you want us to get back to you?";

    private static final String RATE_ICON = new String(Character.toChars(0x2B50));
    private static final String GAME_ICON = new String(Character.toChars(0x1F579));

    /**
     * Never null after construction, since a missing id is replaced by a generated one.
     */
    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "text")
    private String text;

    /**
     * Ordered choices; selection is stored on the choice objects themselves, so selecting changes
     * this payload's state in place.
     */
    @SerializedName(value = "choices")
    private List<PickerChoice> choices;

    /**
     * When true, hasMissingValue reports the picker as incomplete until some choice is selected.
     */
    @SerializedName(value = "required")
    private boolean required;

    // Non-serializable property
    @SerializedName(value = "excerpt")
    private transient String excerpt;

    /**
     * A null id becomes "field_" followed by a random UUID string, so each built-in picker gets a
     * fresh id on every call.
     */
    private PickerPayload(String id, String text, List<PickerChoice> choices, boolean required) {
        this.id = id == null ? "field_" + UUID.randomUUID() : id;
        this.text = text;
        this.choices = choices;
        this.required = required;
    }

    /**
     * Used by the built-in factories; createSalesPicker calls the four-argument form with an
     * explicit null id, which has the same effect.
     */
    private PickerPayload(String text, List<PickerChoice> choices, boolean required) {
        this(null, text, choices, required);
    }

    /**
     * Convert external format {@link PickerContent}.
     *
     * @param external the content to be used for creating the payload
     * @return picker payload adapter
     */
    public static PickerPayload fromExternal(PickerContent external) {
        // A null external id also gets a generated one through the constructor.
        return new PickerPayload(external.getId(), external.getText(), PickerChoice.fromExternalChoices(external.getChoices()), external.isRequired());
    }

    /**
     * Builds the contact-method picker from the cached settings, or returns null when no settings
     * are cached or contacts are disabled. The choice that matches previousState starts selected,
     * so a visitor whose earlier state was EMAIL sees the email choice preselected.
     */
    public static PickerPayload fromSettings(ChatMessageState.Interaction.IdentityState previousState) {
        CrispCache cache = CrispCache.peekInstance();
        SettingsEvent settings = cache.getSettings();

        if (settings != null && settings.contacts.isEnabled()) {
            AbstractCollection<Contacts.Type> available = settings.contacts.getTypes();
            List<PickerChoice> choices = new ArrayList<>(available.size());
            for (Contacts.Type type : available) {
                // Only EMAIL and PHONE produce choices and any other contact type is skipped, so
                // the list can be shorter than the available set, or empty.
                switch (type) {
                    case EMAIL:
                        choices.add(new PickerChoice(type.getValue(),
                                type.getLabel(),
                                EMAIL_ICON,
                                previousState == ChatMessageState.Interaction.IdentityState.EMAIL));
                        break;
                    case PHONE:
                        choices.add(new PickerChoice(type.getValue(),
                                type.getLabel(),
                                PHONE_ICON,
                                previousState == ChatMessageState.Interaction.IdentityState.PHONE));
                        break;
                }
            }
            // The required flag comes from the contacts settings; when it is set, hasMissingValue
            // stays true until a contact choice is selected.
            return new PickerPayload(PROMPT_TEXT, choices, settings.contacts.isRequired());
        }
        return null;
    }

    /**
     * Text is the main and ask strings joined by a newline; both choices carry the fixed OK_VALUE
     * and NO_THANKS_VALUE, with no icon and nothing preselected.
     */
    public static PickerPayload createNotificationPicker(Context context) {
        String text = context.getString(R.string.crisp_sdk_chat_chat_message_text_notification_main) + "\n" +
                context.getString(R.string.crisp_sdk_chat_chat_message_text_notification_ask);
        String okLabel = context.getString(R.string.crisp_sdk_chat_chat_message_text_notification_pick_ok);
        String noThanksLabel = context.getString(R.string.crisp_sdk_chat_chat_message_text_notification_pick_nothanks);
        List<PickerChoice> choices = Arrays.asList(
                new PickerChoice(OK_VALUE, okLabel, null, false),
                new PickerChoice(NO_THANKS_VALUE, noThanksLabel, null, false)
        );
        // Not required, so hasMissingValue is false even when nothing is picked.
        return new PickerPayload(text, choices, false);
    }

    /**
     * Text and labels come from ThemeHelper, while the choice values come from
     * GameState.getPickValue so a picked value can be matched back to a game state; only the
     * accept choice carries an icon.
     */
    public static PickerPayload createGamePicker(Context context) {
        String title = ThemeHelper.Texts.getGameTitle(context);
        String question = ThemeHelper.Texts.getGameQuestion(context);
        String possible = ThemeHelper.Texts.getGamePossibleLabel(context);
        String alreadyPlayed = ThemeHelper.Texts.getGameDeclinedLabel(context);
        String text = title + "\n" + question;
        List<PickerChoice> choices = Arrays.asList(
                new PickerChoice(ChatMessageState.Interaction.GameState.getPickValue(ChatMessageState.Interaction.GameState.POSSIBLE), possible, GAME_ICON, false),
                new PickerChoice(ChatMessageState.Interaction.GameState.getPickValue(ChatMessageState.Interaction.GameState.ALREADY_PLAYED_OR_DECLINED), alreadyPlayed, null, false)
        );
        return new PickerPayload(text, choices, false);
    }

    /**
     * Same shape as createGamePicker, with values from FeedbackState.getPickValue for the rate and
     * ignore states and the icon on the rate choice.
     */
    public static PickerPayload createRatingPicker(Context context) {
        String title = ThemeHelper.Texts.getRatingTitle(context);
        String question = ThemeHelper.Texts.getRatingQuestion(context);
        String ok = ThemeHelper.Texts.getRatingRateLabel(context);
        String noThanks = ThemeHelper.Texts.getRatingIgnoreLabel(context);
        String text = title + "\n" + question;
        List<PickerChoice> choices = Arrays.asList(
                new PickerChoice(ChatMessageState.Interaction.FeedbackState.getPickValue(ChatMessageState.Interaction.FeedbackState.RATE), ok, RATE_ICON, false),
                new PickerChoice(ChatMessageState.Interaction.FeedbackState.getPickValue(ChatMessageState.Interaction.FeedbackState.IGNORE), noThanks, null, false)
        );
        return new PickerPayload(text, choices, false);
    }

    /**
     * Fixed sample picker with three choices and "sales" preselected; its id is generated because
     * null is passed.
     */
    public static PickerPayload createSalesPicker() {
        List<PickerChoice> choices = Arrays.asList(
                new PickerChoice("sales", "Sales", null, true),
                new PickerChoice("accounting", "Accounting", null, false),
                new PickerChoice("support", "Support", null, false)
        );
        return new PickerPayload(null, "Hi, what are you looking for?", choices, false);
    }

    public List<PickerChoice> getChoices() {
        return choices;
    }

    /**
     * Never returns null; an unset excerpt reads as an empty string.
     */
    public String getExcerpt() {
        return excerpt != null ? excerpt : "";
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getText() {
        return text;
    }

    /**
     * Makes the given choice the only selected one: each option is set to whether it equals the
     * argument by value, so passing a value not in the list clears every selection.
     */
    public void selectChoice(PickerChoice choice) {
        for (PickerChoice option : choices) {
            PickerChoice.markSelected(option, option.equals(choice));
        }
    }

    /**
     * Same as selectChoice but matched on the contact type's value; each option's own value must
     * not be null, or equals throws.
     */
    public void selectContact(Contacts.Type type) {
        for (PickerChoice option : choices) {
            PickerChoice.markSelected(option, option.getValue().equals(type.getValue()));
        }
    }

    /**
     * True only when a choice with the same value is present here and selected; for example, with
     * sales selected and support not, asking with a separate support object returns false.
     */
    public boolean containsSelected(PickerChoice choice) {
        for (PickerChoice option : choices) {
            if (option.equals(choice) && option.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Choices are converted in order and keep their selected flags.
     */
    @Override
    public Content toExternal() {
        return new PickerContent.Builder(
                id,
                text,
                PickerChoice.toExternalChoices(choices)
        ).setRequired(required).build();
    }

    /**
     * A required picker reports missing until at least one choice is selected, so a required
     * picker with no choices always reports missing; a picker that is not required never does.
     */
    @Override
    public boolean hasMissingValue() {
        if (required) {
            for (PickerChoice choice : choices) {
                if (choice.isSelected()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A payload of any other type is ignored.
     */
    @Override
    public void copyTransientFrom(ContentPayload other) {
        if (other instanceof PickerPayload) {
            excerpt = ((PickerPayload) other).excerpt;
        }
    }

    /**
     * Payload of a Picker choice.
     */
    public static final class PickerChoice {

        /**
         * Optional action of the choice; null when the external choice had none or its type could
         * not be mapped.
         */
        @SerializedName(value = "action")
        private final ChoiceAction action;

        @SerializedName(value = "icon")
        private final String icon;

        @SerializedName(value = "label")
        private final String label;

        /**
         * The only mutable field of a choice, changed through markSelected.
         */
        @SerializedName(value = "selected")
        private boolean selected;

        @SerializedName(value = "value")
        private final String value;

        /**
         * Choices built from this form have no action.
         */
        private PickerChoice(String value, String label, String icon, boolean selected) {
            this(value, label, icon, selected, null);
        }

        private PickerChoice(String value, String label, String icon, boolean selected, ChoiceAction action) {
            this.label = label;
            this.selected = selected;
            this.value = value;
            this.icon = icon;
            this.action = action;
        }

        /**
         * Raw-typed result that toExternal hands to PickerContent.Builder as the choice list;
         * order and selected flags are kept.
         */
        public static List toExternalChoices(List<PickerChoice> choices) {
            return convertChoicesToExternal(choices);
        }

        /**
         * Static entry that the payload's select methods use to reach the private setter.
         */
        public static void markSelected(PickerChoice choice, boolean selected) {
            choice.setSelected(selected);
        }

        private static List<PickerContent.Choice> convertChoicesToExternal(List<PickerChoice> choices) {
            ArrayList<PickerContent.Choice> external = new ArrayList<>(choices.size());
            for (PickerChoice choice : choices) {
                external.add(choice.toExternal());
            }
            return external;
        }

        /**
         * Convert external format {@link PickerContent.Choice}.
         *
         * @param external the content to be used for creating the payload
         * @return picker choice payload adapter
         */
        public static List<PickerChoice> fromExternalChoices(List<PickerContent.Choice> external) {
            // Keeps order and each external selected flag, so several choices can arrive selected;
            // an action that cannot be mapped becomes null and the choice is still kept.
            ArrayList<PickerChoice> choices = new ArrayList<>(external.size());
            for (PickerContent.Choice externalChoice : external) {
                choices.add(new PickerChoice(externalChoice.getValue(),
                        externalChoice.getLabel(),
                        externalChoice.getIcon(),
                        externalChoice.isSelected(),
                        ChoiceAction.fromExternalAction(externalChoice.getAction())));
            }
            return choices;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Treats an empty icon string as no icon, so callers need only a null check.
         */
        public String getIcon() {
            return icon == null || icon.isEmpty() ? null : icon;
        }

        public ChoiceAction getAction() {
            return action;
        }

        private void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Two choices are equal when they are the same object or have equal value strings,
         * whatever their label, icon or selection; selectChoice and containsSelected rely on this.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o) || o instanceof PickerChoice && value.equals(((PickerChoice) o).getValue());
        }

        /**
         * A null action, or one whose type converts to null, reaches the builder as a null action.
         */
        public PickerContent.Choice toExternal() {
            PickerContent.Choice.Action externalAction = action != null ? action.toExternal() : null;
            return new PickerContent.Choice.Builder(value, label)
                    .setIcon(icon)
                    .setAction(externalAction)
                    .setSelected(selected)
                    .build();
        }

        /**
         * Action run when a choice is picked, given by a type and a target string.
         */
        public static final class ChoiceAction {

            /**
             * Returns null for a null input or an unmappable type, so this path never yields an
             * action with a null type.
             */
            public static ChoiceAction fromExternalAction(PickerContent.Choice.Action external) {
                if (external == null) {
                    return null;
                }

                ChoiceAction internal = new ChoiceAction();

                internal.type = ChoiceActionType.fromExternal(external.getType());
                internal.target = external.getTarget();

                // Drops the action when fromExternal logged its type as unexpected and returned
                // null.
                return internal.type != null ? internal : null;
            }

            public String getTarget() {
                return target;
            }

            public ChoiceActionType getType() {
                return type;
            }

            /**
             * Gson writes these constants as "frame" and "link" through their SerializedName
             * annotations.
             */
            public enum ChoiceActionType {
                @SerializedName(value = "frame")
                FRAME,
                @SerializedName(value = "link")
                LINK;

                public static PickerContent.Choice.Action.Type toExternalType(ChoiceActionType type) {
                    return type.toExternal();
                }

                /**
                 * Maps FRAME and LINK one to one; any other constant is thrown into the local
                 * catch block, logged by name and turned into null.
                 */
                public static ChoiceActionType fromExternal(PickerContent.Choice.Action.Type externalType) {
                    try {
                        switch (externalType) {
                            case FRAME:
                                return FRAME;
                            case LINK:
                                return LINK;
                            default:
                                throw new EnumConstantNotPresentException(PickerContent.Choice.Action.Type.class, externalType.name());
                        }
                    } catch (EnumConstantNotPresentException e) {
                        Crisp.log(Logger.Level.ERROR, "Crisp", "Expected one of frame or link in Action. Received " + e.constantName() + " instead.");
                        return null;
                    }
                }

                /**
                 * Mirror of fromExternal in the opposite direction, returning null after logging
                 * for an unmatched constant.
                 */
                private PickerContent.Choice.Action.Type toExternal() {
                    try {
                        switch (this) {
                            case FRAME:
                                return PickerContent.Choice.Action.Type.FRAME;
                            case LINK:
                                return PickerContent.Choice.Action.Type.LINK;
                            default:
                                throw new EnumConstantNotPresentException(ChatMessage.Sender.class, name());
                        }
                    } catch (EnumConstantNotPresentException e) {
                        Crisp.log(Logger.Level.ERROR, "Crisp", "Expected one of frame or link in Action. Received " + e.constantName() + " instead.");
                        return null;
                    }
                }
            }

            @SerializedName(value = "type")
            private ChoiceActionType type;

            @SerializedName(value = "target")
            private String target;

            /**
             * Returns null when the type cannot be converted, so callers get either a complete
             * action or none.
             */
            public PickerContent.Choice.Action toExternal() {
                PickerContent.Choice.Action.Type externalType = ChoiceActionType.toExternalType(type);
                return externalType != null ? new PickerContent.Choice.Action(externalType, target) : null;
            }
        }
    }

}
