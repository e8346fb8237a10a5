package info.magnolia.multisite;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.WebContext;
import info.magnolia.link.AbsolutePathTransformer;
import info.magnolia.link.EditorLinkTransformer;
import info.magnolia.link.Link;
import info.magnolia.module.site.Domain;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;

import java.util.Collection;

import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a replacement of @see {@link EditorLinkTransformer} for MultiSite usage.
 * For links into the website workspace within a web context, the URI to repository mapping is only used
 * when the request comes in on a domain of the current site and the linked node belongs to that site.
 */
public class STKEditorLinkTransformer extends EditorLinkTransformer {


    @Override
    public String transform(Link uuidLink) {

        boolean useURI2RepositoryMapping;
        try {
            useURI2RepositoryMapping = useURI2RepositoryMapping(uuidLink);
        } catch (RepositoryException e) {
            // If the repository can't be read, the mapping is used.
            useURI2RepositoryMapping = true;
        }

        return new AbsolutePathTransformer(true, useURI2RepositoryMapping, false).transform(uuidLink);
    }

    /**
     * Checks is Magnolia mapping needs to be used or not.
     * @param uuidLink link to UUID
     * @return {@code true} if magnolia mapping can be used
     * @throws RepositoryException in case of any problems during repository access
     */
    public static boolean useURI2RepositoryMapping(Link uuidLink) throws RepositoryException {
        // Links into any workspace other than "website" always use the mapping.
        if (!"website".equals(uuidLink.getWorkspace())) {
            return true;
        }
        final WebContext ctx = MgnlContext.getWebContextOrNull();
        // Without a web context there's no site to check, so the mapping is used.
        if (ctx == null) {
            // no use to check the site: if not on a site, the mapping should work
            return true;
        }
        final String serverName = ctx.getRequest().getServerName();
        // The cast assumes an ExtendedAggregationState; any other type throws ClassCastException.
        Site site = ((ExtendedAggregationState) MgnlContext.getAggregationState()).getSite();
        final Collection<Domain> domains = site.getDomains();
        if (domains != null) {
            for (Domain domain : domains) {
                final String domainName = domain.getName();
                if (StringUtils.equals(serverName, domainName)) {
                    final String[] uuidPathPieces = uuidLink.getJCRNode().getPath().split("/");
                    // For "/foo/page" the split gives "", "foo" and "page", so the mapping is used
                    // only when "foo" is the current site's name. "/" splits to nothing and yields
                    // false.
                    return uuidPathPieces.length >= 2 && StringUtils.isEmpty(uuidPathPieces[0]) && StringUtils.equals(site.getName(), uuidPathPieces[1]);
                }
            }
        }
        // If the request's server name matches none of the site's domains, the mapping is not
        // used.
        return false;
    }
}
