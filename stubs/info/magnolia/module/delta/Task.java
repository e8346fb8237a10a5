/* Stands in for the host's install or update task. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

public interface Task {
    void execute(InstallContext installContext) throws TaskExecutionException;
}
