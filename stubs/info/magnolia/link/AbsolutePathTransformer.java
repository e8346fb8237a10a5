/*
 * Stands in for the host's transformer of links into absolute paths: the URI from the registered
 * URI2RepositoryManager or the plain path with its extension, after the context path. No i18n.
 */
package info.magnolia.link;

import info.magnolia.cms.beans.config.URI2RepositoryManager;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.WebContext;
import info.magnolia.objectfactory.Components;

import org.apache.commons.lang3.StringUtils;

public class AbsolutePathTransformer {
    private final boolean addContextPath;
    private final boolean useURI2RepositoryMapping;

    public AbsolutePathTransformer(boolean addContextPath, boolean useURI2RepositoryMapping, boolean useI18N) {
        this.addContextPath = addContextPath;
        this.useURI2RepositoryMapping = useURI2RepositoryMapping;
    }

    public String transform(Link uuidLink) {
        String uri = useURI2RepositoryMapping ? Components.getComponent(URI2RepositoryManager.class).getURI(uuidLink) : uuidLink.getPath();
        if (!useURI2RepositoryMapping && StringUtils.isNotEmpty(uuidLink.getExtension())) {
            uri += "." + uuidLink.getExtension();
        }
        final WebContext webContext = MgnlContext.getWebContextOrNull();
        return addContextPath && webContext != null ? webContext.getContextPath() + uri : uri;
    }
}
