package info.magnolia.multisite.setup;

import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.multisite.setup.for4_5_4.UpdateURIPermissionsTask;

/**
 * Version handler of the multisite module: registers the tasks of each update.
 */
public class MultiSiteModuleVersionHandler extends DefaultModuleVersionHandler {

    public MultiSiteModuleVersionHandler() {
        register(DeltaBuilder.update("4.5.4", "")
                .addTask(new UpdateURIPermissionsTask()));
    }
}
