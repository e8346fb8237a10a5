/*
 * Wraps a URI-to-repository mapping and forwards every lookup and setter to it. The only behaviour
 * it adds is in getURI(Link), which builds editor binary link URIs itself when the wrapped mapping
 * is a plain one.
 */
package info.magnolia.multisite;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.link.Link;

import org.apache.commons.lang3.StringUtils;

/**
 * URI2RepositoryMapping wrapper delegating to a site specific mapping.
 * For editor binary links on plain mappings, the URI is built here and cleaned with cleanHandle.
 */
public class MultiSiteURI2RepositoryMapping extends URI2RepositoryMapping {

    /**
     * The setters write through to this mapping, so changes made via the wrapper reach the mapping
     * it was built from.
     */
    private URI2RepositoryMapping mapping;

    public MultiSiteURI2RepositoryMapping(URI2RepositoryMapping mapping) {
        this.mapping = mapping;
    }

    @Override
    public String getHandle(String uri) {
        return mapping.getHandle(uri);
    }

    @Override
    public String getHandlePrefix() {
        return mapping.getHandlePrefix();
    }

    @Override
    public String getRepository() {
        return mapping.getRepository();
    }

    @Override
    public String getURI(Link uuidLink) {
        // The class name check accepts only the plain URI2RepositoryMapping, not subclasses, which
        // keep their own getURI. Both conditions must hold for the path to be assembled here.
        if (StringUtils.equals(mapping.getClass().getName(), URI2RepositoryMapping.class.getName()) && uuidLink.isEditorBinaryLink()) {
            String uri = uuidLink.getPath();
            if (StringUtils.isNotEmpty(getURIPrefix())) {
                // getURIPrefix returns the wrapped mapping's prefix, so the prefix used here is
                // the wrapped one's.
                uri = getURIPrefix() + "/" + uri;
            }
            final String propertyName = uuidLink.getPropertyName();
            final String fileName = uuidLink.getFileName();
            final String extension = uuidLink.getExtension();
            if (StringUtils.isNotEmpty(propertyName)) {
                uri += "/" + propertyName;
            }
            if (StringUtils.isNotEmpty(fileName)) {
                uri += "/" + fileName;
            }
            // The extension is appended only to a non-empty URI that does not end in "/". Example:
            // prefix "/dam", path "/a/b", property "doc", file "f" and extension "pdf" give
            // "/dam//a/b/doc/f.pdf" before cleanHandle.
            if (StringUtils.isNotEmpty(uri) && StringUtils.isNotEmpty(extension) && !StringUtils.endsWith(uri, "/")) {
                uri += "." + extension;
            }
            return cleanHandle(uri);
        }
        return mapping.getURI(uuidLink);
    }

    @Override
    public String getURI(String handle) {
        return mapping.getURI(handle);
    }

    @Override
    public String getURIPrefix() {
        return mapping.getURIPrefix();
    }

    @Override
    public boolean matches(String uri) {
        return mapping.matches(uri);
    }

    @Override
    public void setHandlePrefix(String handlePrefix) {
        mapping.setHandlePrefix(handlePrefix);
    }

    @Override
    public void setRepository(String repository) {
        mapping.setRepository(repository);
    }

    @Override
    public void setURIPrefix(String uriPrefix) {
        mapping.setURIPrefix(uriPrefix);
    }

}
