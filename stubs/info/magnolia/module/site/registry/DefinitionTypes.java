/* Stands in for the host's types of registered definitions. */
package info.magnolia.module.site.registry;

public enum DefinitionTypes {
    SITE
}
