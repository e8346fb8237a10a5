package info.magnolia.multisite.sites;

import info.magnolia.cms.beans.config.URI2RepositoryMapping;
import info.magnolia.context.MgnlContext;
import info.magnolia.module.site.DefaultSiteManager;
import info.magnolia.module.site.Domain;
import info.magnolia.module.site.ExtendedAggregationState;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteModule;
import info.magnolia.multisite.MultiSiteModule;
import info.magnolia.templating.functions.TemplatingFunctions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A conditional site manager: it can determine a site matching a pair domain/uri matching based on rules;
 * each rule can have several matching conditions. See {@link RequestMatcher} and {@link Rule}.
 *
 * <p>The default list of rules is built when the multisite module defines no rules.</p>
 *
 * <p>When none of the rules are able to determine a site match, the fallback site is used. Note the list of rules, as
 * well as the fallback site, is related to the multisite module.</p>
 *
 * <p>Operation order for rules is significant. Multiple matches are possible and documented.</p>
 *
 * <p>The context site is defined by the ExtendedAggregationState, matching the rule executed on the current request.</p>
 *
 * <p>When an EE multisite license is missing, everything works like a single site; moreover, warnings are logged.</p>
 *
 */
@Singleton
public class MultiSiteManager extends DefaultSiteManager {
    public static final String FALLBACK_SITE = "fallback";

    private static Logger log = LoggerFactory.getLogger(MultiSiteManager.class);

    private Provider<MultiSiteModule> multiSiteModuleProvider;

    /**
     * These counters feed only the debug hit/miss log line.
     */
    private static long callcount = 0L;

    private static long cachemiss = 0L;

    @Inject
    public MultiSiteManager(Provider<SiteModule> siteModuleProvider, Provider<MultiSiteModule> multiSiteModuleProvider, TemplatingFunctions templatingFunctions) {
        super(siteModuleProvider, templatingFunctions);
        this.multiSiteModuleProvider = multiSiteModuleProvider;
    }

    @Deprecated
    protected class Rule extends info.magnolia.multisite.sites.matchers.Rule {
        public Rule(String description, boolean multipleMatchesPossible, RequestMatcher... matchers) {
            super(description, multipleMatchesPossible, matchers);
        }

        public Rule(String description, boolean multipleMatchesPossible, info.magnolia.multisite.sites.matchers.RequestMatcher... matchers) {
            super(description, multipleMatchesPossible, matchers);
        }
    }

    /**
     * Picks the site with the longest handle prefix that maps this node in the node's workspace.
     * For node /a/b/c, prefix "/a" (length 2) loses to "/a/b" (length 4).
     */
    @Override
    public Site getAssignedSite(Node content) {
        // When EE is not licensed, there is a single site
        if (!isEELicensed()) {
            return getDefaultSite();
        }
        Site bestMatch = null;
        int len = 0;
        for (Site site: getSites()) {
            for (URI2RepositoryMapping mapping: site.getMappings().values()) {
                // With a strict ">", the first site seen wins a tie of equal length.
                if (mappingMatchesContent(content, mapping) && mapping.getHandlePrefix().length() > len) {
                    bestMatch = site;
                    len = mapping.getHandlePrefix().length();
                }
            }
        }

        Site currentSite = null;
        if (MgnlContext.isWebContext()) {
            currentSite = ((ExtendedAggregationState) MgnlContext.getAggregationState()).getSite();
        }
        if (bestMatch != null) { //There is a mapping that matches the node being verified
            // On a tie the site of the current request is preferred, but only if one of its own
            // mappings is equally long.
            if (currentSite != null) {
                for (URI2RepositoryMapping mapping: currentSite.getMappings().values()) {
                    if (mappingMatchesContent(content, mapping) && len == mapping.getHandlePrefix().length()) {
                        //Current site is also a match
                        return currentSite;
                    }
                }
            }

            return bestMatch;
        }
        else if (currentSite != null) { //It may be an unknown location to the current site...
            for (URI2RepositoryMapping mapping : currentSite.getMappings().values()) {
                boolean mappingIsForThisWorkspace = false;
                try {
                    mappingIsForThisWorkspace = mapping.getRepository().equals(content.getSession().getWorkspace().getName());
                } catch (RepositoryException e) {
                    log.error("Not able to access Node {}", content, e);
                }
                if (mappingIsForThisWorkspace && !mappingMatchesContent(content, mapping)) { //Its an unknown location
                    return getDefaultSite();
                }
            }
        }

        return currentSite != null ? currentSite : getDefaultSite();
    }

