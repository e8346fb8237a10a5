/* Stands in for the host's delta: the tasks that bring a module to one version. */
package info.magnolia.module.delta;

import java.util.ArrayList;
import java.util.List;

public class DeltaBuilder {
    private final String version;
    private final List<Task> tasks = new ArrayList<>();

    private DeltaBuilder(String version) {
        this.version = version;
    }

    public static DeltaBuilder update(String version, String description) {
        return new DeltaBuilder(version);
    }

    public DeltaBuilder addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public String getVersion() {
        return version;
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
