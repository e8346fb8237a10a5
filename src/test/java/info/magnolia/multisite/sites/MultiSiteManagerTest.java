/*
 * Tests the multisite site manager on the support's sites: the site a domain and URI are assigned
 * under the default rules and under configured ones, the longer URI prefix winning, answers kept
 * from an earlier call, the licence check, lookups by name, and the site a content node belongs to
 * by its handle prefix.
 */
package info.magnolia.multisite.sites;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.license.LicenseUtil;
import info.magnolia.module.site.Site;
import info.magnolia.multisite.MultiSiteModule;
import info.magnolia.multisite.MultiSiteTestSupport;
import info.magnolia.multisite.sites.matchers.DomainMatcher;
import info.magnolia.multisite.sites.matchers.NotEmptyUriPrefixMatcher;
import info.magnolia.multisite.sites.matchers.Rule;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class MultiSiteManagerTest extends MultiSiteTestSupport {

    @Test
    void assignsSiteOfRequestWithTheDefaultRules() {
        // travel.com matches travel's domain and /shop is store's URI prefix; /travel.html starts
        // with travel's handle prefix /travel but not with /travel/, so SiteNameMatcher alone
        // would return -1 for it.
        assertSame(travel, siteManager.getAssignedSite("travel.com", "/index.html"));
        assertSame(store, siteManager.getAssignedSite("other.com", "/shop/cart.html"));
        assertSame(travel, siteManager.getAssignedSite("other.com", "/travel.html"));
        assertSame(fallback, siteManager.getAssignedSite("other.com", "/about.html"));
    }

    @Test
    void configuredRulesReplaceTheDefaultOnesInOrder() {
        // These rules replace the defaults and are tried in the given order, so on travel.com the
        // /shop prefix of store wins over travel's domain, and a URI with no known prefix falls
        // through to the domain rule.
        module.setRules(Arrays.asList(new Rule("prefix", false, new NotEmptyUriPrefixMatcher()), new Rule("domain", false, new DomainMatcher())));

        assertSame(store, siteManager.getAssignedSite("travel.com", "/shop/cart.html"));
        assertSame(travel, siteManager.getAssignedSite("travel.com", "/index.html"));
    }

    @Test
    void longerUriPrefixWins() {
        // NotEmptyUriPrefixMatcher returns the prefix length, 8 for /shop/de against 5 for /shop,
        // so storeDe ranks above store.
        final Site storeDe = site("storeDe", null, new URI2RepositoryMapping("/shop/de", "website", "/shop-de"));
        sites(fallback, store, storeDe);

        assertSame(storeDe, siteManager.getAssignedSite("other.com", "/shop/de/cart.html"));
    }

    @Test
    void secondRequestIsAnsweredFromTheCache() {
        assertSame(travel, siteManager.getAssignedSite("travel.com", "/index.html"));
        // Under this prefix-only rule no site matches travel.com with /index.html, since travel's
        // URI prefix is / and store's is /shop; getting travel again shows the first answer is
        // reused.
        module.setRules(Collections.singletonList(new Rule("prefix", false, new NotEmptyUriPrefixMatcher())));

        assertSame(travel, siteManager.getAssignedSite("travel.com", "/index.html"));
    }

    @Test
    void withoutLicenceEveryRequestAndNameGetsTheFallbackSite() {
        // Restubs the support's static mock for this test only, since the mock is closed after
        // each test.
        licence.when(() -> LicenseUtil.isLicensed(MultiSiteModule.NAME)).thenReturn(false);

        assertSame(fallback, siteManager.getAssignedSite("travel.com", "/index.html"));
        assertSame(fallback, siteManager.getSite("travel"));
    }

    @Test
    void sitesByName() {
        // The disabled site is expected to be missing from both getSite and getSites, which keep
        // the map order fallback, travel.
        final Site off = site("off", "off.com");
        off.setEnabled(false);
        sites(fallback, travel, off);

        assertSame(travel, siteManager.getSite("travel"));
        assertSame(fallback, siteManager.getDefaultSite());
        assertEquals(Arrays.asList(fallback, travel), Arrays.asList(siteManager.getSites().toArray()));
    }

    @Test
    void contentNodeGetsTheSiteWithTheLongestHandlePrefix() throws Exception {
        // The node /a/b/c starts with both handle prefixes and goes to ab, the longer; /a/bc also
        // starts with /a/b as a string yet is expected to go to a, so prefixes count only by whole
        // path segments.
        final Site a = site("a", null, new URI2RepositoryMapping("/a", "website", "/a"));
        final Site ab = site("ab", null, new URI2RepositoryMapping("/ab", "website", "/a/b"));
        sites(fallback, a, ab);

        assertSame(ab, siteManager.getAssignedSite(node("website", "/a/b/c")));
        assertSame(a, siteManager.getAssignedSite(node("website", "/a/bc")));
    }

    @Test
    void contentNodeTieGoesToTheRequestSiteAndUnknownLocationToTheDefaultSite() throws Exception {
        // other and travel share the handle prefix /travel and other comes first in the map, yet
        // the request's site, travel, is expected to win the tie; /elsewhere/page is under no
        // site's non-empty handle prefix and gets the default site.
        final Site other = site("other", null, new URI2RepositoryMapping("/other", "website", "/travel"));
        sites(fallback, other, travel);
        request("travel.com", travel, null);

        assertSame(travel, siteManager.getAssignedSite(node("website", "/travel/page")));
        assertSame(fallback, siteManager.getAssignedSite(node("website", "/elsewhere/page")));
    }
}
