/* Stands in for the host's context: a plain marker of a web or system context. */
package info.magnolia.context;

public interface Context {
}
