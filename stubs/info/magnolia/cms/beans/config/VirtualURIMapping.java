/* Stands in for the host's virtual URI mapping: maps a request URI to another, or gives null. */
package info.magnolia.cms.beans.config;

public interface VirtualURIMapping {
    MappingResult mapURI(String uri);

    class MappingResult {
        private final String toURI;

        public MappingResult(String toURI) {
            this.toURI = toURI;
        }

        public String getToURI() {
            return toURI;
        }
    }
}
