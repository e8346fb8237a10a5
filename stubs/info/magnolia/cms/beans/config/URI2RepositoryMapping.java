/*
 * Stands in for the host's URI-to-repository mapping: URIs under the URI prefix are handles under
 * the handle prefix in the repository, without their extension; handles turn back into URIs.
 */
package info.magnolia.cms.beans.config;

import info.magnolia.link.Link;

import org.apache.commons.lang3.StringUtils;

public class URI2RepositoryMapping {
    private String URIPrefix;
    private String repository;
    private String handlePrefix;

    public URI2RepositoryMapping() {
    }

    public URI2RepositoryMapping(String uriPrefix, String repository, String handlePrefix) {
        this.URIPrefix = uriPrefix;
        this.repository = repository;
        this.handlePrefix = handlePrefix;
    }

    public boolean matches(String uri) {
        return StringUtils.startsWith(uri, URIPrefix);
    }

    public String getHandle(String uri) {
        String handle = handlePrefix + "/" + StringUtils.removeStart(uri, URIPrefix);
        final int extension = handle.lastIndexOf('.');
        if (extension > handle.lastIndexOf('/')) {
            handle = handle.substring(0, extension);
        }
        return cleanHandle(handle);
    }

    public String getURI(Link uuidLink) {
        final String uri = getURI(uuidLink.getPath());
        return StringUtils.isEmpty(uuidLink.getExtension()) ? uri : uri + "." + uuidLink.getExtension();
    }

    public String getURI(String handle) {
        return cleanHandle(URIPrefix + "/" + StringUtils.removeStart(handle, handlePrefix));
    }

    /** Collapses repeated slashes and drops a trailing one, but for the root. */
    protected String cleanHandle(String handle) {
        final String cleaned = handle.replaceAll("/{2,}", "/");
        return cleaned.length() > 1 ? StringUtils.removeEnd(cleaned, "/") : cleaned;
    }

    public String getURIPrefix() {
        return URIPrefix;
    }

    public void setURIPrefix(String uriPrefix) {
        this.URIPrefix = uriPrefix;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getHandlePrefix() {
        return handlePrefix;
    }

    public void setHandlePrefix(String handlePrefix) {
        this.handlePrefix = handlePrefix;
    }
}
