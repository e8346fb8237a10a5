/*
 * Tests how the editor link transformer turns links to content into URIs under the context path.
 * It uses a multisite URI-to-repository manager with a global /dam mapping, registered as the
 * component before each test. On the request site's domain a page of that site loses the site's
 * handle prefix; on another domain the path is kept.
 */
package info.magnolia.multisite;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.cms.beans.config.URI2RepositoryManager;
import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.context.MgnlContext;
import info.magnolia.link.Link;
import info.magnolia.objectfactory.Components;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class STKEditorLinkTransformerTest extends MultiSiteTestSupport {
    private final STKEditorLinkTransformer transformer = new STKEditorLinkTransformer();

    @BeforeEach
    void registerManager() {
        // Registered through Components since the transformer is built with no arguments and the
        // test expects it to use this manager.
        final MultiSiteURI2RepositoryManager manager = new MultiSiteURI2RepositoryManager(siteManager, MgnlContext::getAggregationState);
        manager.addMapping(new URI2RepositoryMapping("/dam", "dam", "/"));
        Components.setComponent(URI2RepositoryManager.class, manager);
    }

    @Test
    void mappingIsUsedForOtherWorkspacesAndForPagesOfTheSiteOnItsDomain() throws Exception {
        request("travel.com", travel, null);

        // The dam mapping's handle prefix is /, so the whole node path stays: /ctx + /dam +
        // /travel/doc + .pdf.
        assertEquals("/ctx/dam/travel/doc.pdf", transformer.transform(link("dam", "/travel/doc", "pdf")));
        // /travel is travel's handle prefix and its URI prefix is /, so /travel/page becomes
        // /ctx/page.html, while /other/page lies outside it and keeps its path.
        assertEquals("/ctx/page.html", transformer.transform(link("website", "/travel/page", "html")));
        assertEquals("/ctx/other/page.html", transformer.transform(link("website", "/other/page", "html")));
    }

    @Test
    void mappingIsNotUsedOnAnotherDomain() throws Exception {
        request("other.com", travel, null);

        // Same site and page as in the test above, but other.com is not one of travel's domains,
        // so /travel is expected to stay in the URI.
        assertEquals("/ctx/travel/page.html", transformer.transform(link("website", "/travel/page", "html")));
    }

    private Link link(String workspace, String path, String extension) throws Exception {
        final Link link = new Link(node(workspace, path));
        link.setExtension(extension);
        return link;
    }
}
