/* Stands in for the host's linker of resources: with no configured prefix it adds none. */
package info.magnolia.module.resources;

import info.magnolia.context.Context;
import info.magnolia.resourceloader.ResourceOrigin;

import java.util.Optional;

import javax.inject.Provider;

public class ResourceLinker {
    public ResourceLinker(ResourceOrigin origin, Provider<ResourcesModule> configuration, Provider<Context> contextProvider) {
    }

    protected Optional<String> getLinkPrefix() {
        return Optional.empty();
    }
}
