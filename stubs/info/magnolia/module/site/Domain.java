/* Stands in for the host's domain of a site. */
package info.magnolia.module.site;

public class Domain {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
