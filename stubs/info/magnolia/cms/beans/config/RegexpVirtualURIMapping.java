/*
 * Stands in for the host's regexp virtual URI mapping: a URI that the fromURI regexp matches whole
 * maps to toURI with the regexp's groups ($1, ...) put in. The query string is not matched.
 */
package info.magnolia.cms.beans.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpVirtualURIMapping implements VirtualURIMapping {
    protected String fromURI;
    protected String toURI;

    @Override
    public MappingResult mapURI(String uri) {
        return mapURI(uri, null);
    }

    public MappingResult mapURI(String uri, String queryString) {
        final Matcher matcher = Pattern.compile(fromURI).matcher(uri);
        return matcher.matches() ? new MappingResult(matcher.replaceAll(toURI)) : null;
    }

    public void setFromURI(String fromURI) {
        this.fromURI = fromURI;
    }

    public void setToURI(String toURI) {
        this.toURI = toURI;
    }
}
