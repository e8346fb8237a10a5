/* Stands in for the host's single-site manager; a multi-site manager answers all of its calls. */
package info.magnolia.module.site;

import info.magnolia.templating.functions.TemplatingFunctions;

import javax.inject.Provider;

public abstract class DefaultSiteManager implements SiteManager {
    public DefaultSiteManager(Provider<SiteModule> siteModuleProvider, TemplatingFunctions templatingFunctions) {
    }
}
