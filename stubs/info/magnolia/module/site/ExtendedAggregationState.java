/* Stands in for the host's aggregation state that knows the request's site and domain. */
package info.magnolia.module.site;

import info.magnolia.cms.core.AggregationState;

public class ExtendedAggregationState extends AggregationState {
    private Site site;
    private String domainName;

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
