/*
 * Tests the resource linker's link prefix: on the domain of the page's site it is only the context
 * path, on another domain the site name follows it, and with no request there is none.
 */
package info.magnolia.multisite;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.module.resources.ResourcesModule;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class MultiSiteResourceLinkerTest extends MultiSiteTestSupport {
    private final MultiSiteResourceLinker linker = new MultiSiteResourceLinker(null, ResourcesModule::new, MgnlContext::getWebContextOrNull, siteManager);

    @Test
    void prefixIsTheContextPathOnTheSiteDomainAndAddsTheSiteNameElsewhere() throws Exception {
        // The request's site is fallback in both calls and the page lies under travel's handle
        // prefix; only the domain changes, and the expected prefix changes with it.
        request("travel.com", fallback, node("website", "/travel/page"));
        assertEquals(Optional.of("/ctx"), linker.getLinkPrefix());

        request("other.com", fallback, node("website", "/travel/page"));
        assertEquals(Optional.of("/ctx/travel"), linker.getLinkPrefix());
    }

    @Test
    void outsideRequestTheHostPrefixIsUsed() {
        assertEquals(Optional.empty(), linker.getLinkPrefix());
    }
}
