/* Stands in for the host's provider of a registered definition: its metadata, raw view and definition. */
package info.magnolia.config.registry;

import java.util.Map;

public class DefinitionProvider {
    private final DefinitionMetadata metadata;
    private final Map<String, Object> rawView;
    private final Object definition;

    DefinitionProvider(DefinitionMetadata metadata, Map<String, Object> rawView, Object definition) {
        this.metadata = metadata;
        this.rawView = rawView;
        this.definition = definition;
    }

    public DefinitionMetadata getMetadata() {
        return metadata;
    }

    public Map<String, Object> getRawView() {
        return rawView;
    }

    public Object get() {
        return definition;
    }
}
