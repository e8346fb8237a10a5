package info.magnolia.multisite;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;

import info.magnolia.config.registry.DefinitionProviderBuilder;
import info.magnolia.config.source.ConfigurationSourceTypes;
import info.magnolia.context.SystemContext;
import info.magnolia.license.LicenseUtil;
import info.magnolia.module.ModuleLifecycle;
import info.magnolia.module.ModuleLifecycleContext;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteModule;
import info.magnolia.module.site.registry.DefinitionTypes;
import info.magnolia.module.site.registry.SiteRegistry;
import info.magnolia.multisite.sites.matchers.Rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.collections4.map.LRUMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MultiSiteModule holds the multi-site configuration.
 * <p>
 * Currently, you can configure a map of {@link Site}s and the list of {@link Rule}s.
 * On start, the configured sites are registered in the {@link SiteRegistry}.
 * </p>
 */
public class MultiSiteModule implements ModuleLifecycle {
    private static final Logger log = LoggerFactory.getLogger(MultiSiteModule.class);
    private static final String MULTISITE_MODULE_PATH = "/modules/multisite/config/sites/";

    public static final String NAME = "multisite";
    public static final String LICENSING_METHOD = "ee_pro";

    /** We still expect the sites to be configured in the multisite module config node. */
    private Map<String, Site> sites = Collections.emptyMap();

    /** The sites matchers configured. */
    private List<Rule> rules = Collections.emptyList();

    /** The singleton. */
    private static MultiSiteModule instance;

    private final Provider<SiteModule> siteModuleProvider;
    private final SiteRegistry siteRegistry;
    private final Provider<SystemContext> systemContextProvider;

    /**
     * Cache size, default to 256.
     */
    private int cacheSize = 256;

    /**
     * Synchronized LRU cache of sites.
     */
    private Map<String, Site> siteCache = Collections.synchronizedMap(new LRUMap(cacheSize));

    /**
     * Used for list of rules filtering.
     */
    private static final Predicate<Rule> VALID_RULE = rule -> {
        // Null rules and rules without matchers are logged at info and dropped, so every kept rule
        // has at least one matcher.
        if (rule == null || rule.getMatchers() == null || rule.getMatchers().isEmpty()) {
            log.info("Rule '{}' is not complete or invalid (a matcher might be missing). It won't be added to the list of rules.", rule);
            return false;
        }
        return true;
    };

    private static final Predicate<Map.Entry<String, Site>> ENABLED_SITE = (entry) -> {
        // Null entries, null sites and disabled sites are logged at info and dropped, so getSites
        // only ever holds enabled sites.
        if (entry == null || entry.getValue() == null || entry.getValue().isEnabled() == false) {
            log.info("Site entry '{}' is not complete or site might be disabled. It won't be added to the list of sites.", entry);
            return false;
        }
        return true;
    };

    @Inject
    public MultiSiteModule(final Provider<SiteModule> siteModuleProvider, final SiteRegistry siteRegistry, final Provider<SystemContext> systemContextProvider) {
        // Every construction overwrites the static field, so getInstance returns the most recently
        // built module, or null before the first one.
        instance = this;

        this.siteModuleProvider = siteModuleProvider;
        this.siteRegistry = siteRegistry;
        this.systemContextProvider = systemContextProvider;
    }

    /**
     * Gets the site map.
     *
     * @return the site map
     */
    public Map<String, Site> getSites() {
        return this.sites;
    }

    /**
     * Sets the site map.
     * @param sites the site map
     */
    public void setSites(Map<String, Site> sites) {
        // Guava's filterEntries rejects a null map and returns a live view, so later changes to
        // the passed map still show through, filtered.
        this.sites = Collections.unmodifiableMap(Maps.filterEntries(sites, ENABLED_SITE));
        // Cached lookups may refer to sites from the old map, so the cache is emptied whenever the
        // map is replaced.
        siteCache.clear();
    }

    /**
     * Gets the site cache.
     *
     * @return the siteCache
     */
    public Map<String, Site> getSiteCache() {
        return this.siteCache;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        // The initializer built the cache with the default 256, so a new size only takes effect by
        // replacing the map; cached entries are lost. LRUMap rejects sizes below 1.
        this.siteCache = Collections.synchronizedMap(new LRUMap(cacheSize));
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    /**
     * Singleton.
     *
     * @return MultiSiteModule
     * @deprecated do not use singleton
     */
    @Deprecated
    public static MultiSiteModule getInstance() {
        return instance;
    }

    /**
     * Convenience: Get the site by name.
     *
     * @param name the name
     * @return the site or null.
     */
    public Site getSite(String name) {
        return getSites().get(name);
    }

    public final boolean isLicensed() {
        return LicenseUtil.isLicensed(NAME);
    }

    public List<Rule> getRules() {
        return rules;
    }

    /**
     * Sets the list of {@link Rule}s; incomplete rules are left out.
     *
     * @param rules the list of {@link Rule}s
     */
    public void setRules(List<Rule> rules) {
        // Collections2.filter is a live view; copying it into an ArrayList fixes the list, so
        // later edits to the passed list are not seen.
        final Collection<Rule> validRules = Collections2.filter(rules, VALID_RULE);
        this.rules = Collections.unmodifiableList(new ArrayList<>(validRules));
    }

    @Override
    public void start(ModuleLifecycleContext moduleLifecycleContext) {
        // With no sites, the registry is left untouched.
        if (sites.isEmpty()) {
            log.warn("Your sites are not configured, please review your configuration under [/modules/{}/config/sites].", MultiSiteModule.NAME);
        } else {
            final SiteModule siteModule = siteModuleProvider.get();

            // Every definition now in the registry is unregistered, not only the ones from this
            // module. For site "foo", the location is "/modules/multisite/config/sites/foo" and
            // the relative location is "/config/sites/foo".
            siteRegistry.unregisterAndRegister(siteRegistry.getAllMetadata(), sites
                    .values()
                    .stream()
                    .map(site -> DefinitionProviderBuilder
                            .newBuilder()
                            .metadata(siteRegistry.newMetadataBuilder()
                                    .type(DefinitionTypes.SITE)
                                    .name(site.getName())
                                    .configurationSourceType(ConfigurationSourceTypes.jcr)
                                    .module(MultiSiteModule.NAME)
                                    .location(MultiSiteModule.MULTISITE_MODULE_PATH + site.getName())
                                    .relativeLocation("/config/sites/" + site.getName()))
                            .rawView(siteModule.getRawViewFromNode(getSiteNode(site.getName())))
                            .definition(site)
                            .build())
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Registered sites stay in the registry after stop.
     */
    public void stop(ModuleLifecycleContext moduleLifecycleContext) {}

    private Node getSiteNode(final String name) {
        try {
            // Reads from the "config" workspace, using the same path prefix as the registry
            // location.
            return systemContextProvider.get().getJCRSession("config").getNode(MULTISITE_MODULE_PATH + name);
        } catch (RepositoryException e) {
            // Logged at debug only; the caller then gets a null node for the raw view.
            log.debug("Unable to obtain site node", e);
            return null;
        }
    }
}
