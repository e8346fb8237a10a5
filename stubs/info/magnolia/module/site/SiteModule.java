/* Stands in for the host's site module: it reads a site's configuration node into its raw view. */
package info.magnolia.module.site;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;

public class SiteModule {

    /** Single-valued properties as strings and child nodes as maps, by name; no node gives an empty view. */
    public Map<String, Object> getRawViewFromNode(Node node) {
        if (node == null) {
            return Collections.emptyMap();
        }
        try {
            final Map<String, Object> rawView = new LinkedHashMap<>();
            for (PropertyIterator properties = node.getProperties(); properties.hasNext();) {
                final Property property = properties.nextProperty();
                rawView.put(property.getName(), property.getString());
            }
            for (NodeIterator children = node.getNodes(); children.hasNext();) {
                final Node child = children.nextNode();
                rawView.put(child.getName(), getRawViewFromNode(child));
            }
            return rawView;
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
    }
}
