package info.magnolia.multisite.sites.matchers;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.module.site.Site;

import org.apache.commons.lang3.StringUtils;

/**
 * Matches when the URI starts with the not empty URI prefix of one of the site's mappings; the longer prefix matches better.
 */
public class NotEmptyUriPrefixMatcher extends AbstractMatcher {
    @Override
    public int matches(String domain, String uri, Site site) {
        for (URI2RepositoryMapping mapping : site.getMappings().values()) {
            String uriPrefix = mapping.getURIPrefix();
            if (!pathIsEmptyOrRoot(uriPrefix) && StringUtils.startsWith(uri, uriPrefix)) {
                // Within a site, the first matching mapping decides, not the longest one.
                return uriPrefix.length();
            }
        }
        return -1;
    }
}
