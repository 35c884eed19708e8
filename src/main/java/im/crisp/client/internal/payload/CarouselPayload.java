/*
 * Holds a carousel message, made of a caption and an ordered list of cards, in a Gson-serializable
 * form, and converts it to and from the public CarouselContent model. Each card has a title, a
 * description, an optional image and a list of labelled link actions. Conversion runs level by
 * level: fromExternal passes the external target list to CarouselTarget.fromExternalTargets, which
 * builds each card and passes its actions to TargetAction.fromExternalActions. toExternal walks
 * the same tree back through toExternalTargets and the private per-item toExternal methods. The
 * converters return fresh ArrayLists, while createSample uses fixed-size lists.
 */
package im.crisp.client.internal.payload;

import im.crisp.client.external.data.message.content.CarouselContent;
import im.crisp.client.external.data.message.content.Content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a Carousel event.
 */
public final class CarouselPayload extends ContentPayload {

    @SerializedName(value = "text")
    private String text;

    @SerializedName(value = "targets")
    private List<CarouselTarget> targets;

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it
     * show through getTargets and toExternal.
     */
    private CarouselPayload(String text, List<CarouselTarget> targets) {
        this.text = text;
        this.targets = targets;
    }

    /**
     * Convert external format {@link CarouselContent}.
     *
     * @param external the content to be used for creating the payload
     * @return carousel payload adapter
     */
    public static CarouselPayload fromExternal(CarouselContent external) {
        // Cards and their actions are converted right away; a null target list would throw
        // NullPointerException in fromExternalTargets when its size is read.
        return new CarouselPayload(external.getText(), CarouselTarget.fromExternalTargets(external.getTargets()));
    }

    /**
     * Builds a sample carousel payload.
     *
     * @return sample carousel payload
     */
    public static CarouselPayload createSample() {
        // One action object and one immutable singleton list are shared by both sample cards, so a
        // card's action list cannot be grown or edited on its own.
        CarouselTarget.TargetAction action = new CarouselTarget.TargetAction("Whats The Story", "https://brand.example/");
        List<CarouselTarget.TargetAction> actions = Collections.singletonList(action);
        CarouselTarget target1 = new CarouselTarget("Acme Studio", "See how they leverage our features to scale globally", "https://media.example/mockup_carousel_1.jpg", actions);
        CarouselTarget target2 = new CarouselTarget("Globex", "See how they leverage our features to scale globally", "https://media.example/mockup_carousel_2.gif", actions);

        // Arrays.asList gives a fixed-size list backed by the array, so sample targets cannot be
        // added or removed.
        List<CarouselTarget> carouselTargets = Arrays.asList(target1, target2);
        return new CarouselPayload("Here are 3 other brands that are using our feature", carouselTargets);
    }

    @Override
    public Content toExternal() {
        // Walks back down the tree: each card is rebuilt through the external builder, with its
        // actions converted first.
        return new CarouselContent(text, CarouselTarget.toExternalTargets(targets));
    }

    /**
     * Get the carousel content targets.
     *
     * @return carousel targets
     */
    public List<CarouselTarget> getTargets() {
        return targets;
    }

    /**
     * Get the text content.
     *
     * @return text content
     */
    public String getText() {
        return text;
    }

    /**
     * One card of the carousel, created only through its private constructor, from
     * fromExternalTargets or createSample.
     */
    public static final class CarouselTarget {
        /**
         * Keeps input order and presizes the result to the input size, so an empty input gives an
         * empty list; each card's actions go through TargetAction.fromExternalActions.
         */
        public static List<CarouselTarget> fromExternalTargets(List<CarouselContent.Target> targets) {
            ArrayList<CarouselTarget> internalTargets = new ArrayList<>(targets.size());
            for (CarouselContent.Target target : targets) {
                internalTargets.add(new CarouselTarget(target.getTitle(), target.getDescription(), target.getImage(), TargetAction.fromExternalActions(target.getActions())));
            }
            return internalTargets;
        }

        /**
         * Inverse of fromExternalTargets, giving one external target per card in the same order.
         */
        private static List<CarouselContent.Target> convertTargetsToExternal(List<CarouselTarget> targets) {
            ArrayList<CarouselContent.Target> externalTargets = new ArrayList<>(targets.size());
            for (CarouselTarget target : targets) {
                externalTargets.add(target.toExternal());
            }
            return externalTargets;
        }

        /**
         * Raw-typed entry used by CarouselPayload.toExternal; it delegates to
         * convertTargetsToExternal, so the list must hold CarouselTarget elements.
         */
        public static List toExternalTargets(List targets) {
            return convertTargetsToExternal(targets);
        }

        @SerializedName(value = "actions")
        private List<TargetAction> actions;

        @SerializedName(value = "description")
        private String description;

        @SerializedName(value = "image")
        private String image;

        @SerializedName(value = "title")
        private String title;

        /**
         * The action list is kept as given, not copied.
         */
        private CarouselTarget(String title, String description, String image, List<TargetAction> actions) {
            this.title = title;
            this.description = description;
            this.image = image;
            this.actions = actions;
        }

        /**
         * Get the target image URL.
         *
         * @return target image URL
         */
        public String getImage() {
            return image;
        }

        /**
         * Get the target description.
         *
         * @return target description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Get the target actions.
         *
         * @return target actions
         */
        public List<TargetAction> getActions() {
            return actions;
        }

        /**
         * Title, description and converted actions go to the builder constructor, and the image is
         * set afterwards through setImage.
         */
        private CarouselContent.Target toExternal() {
            return new CarouselContent.Target.Builder(title, description, TargetAction.toExternalActions(actions))
                    .setImage(image)
                    .build();
        }

        /**
         * Get the target title.
         *
         * @return target title
         */
        public String getTitle() {
            return title;
        }

        /**
         * One labelled link on a card; label and url stay plain strings and are never parsed as
         * URLs, unlike the URL fields of the other payloads.
         */
        public static final class TargetAction {
            /**
             * Same order-keeping, presized copy as fromExternalTargets, giving one TargetAction
             * per external action.
             */
            public static List<TargetAction> fromExternalActions(List<CarouselContent.Target.Action> actions) {
                ArrayList<TargetAction> internalActions = new ArrayList<>(actions.size());
                for (CarouselContent.Target.Action action : actions) {
                    internalActions.add(new TargetAction(action.getLabel(), action.getUrl()));
                }
                return internalActions;
            }

            private static List<CarouselContent.Target.Action> convertActionsToExternal(List<TargetAction> actions) {
                ArrayList<CarouselContent.Target.Action> externalActions = new ArrayList<>(actions.size());
                for (TargetAction action : actions) {
                    externalActions.add(action.toExternal());
                }
                return externalActions;
            }

            /**
             * Raw-typed entry used by CarouselTarget.toExternal; the list must hold TargetAction
             * elements for convertActionsToExternal to work.
             */
            public static List toExternalActions(List actions) {
                return convertActionsToExternal(actions);
            }

            @SerializedName(value = "label")
            private String label;

            @SerializedName(value = "url")
            private String url;

            /**
             * No-argument constructor that leaves both label and url null.
             */
            private TargetAction() {
            }

            private CarouselContent.Target.Action toExternal() {
                return new CarouselContent.Target.Action(label, url);
            }

            private TargetAction(String label, String url) {
                this.label = label;
                this.url = url;
            }

            /**
             * Get the target action label.
             *
             * @return target action label
             */
            public String getLabel() {
                return label;
            }

            /**
             * Get the target action URL.
             *
             * @return target action URL
             */
            public String getUrl() {
                return url;
            }
        }
    }
}
