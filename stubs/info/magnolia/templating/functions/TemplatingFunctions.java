/* Stands in for the host's templating functions; the site manager only hands them on. */
package info.magnolia.templating.functions;

public class TemplatingFunctions {
}
