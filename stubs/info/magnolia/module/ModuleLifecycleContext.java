/* Stands in for the host's context of a module's start or stop. */
package info.magnolia.module;

public interface ModuleLifecycleContext {
}
