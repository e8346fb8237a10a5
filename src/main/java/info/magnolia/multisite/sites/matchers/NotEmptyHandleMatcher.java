package info.magnolia.multisite.sites.matchers;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.module.site.Site;

import org.apache.commons.lang3.StringUtils;

/**
 * Matches when the URI starts with the not empty handle prefix of one of the site's mappings (AdminCentral); the
 * longer prefix matches better.
 */
public class NotEmptyHandleMatcher extends AbstractMatcher {
    @Override
    public int matches(String domain, String uri, Site site) {
        for (URI2RepositoryMapping mapping : site.getMappings().values()) {
            String handlePrefix = mapping.getHandlePrefix();
            // Plain startsWith, with no segment check, so "/de" also matches "/demo".
            if (!pathIsEmptyOrRoot(handlePrefix) && StringUtils.startsWith(uri, handlePrefix)) {
                return handlePrefix.length();
            }
        }
        return -1;
    }
}
