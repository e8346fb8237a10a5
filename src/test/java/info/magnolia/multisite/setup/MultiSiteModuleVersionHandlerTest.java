package info.magnolia.multisite.setup;

import static org.junit.jupiter.api.Assertions.*;

import info.magnolia.context.SystemContext;
import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.delta.Task;
import info.magnolia.objectfactory.Components;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class MultiSiteModuleVersionHandlerTest {

    @Test
    void updateTo454TurnsTheAllPathsUriPermissionOfEveryRoleIntoAllSites() throws Exception {
        final SystemContext systemContext = new SystemContext();
        Components.setComponent(SystemContext.class, systemContext);
        final Session session = systemContext.getJCRSession("userroles");
        final Node editor = session.getRootNode().addNode("editor", "mgnl:role").addNode("acl_uri");
        editor.addNode("0").setProperty("path", "/*");
        editor.addNode("1").setProperty("path", "/other");
        session.getRootNode().addNode("folder", "mgnl:folder").addNode("admin", "mgnl:role").addNode("acl_uri").addNode("0").setProperty("path", "/*");
        // A role with no acl_uri node, which the tasks also run over.
        session.getRootNode().addNode("plain", "mgnl:role");
        session.save();

        // the version handler that the module descriptor names
        final String handler = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/META-INF/magnolia/multisite.xml"))
                .getElementsByTagName("versionHandler").item(0).getTextContent();
        // The class name comes from the descriptor's versionHandler element, so the descriptor and
        // the handler are tested together; each task runs with a null install context, in the
        // order getUpdateTasks returns them.
        for (Task task : ((DefaultModuleVersionHandler) Class.forName(handler).getDeclaredConstructor().newInstance()).getUpdateTasks("4.5.4")) {
            task.execute(null);
        }

        assertEquals("*", session.getProperty("/editor/acl_uri/0/path").getString());
        assertEquals("/other", session.getProperty("/editor/acl_uri/1/path").getString());
        assertEquals("*", session.getProperty("/folder/admin/acl_uri/0/path").getString());
    }
}
