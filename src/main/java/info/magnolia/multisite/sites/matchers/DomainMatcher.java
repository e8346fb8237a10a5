package info.magnolia.multisite.sites.matchers;

import info.magnolia.module.site.Domain;
import info.magnolia.module.site.Site;

/**
 * Matches when the request's domain is one of the site's domains.
 */
public class DomainMatcher extends AbstractMatcher {
    @Override
    public int matches(String domain, String uri, Site site) {
        for (Domain tmp : site.getDomains()) {
            if (tmp.getName().equals(domain)) {
                return 1;
            }
        }
        return -1;
    }
}
