/*
 * Tests the multisite URI-to-repository manager, built on the shared site manager and reading the
 * aggregation state from MgnlContext. Global /shop and /docs mappings are added before each test;
 * on store.com the store site's /shop mapping is expected to win and come back as a
 * MultiSiteURI2RepositoryMapping, and with no request only the global one applies. It also checks
 * the URIs built back from links to content.
 */
package info.magnolia.multisite;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.context.MgnlContext;
import info.magnolia.link.Link;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MultiSiteURI2RepositoryManagerTest extends MultiSiteTestSupport {
    private final MultiSiteURI2RepositoryManager manager = new MultiSiteURI2RepositoryManager(siteManager, MgnlContext::getAggregationState);

    @BeforeEach
    void globalMappings() {
        // Same URI prefix as the store site's mapping but another handle prefix, so the handle
        // returned tells which of the two was chosen.
        manager.addMapping(new URI2RepositoryMapping("/shop", "website", "/global-shop"));
        manager.addMapping(new URI2RepositoryMapping("/docs", "dms", "/"));
    }

    @Test
    void siteMappingWinsOverTheGlobalOneAndComesBackWrapped() {
        request("store.com", store, null);

        final URI2RepositoryMapping mapping = manager.getMapping("/shop/cart.html");
        assertInstanceOf(MultiSiteURI2RepositoryMapping.class, mapping);
        // Traced: /shop/cart.html loses the /shop prefix and the .html extension, leaving /cart,
        // which is put after the handle prefix /shop-site.
        assertEquals("/shop-site/cart", mapping.getHandle("/shop/cart.html"));
        // The /docs mapping has handle prefix /, and the expected handle is /a, not //a.
        assertEquals("dms:/a", repositoryAndHandle("/docs/a.pdf"));
        // /about.html matches neither global prefix nor /shop; the expected result fits a mapping
        // of / to website with an empty handle prefix.
        assertEquals("website:/about", repositoryAndHandle("/about.html"));
    }

    @Test
    void outsideRequestOnlyTheGlobalMappingsApply() {
        final URI2RepositoryMapping mapping = manager.getMapping("/shop/cart.html");

        assertFalse(mapping instanceof MultiSiteURI2RepositoryMapping);
        assertEquals("/global-shop/cart", mapping.getHandle("/shop/cart.html"));
    }

    @Test
    void linkGetsTheUriOfItsSiteAndEditorBinaryLinksAreBuilt() throws Exception {
        // No request is set, yet the expected URI follows the store site's mapping: /shop-site is
        // replaced by /shop and the extension pdf is added.
        final Link link = new Link(node("website", "/shop-site/cart"));
        link.setExtension("pdf");
        assertEquals("/shop/cart.pdf", manager.getURI(link));

        link.setEditorBinaryLink(true);
        link.setPropertyName("file");
        link.setFileName("x");
        // For an editor binary link the expected URI keeps the whole node path after the URI
        // prefix and adds property and file name: /shop + /shop-site/cart + /file/x + .pdf.
        assertEquals("/shop/shop-site/cart/file/x.pdf", manager.getURI(link));
    }

    private String repositoryAndHandle(String uri) {
        final URI2RepositoryMapping mapping = manager.getMapping(uri);
        return mapping.getRepository() + ":" + mapping.getHandle(uri);
    }
}
