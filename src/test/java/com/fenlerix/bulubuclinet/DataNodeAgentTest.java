/*
 * Tests DataNodeAgent directly, with no screen: the order of a folder's list, union and dis-union
 * of nodes, saving and loading a path, the rules for move and copy, backup export and import, and
 * restore of texts that nothing points at. setUp calls UserSteps.freshDatabase before building the
 * agent, so each test starts from its own data. The private helpers add, note and described create
 * nodes in whatever folder is current, and names and idOf read that folder back through
 * getDataNodeList and getDataNode. Tests switch folders with moveToTargetNode and
 * moveToParentNode, so each helper call depends on the folder that is current at that point.
 */
package com.fenlerix.bulubuclinet;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataNodeAgentTest {

    private Context context;
    private DataNodeAgent agent;

    @Before
    public void setUp() {
        UserSteps.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        agent = new DataNodeAgent(context);
    }

    /**
     * Returns the id that addDataNode assigns. note passes a null name and a time of 0.
     */
    private String add(DataNode.NODE_TYPE type, String name, long time) {
        DataNode node = new DataNode(type);
        node.setNodeName(name);
        node.setNodeTime(new Date(time));
        return agent.addDataNode(node, context);
    }

    /**
     * The text is stored through setNodeContent after the node is added, not on the node itself.
     */
    private String note(String text) {
        String id = add(DataNode.NODE_TYPE.TEXT, null, 0);
        agent.setNodeContent(id, text, context);
        return id;
    }

    /**
     * A text node with a description but no name, stamped with the current time, so union has only
     * the description to take a name from.
     */
    private String described(String description) {
        DataNode node = new DataNode(DataNode.NODE_TYPE.TEXT);
        node.setNodeDescription(description);
        node.setNodeTime(new Date());
        return agent.addDataNode(node, context);
    }

    /**
     * Names in the order getDataNodeList gives them. A null list gives an empty result.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        if (agent.getDataNodeList() != null) {
            for (String id : agent.getDataNodeList()) names.add(agent.getDataNode(id).getNodeName());
        }
        return names;
    }

    /**
     * Relies on names() and getDataNodeList sharing one order, so a name must be unique in the
     * current folder. An unknown name gives index -1, and get throws.
     */
    private String idOf(String name) {
        return agent.getDataNodeList().get(names().indexOf(name));
    }

    @Test
    public void listHasFoldersFirstThenNewestFirst() {
        // The times would interleave the two types if order went by time alone: "new note" at
        // 3,000,000 is newer than both folders, yet both folders come first, and within each type
        // the larger time leads.
        add(DataNode.NODE_TYPE.TEXT, "new note", 3_000_000);
        add(DataNode.NODE_TYPE.DIR, "old dir", 1_000_000);
        add(DataNode.NODE_TYPE.TEXT, "old note", 2_000);
        add(DataNode.NODE_TYPE.DIR, "new dir", 2_000_000);
        assertEquals(Arrays.asList("new dir", "old dir", "new note", "old note"), names());
    }

    @Test
    public void unionTakesTheFirstNameThenTheFirstDescriptionThenTheDefault() {
        String described = described("a text");
        String named = add(DataNode.NODE_TYPE.TEXT, "Named", 0);
        String union = agent.unionDataNodes(Arrays.asList(described, named), context);
        assertEquals("Named", agent.getDataNode(union).getNodeName());
        assertEquals(Collections.singletonList(union), agent.getDataNodeList());

        // The description of the first node loses to the name of a later node.
        String second = agent.unionDataNodes(Arrays.asList(described("desc"), union), context);
        assertEquals("Named", agent.getDataNode(second).getNodeName());
        // An empty name counts as no name, so the second node's description is taken.
        String third = agent.unionDataNodes(Arrays.asList(add(DataNode.NODE_TYPE.DIR, "", 0), described("only a text")), context);
        assertEquals("only a text", agent.getDataNode(third).getNodeName());
        // With neither a name nor a description, the default "New folder" is used.
        String fourth = agent.unionDataNodes(Collections.singletonList(add(DataNode.NODE_TYPE.DIR, "", 0)), context);
        assertEquals("New folder", agent.getDataNode(fourth).getNodeName());
    }

    @Test
    public void disUnionOpensFoldersOnlyAndKeepsTheHostedOrder() throws Exception {
        String box = add(DataNode.NODE_TYPE.DIR, "box", 0);
        agent.moveToTargetNode(box);
        add(DataNode.NODE_TYPE.DIR, "a", 0);
        add(DataNode.NODE_TYPE.DIR, "b", 0);
        agent.moveToParentNode();
        String text = note("stay");
        // Dis-union of a text changes nothing. On box it moves a and b up and removes box, which
        // leaves "", a and b, where "" is the note created with a null name.
        agent.disUnionDataNodes(text, context);
        agent.disUnionDataNodes(idOf("box"), context);
        assertEquals(Arrays.asList("", "a", "b"), sortedNames());
        agent.saveDataNodeAgent(context);
        String xml = new String(Files.readAllBytes(new File(context.getFilesDir(), "data_nodes.xml").toPath()),
                StandardCharsets.UTF_8);
        // b, added inside box after a, is written ahead of a in the saved file.
        assertTrue(xml, xml.indexOf("name=\"b\"") < xml.indexOf("name=\"a\""));
    }

    private List<String> sortedNames() {
        List<String> names = names();
        Collections.sort(names);
        return names;
    }

    @Test
    public void pathLoadFollowsTheIdsFromTheRootAndRefusesAnotherRoot() {
        agent.moveToParentNode();
        assertTrue(agent.isRootNode());
        String outer = add(DataNode.NODE_TYPE.DIR, "outer", 0);
        agent.moveToTargetNode(outer);
        String inner = add(DataNode.NODE_TYPE.DIR, "inner", 0);
        agent.moveToTargetNode(inner);
        List<String> path = agent.getCurrentPath();
        // The name path starts at the current folder and ends at the root, whose name is empty;
        // the id path has the same order.
        assertEquals(Arrays.asList("inner", "outer", ""), agent.getCurrentNamePath());
        assertEquals(Arrays.asList(inner, outer), path.subList(0, 2));

        DataNodeAgent other = new DataNodeAgent(context);
        // A path whose last id is not this agent's root falls back to the root.
        other.loadDataNodePath(Arrays.asList(inner, outer, "another root"));
        assertTrue(other.isRootNode());
        // The tree is saved first, so that a new agent reading the stored data can follow the path
        // to inner.
        agent.saveDataNodeAgent(context);
        other = new DataNodeAgent(context);
        other.loadDataNodePath(path);
        assertEquals(path, other.getCurrentPath());

        agent.moveToParentNode();
        String text = note("not a folder");
        // Moving into a text node leaves the agent in outer, so the path is [outer, root], the
        // last two entries of the path from inner.
        agent.moveToTargetNode(text);
        assertEquals(path.subList(1, 3), agent.getCurrentPath());
    }

    @Test
    public void childPathRuleRefusesAMoveIntoItselfOrBelow() {
        String source = add(DataNode.NODE_TYPE.DIR, "src", 0);
        String sibling = add(DataNode.NODE_TYPE.DIR, "sibling", 0);
        List<String> root = agent.getCurrentPath();
        agent.moveToTargetNode(source);
        String sub = add(DataNode.NODE_TYPE.DIR, "sub", 0);
        agent.moveToTargetNode(sub);
        List<String> below = agent.getCurrentPath();

        // True only when the target path passes through the checked node: below runs through src
        // but not through sibling. The check leaves the current path unchanged.
        assertTrue(agent.isChildPathOfNode(root, source, below));
        assertFalse(agent.isChildPathOfNode(root, sibling, below));
        assertEquals(below, agent.getCurrentPath());

        // Moving src from the root into the current folder sub, which lies inside src, is refused:
        // sub stays empty and the root keeps both folders.
        agent.moveDataNodes(source, root, context);
        assertEquals(Collections.emptyList(), names());
        agent.moveToParentNode();
        agent.moveToParentNode();
        assertEquals(Arrays.asList("sibling", "src"), sortedNames());

        agent.moveToTargetNode(sibling);
        // The same move from inside sibling succeeds, so src leaves the root.
        agent.moveDataNodes(source, root, context);
        assertEquals(Collections.singletonList("src"), names());
        agent.moveToParentNode();
        assertEquals(Collections.singletonList("sibling"), names());
    }

    @Test
    public void copyKeepsTheOriginalAndItsText() {
        String box = add(DataNode.NODE_TYPE.DIR, "box", 0);
        String text = note("shared text");
        List<String> root = agent.getCurrentPath();
        agent.moveToTargetNode(box);
        agent.copyDataNodes(text, root, context);
        // An unknown id adds nothing, so box ends up with exactly one copy.
        agent.copyDataNodes("no such id", root, context);
        String copy = agent.getDataNodeList().get(0);
        assertEquals(1, agent.getDataNodeList().size());
        // The copy reads back the same text, and the original keeps its own.
        assertEquals("shared text", agent.getNodeContent(copy, context));
        agent.moveToParentNode();
        assertEquals("shared text", agent.getNodeContent(text, context));
    }

    @Test
    public void backupCarriesTheTextsInlineAndLoadsAsANewTree() throws Exception {
        String box = add(DataNode.NODE_TYPE.DIR, "box", 0);
        agent.moveToTargetNode(box);
        String longText = "x".repeat(50);
        note(longText);
        // The returned name is resolved under the app's files folder.
        String file = agent.produceBackupFile(context);
        String xml = new String(Files.readAllBytes(new File(context.getFilesDir(), file).toPath()), StandardCharsets.UTF_8);
        // Folders are written as UNI elements that carry their name.
        assertTrue(xml, xml.contains("<UNI name=\"box\"") && xml.contains("content=\"" + longText + "\""));
        assertFalse(xml, xml.contains(" id=") || xml.contains("dataId") || xml.contains("desc="));

        // The note is removed before the load, so finding it afterwards proves that the load
        // rebuilt it.
        agent.removeDataNode(agent.getDataNodeList().get(0));
        agent.loadBackupFile(context);
        assertTrue(agent.isRootNode());
        agent.moveToTargetNode(idOf("box"));
        String loaded = agent.getDataNodeList().get(0);
        assertEquals(longText, agent.getNodeContent(loaded, context));
        // Loaded descriptions are rebuilt from the content: the 50-character text gives its first
        // 40 characters and an ellipsis.
        assertEquals("x".repeat(40) + "…", agent.getDataNode(loaded).getNodeDescription());
    }

    @Test
    public void restoreCountsOnlyTextsThatNoElementPointsAt() {
        // A null context gives RESPONSE_CODE_FAILED.
        assertEquals(DataNodeAgent.RESPONSE_CODE_FAILED, agent.restoreDeleteData(null));
        String kept = note("old");
        // Replacing "old" with "new" leaves "old" outside the tree. The copy of "shared" made in
        // box still points at its text after the original is removed, so only "old" should be
        // restored.
        agent.setNodeContent(kept, "new", context);
        List<String> root = agent.getCurrentPath();
        String box = add(DataNode.NODE_TYPE.DIR, "box", 0);
        String shared = note("shared");
        agent.moveToTargetNode(box);
        agent.copyDataNodes(shared, root, context);
        agent.moveToParentNode();
        agent.removeDataNode(shared);

        assertEquals(DataNodeAgent.RESPONSE_CODE_SUCCESS, agent.restoreDeleteData(context));
        agent.moveToTargetNode(idOf("restored data"));
        agent.moveToTargetNode(agent.getDataNodeList().get(0));
        assertEquals(1, agent.getDataNodeList().size());
        assertEquals("old", agent.getDataNode(agent.getDataNodeList().get(0)).getNodeDescription());
        // A second restore finds nothing, so restored texts count as pointed at once they are
        // placed in "restored data".
        assertEquals(DataNodeAgent.RESPONSE_CODE_NO_DATA, agent.restoreDeleteData(context));
    }
}
