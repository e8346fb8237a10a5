/* Stands in for the host's resources module configuration. */
package info.magnolia.module.resources;

public class ResourcesModule {
}
