/*
 * Stands in for the host's system context: it hands out one session per workspace, each on an
 * in-memory Oak repository with the host's node types mgnl:role and mgnl:folder registered.
 */
package info.magnolia.context;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.commons.cnd.ParseException;
import org.apache.jackrabbit.oak.Oak;
import org.apache.jackrabbit.oak.jcr.Jcr;

public class SystemContext implements Context {
    private static final String NODE_TYPES = "<mgnl='http://www.example.org/mgnl'>\n"
            + "[mgnl:folder] > nt:unstructured\n"
            + "[mgnl:role] > nt:unstructured\n";

    private final Map<String, Session> sessions = new HashMap<>();

    public synchronized Session getJCRSession(String workspace) throws RepositoryException {
        Session session = sessions.get(workspace);
        if (session == null) {
            session = new Jcr(new Oak().with(workspace)).createRepository().login(new SimpleCredentials("admin", "admin".toCharArray()));
            try {
                CndImporter.registerNodeTypes(new StringReader(NODE_TYPES), session);
            } catch (ParseException | IOException e) {
                throw new RepositoryException(e);
            }
            sessions.put(workspace, session);
        }
        return session;
    }
}
