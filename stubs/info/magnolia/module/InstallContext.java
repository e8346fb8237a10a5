/* Stands in for the host's context of a module's install or update. */
package info.magnolia.module;

public interface InstallContext {
}
