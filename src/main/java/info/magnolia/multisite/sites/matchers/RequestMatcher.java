package info.magnolia.multisite.sites.matchers;

import info.magnolia.module.site.Site;

/**
 * Tells how well a site matches a request's domain and URI.
 */
public interface RequestMatcher {

    /**
     * @return a negative level when the site doesn't match; otherwise the match level, higher for a better match
     */
    int matches(String domain, String uri, Site site);
}
