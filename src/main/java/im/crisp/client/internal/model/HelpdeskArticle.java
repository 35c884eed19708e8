package im.crisp.client.internal.model;

/**
 * Helpdesk article requests.
 */
public final class HelpdeskArticle {

    /**
     * An article to open, by locale and slug (the category and sort are not used).
     */
    public static final class Request {

        /**
         * First path segment after the helpdesk address, e.g. en in .../en/article/<slug>.
         */
        private final String locale;
        private final String slug;

        /**
         * Only locale and slug are kept; they build the article's address.
         */
        public Request(String locale, String slug, String category, String sort) {
            this.locale = locale;
            this.slug = slug;
        }

        public String getLocale() {
            return locale;
        }

        public String getSlug() {
            return slug;
        }
    }
}
