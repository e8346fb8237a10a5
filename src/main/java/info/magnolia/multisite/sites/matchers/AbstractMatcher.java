package info.magnolia.multisite.sites.matchers;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the {@link RequestMatcher}s.
 */
public abstract class AbstractMatcher implements RequestMatcher {

    /**
     * Check for null or root path.
     */
    protected boolean pathIsEmptyOrRoot(String path) {
        // An empty string and "/" both count as "no prefix".
        return StringUtils.isEmpty(path) || path.equals("/");
    }
}
