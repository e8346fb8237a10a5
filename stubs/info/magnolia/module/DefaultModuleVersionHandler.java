/* Stands in for the host's version handler: keeps the deltas that a module registers, by version. */
package info.magnolia.module;

import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultModuleVersionHandler {
    private final Map<String, DeltaBuilder> deltas = new HashMap<>();

    protected void register(DeltaBuilder delta) {
        deltas.put(delta.getVersion(), delta);
    }

    /** The tasks of the update to the given version; none when nothing is registered for it. */
    public List<Task> getUpdateTasks(String version) {
        final DeltaBuilder delta = deltas.get(version);
        return delta == null ? Collections.emptyList() : delta.getTasks();
    }
}
