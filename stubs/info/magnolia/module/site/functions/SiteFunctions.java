/* Stands in for the host's site functions of templates. */
package info.magnolia.module.site.functions;

import info.magnolia.module.site.Site;
import info.magnolia.module.site.provider.SiteProvider;

public class SiteFunctions {
    private final SiteProvider siteProvider = new SiteProvider();

    /** The current request's site. */
    public Site site() {
        return siteProvider.get();
    }
}
