/*
 * Holds a form field message, made of an id, prompt text, explanation, the entered value and a
 * required flag, and converts it to and from the public FieldContent model. The value is filled in
 * through setValue, and hasMissingValue reports a required field that is still unanswered. The
 * excerpt is transient, so Gson skips it, and copyTransientFrom carries it from one payload
 * instance to the next.
 */
package im.crisp.client.internal.payload;

import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FieldContent;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a Field event.
 */
public final class FieldPayload extends ContentPayload {

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "text")
    private String text;

    @SerializedName(value = "explain")
    private String explain;

    @SerializedName(value = "value")
    private String value;

    /**
     * When true, hasMissingValue reports the field as incomplete until a value is set.
     */
    @SerializedName(value = "required")
    private boolean required;

    // Non serializable property
    @SerializedName(value = "excerpt")
    private transient String excerpt;

    /**
     * Convert external format {@link FieldContent}.
     *
     * @param external the content to be used for creating the payload
     * @return field payload adapter
     */
    public static FieldPayload fromExternal(FieldContent external) {
        // Copies the fields one by one; the excerpt is not part of the external model and stays
        // null, so getExcerpt returns an empty string.
        FieldPayload internal = new FieldPayload();
        internal.id = external.getId();
        internal.text = external.getText();
        internal.explain = external.getExplain();
        internal.value = external.getValue();
        internal.required = external.isRequired();
        return internal;
    }

    /**
     * Never returns null: an unset excerpt reads as an empty string.
     */
    public String getExcerpt() {
        return excerpt != null ? excerpt : "";
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getExplain() {
        return explain;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Only null counts as missing, so a required field holding an empty string passes, and a field
     * that is not required never reports missing.
     */
    @Override
    public boolean hasMissingValue() {
        return required && value == null;
    }

    @Override
    public Content toExternal() {
        return new FieldContent.Builder(id, text, explain)
                .setValue(value)
                .setRequired(required)
                .build();
    }

    /**
     * A payload of any other type is ignored, leaving this excerpt unchanged.
     */
    @Override
    public void copyTransientFrom(ContentPayload other) {
        if (other instanceof FieldPayload) {
            excerpt = ((FieldPayload) other).excerpt;
        }
    }

}
