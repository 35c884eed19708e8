/*
 * Holds a website's contact-request settings as Gson reads them: whether contact details are asked
 * for, whether they are required, and which kinds are accepted.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The contact details a website asks its users for (website settings).
 */
public final class Contacts implements Serializable {

    public enum Type {
        /**
         * Each type carries its wire value, which matches its SerializedName, and a display label.
         */
        @SerializedName("email")
        EMAIL("email", "Email"),
        @SerializedName("phone")
        PHONE("phone", "Phone");

        private final String value;
        private final String label;

        Type(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("required")
    private boolean required;

    /**
     * Contacts has an implicit no-argument constructor that Gson uses, so this initializer runs. A
     * missing types key therefore leaves an empty list rather than null.
     */
    @SerializedName("types")
    private ArrayList<Type> types = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the live field itself, so changes to it alter this object.
     */
    public ArrayList<Type> getTypes() {
        return types;
    }
}
