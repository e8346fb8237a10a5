package info.magnolia.multisite.sites;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.multisite.MultiSiteTestSupport;

import org.junit.jupiter.api.Test;

class MultiSiteManagerTest extends MultiSiteTestSupport {

    @Test
    void assignsSiteOfRequestWithTheDefaultRules() {
        assertSame(travel, siteManager.getAssignedSite("travel.com", "/index.html"));
        assertSame(store, siteManager.getAssignedSite("other.com", "/shop/cart.html"));
        assertSame(travel, siteManager.getAssignedSite("other.com", "/travel.html"));
        assertSame(fallback, siteManager.getAssignedSite("other.com", "/about.html"));
    }
}
