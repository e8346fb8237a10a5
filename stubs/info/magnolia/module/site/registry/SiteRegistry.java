/* Stands in for the host's site registry: keeps, replaces and lists the registered site definitions by name. */
package info.magnolia.module.site.registry;

import info.magnolia.config.registry.DefinitionMetadata;
import info.magnolia.config.registry.DefinitionProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class SiteRegistry {
    private final Map<String, DefinitionProvider> providers = new LinkedHashMap<>();

    public synchronized Collection<DefinitionMetadata> getAllMetadata() {
        return providers.values().stream().map(DefinitionProvider::getMetadata).collect(Collectors.toList());
    }

    public DefinitionMetadata newMetadataBuilder() {
        return new DefinitionMetadata();
    }

    public synchronized void unregisterAndRegister(Collection<DefinitionMetadata> unregister, Collection<DefinitionProvider> register) {
        unregister.forEach(metadata -> providers.remove(metadata.getName()));
        register.forEach(provider -> providers.put(provider.getMetadata().getName(), provider));
    }

    /**
     * An unknown name gives null in this stub, unlike Magnolia's registry, which throws a
     * NoSuchDefinitionException.
     */
    public synchronized DefinitionProvider getProvider(String name) {
        return providers.get(name);
    }
}
