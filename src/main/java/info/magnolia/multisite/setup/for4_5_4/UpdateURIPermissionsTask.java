package info.magnolia.multisite.setup.for4_5_4;

import info.magnolia.cms.security.SilentSessionOp;
import info.magnolia.context.MgnlContext;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.AbstractTask;
import info.magnolia.module.delta.TaskExecutionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateURIPermissionsTask extends AbstractTask {

    private static final Logger log = LoggerFactory.getLogger(UpdateURIPermissionsTask.class);

    public UpdateURIPermissionsTask() {
        super("Update URI permissions.", "Updates /* permission with*. Old one was used for allowing all paths, new one is also allowing all sites. With no previous site check all paths sign was enough.");
    }

    @Override
    public void execute(InstallContext installContext) throws TaskExecutionException {
        try {
            Collection<Node> roles = getAllRoles();
            Iterator<Node> nodeIterator = roles.iterator();
            while (nodeIterator.hasNext()) {
                Node node = nodeIterator.next();
                if (!node.hasNode("acl_uri")) {
                    continue;
                }
                Node uriNode = node.getNode("acl_uri");
                // Roles with an empty acl_uri node have nothing to convert.
                if (!uriNode.hasNodes()) {
                    continue;
                }
                NodeIterator uriNodeIterator = uriNode.getNodes();
                while (uriNodeIterator.hasNext()) {
                    Node acl = uriNodeIterator.nextNode();
                    if (acl.hasProperty("path") && StringUtils.equals(acl.getProperty("path").getString(), "/*")) {
                        acl.getProperty("path").setValue("*");
                    }
                }
            }
        } catch (RepositoryException e) {
            log.error("Could not execute install task", e);
        }
    }

    public Collection<Node> getAllRoles() {
        // The returned nodes belong to the session opened on the userroles workspace inside this
        // operation.
        return MgnlContext.doInSystemContext(new SilentSessionOp<Collection<Node>>("userroles") {

            @Override
            public Collection<Node> doExec(Session session) throws RepositoryException {
                List<Node> roles = new ArrayList<Node>();
                Node rootNode = session.getRootNode();
                updateRoleListWithAllChildren(rootNode, roles);
                return roles;
            }

            @Override
            public String toString() {
                return "get all roles";
            }
        });
    }

    /**
     * Roles directly under the node are added first, then each folder is searched the same way.
     * Children that are neither mgnl:role nor mgnl:folder are skipped along with everything
     * beneath them. The HashSets mean order within one level is not the repository order.
     */
    public void updateRoleListWithAllChildren(Node node, Collection<Node> roles) throws RepositoryException {
        Collection<Node> nodes = new HashSet<Node>();
        Collection<Node> folders = new HashSet<Node>();

        Node newNode;
        NodeIterator nodeIterator = node.getNodes();
        while (nodeIterator.hasNext()) {
            newNode = nodeIterator.nextNode();
            if (newNode.isNodeType("mgnl:role")) {
                nodes.add(newNode);
            } else if (newNode.isNodeType("mgnl:folder")) {
                folders.add(newNode);
            }
        }
        if (!nodes.isEmpty()) {
            for (Node roleNode : nodes) {
                roles.add(roleNode);
            }
        }
        if (!folders.isEmpty()) {
            Iterator<Node> folderIterator = folders.iterator();
            while (folderIterator.hasNext()) {
                updateRoleListWithAllChildren(folderIterator.next(), roles);
            }
        }
    }
}
