/* Stands in for the host's base of install and update tasks. */
package info.magnolia.module.delta;

public abstract class AbstractTask implements Task {
    public AbstractTask(String name, String description) {
    }
}
