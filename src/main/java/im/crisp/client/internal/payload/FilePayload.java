/*
 * Describes a file attachment message by display name, MIME type and parsed URL, converts it to
 * and from the public FileContent model and opens the file through UrlHelper. fromExternal parses
 * the external URL string and returns null instead of a payload when parsing fails, so a payload
 * built on that path holds a URL. isImage decides whether the attachment is an image by matching
 * its type against a fixed list of image MIME types built from the MimeType enum.
 */
package im.crisp.client.internal.payload;

import android.content.Context;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.data.message.content.Content;
import im.crisp.client.external.data.message.content.FileContent;
import im.crisp.client.internal.permission.UrlHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a File event.
 */
public final class FilePayload extends ContentPayload {

    public static final String DEFAULT_IMAGE_TYPE = "image/jpeg";

    /**
     * Image MIME types recognised by isImage, each constant holding its type string.
     */
    public enum MimeType {
        BMP("image/bmp"),
        XBMP("image/x-bitmap"),
        GIF("image/gif"),
        XICON("image/x-icon"),
        JPG("image/jpg"),
        JPEG("image/jpeg"),
        PNG("image/png"),
        TIFF("image/tiff");

        private final String mimeType;

        MimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Static accessor for a constant's string, used to build IMAGE_MIME_TYPES; a null argument
         * throws NullPointerException.
         */
        public static String getMimeType(MimeType mimeType) {
            return mimeType.mimeType;
        }
    }

    /**
     * Fixed-size list of all eight MimeType strings, all in lower case, which is why isImage
     * lowercases the type before looking it up.
     */
    private static final List<String> IMAGE_MIME_TYPES = Arrays.asList(
            MimeType.getMimeType(MimeType.BMP),
            MimeType.getMimeType(MimeType.XBMP),
            MimeType.getMimeType(MimeType.GIF),
            MimeType.getMimeType(MimeType.XICON),
            MimeType.getMimeType(MimeType.JPG),
            MimeType.getMimeType(MimeType.JPEG),
            MimeType.getMimeType(MimeType.PNG),
            MimeType.getMimeType(MimeType.TIFF)
    );

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "url")
    private URL url;

    /**
     * No parsing or checks happen here; name, type and URL are stored exactly as given.
     */
    public FilePayload(String name, String type, URL url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    /**
     * Convert external format {@link FileContent}.
     *
     * @param external the content to be used for creating the payload
     * @return file payload adapter, or null when the URL cannot be parsed
     */
    public static FilePayload fromExternal(FileContent external) {
        // The raw string is kept so the error log can show the exact text that failed to parse.
        String fileUrl = external.getURL();
        try {
            return new FilePayload(external.getName(), external.getType(), new URL(fileUrl));
        } catch (MalformedURLException e) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "File message: unable to parse url " + fileUrl + ". Ignoring...");
            // ContentPayload.fromExternal passes this null on as its own result, so callers there
            // also see null rather than an exception.
            return null;
        }
    }

    /**
     * Hands the URL's external string form to UrlHelper with the given context; a payload holding
     * a null URL would throw NullPointerException here.
     */
    public void openUrl(Context context) {
        UrlHelper.openUrl(context, url.toExternalForm());
    }

    @Override
    public Content toExternal() {
        return new FileContent(name, url.toExternalForm(), type);
    }

    /**
     * Get the file content name.
     *
     * @return display name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the file content URL.
     *
     * @return URL
     */
    public URL getUrl() {
        return url;
    }

    /**
     * The match ignores case because the type is lowercased with Locale.ROOT: "IMAGE/PNG" becomes
     * "image/png" and matches, "application/pdf" gives false, and a null type throws
     * NullPointerException.
     */
    public boolean isImage() {
        return IMAGE_MIME_TYPES.contains(type.toLowerCase(Locale.ROOT));
    }
}
