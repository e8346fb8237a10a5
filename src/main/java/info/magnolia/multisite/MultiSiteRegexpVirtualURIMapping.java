package info.magnolia.multisite;

import info.magnolia.cms.beans.config.RegexpVirtualURIMapping;
import info.magnolia.cms.beans.config.VirtualURIMapping;
import info.magnolia.module.site.provider.SiteProvider;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * A regex based site mapper using site name.
 */
@Deprecated
public class MultiSiteRegexpVirtualURIMapping extends RegexpVirtualURIMapping {
    private String siteName;
    private final SiteProvider siteProvider;

    @Inject
    public MultiSiteRegexpVirtualURIMapping(SiteProvider siteProvider) {
        this.siteProvider = siteProvider;
    }

    /**
     * Maps the incoming URI only if the name of the site matches.
     * @param uri The URI to map.
     * @param queryString The incoming query string.
     * @return A MappingResult if this is the correct site, null otherwise.
     */
    @Override
    public MappingResult mapURI(String uri, String queryString) {
        // Returning null means this mapping doesn't apply. Without a configured site name it never
        // applies.
        if (siteName == null || !siteName.equals(siteProvider.get().getName())) {
            return null;
        }
        return super.mapURI(uri, queryString);
    }

    /**
     * Configures the name of the site which values will be used for mapping.
     * @param site The name of the site to map.
     */
    public void setSite(String site) {
        this.siteName = site;
    }

    /**
     * Overridden to add the siteName as requirement for the setup to be valid.
     */
    public boolean isValid() {
        // Only this exact class requires from, to and site; for subclasses this check always
        // passes.
        if(getClass().equals(MultiSiteRegexpVirtualURIMapping.class)) {
            return StringUtils.isNotEmpty(fromURI) && StringUtils.isNotEmpty(toURI) && StringUtils.isNotEmpty(siteName);
        }
        return true;
    }

}
