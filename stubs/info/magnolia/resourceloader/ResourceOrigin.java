/* Stands in for the host's origin of resources. */
package info.magnolia.resourceloader;

public interface ResourceOrigin {
}
