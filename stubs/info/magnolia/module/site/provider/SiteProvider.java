/* Stands in for the host's provider of the current request's site; none outside a web request. */
package info.magnolia.module.site.provider;

import info.magnolia.context.MgnlContext;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;

import javax.inject.Provider;

public class SiteProvider implements Provider<Site> {
    @Override
    public Site get() {
        return MgnlContext.isWebContext() ? ((ExtendedAggregationState) MgnlContext.getAggregationState()).getSite() : null;
    }
}