    /**
     * Check for matching site.
     *
     * @param domain    Domain
     * @param uri       Requested URI
     * @return Found site; fallback one when not found
     */
    public final Site getAssignedSite(String domain, String uri) {
        // When EE is not licensed, there is a single site
        if (!isEELicensed()) {
            return getDefaultSite();
        }

        // The cache key is the raw domain and URI, not the cleaned URI.
        callcount++;
        Site site;
        site = getCache().get(domain + uri);
        if (site != null) {
            return site;
        }
        cachemiss++;
        String cleanUri = cleanUri(uri);
        // Rules are tried in order. The first rule that matches any site decides, and the first of
        // its matches is returned.
        List<info.magnolia.multisite.sites.matchers.Rule> rules = getDefaultRules();
        Collection<Site> sites = getSites();

        log.debug("Try to match domain [{}] and URI [{}] : Hit/Miss : "+ (callcount - cachemiss) + "/" + cachemiss + " ", domain, uri);
        log.debug("Try to match domain [{}] and URI [{}]", domain, uri);
        log.debug("Sites: {}", sites);
        log.debug("Rules: {}", rules);

        for (info.magnolia.multisite.sites.matchers.Rule rule : rules) {
            List<Site> matches = findBestMatchingSites(domain, cleanUri, sites, rule.getMatchers());

            if (!matches.isEmpty()) {
                log.debug("Rule [{}] matched sites: {}", rule, matches);
                // Several matches for a single-match rule only log a warning; the first site is
                // still used.
                if (!rule.isMultipleMatchesPossible() && matches.size() > 1) {
                    log.warn("More than one matching site found for rule [{}]: {}", rule, matches);
                }
                getCache().put(domain + uri, matches.get(0));
                return matches.get(0);
            } else {
                log.debug("Rule [{}] didn't match any sites", rule, matches);
            }

        }
        log.debug("No matching rule. Falling back on the default site.");
        // The fallback result is cached too, so an unmatched domain and URI are not matched again.
        getCache().put(domain + uri, getDefaultSite());
        return getDefaultSite();
    }


    private Map<String, Site> getCache() {
        return multiSiteModuleProvider.get().getSiteCache();
    }

    /**
     * Base list of rules, used when the multisite module defines none.
     * @return Base rule list
     */
    @Deprecated
    protected List<Rule> getRules() {
        // Order matters here. Rules that check for a site name or a domain come first. The rules
        // that ignore the domain and allow several matches come last.
        List<Rule> rules = new ArrayList<Rule>();

        rules.add(new Rule("URI starts with site name: /<site-name>", false, new info.magnolia.multisite.sites.matchers.SiteNameMatcher()));
        rules.add(new Rule("Domain and not empty uri prefix (subsites)", false, new info.magnolia.multisite.sites.matchers.DomainMatcher(), new info.magnolia.multisite.sites.matchers.NotEmptyUriPrefixMatcher()));
        rules.add(new Rule("Domain and handle matches (AdminCentral)", false, new info.magnolia.multisite.sites.matchers.DomainMatcher(), new info.magnolia.multisite.sites.matchers.NotEmptyHandleMatcher()));
        rules.add(new Rule("Domain matches and the uri prefix is empty (main site)", false, new info.magnolia.multisite.sites.matchers.DomainMatcher(), new info.magnolia.multisite.sites.matchers.SiteHasEmptyUriPrefixMatcher()));
        rules.add(new Rule("Not empty uri prefix (subsites)", true, new info.magnolia.multisite.sites.matchers.NotEmptyUriPrefixMatcher()));
        rules.add(new Rule("Handle matches (AdminCentral)", true, new info.magnolia.multisite.sites.matchers.NotEmptyHandleMatcher()));

        return rules;
    }

    private boolean isRulesEmpty() {
        // A missing provider, module or rule list, or an empty list, all count as "no rules".
        return multiSiteModuleProvider == null || multiSiteModuleProvider.get() == null || multiSiteModuleProvider.get().getRules() == null || multiSiteModuleProvider.get().getRules().isEmpty();
    }

