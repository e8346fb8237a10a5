/* Stands in for the host's module lifecycle: the host starts and stops a module through it. */
package info.magnolia.module;

public interface ModuleLifecycle {
    void start(ModuleLifecycleContext moduleLifecycleContext);

    void stop(ModuleLifecycleContext moduleLifecycleContext);
}
