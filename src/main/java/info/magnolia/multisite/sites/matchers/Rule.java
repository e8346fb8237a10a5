package info.magnolia.multisite.sites.matchers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rule of the site manager: a site is a match when it matches all of the rule's {@link RequestMatcher}s.
 * When several sites match, only a rule with multipleMatchesPossible expects it.
 */
public class Rule {
    private String description;
    private boolean multipleMatchesPossible;
    private List<RequestMatcher> matchers = new ArrayList<RequestMatcher>();

    public Rule() {
    }

    public Rule(String description, boolean multipleMatchesPossible, RequestMatcher... matchers) {
        this.description = description;
        this.multipleMatchesPossible = multipleMatchesPossible;
        this.matchers = Arrays.asList(matchers);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMultipleMatchesPossible() {
        return multipleMatchesPossible;
    }

    public void setMultipleMatchesPossible(boolean multipleMatchesPossible) {
        this.multipleMatchesPossible = multipleMatchesPossible;
    }

    public List<RequestMatcher> getMatchers() {
        return matchers;
    }

    public void setMatchers(List<RequestMatcher> matchers) {
        this.matchers = matchers;
    }

    @Override
    public String toString() {
        return description;
    }
}
