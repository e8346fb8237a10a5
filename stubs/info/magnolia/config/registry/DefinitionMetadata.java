/* Stands in for the host's metadata of a registered definition, filled in the builder's way. */
package info.magnolia.config.registry;

public class DefinitionMetadata {
    private Enum<?> type;
    private String name;
    private Enum<?> configurationSourceType;
    private String module;
    private String location;
    private String relativeLocation;

    public DefinitionMetadata type(Enum<?> type) {
        this.type = type;
        return this;
    }

    public DefinitionMetadata name(String name) {
        this.name = name;
        return this;
    }

    public DefinitionMetadata configurationSourceType(Enum<?> configurationSourceType) {
        this.configurationSourceType = configurationSourceType;
        return this;
    }

    public DefinitionMetadata module(String module) {
        this.module = module;
        return this;
    }

    public DefinitionMetadata location(String location) {
        this.location = location;
        return this;
    }

    public DefinitionMetadata relativeLocation(String relativeLocation) {
        this.relativeLocation = relativeLocation;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }
}
