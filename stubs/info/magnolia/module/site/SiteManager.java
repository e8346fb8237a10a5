/* Stands in for the host's site manager component. */
package info.magnolia.module.site;

import java.util.Collection;

import javax.jcr.Node;

public interface SiteManager {
    Site getAssignedSite(Node content);

    Site getDefaultSite();

    Site getSite(String siteName);

    Collection<Site> getSites();
}
