/* Stands in for the host's web context: the current request and its aggregation state. */
package info.magnolia.context;

import info.magnolia.cms.core.AggregationState;

import javax.servlet.http.HttpServletRequest;

/**
 * A concrete class built from one request and its aggregation state, unlike Magnolia, where
 * WebContext is an interface.
 */
public class WebContext implements Context {
    private final HttpServletRequest request;
    private final AggregationState aggregationState;

    public WebContext(HttpServletRequest request, AggregationState aggregationState) {
        this.request = request;
        this.aggregationState = aggregationState;
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    public AggregationState getAggregationState() {
        return aggregationState;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
