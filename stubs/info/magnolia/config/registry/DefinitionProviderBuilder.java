/* Stands in for the host's builder of definition providers. */
package info.magnolia.config.registry;

import java.util.Map;

public class DefinitionProviderBuilder {
    private DefinitionMetadata metadata;
    private Map<String, Object> rawView;
    private Object definition;

    public static DefinitionProviderBuilder newBuilder() {
        return new DefinitionProviderBuilder();
    }

    public DefinitionProviderBuilder metadata(DefinitionMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public DefinitionProviderBuilder rawView(Map<String, Object> rawView) {
        this.rawView = rawView;
        return this;
    }

    public DefinitionProviderBuilder definition(Object definition) {
        this.definition = definition;
        return this;
    }

    public DefinitionProvider build() {
        return new DefinitionProvider(metadata, rawView, definition);
    }
}
