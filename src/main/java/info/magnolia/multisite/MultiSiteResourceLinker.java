/*
 * Builds the prefix placed in front of resource links. In a web context it starts from the servlet
 * context path and adds "/" plus the site name of the main content node when the request's domain
 * is not one of that site's domains. Outside a web context the inherited prefix is used.
 */
package info.magnolia.multisite;

import info.magnolia.context.Context;
import info.magnolia.context.WebContext;
import info.magnolia.module.resources.ResourceLinker;
import info.magnolia.module.resources.ResourcesModule;
import info.magnolia.module.site.Domain;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.resourceloader.ResourceOrigin;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.jcr.Node;

import org.apache.commons.lang3.StringUtils;

/**
 * The MultiSiteResourceLinker adds the "/site-name" to the context path of each resource link,
 * unless the current domain belongs to the site of the main content node.
 */
@Singleton
public class MultiSiteResourceLinker extends ResourceLinker {
    private final Provider<Context> webContextProvider;
    private final SiteManager siteManager;

    @Inject
    public MultiSiteResourceLinker(ResourceOrigin origin, Provider<ResourcesModule> configuration, Provider<Context> webContextProvider, SiteManager siteManager) {
        // The same context provider goes to the parent and is kept here, because getLinkPrefix
        // calls get() on it for each link.
        super(origin, configuration, webContextProvider);
        this.webContextProvider = webContextProvider;
        this.siteManager = siteManager;
    }

    @Override
    protected Optional<String> getLinkPrefix() {
        final Context context = webContextProvider.get();

        if (context instanceof WebContext) {
            WebContext webContext = (WebContext) context;

            final StringBuilder prefix = new StringBuilder("");
            prefix.append(webContext.getContextPath());

            // The aggregation state is cast to ExtendedAggregationState to reach both the main
            // content node and the request's domain name.
            final ExtendedAggregationState aggregationState = (ExtendedAggregationState) webContext.getAggregationState();

            final Node content = aggregationState.getMainContentNode();
            final Site site = siteManager.getAssignedSite(content);

            // Domains are compared by exact name against the aggregation state's domain name, and
            // the first match is enough. Example: with context path "/author", site "travel" and a
            // request domain not listed, the prefix becomes "/author/travel".
            final Optional<Domain> domain = site.getDomains().stream().filter(d -> d.getName().equals(aggregationState.getDomainName())).findFirst();
            if (!domain.isPresent()) {
                prefix.append("/").append(site.getName());
            }

            final String result = prefix.toString();

            // A blank result or a bare "/" yields no prefix. For example, an empty context path on
            // one of the site's own domains gives "" and so Optional.empty().
            if (!StringUtils.isBlank(result) && !StringUtils.equals(result, "/")) {
                return Optional.of(result);
            }
            return Optional.empty();
        }

        return super.getLinkPrefix();
    }
}
