package im.crisp.client.external.data.message.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

import java.util.List;

/**
 * Represents the content of a carousel message.
 * A carousel message contains a text description and a list of targets (items).
 * Each target can include a title, description, image, and associated actions.
 *
 * Example usage:
 * <pre>
 * CarouselContent content = new CarouselContent("Explore our items", targets);
 * List<Target> targets = content.getTargets();
 * String description = content.getText();
 * </pre>
 */
public final class CarouselContent extends Content {

    @SerializedName("text")
    private final String text;

    /**
     * The list is kept by reference, so later changes to the caller's list show up in this content
     * and its toString.
     */
    @SerializedName("targets")
    private final List<Target> targets;

    /**
     * Constructs a new {@code CarouselContent} instance with the provided text and targets.
     *
     * @param text    The main description text for the carousel.
     * @param targets The list of {@link Target} objects representing the carousel items.
     */
    public CarouselContent(String text, List<Target> targets) {
        this.text = text;
        this.targets = targets;
    }

    /**
     * Retrieves the list of targets (items) in the carousel.
     *
     * @return The list of {@link Target} objects.
     */
    public List<Target> getTargets() {
        return targets;
    }

    /**
     * Retrieves the main description text for the carousel.
     *
     * @return The description text.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns a string representation of the carousel content.
     *
     * @return A string containing the carousel's text and its list of targets.
     */
    @Override
    public String toString() {
        // The targets list prints through List.toString, which calls each Target's toString.
        return "[" + Message.Type.CAROUSEL + ", {" +
            "text: \"" + text + "\", " +
            "targets: " + targets +
            "}]";
    }

    /**
     * Represents a carousel item with actions, title, description and an optional image.
     *
     * Example usage:
     * <pre>
     * Target target = new Target.Builder("Item Title", "Item Description", actions)
     *     .setImage("https://example.com/image.jpg")
     *     .build();
     * </pre>
     */
    public static final class Target {

        @SerializedName("title")
        private final String title;

        @SerializedName("description")
        private final String description;

        @SerializedName("actions")
        private final List<Action> actions;

        @SerializedName("image")
        private final String image;

        /**
         * Builder class for creating instances of {@link Target}.
         */
        public static final class Builder {

            /**
             * The image is the only optional part and stays null unless setImage is called.
             */
            private String image;

            private final String title;

            private final String description;

            /**
             * The builder keeps the caller's actions list by reference and passes that same list
             * to every Target it builds.
             */
            private final List<Action> actions;

            /**
             * Constructs a new {@code Builder} instance with the provided title, description, and actions.
             *
             * @param title       The title of the carousel item.
             * @param description The description of the carousel item.
             * @param actions     The list of {@link Action} objects.
             */
            public Builder(String title, String description, List<Action> actions) {
                this.title = title;
                this.description = description;
                this.actions = actions;
            }

            /**
             * Sets the image URL for the carousel item.
             *
             * @param image The URL of the image.
             * @return The current {@code Builder} instance.
             */
            public Builder setImage(String image) {
                this.image = image;
                return this;
            }

            /**
             * Builds and returns a new {@link Target} instance.
             *
             * @return The created {@link Target} object.
             */
            public Target build() {
                // Each call builds a new Target from the builder's current state, so one builder
                // can produce several targets.
                return new Target(this);
            }
        }

        /**
         * The constructor is private, so a Target can only be made through Builder.
         */
        private Target(Builder builder) {
            this.title = builder.title;
            this.description = builder.description;
            this.actions = builder.actions;
            this.image = builder.image;
        }

        /**
         * Retrieves the list of actions for the carousel item.
         *
         * @return The list of {@link Action} objects.
         */
        public List<Action> getActions() {
            return actions;
        }

        /**
         * Retrieves the description of the carousel item.
         *
         * @return The description of the carousel item.
         */
        public String getDescription() {
            return description;
        }

        /**
         * Retrieves the URL of the image for the carousel item.
         *
         * @return The image URL, or {@code null} if not set.
         */
        public String getImage() {
            return image;
        }

        /**
         * Retrieves the title of the carousel item.
         *
         * @return The title of the carousel item.
         */
        public String getTitle() {
            return title;
        }

        /**
         * Returns a string representation of the carousel item.
         *
         * @return A string containing the item's title, description, actions, and optional image URL.
         */
        @Override
        public String toString() {
            // The image key is left out of the output when the image is null; an empty string
            // still prints.
            return "{" +
                "title: \"" + title + "\", " +
                "description: \"" + description + "\", " +
                "actions: " + actions +
                (image != null ? ", image: \"" + image + "\"" : "") +
                "}";
        }

        /**
         * Represents an action associated with a carousel item, such as linking to a website.
         *
         * Example usage:
         * <pre>
         * Action action = new Action("View More", "https://example.com");
         * String label = action.getLabel();
         * String url = action.getUrl();
         * </pre>
         */
        public static final class Action {

            /**
             * The annotation value is the serialized key for this action's label.
             */
            @SerializedName("label")
            private final String label;

            @SerializedName("url")
            private final String url;

            /**
             * Constructs a new {@code Action} instance with the specified label and URL.
             *
             * @param label The label of the action.
             * @param url   The URL associated with the action.
             */
            public Action(String label, String url) {
                this.label = label;
                this.url = url;
            }

            /**
             * Retrieves the label of the action.
             *
             * @return The action label.
             */
            public String getLabel() {
                return label;
            }

            /**
             * Retrieves the URL associated with the action.
             *
             * @return The action URL.
             */
            public String getUrl() {
                return url;
            }

            /**
             * Returns a string representation of the action.
             *
             * @return A string containing the action's label and URL.
             */
            @Override
            public String toString() {
                return "{" +
                    "label: \"" + label + "\", " +
                    "url: \"" + url + "\"" +
                    "}";
            }
        }
    }
}
