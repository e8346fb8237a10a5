/* Stands in for the host's MgnlContext: holds the current context, which the host's part sets. */
package info.magnolia.context;

import info.magnolia.cms.core.AggregationState;
import info.magnolia.cms.security.SilentSessionOp;
import info.magnolia.objectfactory.Components;

public final class MgnlContext {
    private static Context instance;

    private MgnlContext() {
    }

    public static void setInstance(Context context) {
        instance = context;
    }

    public static boolean isWebContext() {
        return instance instanceof WebContext;
    }

    public static WebContext getWebContextOrNull() {
        return isWebContext() ? (WebContext) instance : null;
    }

    public static AggregationState getAggregationState() {
        return getWebContextOrNull().getAggregationState();
    }

    /** Runs the operation on a session of the system context registered in {@link Components}. */
    public static <T> T doInSystemContext(SilentSessionOp<T> op) {
        return op.exec(Components.getComponent(SystemContext.class));
    }
}