    /**
     * - If the module defines rules, get them from the module
     * - If the module defines no rules, build the default ones
     * @return List of rules to use
     */
    protected List<info.magnolia.multisite.sites.matchers.Rule> getDefaultRules() {
        List<info.magnolia.multisite.sites.matchers.Rule> rules;

        if (isRulesEmpty()) {
            // A new default list is built on every call, which means on every cache miss.
            rules = new ArrayList<info.magnolia.multisite.sites.matchers.Rule>();
            rules.addAll(getRules());
        } else {
            rules = multiSiteModuleProvider.get().getRules();
        }

        return rules;
    }

    /**
     * When the URI has no '/' after its first character, replace its first '.' with '/'.
     *
     * @param uri Original URI
     * @return Modified URI
     */
    private String cleanUri(String uri) {
        String tmpUri;
        // For a URI with no "/" after its first character, the first "." becomes "/". For example,
        // "/travel.html" becomes "/travel/html", so the site-name rule can match "/travel/", while
        // "/a/b.html" is left as is. A null URI throws.
        if (uri.indexOf("/", 1) == -1) {
            tmpUri = StringUtils.replaceOnce(uri, ".", "/");
        } else {
            tmpUri = uri;
        }
        return tmpUri;
    }

    /**
     * Ask the multisite module whether a valid license is present.
     */
    private boolean isEELicensed() {
        // With no provider the manager behaves as unlicensed, and getDefaultSite then returns
        // null.
        if (multiSiteModuleProvider == null) {
            return false;
        }

        boolean licensed = multiSiteModuleProvider.get().isLicensed();

        // The warning is only logged when more than one site is configured, and it is logged on
        // every check.
        if (!licensed && getSites().size() > 1) {
            log.warn("License issue: No valid license found for MultiSite!");
        }

        return licensed;
    }

    /**
     * Get the list of sites, apply each matcher in sequence and return the list of matching ones.
     *
     * @param domain the current request domain
     * @param uri    the current URI
     * @param candidates list of sites candidates to match
     * @param matchers list of matchers
     * @return sites list where each site matches all the provided matchers
     */
    private List<Site> findBestMatchingSites(String domain, String uri, Collection<Site> candidates, List<info.magnolia.multisite.sites.matchers.RequestMatcher> matchers) {
        // Works on a copy, so the caller's collection is never changed.
        List<Site> filtered = new ArrayList<Site>(candidates);

        // Each matcher narrows the previous result, so a returned site matches all matchers. With
        // an empty matcher list, all candidates are returned.
        for (info.magnolia.multisite.sites.matchers.RequestMatcher matcher : matchers) {
            filtered = findBestMatchingSites(domain, uri, filtered, matcher);
            if (filtered.isEmpty()) {
                // no point in continuing
                break;
            }
        }

        return filtered;
    }

    /**
     * For each site set, execute the current matcher and create a sub set with all matching ones. If any is found, return it. When no matches are found, return an empty list.
     *
     * @param domain the current request domain
     * @param uri    the current URI
     * @param candidates list of sites candidates to match
     * @param matcher    matcher to apply to sites candidates
     * @return sites list where each site matches the provided matcher
     */
    private List<Site> findBestMatchingSites(String domain, String uri, Collection<Site> candidates, info.magnolia.multisite.sites.matchers.RequestMatcher matcher) {
        // A negative level means no match. Only the sites at the highest level are kept, in
        // candidate order. For URI "/de/shop/x", sites with prefixes "/de/shop" (level 8) and
        // "/de" (level 3) give just the first.
        int matchLevel = -1;
        List<Site> bestMatches = new ArrayList<Site>();

        for (Site site : candidates) {
            int level = matcher.matches(domain, uri, site);
            if (level >= 0) {
                if (level > matchLevel) {
                    bestMatches.clear();
                    matchLevel = level;
                }
                bestMatches.add(site);
            }
        }

        return bestMatches;
    }

