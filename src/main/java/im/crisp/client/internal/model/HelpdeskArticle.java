package im.crisp.client.internal.model;

/**
 * Helpdesk article requests.
 */
public final class HelpdeskArticle {

    /**
     * An article to open, by locale and slug, with an optional category and sort.
     */
    public static final class Request {

        private final String locale;
        private final String slug;
        private final String category;
        private final String sort;

        public Request(String locale, String slug, String category, String sort) {
            this.locale = locale;
            this.slug = slug;
            this.category = category;
            this.sort = sort;
        }

        public String getLocale() {
            return locale;
        }

        public String getSlug() {
            return slug;
        }
    }
}
