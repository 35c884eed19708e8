package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.Contacts;

import java.io.Serializable;

/**
 * The settings of a website (website:settings); CrispCache stores them per website.
 */
public final class SettingsEvent implements Serializable {

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("website")
    private String website;

    /**
     * Any case is accepted; ThemeHelper lower-cases it and uses blue when it is absent.
     */
    @SerializedName("color")
    private String color;

    /**
     * The helpdesk's address, or none when the website has no helpdesk.
     */
    @SerializedName("helpdesk_url")
    private String helpdeskUrl;

    /**
     * Initialised so that settings without a contacts field still hold a Contacts.
     */
    @SerializedName("contacts")
    public Contacts contacts = new Contacts();

    public String getWebsiteId() {
        return websiteId;
    }

    public String getWebsite() {
        return website;
    }

    public String getColor() {
        return color;
    }

    public String getHelpdeskUrl() {
        return helpdeskUrl;
    }

    /**
     * Enabled exactly when helpdesk_url is present.
     */
    public boolean isHelpdeskEnabled() {
        return helpdeskUrl != null;
    }
}
