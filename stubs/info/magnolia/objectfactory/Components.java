/* Stands in for the host's component provider: the host's part registers the implementations by type. */
package info.magnolia.objectfactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Components {
    private static final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    private Components() {
    }

    public static <T> void setComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }
}
