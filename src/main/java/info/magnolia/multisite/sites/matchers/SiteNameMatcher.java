package info.magnolia.multisite.sites.matchers;

import info.magnolia.module.site.Site;

import org.apache.commons.lang3.StringUtils;

/**
 * Matches when the URI starts with the site's name: /&lt;site-name&gt;.
 */
public class SiteNameMatcher extends AbstractMatcher {
    @Override
    public int matches(String domain, String uri, Site site) {
        // Adding "/" to both sides makes site "foo" match "/foo" and "/foo/x" but not "/foobar".
        if (StringUtils.startsWith(uri + "/", "/" + site.getName() + "/")) {
            return 1;
        }
        return -1;
    }
}
