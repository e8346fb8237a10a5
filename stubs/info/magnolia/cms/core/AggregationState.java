/* Stands in for the host's aggregation state of a request. */
package info.magnolia.cms.core;

import javax.jcr.Node;

public class AggregationState {
    private Node mainContentNode;

    public Node getMainContentNode() {
        return mainContentNode;
    }

    public void setMainContentNode(Node mainContentNode) {
        this.mainContentNode = mainContentNode;
    }
}
