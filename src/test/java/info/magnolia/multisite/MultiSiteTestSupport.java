/*
 * Builds one system context, site registry, module and site manager wired to each other, plus
 * three sites in a fixed order, for the multisite tests that extend it. Before each test it makes
 * LicenseUtil report the module licensed, registers the context and manager as components and
 * gives the module the three sites; after each test it closes that mock and clears MgnlContext.
 * Tests then call sites to replace the site map, request to put a domain and a chosen site into
 * MgnlContext, and node to create content in the repository.
 */
package info.magnolia.multisite;

import static org.mockito.Mockito.*;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SystemContext;
import info.magnolia.context.WebContext;
import info.magnolia.license.LicenseUtil;
import info.magnolia.module.site.Domain;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.module.site.SiteModule;
import info.magnolia.module.site.registry.SiteRegistry;
import info.magnolia.multisite.sites.MultiSiteManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.templating.functions.TemplatingFunctions;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

import org.apache.jackrabbit.commons.JcrUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.MockedStatic;

/**
 * The host's part in the tests: the module, its site manager and the in-memory repository joined as the host joins
 * them, the licence given by the test's own static mock, and requests on a domain.
 */
public abstract class MultiSiteTestSupport {
    protected final SystemContext systemContext = new SystemContext();
    protected final SiteRegistry siteRegistry = new SiteRegistry();
    /**
     * The module gets the registry and system context shown here, and the manager reaches this
     * same module instance through its supplier, so rules or sites a test sets on module are what
     * the manager sees.
     */
    protected final MultiSiteModule module = new MultiSiteModule(SiteModule::new, siteRegistry, () -> systemContext);
    protected final MultiSiteManager siteManager = new MultiSiteManager(SiteModule::new, () -> module, new TemplatingFunctions());

    /**
     * fallback has no domain and maps / to website with an empty handle prefix; travel maps / to
     * /travel on travel.com; store maps /shop to /shop-site on store.com.
     */
    protected final Site fallback = site("fallback", null, new URI2RepositoryMapping("/", "website", ""));
    protected final Site travel = site("travel", "travel.com", new URI2RepositoryMapping("/", "website", "/travel"));
    protected final Site store = site("store", "store.com", new URI2RepositoryMapping("/shop", "website", "/shop-site"));

    protected MockedStatic<LicenseUtil> licence;

    @BeforeEach
    void setUpHost() {
        // mockStatic replaces LicenseUtil's static methods on this thread until close; a test can
        // restub isLicensed through this field.
        licence = mockStatic(LicenseUtil.class);
        licence.when(() -> LicenseUtil.isLicensed(MultiSiteModule.NAME)).thenReturn(true);
        // Code that looks these types up through Components gets the support's instances.
        Components.setComponent(SystemContext.class, systemContext);
        Components.setComponent(SiteManager.class, siteManager);
        // Each test starts with these three sites; a call to sites in a test replaces the whole
        // map.
        sites(fallback, travel, store);
    }

    @AfterEach
    void tearDownHost() {
        // A second mockStatic of LicenseUtil on the same thread fails while one is still open, and
        // clearing MgnlContext keeps one test's request out of the next.
        licence.close();
        MgnlContext.setInstance(null);
    }

    /**
     * Mappings are keyed by URI prefix, so two with the same prefix leave only the later one. A
     * null domain name leaves the domain list empty, so DomainMatcher returns -1 for the site.
     */
    protected static Site site(String name, String domainName, URI2RepositoryMapping... mappings) {
        final Site site = new Site();
        site.setName(name);
        if (domainName != null) {
            final Domain domain = new Domain();
            domain.setName(domainName);
            site.getDomains().add(domain);
        }
        for (URI2RepositoryMapping mapping : mappings) {
            site.getMappings().put(mapping.getURIPrefix(), mapping);
        }
        return site;
    }

    protected void sites(Site... sites) {
        // LinkedHashMap keeps the argument order, which tests comparing lists of sites or registry
        // names rely on; a repeated name keeps its first position but takes the later site.
        final Map<String, Site> map = new LinkedHashMap<>();
        for (Site site : sites) {
            map.put(site.getName(), site);
        }
        module.setSites(map);
    }

    /** A request on the domain, at context path /ctx, that the host's filter assigned to the site. */
    protected void request(String domain, Site site, Node mainContent) {
        // Only getServerName and getContextPath are stubbed; other calls on the mock get Mockito's
        // defaults, such as null.
        final HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getServerName()).thenReturn(domain);
        when(request.getContextPath()).thenReturn("/ctx");
        // The site is put on the aggregation state as given, not computed by the site manager, so
        // a test can pair a domain with a site it would not be assigned, such as fallback on
        // travel.com.
        final ExtendedAggregationState aggregationState = new ExtendedAggregationState();
        aggregationState.setDomainName(domain);
        aggregationState.setSite(site);
        aggregationState.setMainContentNode(mainContent);
        MgnlContext.setInstance(new WebContext(request, aggregationState));
    }

    protected Node node(String workspace, String path) throws RepositoryException {
        // getOrCreateByPath creates missing ancestors as nt:unstructured and returns an existing
        // node as it is, so calling node twice with one path gives the same node.
        return JcrUtils.getOrCreateByPath(path, "nt:unstructured", systemContext.getJCRSession(workspace));
    }
}
