package info.magnolia.multisite;

import info.magnolia.cms.beans.config.DefaultVirtualURIMapping;
import info.magnolia.cms.beans.config.VirtualURIMapping;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.functions.SiteFunctions;
import info.magnolia.objectfactory.Components;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Default site mapper.
 * Maps exact from to either forward or redirect uri.
 */
@Deprecated
public class MultiSiteRootVirtualURIMapping extends DefaultVirtualURIMapping {

    private final SiteFunctions siteFunctions;

    @Inject
    public MultiSiteRootVirtualURIMapping(SiteFunctions siteFunctions) {
        this.siteFunctions = siteFunctions;
    }

    @Deprecated
    public MultiSiteRootVirtualURIMapping() {
        // Looks up SiteFunctions once, when the object is built, not on each call.
        this.siteFunctions = Components.getComponent(SiteFunctions.class);
    }

    @Override
    public MappingResult mapURI(String uri) {
        // no mapping is done when a site other than the fallback site is active
        final Site site = siteFunctions.site();
        // Mapping applies only when no site is resolved or the site is named "fallback".
        if (site != null && !"fallback".equals(site.getName())) {
            return null;
        }

        return super.mapURI(uri);
    }

    /**
     * Overridden to change requirement for MultiSite setup (remove site attribute check).
     */
    public boolean isValid() {
        // Only this exact class is checked, and no site attribute is required; subclasses always
        // pass.
        if (this.getClass().equals(MultiSiteRootVirtualURIMapping.class)) {
            return StringUtils.isNotEmpty(fromURI) && StringUtils.isNotEmpty(toURI);
        }
        return true;
    }
}
