/* Stands in for the host's transformer of links in edited content. */
package info.magnolia.link;

public abstract class EditorLinkTransformer {
    public abstract String transform(Link uuidLink);
}
