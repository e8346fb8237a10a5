/* Stands in for the host's session operation that logs a repository failure and gives null. */
package info.magnolia.cms.security;

import info.magnolia.context.SystemContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SilentSessionOp<T> {
    private static final Logger log = LoggerFactory.getLogger(SilentSessionOp.class);

    private final String workspace;

    public SilentSessionOp(String workspace) {
        this.workspace = workspace;
    }

    public abstract T doExec(Session session) throws RepositoryException;

    public T exec(SystemContext context) {
        try {
            return doExec(context.getJCRSession(workspace));
        } catch (RepositoryException e) {
            log.error("Operation {} failed in workspace {}", this, workspace, e);
            return null;
        }
    }
}
