/* Stands in for the host's licence check. No licence server stands behind it: it always refuses. */
package info.magnolia.license;

public final class LicenseUtil {
    private LicenseUtil() {
    }

    public static boolean isLicensed(String name) {
        return false;
    }
}
