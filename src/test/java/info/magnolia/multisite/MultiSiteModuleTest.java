/*
 * Tests that starting the multisite module fills the site registry from the module's enabled sites
 * and drops rules it cannot use. Each test begins with a registry that already holds a provider
 * named old, so a start that cleared or rebuilt the registry would show up as old missing.
 */
package info.magnolia.multisite;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.config.registry.DefinitionMetadata;
import info.magnolia.config.registry.DefinitionProvider;
import info.magnolia.config.registry.DefinitionProviderBuilder;
import info.magnolia.module.site.Site;
import info.magnolia.multisite.sites.matchers.DomainMatcher;
import info.magnolia.multisite.sites.matchers.Rule;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MultiSiteModuleTest extends MultiSiteTestSupport {

    @BeforeEach
    void registerOldSite() {
        // The first argument is an empty list, so nothing is unregistered and old is simply added.
        siteRegistry.unregisterAndRegister(Collections.emptyList(), Collections.singletonList(
                DefinitionProviderBuilder.newBuilder().metadata(siteRegistry.newMetadataBuilder().name("old")).build()));
    }

    @Test
    void startRegistersTheEnabledSitesWithTheirRawViewAndKeepsCompleteRules() throws Exception {
        // The site is disabled so that the registry assertion can show it is left out while
        // fallback and travel stay in map order.
        final Site off = site("off", "off.com");
        off.setEnabled(false);
        sites(fallback, travel, off);
        // The test expects the provider's raw view and its metadata location to come from this
        // config node under the site's path.
        node("config", "/modules/multisite/config/sites/travel").setProperty("title", "Travel");
        final Rule domain = new Rule("domain", false, new DomainMatcher());
        // A Rule from the no-argument constructor has no description and an empty matcher list;
        // only the domain rule is expected to remain after start.
        module.setRules(Arrays.asList(new Rule(), domain));

        module.start(null);

        assertEquals(Arrays.asList("fallback", "travel"), siteRegistry.getAllMetadata().stream().map(DefinitionMetadata::getName).collect(Collectors.toList()));
        final DefinitionProvider provider = siteRegistry.getProvider("travel");
        assertSame(travel, provider.get());
        assertEquals("Travel", provider.getRawView().get("title"));
        assertEquals("/modules/multisite/config/sites/travel", provider.getMetadata().getLocation());
        assertEquals(Collections.singletonList(domain), module.getRules());
    }

    @Test
    void startWithoutSitesLeavesTheRegistry() {
        // An empty site map; the test expects start then to leave the registry, and old with it,
        // as it was.
        sites();

        module.start(null);

        assertNotNull(siteRegistry.getProvider("old"));
    }
}
