/* Stands in for the host's link to a node, or to a binary property of it. */
package info.magnolia.link;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class Link {
    private final Node jcrNode;
    private final String workspace;
    private final String path;
    private boolean editorBinaryLink;
    private String propertyName;
    private String fileName;
    private String extension;

    public Link(Node node) throws RepositoryException {
        this.jcrNode = node;
        this.workspace = node.getSession().getWorkspace().getName();
        this.path = node.getPath();
    }

    public Node getJCRNode() {
        return jcrNode;
    }

    public String getWorkspace() {
        return workspace;
    }

    public String getPath() {
        return path;
    }

    public boolean isEditorBinaryLink() {
        return editorBinaryLink;
    }

    public void setEditorBinaryLink(boolean editorBinaryLink) {
        this.editorBinaryLink = editorBinaryLink;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
