package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

/**
 * Represents the content of a field message in the Crisp SDK.
 * A {@code FieldContent} instance defines a field with properties such as its ID, text, explanation,
 * required status, and optional value. These attributes make it suitable for form-like inputs within messages.
 * The {@code value} property can be updated after construction, while other properties are immutable.
 *
 * Instances of {@code FieldContent} are constructed using the {@link Builder}.
 *
 * <p>Example usage:</p>
 * <pre>
 * FieldContent field = new FieldContent.Builder("1", "Text", "Explanation")
 *     .setRequired(true)
 *     .setValue("Initial Value")
 *     .build();
 * String fieldId = field.getId();
 * String fieldText = field.getText();
 * </pre>
 */
public final class FieldContent extends Content {

    /**
     * The annotation value is the serialized key; note that the explanation is serialized under
     * "explain".
     */
    @SerializedName("id")
    private final String id;

    @SerializedName("text")
    private final String text;

    @SerializedName("explain")
    private final String explain;

    /**
     * This is the only field that is not final, so a FieldContent can change after build through
     * setValue.
     */
    @SerializedName("value")
    private String value;

    @SerializedName("required")
    private final boolean required;

    /**
     * Builder class for creating instances of {@link FieldContent}.
     *
     * <p>Use this class to define required and optional properties of a field before
     * creating a {@link FieldContent} instance.</p>
     */
    public static final class Builder {

        /**
         * The required flag defaults to false when setRequired is never called.
         */
        private boolean required;
        private String value;
        private final String id;
        private final String text;
        private final String explain;

        /**
         * Constructs a new {@code Builder} instance with required field properties.
         *
         * @param id      The unique identifier for the field.
         * @param text    The text label of the field.
         * @param explain The explanation or hint for the field.
         */
        public Builder(String id, String text, String explain) {
            this.id = id;
            this.text = text;
            this.explain = explain;
        }

        /**
         * Sets the required status for the field.
         *
         * @param required {@code true} if the field is required, {@code false} otherwise.
         * @return This {@code Builder} instance for method chaining.
         */
        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        /**
         * Sets the initial value of the field.
         *
         * @param value The value to assign to the field.
         * @return This {@code Builder} instance for method chaining.
         */
        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Builds and returns a new {@link FieldContent} instance.
         *
         * <p>This method finalizes the configuration of the field and creates
         * a {@link FieldContent} object based on the current properties
         * of the builder.</p>
         *
         * @return A new {@link FieldContent} instance.
         */
        public FieldContent build() {
            return new FieldContent(this);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.
     */
    private FieldContent(Builder builder) {
        this.id = builder.id;
        this.text = builder.text;
        this.explain = builder.explain;
        this.value = builder.value;
        this.required = builder.required;
    }

    /**
     * Retrieves the explanation or hint associated with the field.
     *
     * @return The explanation text of the field.
     */
    public String getExplain() {
        return explain;
    }

    /**
     * Retrieves the unique identifier for the field.
     *
     * @return The ID of the field.
     */
    public String getId() {
        return id;
    }

    /**
     * Retrieves the text label of the field.
     *
     * @return The text label of the field.
     */
    public String getText() {
        return text;
    }

    /**
     * Retrieves the current value of the field.
     *
     * @return The value of the field, or {@code null} if not set.
     */
    public String getValue() {
        return value;
    }

    /**
     * Checks whether the field is required.
     *
     * @return {@code true} if the field is required, {@code false} otherwise.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets a new value for the field.
     *
     * @param value The new value to assign to the field.
     */
    public void setValue(String value) {
        // A null value is accepted and makes toString leave out the value key.
        this.value = value;
    }

    /**
     * Returns a string representation of the {@code FieldContent} instance.
     *
     * @return A string describing the message type and all properties of the field content.
     */
    @Override
    public String toString() {
        // The value text is placed inside the quoted explain segment, so the closing quote after
        // it closes either explain or value.
        return "[" + Message.Type.FIELD + ", {" +
            "id: \"" + id + "\", " +
            "text: \"" + text + "\", " +
            "explain: \"" + explain + (value != null ? "\", value: \"" + value : "") + "\", " +
            "required: " + required +
            "}]";
    }
}
