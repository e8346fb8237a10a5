package info.magnolia.multisite.sites.matchers;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.module.site.Site;

/**
 * Matches a site that has a mapping with an empty or root URI prefix (main site).
 */
public class SiteHasEmptyUriPrefixMatcher extends AbstractMatcher {
    @Override
    public int matches(String domain, String uri, Site site) {
        for (URI2RepositoryMapping mapping : site.getMappings().values()) {
            if (pathIsEmptyOrRoot(mapping.getURIPrefix())) {
                return 1;
            }
        }
        return -1;
    }
}
