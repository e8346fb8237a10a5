/*
 * Resolves URIs to repository locations, and links back to URIs, with site-specific mappings
 * layered over the global ones. Both directions first find the current site. They then merge that
 * site's mappings with the inherited global mappings into one ordered set and take the first
 * suitable mapping. They fall back to the inherited behaviour when none fits or no site is found.
 * Mappings chosen while a site is known are wrapped in MultiSiteURI2RepositoryMapping.
 */
package info.magnolia.multisite;

import info.magnolia.cms.beans.config.URI2RepositoryManager;
import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.cms.core.AggregationState;
import info.magnolia.context.MgnlContext;
import info.magnolia.link.Link;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.objectfactory.Components;

import java.util.Collection;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URI2RepositoryManager subclass which understands the site model and allows to switch between several mappings per site.
 */
public class MultiSiteURI2RepositoryManager extends URI2RepositoryManager {

    private static final Logger log = LoggerFactory.getLogger(MultiSiteURI2RepositoryManager.class);

    private final SiteManager siteManager;
    private final Provider<AggregationState> aggregationStateProvider;

    @Inject
    public MultiSiteURI2RepositoryManager(SiteManager siteManager, Provider<AggregationState> aggregationStateProvider) {
        this.siteManager = siteManager;
        this.aggregationStateProvider = aggregationStateProvider;
    }

    @Deprecated
    public MultiSiteURI2RepositoryManager() {
        // The anonymous provider reads MgnlContext's aggregation state on each get(), so the
        // current request's state is used rather than one captured at construction.
        this(Components.getComponent(SiteManager.class), new Provider<AggregationState>() {
            @Override
            public AggregationState get() {
                return MgnlContext.getAggregationState();
            }
        });
    }

    @Override
    public URI2RepositoryMapping getMapping(String uri) {
        final Site site = getSite(uri);
        URI2RepositoryMapping mapping = null;
        try {
            // Iteration follows the comparator order of the merged set, and the first mapping that
            // matches the URI wins. With no site the set is empty and the loop is skipped.
            for (URI2RepositoryMapping uri2mapping : getMergedMappings(site)) {
                if (uri2mapping.matches(uri)) {
                    log.debug("Site: mapped {} into {}:{}", uri, uri2mapping.getRepository(), uri2mapping.getHandle(uri));
                    mapping = uri2mapping;
                    break;
                }
            }
            if (mapping == null) {
                // The inherited lookup only knows the global mappings.
                mapping = super.getMapping(uri);//super function without site specific mappings
                log.debug("Site: mapped {} into {}:{}", uri, mapping.getRepository(), mapping.getHandle(uri));
            }

            return wrap(mapping, site);
        } catch (final NullPointerException e) {
            throw new RuntimeException("Mapping is not set properly for site: " + site.getName());
        }
    }

    /**
     * Wrapping happens only when a site was resolved; with a null site the mapping is returned
     * unchanged.
     */
    private URI2RepositoryMapping wrap(URI2RepositoryMapping mapping, Site site) {
        return (site == null) ? mapping : new MultiSiteURI2RepositoryMapping(mapping);
    }

    @Override
    public String getURI(Link uuidLink) {
        final Site site = getSite(uuidLink);
        for (URI2RepositoryMapping mapping : getMergedMappings(site)) {
            // A mapping applies when its repository equals the link's workspace and the node path
            // starts with its handle prefix. Example: workspace "website", handle prefix "/travel"
            // and path "/travel/about".
            if (StringUtils.equals(mapping.getRepository(), uuidLink.getWorkspace()) && uuidLink.getPath().startsWith(mapping.getHandlePrefix())) {
                mapping = wrap(mapping, site);
                final String uri = mapping.getURI(uuidLink);
                log.debug("Link: mapped {}:{} into {}", mapping.getRepository(), uuidLink.getPath(), uri);
                return uri;
            }
        }
        return super.getURI(uuidLink);//super function without site specific mappings
    }

    /**
     * Copy global mappings and site mappings into one set and return it.
     * @param site site
     */
    public Collection<URI2RepositoryMapping>  getMergedMappings(Site site) {
        if(site != null) {
            // Site mappings are added before the global ones. When the comparator treats a global
            // mapping as equal to a site mapping, the TreeSet keeps the site's and ignores the
            // global one.
            final TreeSet<URI2RepositoryMapping> mappings = new TreeSet<>(getMappingComparator());
            mappings.addAll(site.getMappings().values());
            mappings.addAll(super.getMappings());
            return mappings;
        }

        // Returning an empty collection instead of null lets both lookups iterate safely and fall
        // through to the inherited methods.
        return CollectionUtils.EMPTY_COLLECTION;
    }

    /**
     * Prefers the site assigned to the link's own JCR node. Only when the node is absent or has no
     * site, and only in a web context, does it use the site held by an ExtendedAggregationState.
     */
    private Site getSite(Link link) {
        Site site = null;
        final Node node = link.getJCRNode();
        if (node != null) {
            site = siteManager.getAssignedSite(node);
        }
        if (site == null && MgnlContext.isWebContext()) {
            if (aggregationStateProvider.get() instanceof ExtendedAggregationState) {
                site = ((ExtendedAggregationState) aggregationStateProvider.get()).getSite();
            }
        }
        return site;
    }

    /**
     * Outside a web context no site is resolved. Inside one, the site assigned to the request's
     * main content node is used, otherwise the aggregation state's own site if it is an
     * ExtendedAggregationState.
     */
    private Site getSite(String uri) {
        Site site = null;
        if (MgnlContext.isWebContext()) {
            final Node node = aggregationStateProvider.get().getMainContentNode();
            if (node != null) {
                site = siteManager.getAssignedSite(node);
            }
            if (site == null) {
                if (aggregationStateProvider.get() instanceof ExtendedAggregationState) {
                    site = ((ExtendedAggregationState) aggregationStateProvider.get()).getSite();
                }
            }
        }
        return site;
    }
}
