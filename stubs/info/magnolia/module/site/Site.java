/* Stands in for the host's site definition: name, enabled flag, domains and URI mappings by name. */
package info.magnolia.module.site;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Site {
    private String name;
    private boolean enabled = true;
    private Collection<Domain> domains = new ArrayList<>();
    private Map<String, URI2RepositoryMapping> mappings = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Collection<Domain> getDomains() {
        return domains;
    }

    public void setDomains(Collection<Domain> domains) {
        this.domains = domains;
    }

    public Map<String, URI2RepositoryMapping> getMappings() {
        return mappings;
    }

    public void setMappings(Map<String, URI2RepositoryMapping> mappings) {
        this.mappings = mappings;
    }

    @Override
    public String toString() {
        return name;
    }
}