    private boolean mappingMatchesContent(Node content, URI2RepositoryMapping mapping) {
        String handle;
        String repo;
        try {
            handle = content.getPath();
            repo = content.getSession().getWorkspace().getName();
        } catch (RepositoryException e) {
            log.error("Not able to access Node {}", content, e);
            return false;
        }
        // The prefix must end on a path segment. "/a" matches "/a" and "/a/b" but not "/ab", and
        // "/a/" is treated like "/a". Prefix "/" matches every absolute path. The workspace must
        // also be equal.
        return (handle.equals(mapping.getHandlePrefix()) || handle.startsWith(StringUtils.removeEnd(mapping.getHandlePrefix(), "/") + "/")) && mapping.getRepository().equals(repo);
    }

    /**
     * Check for null or root path.
     */
    private boolean pathIsEmptyOrRoot(String path) {
        // An empty string and "/" both count as "no prefix".
        return StringUtils.isEmpty(path) || path.equals("/");
    }

    /**
     * @return the default site
     */
    @Override
    public final Site getDefaultSite() {
        return multiSiteModuleProvider == null ? null : multiSiteModuleProvider.get().getSite(FALLBACK_SITE);
    }

    /**
     * {@inheritDoc}
     *
     * Look for the site instance only when EE is licensed.
     */
    @Override
    public Site getSite(String siteName) {
        // When EE is not licensed, there is a single site
        if (!isEELicensed()) {
            return getDefaultSite();
        }

        return multiSiteModuleProvider.get().getSites().get(siteName);
    }

    @Override
    public Collection<Site> getSites() {
        return multiSiteModuleProvider.get().getSites().values();
    }

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected interface RequestMatcher extends info.magnolia.multisite.sites.matchers.RequestMatcher {
    }

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected abstract class AbstractMatcher extends info.magnolia.multisite.sites.matchers.AbstractMatcher implements RequestMatcher {
    }

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected class SiteNameMatcher extends AbstractMatcher {
        @Override
        public int matches(String domain, String uri, Site site) {
            // Adding "/" to both sides makes site "foo" match "/foo" and "/foo/x" but not
            // "/foobar".
            if (StringUtils.startsWith(uri+"/", "/" + site.getName() +"/")) {
                return 1;
            } else {
                return -1;
            }
        }

}

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected class DomainMatcher extends AbstractMatcher {
        @Override
        public int matches(String domain, String uri, Site site) {
            for (Domain tmp : site.getDomains()) {
                if (tmp.getName().equals(domain)) {
                    return 1;
                }
            }
            return -1;
        }
    }

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected class NotEmptyUriPrefixMatcher extends AbstractMatcher {
        @Override
        public int matches(String domain, String uri, Site site) {
            for (URI2RepositoryMapping mapping : site.getMappings().values()) {
                String uriPrefix = mapping.getURIPrefix();
                if (!pathIsEmptyOrRoot(uriPrefix) && StringUtils.startsWith(uri, uriPrefix)) {
                    // The level is the prefix length, so the longer prefix wins across sites.
                    // Within a site, the first matching mapping decides, not the longest one.
                    return uriPrefix.length();
                }
            }
            return -1;
        }
    }

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected class SiteHasEmptyUriPrefixMatcher extends AbstractMatcher {
        @Override
        public int matches(String domain, String uri, Site site) {
            for (URI2RepositoryMapping mapping : site.getMappings().values()) {
                String uriPrefix = mapping.getURIPrefix();
                // A site counts as having an empty URI prefix if any of its mappings has an empty
                // or root prefix.
                if (pathIsEmptyOrRoot(uriPrefix)) {
                    return 1;
                }
            }
            return -1;
        }
    }

    /**
     * @deprecated move to info.magnolia.multisite.sites.matchers
     */
    @Deprecated
    protected class NotEmptyHandleMatcher extends AbstractMatcher {
        @Override
        public int matches(String domain, String uri, Site site) {
            for (URI2RepositoryMapping mapping : site.getMappings().values()) {
                String handlePrefix = mapping.getHandlePrefix();
                // The handle prefix is compared against the request URI by plain startsWith, with
                // no segment check, so "/de" also matches "/demo".
                if (!pathIsEmptyOrRoot(handlePrefix) && StringUtils.startsWith(uri, handlePrefix)) {
                    return handlePrefix.length();
                }
            }
            return -1;
        }
    }
}
