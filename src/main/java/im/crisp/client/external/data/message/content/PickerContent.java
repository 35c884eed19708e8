package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

import java.util.List;

/**
 * Represents the content of a picker message.
 * A {@code PickerContent} instance defines a picker with properties such as its ID, text, required status,
 * and a list of {@link Choice} objects.
 * These attributes make it suitable for selection-based inputs in messages.
 *
 * Instances of {@code PickerContent} are constructed using the {@link Builder}.
 *
 * <p>Example usage:</p>
 * <pre>
 * PickerContent picker = new PickerContent.Builder("1", "Text", choices)
 *     .setRequired(true)
 *     .build();
 * String pickerId = picker.getId();
 * String pickerText = picker.getText();
 * List<Choice> choices = picker.getChoices();
 * </pre>
 */
public final class PickerContent extends Content {

    @SerializedName("id")
    private final String id;

    @SerializedName("text")
    private final String text;

    /**
     * The choices list is kept by reference, not copied.
     */
    @SerializedName("choices")
    private final List<Choice> choices;

    @SerializedName("required")
    private final boolean required;

    /**
     * Builder class for creating instances of {@link PickerContent}.
     *
     * <p>Use this class to define required and optional properties of a picker before
     * creating a {@link PickerContent} instance.</p>
     */
    public static final class Builder {

        /**
         * The required flag defaults to false when setRequired is never called.
         */
        private boolean required;
        private final String id;
        private final String text;
        private final List<Choice> choices;

        /**
         * Constructs a new {@code Builder} instance with required picker properties.
         *
         * @param id      The unique identifier for the picker.
         * @param text    The text label of the picker.
         * @param choices The list of {@link Choice} objects.
         */
        public Builder(String id, String text, List<Choice> choices) {
            this.id = id;
            this.text = text;
            this.choices = choices;
        }

