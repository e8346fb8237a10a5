/*
 * Stands in for the host's URI-to-repository manager: the global mappings, longest URI prefix
 * first, and a default mapping of every URI to the website repository.
 */
package info.magnolia.cms.beans.config;

import info.magnolia.link.Link;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class URI2RepositoryManager {
    private final URI2RepositoryMapping defaultMapping = new URI2RepositoryMapping("/", "website", "");
    private final Collection<URI2RepositoryMapping> mappings = new TreeSet<>(getMappingComparator());

    public URI2RepositoryMapping getMapping(String uri) {
        return mappings.stream().filter(mapping -> mapping.matches(uri)).findFirst().orElse(defaultMapping);
    }

    public String getURI(Link uuidLink) {
        return mappings.stream()
                .filter(mapping -> StringUtils.equals(mapping.getRepository(), uuidLink.getWorkspace()) && uuidLink.getPath().startsWith(mapping.getHandlePrefix()))
                .findFirst().orElse(defaultMapping).getURI(uuidLink);
    }

    public Collection<URI2RepositoryMapping> getMappings() {
        return mappings;
    }

    public void addMapping(URI2RepositoryMapping mapping) {
        mappings.add(mapping);
    }

    /** Longer URI prefixes first; mappings with the same URI prefix are equal. */
    public Comparator<URI2RepositoryMapping> getMappingComparator() {
        return Comparator.comparing((URI2RepositoryMapping mapping) -> mapping.getURIPrefix().length()).reversed()
                .thenComparing(URI2RepositoryMapping::getURIPrefix);
    }
}
