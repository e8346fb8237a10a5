/*
 * Tests the multisite virtual URI mappings. A regexp mapping is valid only with from, to and site
 * set, and maps only while the request's site is that site; a root mapping is valid once from and
 * to are set, and maps / only with no request or on the fallback site.
 */
package info.magnolia.multisite;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.module.site.functions.SiteFunctions;
import info.magnolia.module.site.provider.SiteProvider;

import org.junit.jupiter.api.Test;

class VirtualURIMappingTest extends MultiSiteTestSupport {

    @Test
    void regexpMappingMapsOnlyForItsSiteAndNeedsFromToAndSite() {
        // isValid is checked before any request is set, so it depends only on the configured
        // fields.
        final MultiSiteRegexpVirtualURIMapping mapping = new MultiSiteRegexpVirtualURIMapping(new SiteProvider());
        mapping.setFromURI("/promo/(.*)");
        mapping.setToURI("/travel/$1");
        assertFalse(mapping.isValid());
        mapping.setSite("travel");
        assertTrue(mapping.isValid());

        request("travel.com", travel, null);
        // $1 takes the group from /promo/(.*), so /promo/summer becomes /travel/summer; on
        // store.com the same URI gives null.
        assertEquals("/travel/summer", mapping.mapURI("/promo/summer", null).getToURI());
        request("store.com", store, null);
        assertNull(mapping.mapURI("/promo/summer", null));
    }

    @Test
    void rootMappingMapsOnlyForTheFallbackSiteOrNoSite() {
        final MultiSiteRootVirtualURIMapping mapping = new MultiSiteRootVirtualURIMapping(new SiteFunctions());
        mapping.setFromURI("/");
        assertFalse(mapping.isValid());
        mapping.setToURI("/home");
        assertTrue(mapping.isValid());

        // No request has been set yet in this test, so MgnlContext holds no site when this mapping
        // runs.
        assertEquals("/home", mapping.mapURI("/").getToURI());
        request("other.com", fallback, null);
        assertEquals("/home", mapping.mapURI("/").getToURI());
        request("travel.com", travel, null);
        assertNull(mapping.mapURI("/"));
    }
}