        /**
         * Sets the required status for the picker.
         *
         * @param required {@code true} if the picker is required, {@code false} otherwise.
         * @return This {@code Builder} instance for method chaining.
         */
        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        /**
         * Builds and returns a new {@link PickerContent} instance.
         *
         * <p>This method finalizes the configuration of the picker and creates
         * an immutable {@link PickerContent} object based on the current properties
         * of the builder.</p>
         *
         * @return A new {@link PickerContent} instance.
         */
        public PickerContent build() {
            return new PickerContent(this);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.
     */
    private PickerContent(Builder builder) {
        this.id = builder.id;
        this.text = builder.text;
        this.choices = builder.choices;
        this.required = builder.required;
    }

    /**
     * Retrieves the list of choices for the picker.
     *
     * @return The list of {@link Choice} objects.
     */
    public List<Choice> getChoices() {
        return choices;
    }

    /**
     * Retrieves the unique identifier for the picker.
     *
     * @return The ID of the picker.
     */
    public String getId() {
        return id;
    }

    /**
     * Retrieves the text label of the picker.
     *
     * @return The text label of the picker.
     */
    public String getText() {
        return text;
    }

    /**
     * Checks whether the picker is required.
     *
     * @return {@code true} if the picker is required, {@code false} otherwise.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns a string representation of the {@code PickerContent} instance.
     *
     * @return A string describing the message type and all properties of the picker content.
     */
    @Override
    public String toString() {
        return "[" + Message.Type.PICKER + ", {" +
            "id: \"" + id + "\", " +
            "text: \"" + text + "\", " +
            "choices: " + choices + ", " +
            "required: " + required +
            "}]";
    }

    /**
     * Represents a choice in the {@link PickerContent}.
     */
    public static final class Choice {

        @SerializedName("value")
        private final String value;

        @SerializedName("label")
        private final String label;

        /**
         * This field is not final even though no setter is shown; it is set once from the builder.
         */
        @SerializedName("selected")
        private boolean selected;

        @SerializedName("icon")
        private final String icon;

        @SerializedName("action")
        private final Action action;

        /**
         * Builder class for creating instances of {@link Choice}.
         *
         * <p>Use this class to define properties of a choice before
         * creating a {@link Choice} instance.</p>
         */
        public static final class Builder {

            private Action action;
            private String icon;
            private boolean selected;
            private final String value;
            private final String label;

            /**
             * Constructs a new {@code Builder} instance with required choice properties.
             *
             * @param value The value of the choice.
             * @param label The label of the choice.
             */
            public Builder(String value, String label) {
                this.value = value;
                this.label = label;
            }

            /**
             * Sets the action for the choice.
             *
             * @param action The {@link Action} to associate with the choice.
             * @return This {@code Builder} instance for method chaining.
             */
            public Builder setAction(Action action) {
                this.action = action;
                return this;
            }

            /**
             * Sets the icon for the choice.
             *
             * @param icon The icon URL.
             * @return This {@code Builder} instance for method chaining.
             */
            public Builder setIcon(String icon) {
                this.icon = icon;
                return this;
            }

            /**
             * Sets the selected state for the choice.
             *
             * @param selected {@code true} if the choice is selected, {@code false} otherwise.
             * @return This {@code Builder} instance for method chaining.
             */
            public Builder setSelected(boolean selected) {
                this.selected = selected;
                return this;
            }

            /**
             * Builds and returns a new {@link Choice} instance.
             *
             * <p>This method finalizes the configuration of the choice and creates
             * a {@link Choice} object based on the current properties
             * of the builder.</p>
             *
             * @return A new {@link Choice} instance.
             */
            public Choice build() {
                return new Choice(this);
            }
        }

        private Choice(Builder builder) {
            this.value = builder.value;
            this.label = builder.label;
            this.selected = builder.selected;
            this.icon = builder.icon;
            this.action = builder.action;
        }

        /**
         * Retrieves the action associated with this choice.
         *
         * @return The {@link Action} associated with this choice.
         */
        public Action getAction() {
            return action;
        }

        /**
         * Retrieves the icon URL for this choice.
         *
         * @return The icon URL, or {@code null} if no icon is set or it is empty.
         */
        public String getIcon() {
            // An empty icon string is returned as null, so callers see one "no icon" state;
            // toString reads the raw field instead.
            return icon == null || icon.isEmpty() ? null : icon;
        }

        /**
         * Retrieves the label of this choice.
         *
         * @return The label of the choice.
         */
        public String getLabel() {
            return label;
        }

        /**
         * Retrieves the value of this choice.
         *
         * @return The value of the choice.
         */
        public String getValue() {
            return value;
        }

        /**
         * Checks whether this choice is selected.
         *
         * @return {@code true} if the choice is selected, {@code false} otherwise.
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Returns a string representation of the {@code Choice} instance.
         *
         * @return A string describing the choice's properties.
         */
        @Override
        public String toString() {
            // The icon and action keys are left out when null, but an empty icon still prints.
            return "{" +
                "value: \"" + value + "\", " +
                "label: \"" + label + "\", " +
                "selected: " + selected + (icon != null ? ", icon: \"" + icon + "\"" : "") + (action != null ? ", action: " + action : "") +
                '}';
        }

        /**
         * Represents an action associated with a {@link Choice}.
         *
         * <p>Each action has a type, which can be either {@link Type#LINK} or {@link Type#FRAME},
         * and a target string that specifies where the action should navigate or what resource it should load.</p>
         *
         * <p>Example usage:</p>
         * <pre>
         * Action action = new Action(Action.Type.LINK, "https://example.com");
         * Type actionType = action.getType();
         * String target = action.getTarget();
         * </pre>
         */
        public static final class Action {

            /**
             * The enum constants are serialized by their annotation values, "frame" and "link".
             */
            @SerializedName("type")
            private final Type type;

            @SerializedName("target")
            private final String target;

            /**
             * Constructs a new {@code Action} instance with the specified type and target.
             *
             * @param type   The type of the action, such as {@link Type#LINK} or {@link Type#FRAME}.
             * @param target The target resource or destination for the action.
             */
            public Action(Type type, String target) {
                this.type = type;
                this.target = target;
            }

            /**
             * Retrieves the target of the action.
             *
             * @return The target string.
             */
            public String getTarget() {
                return target;
            }

            /**
             * Retrieves the type of the action.
             *
             * @return The {@link Type} of this action (LINK or FRAME).
             */
            public Type getType() {
                return type;
            }

            /**
             * Returns a string representation of the {@code Action} instance.
             *
             * @return A string describing the action's type and target.
             */
            @Override
            public String toString() {
                return "{" +
                    "type: \"" + type + "\", " +
                    "target: \"" + target + "\"" +
                    "}";
            }

            /**
             * Enum to represent the type of action.
             */
            public enum Type {
                /**
                 * Represents a frame-type action.
                 */
                @SerializedName("frame")
                FRAME,

                /**
                 * Represents a link-type action.
                 */
                @SerializedName("link")
                LINK
            }
        }
    }
}
