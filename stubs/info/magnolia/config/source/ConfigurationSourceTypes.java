/* Stands in for the host's kinds of configuration source. */
package info.magnolia.config.source;

public enum ConfigurationSourceTypes {
    jcr
}
