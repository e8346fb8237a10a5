/* Stands in for the host's virtual URI mapping of one exact URI to another. */
package info.magnolia.cms.beans.config;

public class DefaultVirtualURIMapping implements VirtualURIMapping {
    protected String fromURI;
    protected String toURI;

    @Override
    public MappingResult mapURI(String uri) {
        return uri.equals(fromURI) ? new MappingResult(toURI) : null;
    }

    public void setFromURI(String fromURI) {
        this.fromURI = fromURI;
    }

    public void setToURI(String toURI) {
        this.toURI = toURI;
    }
}
