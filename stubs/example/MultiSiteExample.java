/*
 * The host's part, and no more: it configures and starts the multisite module, registers its
 * components as the module descriptor names them, then, for each domain and URI given on the
 * command line, sets up the request as the host's site filter does and prints the site assigned
 * to it and the repository and handle that its URI maps to.
 * Usage: MultiSiteExample domain uri [domain uri ...]
 */
package example;

import info.magnolia.cms.beans.config.URI2RepositoryManager;
import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.config.registry.DefinitionMetadata;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SystemContext;
import info.magnolia.context.WebContext;
import info.magnolia.module.site.Domain;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.module.site.SiteModule;
import info.magnolia.module.site.registry.SiteRegistry;
import info.magnolia.multisite.MultiSiteModule;
import info.magnolia.multisite.MultiSiteURI2RepositoryManager;
import info.magnolia.multisite.sites.MultiSiteManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.templating.functions.TemplatingFunctions;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

import org.apache.jackrabbit.commons.JcrUtils;

public final class MultiSiteExample {

    public static void main(String[] args) throws RepositoryException {
        final SystemContext systemContext = new SystemContext();
        Components.setComponent(SystemContext.class, systemContext);
        final Session config = systemContext.getJCRSession("config");
        final Map<String, Site> sites = new LinkedHashMap<>();
        sites.put("fallback", site(config, "fallback", null, "/", ""));
        sites.put("travel", site(config, "travel", "travel.example.com", "/", "/travel"));
        sites.put("shop", site(config, "shop", "www.example.com", "/shop", "/shop-site"));
        config.save();

        final SiteModule siteModule = new SiteModule();
        final SiteRegistry siteRegistry = new SiteRegistry();
        final MultiSiteModule module = new MultiSiteModule(() -> siteModule, siteRegistry, () -> systemContext);
        module.setSites(sites);
        module.start(null);
        final MultiSiteManager siteManager = new MultiSiteManager(() -> siteModule, () -> module, new TemplatingFunctions());
        Components.setComponent(SiteManager.class, siteManager);
        final URI2RepositoryManager uri2RepositoryManager = new MultiSiteURI2RepositoryManager(siteManager, MgnlContext::getAggregationState);
        Components.setComponent(URI2RepositoryManager.class, uri2RepositoryManager);

        for (DefinitionMetadata metadata : siteRegistry.getAllMetadata()) {
            System.out.println("registered site " + metadata.getName() + " from " + metadata.getLocation() + ": " + siteRegistry.getProvider(metadata.getName()).getRawView());
        }
        for (int i = 0; i + 1 < args.length; i += 2) {
            final String domain = args[i];
            final String uri = args[i + 1];
            final ExtendedAggregationState aggregationState = new ExtendedAggregationState();
            aggregationState.setDomainName(domain);
            MgnlContext.setInstance(new WebContext(request(domain), aggregationState));
            aggregationState.setSite(siteManager.getAssignedSite(domain, uri));
            final URI2RepositoryMapping mapping = uri2RepositoryManager.getMapping(uri);
            System.out.println(domain + " " + uri + " -> site " + aggregationState.getSite().getName() + ", " + mapping.getRepository() + ":" + mapping.getHandle(uri));
        }
    }

    /** A site with one website mapping, also put under /modules/multisite/config/sites/&lt;name&gt;. */
    private static Site site(Session config, String name, String domainName, String uriPrefix, String handlePrefix) throws RepositoryException {
        final Node node = JcrUtils.getOrCreateByPath("/modules/multisite/config/sites/" + name, "nt:unstructured", config);
        final Site site = new Site();
        site.setName(name);
        final Node mapping = node.addNode("mappings").addNode("website");
        mapping.setProperty("URIPrefix", uriPrefix);
        mapping.setProperty("repository", "website");
        mapping.setProperty("handlePrefix", handlePrefix);
        site.getMappings().put("website", new URI2RepositoryMapping(uriPrefix, "website", handlePrefix));
        if (domainName != null) {
            node.addNode("domains").addNode("main").setProperty("name", domainName);
            final Domain domain = new Domain();
            domain.setName(domainName);
            site.getDomains().add(domain);
        }
        return site;
    }

    /** The request of the host's site filter: its server name is the domain, its context path the root. */
    private static HttpServletRequest request(String domain) {
        // Every method other than getServerName answers the empty string. For getContextPath that
        // is the root's context path, as in a servlet container, but here getRequestURI,
        // getMethod, getHeader and the rest also answer it, unlike a real request.
        return (HttpServletRequest) Proxy.newProxyInstance(MultiSiteExample.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, arguments) -> "getServerName".equals(method.getName()) ? domain : "");
    }
}
