/*
 * Keeps a tree of folders and text notes in an XML document in the app's files directory, with the
 * full text of each note held as a row of the contentList SQLite table and linked from its element
 * by a dataId attribute. The agent works on one level at a time: currentElement points at a ROOT
 * or UNI element, elementMap indexes that element's direct children by id, and outputList holds
 * those ids sorted for display. Public methods change the tree or move the level, then rebuild
 * elementMap and, after it, outputList. Backups swap the dataId links for inline text and convert
 * back on load, while saveDataNodeAgent writes the in-memory document to the main file.
 */
package com.fenlerix.bulubuclinet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * xmlAddElement checks a new id only against the new parent's children, so ids are unique among
 * siblings at most; a node is therefore addressed by an id path from its level up to the root, as
 * built by getCurrentPath and resolved by loadDataNodePath. Lookups of a node by id go through
 * elementMap and so reach only the children of the current level.
 */
class DataNodeAgent {
    //[Section] Xml helping string:
    private static final String TAG_ROOT = "ROOT";                                      //directory:ROOT name
    private static final String TAG_TEXT = "TEXT";                                      //directory:TEXT name
    private static final String TAG_DIR = "UNI";                                        //directory:UNI name
    private static final String ATTR_ID = "id";                                         //attribute:id
    private static final String ATTR_NAME = "name";                                     //attribute(file):name
    private static final String ATTR_TIME = "time";                                     //attribute(file):time
    private static final String ATTR_DESCRIPTION = "desc";                              //attribute(file):description
    private static final String ATTR_DATA_ID = "dataId";                                //attribute(file):foreign key(contentList:_id)
    private static final String ATTR_CONTENT = "content";                               //attribute(file):content
    private static final String ASTERISK_MARK = "*";                                    //NodeList targets : Document.getElementByTagName(ASTERISK_MARK)
    static final String ACTION_COPY = "copy";
    static final String ACTION_MOVE = "move";
    private static final String FILE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";               //Xml attribute time format
    static final int RESPONSE_CODE_SUCCESS = 0;                                         //response code success
    static final int RESPONSE_CODE_FAILED = -1;                                         //response code failed
    static final int RESPONSE_CODE_NO_DATA = 1;                                         //response code failed, no data
    static final String KEY_NODE_ID = "nodeId";
    static final String KEY_NODE_ID_LIST = "nodeIdList";
    static final String KEY_PATH = "path";
    static final String KEY_ACTION = "action";

    @Retention(RetentionPolicy.SOURCE)
    @interface ResponseCode {}

    //[Section] Xml:
    private Document document = null;                                                   //xml file : document
    /**
     * Methods that change the tree or currentElement rebuild elementMap and then outputList, in
     * that order, because the list is built from the map.
     */
    private Element rootElement = null;                                                 //xml file : ROOT in document
    private Element currentElement = null;                                              //xml file : UNI in document
    private HashMap<String, Element> elementMap = null;                                 //all Node/Element in currentElement

    //[Section] List:
    private List<String> outputList = null;                                             //output node id list

    //[Section] Comparator:
    private boolean isReverseSort = true;                                               //sort in reverse order
    /**
     * Time attributes use the zero-padded, most-significant-first pattern FILE_TIME_FORMAT, so
     * comparing the strings orders them by time; a stamp ending 10:00:00 sorts after one of the
     * same day ending 09:59:59. With isReverseSort true the result is negated, so newer items come
     * first. An id missing from elementMap gives -1 * -1 = 1 against a present one and so lands
     * after it. A missing time attribute reads as an empty string, which sorts before every stamp
     * and so also ends up last.
     */
    private final Comparator<String> dateComparator = new Comparator<String>() {        //sort by date
        @Override
        public int compare(String idA, String idB) {
            int reverse = (isReverseSort)? -1:1;
            Element eleA = elementMap.get(idA);
            Element eleB = elementMap.get(idB);

            if (eleA == null) {
                if (eleB == null) return 0;
                else return -1 * reverse;
            } else {
                if (eleB == null) return 1 * reverse;
            }

            String timeStampA = eleA.getAttribute(ATTR_TIME);
            String timeStampB = eleB.getAttribute(ATTR_TIME);

            if (timeStampA == null) {
                if (timeStampB == null) return 0;
                else return -1 * reverse;
            } else {
                if (timeStampB == null) return 1 * reverse;
            }

            return timeStampA.compareTo(timeStampB) * reverse;
        }
    };
    /**
     * Orders by the declaration order of DataNode.NODE_TYPE, which Enum.compareTo uses, negated
     * while isReverseSort is true, so the later-declared type comes first. Ids whose element is
     * missing, or whose tag is not ROOT, UNI or TEXT, get a null DataNode and land after the
     * others, as in dateComparator.
     */
    private final Comparator<String> typeComparator = new Comparator<String>() {        //sort by type
        @Override
        public int compare(String idA, String idB) {
            int reverse = (isReverseSort)? -1:1;
            DataNode nodeA = getDataNode(idA);
            DataNode nodeB = getDataNode(idB);

            if (nodeA == null) {
                if (nodeB == null) return 0;
                else return -1 * reverse;
            } else {
                if (nodeB == null) return 1 * reverse;
            }

            return nodeA.getNodeType().compareTo(nodeB.getNodeType()) * reverse;
        }
    };

    //[Section] Date format:
    private SimpleDateFormat fileTimeFormat = new SimpleDateFormat(FILE_TIME_FORMAT);   //xml file : attribute(file) time
    /**
     * Pattern of the contentList time column: dataBaseInsertNodeContent formats the insert time
     * with it, and dataBaseGetNodeContentTime and dataBaseGetAllContentData parse the column back
     * with it, so writer and readers must agree.
     */
    private SimpleDateFormat dataBaseTimeFormat = new SimpleDateFormat(DataBaseContract.TIME_FORMAT);

    //[Constructor]
    DataNodeAgent(Context context) {
        // The order matters: initialDataNodeAgent loads the document and sets currentElement to
        // the root, xmlSetElementMap indexes that element's children, and setOutputList reads the
        // new map. If loading fails, currentElement stays null, the map and the list come out
        // empty, and getDataNodeList returns null.
        initialDataNodeAgent(context);
        xmlSetElementMap();
        setOutputList();
    }

    //[Methods] Data output :
    @Nullable
    List<String> getDataNodeList () {
        // Returns the field itself, not a copy. Every refresh assigns a new list in setOutputList,
        // so a list handed out earlier keeps its old contents. An empty level gives null rather
        // than an empty list.
        if (outputList == null || outputList.size() <= 0) return null;
        else return outputList;
    }

    /**
     * Builds a new DataNode from a child of the current level, with the type taken from the tag:
     * ROOT, UNI as DIR, or TEXT. Any other tag, an unknown id or a blank id gives null. A time
     * attribute that fails to parse is printed and leaves the node without a time rather than
     * failing the call.
     */
    @Nullable
    DataNode getDataNode (String nodeId) {
        if (nodeId == null || nodeId.length() <= 0) return null;
        Element nodeEle = elementMap.get(nodeId);
        if (nodeEle == null) return null;
        DataNode.NODE_TYPE dataNodeType;
        String elementType = nodeEle.getTagName();
        switch (elementType) { //MUST flowed xml format protocol
            case TAG_ROOT:
                dataNodeType = DataNode.NODE_TYPE.ROOT;
                break;
            case TAG_DIR:
                dataNodeType = DataNode.NODE_TYPE.DIR;
                break;
            case TAG_TEXT:
                dataNodeType = DataNode.NODE_TYPE.TEXT;
                break;
            default: return null;
        }
        String nodeName = nodeEle.getAttribute(ATTR_NAME);
        String timeStamp = nodeEle.getAttribute(ATTR_TIME);
        Date nodeTime = null;
        if (timeStamp != null) {
            try {
                nodeTime = fileTimeFormat.parse(timeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String nodeDescription = nodeEle.getAttribute(ATTR_DESCRIPTION);
        DataNode outputNode = new DataNode(dataNodeType);
        if (nodeName != null) outputNode.setNodeName(nodeName);
        if (nodeTime != null) outputNode.setNodeTime(nodeTime);
        if (nodeDescription != null) outputNode.setNodeDescription(nodeDescription);
        return outputNode;
    }

    /**
     * The element holds only the row id of its text, and the text itself is read from contentList.
     * The result is null for an unknown id, for an element with no dataId, or when no row matches.
     */
    @Nullable
    String getNodeContent (String nodeId, Context context) {
        if (nodeId == null || nodeId.length() <= 0) return null;
        Element nodeEle = elementMap.get(nodeId);
        if (nodeEle != null) {
            String foreignKey = nodeEle.getAttribute(ATTR_DATA_ID);
            if (foreignKey != null && foreignKey.length() > 0) {
                return dataBaseGetNodeContent(Long.parseLong(foreignKey), context);
            }
        }
        return null;
    }

    /**
     * Same lookup as getNodeContent, but returns the row's time column. dataBaseInsertNodeContent
     * sets that column to the moment the row was written. The value is parsed with
     * dataBaseTimeFormat, and a parse failure gives null.
     */
    @Nullable
    Date getNodeContentTime (String nodeId, Context context) {
        if (nodeId == null || nodeId.length() <= 0) return null;
        Element nodeEle = elementMap.get(nodeId);
        if (nodeEle != null) {
            String foreignKey = nodeEle.getAttribute(ATTR_DATA_ID);
            if (foreignKey != null && foreignKey.length() > 0) {
                return dataBaseGetNodeContentTime(Long.parseLong(foreignKey), context);
            }
        }
        return null;
    }

    //[Methods] Data Moderation
    void setNodeContent (String nodeId, String content, Context context) {
        // Each call inserts a new contentList row and points the element's dataId at it. The
        // earlier row is not deleted here, so if nothing else links to it, restoreDeleteData can
        // bring it back later. Copies made by copyDataNodes share a dataId, so saving one copy
        // gives it its own row while the other copy stays on the old text.
        if (nodeId != null && nodeId.length() > 0) {
            Element nodeEle = elementMap.get(nodeId);
            if (nodeEle != null && content != null) {
                xmlSetContent(nodeEle, content, context);
            }
        }
        // Only the map is rebuilt, because saving content changes dataId alone, not the id, name,
        // time or tag that outputList and its comparators use.
        xmlSetElementMap();
    }

    @Nullable
    String addDataNode (DataNode dataNode, Context context) {
        // The new element becomes the first child of the current level with a fresh id. The
        // returned id is null if the node type is neither DIR nor TEXT, or if no free id was found
        // within the retry limit.
        if (currentElement == null || dataNode == null) return null;
        String outputNodeId = null;
        Element dataNodeEle = xmlNewElement(dataNode);
        if (dataNodeEle != null) outputNodeId = xmlAddElement(dataNodeEle, currentElement, context);
        xmlSetElementMap();
        setOutputList();
        return outputNodeId;
    }

    void updateDataNode (String nodeId, DataNode dataNode) {
        // Only name, time and description are copied onto the existing element; its tag, id and
        // dataId stay. The element built from dataNode only carries the formatted values and is
        // never inserted. A ROOT-type DataNode yields no such element, so nothing changes.
        if (currentElement == null || nodeId == null || nodeId.length() <= 0 || dataNode == null) return;
        Element nodeEle = elementMap.get(nodeId);
        Element dataNodeEle = xmlNewElement(dataNode);
        if (dataNodeEle != null && nodeEle != null) {
            xmlUpdateElement(dataNodeEle, nodeEle);
            xmlSetElementMap();
            setOutputList();
        }
    }

    /**
     * Detaches the element together with all its descendants. Their contentList rows are not
     * deleted here, which is what restoreDeleteData later looks for.
     */
    void removeDataNode (String nodeId) {
        if (currentElement == null || nodeId == null || nodeId.length() <= 0) return;
        Element nodeEle = elementMap.get(nodeId);
        if (nodeEle != null) {
            xmlRemoveElement(nodeEle, currentElement);
            xmlSetElementMap();
            setOutputList();
        }
    }

    /**
     * targetParentPath is the id path of the level that holds nodeId, and the node moves into the
     * current level, where it becomes the first child with a fresh id. The move is refused when
     * the current level is that node or lies inside it, since a folder cannot be placed within
     * itself. Both lookups navigate away and back, so currentElement ends where it started.
     */
    void moveDataNodes (String nodeId, List<String> targetParentPath, Context context) {
        if (currentElement == null || nodeId == null || nodeId.length() <= 0) return;
        if (isChildPathOfNode(targetParentPath, nodeId, getCurrentPath())) Log.d("DNA", "moveDataNodes with new path be child of target element");
        else {
            Element nodeEle = getElement(targetParentPath, nodeId);
            Element parentEle = getElement(targetParentPath);
            if (nodeEle != null && parentEle != null) xmlMoveElement(nodeEle, parentEle, currentElement, context);
            else Log.d("DNA", "moveDataNodes with null target ro target parent");
        }
        xmlSetElementMap();
        setOutputList();
    }

    /**
     * The node is found among the children of the level at targetParentPath and deep-copied to the
     * front of the current level. Copied TEXT elements keep the original dataId, so both copies
     * show the same contentList row until one is saved again.
     */
    void copyDataNodes (String nodeId, List<String> targetParentPath, Context context) {
        if (currentElement == null || nodeId == null || nodeId.length() <= 0) return;
        Element nodeEle = getElement(targetParentPath, nodeId);
        if (nodeEle != null) xmlCopyElement(nodeEle, currentElement, context);
        else Log.d("DNA", "copyDataNodes with null target");
        xmlSetElementMap();
        setOutputList();
    }

    /**
     * Creates a UNI folder at the front of the current level and moves each listed child into it,
     * skipping blank ids and ids that are not current children. Every moved node gets a new id, so
     * ids the caller held for them no longer resolve. The folder takes the first non-empty name in
     * list order, then the first non-empty description, then the default string resource. A
     * nameless note with description "milk" followed by a folder named "Shop" gives "Shop".
     */
    @Nullable
    String unionDataNodes (List<String> nodeIdList, Context context) {
        if (currentElement == null || nodeIdList == null || nodeIdList.size() <= 0) return null;
        String outputNodeId = null;
        Element unionNodeEle = xmlNewElement(TAG_DIR, null, new Date(), null);
        if (unionNodeEle == null) {
            xmlSetElementMap();
            setOutputList();
            return null;
        }
        outputNodeId = xmlAddElement(unionNodeEle, currentElement, context);
        String nameStr = null;
        String descStr = null;
        for (int i=0; i<nodeIdList.size(); i++) {
            String nodeId = nodeIdList.get(i);
            if (nodeId == null || nodeId.length() <= 0) continue;
            Element nodeEle = elementMap.get(nodeId);
            if (nodeEle == null) continue;
            String name = nodeEle.getAttribute(ATTR_NAME);
            String desc = nodeEle.getAttribute(ATTR_DESCRIPTION);
            if (nameStr == null) {
                if (name != null && name.length() > 0) nameStr = name;
            }
            if (descStr == null) {
                if (desc != null && desc.length() > 0) descStr = desc;
            }
            xmlRemoveElement(nodeEle, currentElement);
            // Inserting at the front reverses the list order inside the folder: moving a and then
            // b leaves b before a.
            xmlAddElement(nodeEle, unionNodeEle, context);
        }
        if (nameStr == null) nameStr = descStr;
        if (nameStr == null) nameStr = context.getString(R.string.note_agent_default_union_name);
        unionNodeEle.setAttribute(ATTR_NAME, nameStr);
        xmlSetElementMap();
        setOutputList();
        return outputNodeId;
    }

    /**
     * Only a UNI element is dissolved. Its children move to the current level with new ids, and
     * the folder, now empty, is removed.
     */
    void disUnionDataNodes (String nodeId, Context context) {
        if (currentElement == null || nodeId == null || nodeId.length() <= 0) return;
        Element unionNodeEle = elementMap.get(nodeId);
        if (unionNodeEle == null) return;
        String elementType = unionNodeEle.getTagName();
        if (elementType == null || !elementType.equals(TAG_DIR)) return;
        NodeList hostedNodeList = unionNodeEle.getChildNodes();
        if (hostedNodeList != null && hostedNodeList.getLength() > 0) {
            //walk backwards: the child list shrinks while hosted nodes are moved out
            for (int i=hostedNodeList.getLength() - 1; i>=0; i--) {
                Element hostedEle = (Element) hostedNodeList.item(i);
                if (hostedEle == null) continue;
                xmlRemoveElement(hostedEle, unionNodeEle);
                // Each child is inserted at the front, so taking them last to first keeps their
                // order: children a, b, c go in as c, then b, then a, and end up as a, b, c ahead
                // of the existing nodes.
                xmlAddElement(hostedEle, currentElement, context);
            }
        }
        xmlRemoveElement(unionNodeEle, currentElement);
        xmlSetElementMap();
        setOutputList();
    }

    //[Methods] Data Relation :
    @Nullable
    List<String> getCurrentNamePath () {
        // Follows parent links from the current level up to the root, so the first entry belongs
        // to the current level and the last to the root. Returns null when no document is loaded.
        List<String> namePath = null;
        if (currentElement != null && rootElement != null) {
            namePath = new ArrayList<>();
            Element walker = currentElement;
            while (!walker.equals(rootElement)) {
                namePath.add(walker.getAttribute(ATTR_NAME));
                walker = (Element) walker.getParentNode();
            }
            namePath.add(rootElement.getAttribute(ATTR_NAME));
        }
        return namePath;
    }

    @Nullable
    List<String> getCurrentPath () {
        // Same walk as getCurrentNamePath, but it collects ids. The result, current level first
        // and root last, is the form that loadDataNodePath and the getElement helpers take.
        List<String> path = null;
        if (currentElement != null && rootElement != null) {
            path = new ArrayList<>();
            Element walker = currentElement;
            while (!walker.equals(rootElement)) {
                path.add(walker.getAttribute(ATTR_ID));
                walker = (Element) walker.getParentNode();
            }
            path.add(rootElement.getAttribute(ATTR_ID));
        }
        return path;
    }

    /**
     * The last entry must equal the root's id, and the walk then steps from the second-to-last
     * entry down to the first. For example, the path [c, b, r] starts at root r, enters its child
     * b, then enters b's child c. A root mismatch, a null root or an empty path leaves
     * currentElement unchanged and skips the refresh.
     */
    void loadDataNodePath (List<String> path) {
        if (path != null && path.size() > 0) {
            int lastIndex = path.size();
            if (rootElement != null) {
                String rootId = rootElement.getAttribute(ATTR_ID);
                if (rootId != null && rootId.equals(path.get(lastIndex - 1))) {
                    currentElement = rootElement;
                    for (int i = lastIndex - 2; i >= 0; i--) {
                        // getElementsByTagName searches all descendants, so only a direct child
                        // of the level is taken: a copied folder's descendants keep their ids. If
                        // an id is not found, currentElement stays on the previous level and the
                        // walk goes on from there.
                        NodeList subDirList = currentElement.getElementsByTagName(TAG_DIR);
                        for (int n = 0; n < subDirList.getLength(); n++) {
                            Element subDir = (Element) subDirList.item(n);
                            if (subDir.getParentNode() == currentElement && subDir.getAttribute(ATTR_ID).equals(path.get(i))) {
                                currentElement = subDir;
                                break;
                            }
                        }
                    }
                    xmlSetElementMap();
                    setOutputList();
                } else Log.d("DNA", "loadDataNodePath root mismatch");
            } else Log.d("DNA", "loadDataNodePath null root");
        } else Log.d("DNA", "loadDataNodePath null input path");
    }

    /**
     * At the root, or with no document, the level stays where it is, but the map and the list are
     * still rebuilt.
     */
    void moveToParentNode () {
        xmlMoveToParentNode();
        xmlSetElementMap();
        setOutputList();
    }

    /**
     * The target must be a child of the current level. An unknown id changes nothing, and a TEXT
     * child leaves the level as it is.
     */
    void moveToTargetNode (String targetNodeId) {
        if (targetNodeId != null && targetNodeId.length() > 0) {
            Element targetEle = elementMap.get(targetNodeId);
            if (targetEle != null) {
                xmlMoveToTargetElement(targetEle);
                xmlSetElementMap();
                setOutputList();
            }
        }
    }

    //[Methods] Data save/load(external) :
    void saveDataNodeAgent(Context context) {
        // Writes the in-memory document, ids and dataId links included, over the main file, and a
        // failure is only printed. Changes made since the last load exist only in memory until
        // this runs.
        String targetFileName = context.getString(R.string.note_agent_file_name_main);
        try {
            fileSaveDocument(document, targetFileName, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a copy of the document in backup form, with text inline and ids removed, under the
     * backup file name, and leaves the live document unchanged. Returns that name, or null if the
     * copy could not be built or an IOException escaped while saving.
     */
    @Nullable
    String produceBackupFile (Context context) {
        String targetFileName = context.getString(R.string.note_agent_file_name_backup);
        Document cloneDocument = fileGetBackupDocument(document, context);
        if (cloneDocument != null) {
            try {
                fileSaveDocument(cloneDocument, targetFileName, context);
                return targetFileName;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    boolean loadBackupFile (Context context) {
        String targetFileName = context.getString(R.string.note_agent_file_name_backup);
        // With no backup file nothing is loaded, as fileGetDocument would create an empty ROOT.
        if (!new File(context.getFilesDir(), targetFileName).exists()) return false;
        // The file is parsed, every element gets a new id, and the inline text of each TEXT
        // element is inserted as a new contentList row. Only after that are document, root and
        // current level replaced, and the view opens at the root. A parse failure keeps the
        // current tree and returns false, and the main file is not rewritten here.
        try {
            Document loadedDoc = fileGetDocument(targetFileName, context);
            Element loadedRootElement = (loadedDoc != null)? loadedDoc.getDocumentElement() : null;
            if (loadedRootElement != null) {
                xmlDocumentToAgentFormat(loadedDoc, context);
                document = loadedDoc;
                rootElement = loadedRootElement;
                currentElement = rootElement;
                xmlSetElementMap();
                setOutputList();
                return true;
            }
        } catch (IOException e) {
            Log.d("DNA", "loadBackupFile exception : " + e.toString());
        }
        return false;
    }

    /**
     * Returns only the resource string. It is the same name that produceBackupFile writes and
     * loadBackupFile reads in the app's files directory.
     */
    @Nullable
    String getBackupFileName(Context context) {
        return context.getString(R.string.note_agent_file_name_backup);
    }

    //[Methods] Helper*****************************************************************************
    boolean isRootNode() {
        // Also true when no document is loaded, which keeps xmlMoveToParentNode from moving.
        if (currentElement == null || rootElement == null || currentElement.equals(rootElement)) return true;
        else return false;
    }

    /**
     * Resolves nodeId among the children of the level at comparePath, loads originalPath, and
     * walks from that level up towards the root; it answers true if the walk meets the node. The
     * walk stops at the root without comparing it. An unresolved node or a TEXT node gives false,
     * and currentElement is restored before returning.
     */
    boolean isChildPathOfNode(List<String> comparePath, String nodeId, List<String> originalPath) {
        Element nodeEle = getElement(comparePath, nodeId);
        if (nodeEle == null) return false;
        String elementType = nodeEle.getTagName();
        if (!elementType.equals(TAG_DIR) && !elementType.equals(TAG_ROOT)) return false;
        if (currentElement == null || rootElement == null) return false;
        Element bookMark = currentElement;
        loadDataNodePath(originalPath);
        Element walker = currentElement;
        boolean result = false;
        while (walker != rootElement) {
            if (walker == nodeEle) {
                result = true;
                break;
            }
            walker = (Element) walker.getParentNode();
        }
        currentElement = bookMark;
        xmlSetElementMap();
        setOutputList();
        return result;
    }

    /**
     * Returns the element at path by navigating there and back. If the path's last id is not the
     * root's, loadDataNodePath does not move, so the current level itself comes back. Ids along
     * the path that are not found also leave the walk short of the target.
     */
    private Element getElement (List<String> path) {
        Element retEle = null;
        Element bookMark = currentElement;
        if (bookMark != null) {
            loadDataNodePath(path);
            retEle = currentElement;
            currentElement = bookMark;
            xmlSetElementMap();
            setOutputList();
        }
        return retEle;
    }

    /**
     * Like getElement(path), but returns the child with nodeId at that level, or null if there is
     * none.
     */
    private Element getElement (List<String> path, String nodeId) {
        Element retEle = null;
        Element bookMark = currentElement;
        if (bookMark != null && nodeId != null && nodeId.length() > 0) {
            loadDataNodePath(path);
            retEle = elementMap.get(nodeId);
            currentElement = bookMark;
            xmlSetElementMap();
            setOutputList();
        }
        return retEle;
    }

    /**
     * Puts back, as new TEXT entries, every contentList row whose _id is not the dataId of any
     * element in the whole tree. Rows are grouped by the year and month of their time into UNI
     * folders inside a single "restored data" folder placed at the front of the root, whatever the
     * current level. Rows without a time go into the group keyed "0", which is named "others".
     * Returns NO_DATA when no row is left unlinked.
     */
    int restoreDeleteData(@Nullable Context context) {
        if (context == null) {
            Log.d("DNA", "restoreDeleteData failed, null context.");
            return RESPONSE_CODE_FAILED;
        }
        int excerptLength = context.getResources().getInteger(R.integer.note_excerpt_length);
        String ellipsis = context.getString(R.string.ellipsis_mark);
        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM", Locale.US);
        List<ContentData> contentDataList = dataBaseGetAllContentData(context);
        Set<String> contentIdInXml = xmlGetUsedContentIds(rootElement);
        Map<String, List<ContentData>> restoredData = new HashMap<>();
        for (ContentData thisData : contentDataList) {
            // Ids are compared as decimal strings. The cursor returns _id as text, and
            // xmlSetContent writes it with Long.toString, so row 42 reads as "42" on both sides.
            if (contentIdInXml.contains(thisData.getContentId())) continue;
            String yearMonthStr = "0";
            Date thisDate = thisData.getTime();
            if (thisDate != null) yearMonthStr = yearMonthFormat.format(thisDate);
            List<ContentData> restoreDataList = restoredData.get(yearMonthStr);
            if (restoreDataList == null) {
                restoreDataList = new ArrayList<>();
                restoredData.put(yearMonthStr, restoreDataList);
            }
            restoreDataList.add(thisData);
        }
        if (restoredData.isEmpty()) return RESPONSE_CODE_NO_DATA;
        else {
            Element restoredVesselEle = xmlNewElement(TAG_DIR, "restored data", new Date(), null);
            if (restoredVesselEle == null) {
                xmlSetElementMap();
                setOutputList();
                return RESPONSE_CODE_SUCCESS;
            }
            xmlAddElement(restoredVesselEle, rootElement, context);
            List<String> keyList = new ArrayList<>(restoredData.keySet());
            // Keys sort in descending string order, so newer months are added first. Since each
            // folder is inserted at the front, "0", which is added last, ends up first in document
            // order, followed by the oldest month.
            Collections.sort(keyList, Collections.<String>reverseOrder());
            for (String yearMonthStr : keyList) {
                List<ContentData> dataList = restoredData.get(yearMonthStr);
                if (dataList == null || dataList.size() == 0) continue;
                if (yearMonthStr.equals("0")) yearMonthStr = "others";
                Element monthVesselEle = xmlNewElement(TAG_DIR, yearMonthStr, new Date(), null);
                if (monthVesselEle == null) continue;
                xmlAddElement(monthVesselEle, restoredVesselEle, context);
                for (ContentData data : dataList) {
                    // Text longer than note_excerpt_length is cut and ellipsis_mark is appended;
                    // with a length of 5, "abcdefgh" becomes "abcde" plus the mark. The element is
                    // linked to the existing row, so no new row is inserted.
                    String excerpt = (data.getContent().length() > excerptLength)?
                            data.getContent().substring(0, excerptLength) + ellipsis : data.getContent();
                    Element dataEle = xmlNewElement(TAG_TEXT, null, data.getTime(), excerpt);
                    if (dataEle == null) continue;
                    xmlAddElement(dataEle, monthVesselEle, context);
                    dataEle.setAttribute(ATTR_DATA_ID, data.getContentId());
                }
            }
        }
        xmlSetElementMap();
        setOutputList();
        return RESPONSE_CODE_SUCCESS;
    }

    //[Methods] Helper : Agent function units
    @Nullable
    private String xmlAddElement(@NonNull Element target, @NonNull Element parent, Context context) {
        // Draws random ids until one is not used by parent's children. With a limit of 3, at most
        // 4 ids are tested; after that the element gets no id, is not inserted, and null is
        // returned. The element goes in as the first child, and any id it already had is
        // overwritten, which is how moved and copied nodes are renumbered.
        int repeatLimit = context.getResources().getInteger(R.integer.xml_id_test_limit_times);
        String newNodeId = xmlNewElementId();
        int counter = 0;
        while (xmlIsElementIdOccupied(newNodeId, parent)) {
            newNodeId = xmlNewElementId();
            counter++;
            if (counter > repeatLimit) return null;
        }
        target.setAttribute(ATTR_ID, newNodeId);
        parent.insertBefore(target, parent.getFirstChild());
        return newNodeId;
    }

    private void xmlUpdateElement(@NonNull Element dataEle, @NonNull Element targetEle) {
        String timeStamp = dataEle.getAttribute(ATTR_TIME);
        String name = dataEle.getAttribute(ATTR_NAME);
        String description = dataEle.getAttribute(ATTR_DESCRIPTION);
        if (name != null) targetEle.setAttribute(ATTR_NAME, name);
        if (timeStamp != null) targetEle.setAttribute(ATTR_TIME, timeStamp);
        if (description != null) targetEle.setAttribute(ATTR_DESCRIPTION, description);
    }

    /**
     * target must be a direct child of parent. It keeps its attributes, id included, until
     * xmlAddElement assigns a new one.
     */
    private void xmlRemoveElement(@NonNull Element target, @NonNull Element parent) {
        parent.removeChild(target);
    }

    private void xmlMoveElement(@NonNull Element target, @NonNull Element originParent, @NonNull Element targetParent,
                               Context context) {
        xmlRemoveElement(target, originParent);
        xmlAddElement(target, targetParent, context);
    }

    /**
     * importNode with deep set to true copies the element and its whole subtree within the same
     * document. Only the top copy gets a new id and goes to the front of targetParent, and nothing
     * happens without a document.
     */
    private void xmlCopyElement(@NonNull Element target, @NonNull Element targetParent, Context context) {
        if (document != null) {
            Element clonedEle = (Element) document.importNode(target, true);
            xmlAddElement(clonedEle, targetParent, context);
        }
    }

    /**
     * The row id from dataBaseInsertNodeContent replaces dataId. If the insert reports
     * NULL_DATA_ID, the old link is kept.
     */
    private void xmlSetContent(@NonNull Element nodeEle, @NonNull String content, Context context) {
        long contentId = dataBaseInsertNodeContent(content, context);
        if (contentId != DataBaseContract.NULL_DATA_ID) nodeEle.setAttribute(ATTR_DATA_ID, Long.toString(contentId));
    }

    /**
     * Maps DIR to UNI and TEXT to TEXT, and rejects any other type, ROOT included, with a log
     * line.
     */
    @Nullable
    private Element xmlNewElement (@NonNull DataNode targetDataNode) {
        String elementType;
        DataNode.NODE_TYPE nodeType = targetDataNode.getNodeType();
        switch (nodeType) { //MUST flowed xml format protocol
            case DIR:
                elementType = TAG_DIR;
                break;
            case TEXT:
                elementType = TAG_TEXT;
                break;
            default:
                Log.d("DNA", "addDataNode invalid input nodeType : " + nodeType);
                return null;
        }
        String name = targetDataNode.getNodeName();
        Date time = targetDataNode.getNodeTime();
        String desc = targetDataNode.getNodeDescription();
        return xmlNewElement(elementType, name, time, desc);
    }

    /**
     * An attribute is set only for a non-null value, and time is written with FILE_TIME_FORMAT.
     * The element is created in document but not attached; callers insert it with xmlAddElement.
     */
    @Nullable
    private Element xmlNewElement (@NonNull String elementType, String name, Date time, String description) {
        Element retEle = document.createElement(elementType);
        if (name != null) retEle.setAttribute(ATTR_NAME, name);
        if (time != null) retEle.setAttribute(ATTR_TIME, fileGetTimeStamp(time));
        if (description != null) retEle.setAttribute(ATTR_DESCRIPTION, description);
        return retEle;
    }

    /**
     * An id is a 14-digit local time stamp to the second followed by a zero-padded random number
     * below 10000, so a draw of 42 gives the suffix 0042 and 18 characters in all. Ids drawn in
     * the same second differ only in that suffix, which is why callers retry on a clash.
     */
    private String xmlNewElementId() {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String numberStamp = new DecimalFormat("0000").format(new Random().nextInt(10000));
        return (timeStamp + numberStamp);
    }

    /**
     * Converts a parsed backup into the agent's form. getElementsByTagName("*") lists every
     * element in document order, root first; the root gets an unchecked id and each other element
     * an id that differs from its siblings'. A TEXT element with a content attribute, even an
     * empty one, has that text stored as a new row and its description replaced by the excerpt,
     * and the attribute is then dropped. If the id retries run out, the method returns and leaves
     * the remaining elements unconverted.
     */
    private void xmlDocumentToAgentFormat (Document document, Context context) {
        String ellipsis = context.getString(R.string.ellipsis_mark);
        int repeatLimit = context.getResources().getInteger(R.integer.xml_id_test_limit_times);
        int excerptLength = context.getResources().getInteger(R.integer.note_excerpt_length);
        Element root = document.getDocumentElement();
        NodeList eleList = document.getElementsByTagName(ASTERISK_MARK);
        for (int i=0; i<eleList.getLength(); i++) { //node re-id
            Element thisEle = (Element) eleList.item(i);
            if (thisEle != null) {
                String tempId = xmlNewElementId();
                if (thisEle != root) {
                    int counter = 0;
                    Element parentEle = (Element) thisEle.getParentNode();
                    while (xmlIsElementIdOccupied(tempId, parentEle)) {
                        tempId = xmlNewElementId();
                        counter++;
                        if (counter > repeatLimit) return;
                    }
                }
                thisEle.setAttribute(ATTR_ID, tempId);
                String elementType = thisEle.getTagName();
                if (elementType != null && elementType.equals(TAG_TEXT)) {
                    String content = thisEle.getAttribute(ATTR_CONTENT);
                    if (thisEle.hasAttribute(ATTR_CONTENT)) {
                        xmlSetContent(thisEle, content, context);
                        if (content.length() > excerptLength) content = content.substring(0, excerptLength) + ellipsis;
                        thisEle.setAttribute(ATTR_DESCRIPTION, content);
                    }
                    thisEle.removeAttribute(ATTR_CONTENT);
                }
            }
        }
    }

    /**
     * The reverse of xmlDocumentToAgentFormat, applied to a copy: id and dataId are removed from
     * every element. A linked TEXT element has its description replaced by the full text from
     * contentList in a content attribute. If its row is missing, it keeps neither description nor
     * content.
     */
    private void xmlDocumentToBackupFormat (Document document, Context context) {
        NodeList eleList = document.getElementsByTagName(ASTERISK_MARK);
        for (int i=0; i<eleList.getLength(); i++) {
            Element thisEle = (Element) eleList.item(i);
            if (thisEle != null) {
                thisEle.removeAttribute(ATTR_ID);
                String dataId = thisEle.getAttribute(ATTR_DATA_ID);
                thisEle.removeAttribute(ATTR_DATA_ID);
                String elementType = thisEle.getTagName();
                if (elementType != null && elementType.equals(TAG_TEXT) && dataId != null && dataId.length() > 0) {
                    thisEle.removeAttribute(ATTR_DESCRIPTION);
                    String content = dataBaseGetNodeContent(Long.parseLong(dataId), context);
                    if (content != null) thisEle.setAttribute(ATTR_CONTENT, content);
                }
            }
        }
    }

    /**
     * Looks only at the direct children of parentEle, which matches how ids are scoped; a
     * candidate equal to a grandchild's id counts as free.
     */
    private boolean xmlIsElementIdOccupied(String newId, @NonNull Element parentEle) {
        NodeList innerNodeList = parentEle.getChildNodes();
        boolean occupied = false;
        if (innerNodeList != null && innerNodeList.getLength() > 0) {
            for (int i=0; i<innerNodeList.getLength(); i++) {
                Element innerNode = (Element) innerNodeList.item(i);
                if (innerNode != null && innerNode.getAttribute(ATTR_ID).equals(newId)) occupied = true;
            }
        }
        return occupied;
    }

    /**
     * Rebuilt from scratch on each call. Children with an empty id are left out, so they never
     * appear in outputList or resolve by id. With no current level the map stays empty.
     */
    private void xmlSetElementMap () {
        elementMap = new HashMap<>();
        if (currentElement == null) return;
        NodeList innerList = currentElement.getChildNodes();
        if (innerList != null && innerList.getLength() > 0) {
            for (int i=0; i<innerList.getLength(); i++) {
                Element innerEle = (Element) innerList.item(i);
                if (innerEle != null) {
                    String innerId = innerEle.getAttribute(ATTR_ID);
                    if (innerId != null && innerId.length() > 0) elementMap.put(innerId, innerEle);
                }
            }
        }
    }

    private void xmlMoveToParentNode () {
        if (rootElement == null || currentElement == null || isRootNode()) return;
        Element toParentNode = (Element) currentElement.getParentNode();
        if (toParentNode != null) currentElement = toParentNode;
    }

    /**
     * Only ROOT and UNI elements can become the current level; other tags are logged and ignored.
     */
    private void xmlMoveToTargetElement (Element targetEle) {
        if (targetEle == null) return;
        String elementType = targetEle.getTagName();
        if (elementType == null || elementType.length() <= 0) return;
        switch (elementType) {
            case TAG_ROOT:
            case TAG_DIR:
                currentElement = targetEle;
                break;
            default:
                Log.d("DNA", "xmlMoveToTargetElement target element not root/dir : " + elementType);
        }
    }

    /**
     * Walks the whole tree with an explicit stack and collects the dataId of each element, so rows
     * linked from any level count as used. Elements without a dataId add an empty string.
     */
    private Set<String> xmlGetUsedContentIds (@NonNull Element rootEle) {
        Set<String> result = new HashSet<>();
        Stack<Element> elementStack = new Stack<>();
        elementStack.add(rootEle);
        while (!elementStack.isEmpty()) {
            Element targetEle = elementStack.pop();
            if (targetEle != null) {
                String contentId = targetEle.getAttribute(ATTR_DATA_ID);
                if (contentId != null) result.add(contentId);
                NodeList childEleList = targetEle.getChildNodes();
                if (childEleList != null) {
                    for (int i=0; i<childEleList.getLength(); i++) {
                        Node childNode = childEleList.item(i);
                        if (childNode instanceof Element) elementStack.add((Element)childNode);
                    }
                }
            }
        }
        return result;
    }

    //[Methods] Helper : File/DataBase processor *****************************************
    private Document fileGetDocument(String fileName, Context context) throws IOException {
        // A missing file is first created with an empty ROOT element, so the first start still
        // yields a document. A parse error is logged and gives null.
        File targetFile = new File(context.getFilesDir(), fileName);
        if (!targetFile.exists()) fileCreateNew(fileName, context);
        Document outputDoc = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            outputDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
            Log.d("DNA", "fileGetDocument exception : " + e.toString());
        } finally {
            if (fileInputStream != null) fileInputStream.close();
        }
        return outputDoc;
    }

    /**
     * MODE_PRIVATE replaces the file's contents, and the identity Transformer writes the DOM out
     * as XML. Errors while writing are logged; only an IOException from closing the stream is
     * thrown.
     */
    private void fileSaveDocument (@NonNull Document targetDocument, @NonNull String targetFileName, Context context) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(targetFileName, Context.MODE_PRIVATE);
            StreamResult streamResult = new StreamResult(fileOutputStream);
            DOMSource domSource = new DOMSource(targetDocument);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(domSource, streamResult);
        } catch(Exception e) {
            Log.d("DNA", "fileSaveDocument exception : " + e.toString());
        } finally {
            if (fileOutputStream != null) fileOutputStream.close();
        }
    }

    /**
     * The copy is made with importNode into a fresh document, so converting it to backup form
     * leaves the ids and links of the live document untouched.
     */
    @Nullable
    private Document fileGetBackupDocument(Document targetDocument, Context context) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document cloneDocument = documentBuilder.newDocument();
            Node cloneRoot = cloneDocument.importNode(targetDocument.getDocumentElement(), true);
            cloneDocument.appendChild(cloneRoot);
            xmlDocumentToBackupFormat(cloneDocument, context);
            return cloneDocument;
        } catch (ParserConfigurationException e) {
            Log.d("DNA", "fileGetBackupDocument exception : " + e.toString());
            return null;
        }
    }

    /**
     * Writes a minimal document: a declaration with the encoding from note_agent_file_decode, and
     * a ROOT element carrying only a fresh id and the current time. Errors are logged and not
     * thrown.
     */
    private void fileCreateNew (String fileName, Context context) {
        String decode = context.getString(R.string.note_agent_file_decode);
        try {
            String rootId = xmlNewElementId();
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            StringWriter stringWriter = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stringWriter);
            serializer.startDocument(decode, true);
            serializer.startTag(null, TAG_ROOT);
            serializer.attribute(null, ATTR_ID, rootId);
            String timeStamp = fileGetTimeStamp(new Date());
            serializer.attribute(null, ATTR_TIME, timeStamp);
            serializer.endTag(null, TAG_ROOT);
            serializer.endDocument();
            String result = stringWriter.toString();
            fileOutputStream.write(result.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            Log.d("DNA", "fileCreateNew exception : " + e.toString());
        }
    }

    /**
     * Shared by new elements and fileCreateNew, so every time attribute follows the single pattern
     * that getDataNode and dateComparator rely on.
     */
    @Nullable
    private String fileGetTimeStamp(Date date) {
        return (date != null)? fileTimeFormat.format(date) : null;
    }

    @Nullable
    private String dataBaseGetNodeContent(long foreignKey, Context context) {
        // NULL_DATA_ID, -1, is what SQLiteDatabase.insert returns on failure: no row.
        if (foreignKey != DataBaseContract.NULL_DATA_ID) {
            // The id is formatted into the query and at most one row is read. The database is
            // closed after each lookup.
            DataBaseHelper warehouse = DataBaseHelper.getInstance(context);
            SQLiteDatabase database = warehouse.getReadableDatabase();
            Cursor cursor = database.rawQuery(String.format("SELECT time,content FROM contentList " +
                    "WHERE _id='%s' ORDER BY _id ASC LIMIT 1", foreignKey), null);
            int contentIndex = cursor.getColumnIndex("content");
            String outputContent = null;
            if (cursor.moveToFirst()) {
                outputContent = cursor.getString(contentIndex);
            }
            cursor.close();
            database.close();
            return outputContent;
        }
        return null;
    }

    @Nullable
    private Date dataBaseGetNodeContentTime(long foreignKey, Context context) {
        if (foreignKey != DataBaseContract.NULL_DATA_ID) {
            DataBaseHelper warehouse = DataBaseHelper.getInstance(context);
            SQLiteDatabase database = warehouse.getReadableDatabase();
            Cursor cursor = database.rawQuery(String.format("SELECT time,content FROM contentList " +
                    "WHERE _id='%s' ORDER BY _id ASC LIMIT 1", foreignKey), null);
            int timeIndex = cursor.getColumnIndex("time");
            Date outputDate = null;
            if (cursor.moveToFirst()) {
                String outputTime = cursor.getString(timeIndex);
                if (outputTime != null) {
                    try {
                        outputDate = dataBaseTimeFormat.parse(outputTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
            database.close();
            return outputDate;
        }
        return null;
    }

    /**
     * Reads every contentList row and keeps its id as text. A time that fails to parse leaves the
     * row's time null, and restoreDeleteData then files the row under "others".
     */
    private List<ContentData> dataBaseGetAllContentData (@Nullable Context context) {
        List<ContentData> result = new ArrayList<>();
        if (context == null) return result;
        DataBaseHelper warehouse = DataBaseHelper.getInstance(context);
        SQLiteDatabase database = warehouse.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT _id,time,content FROM contentList", null);
        if (cursor == null) {
            database.close();
            return result;
        }
        int idIndex = cursor.getColumnIndex("_id");
        int contentIndex = cursor.getColumnIndex("content");
        int timeIndex = cursor.getColumnIndex("time");
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(idIndex);
                String content = cursor.getString(contentIndex);
                String timeStr = cursor.getString(timeIndex);
                Date time = null;
                try {
                    time = dataBaseTimeFormat.parse(timeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ContentData contentData = new ContentData(id, content, time);
                result.add(contentData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Stores the text with the current time and returns the new row id. A null content returns
     * NULL_DATA_ID without touching the table.
     */
    private long dataBaseInsertNodeContent(String content, Context context) {
        long result = DataBaseContract.NULL_DATA_ID;
        if (content != null) {
            DataBaseHelper warehouse = DataBaseHelper.getInstance(context);
            SQLiteDatabase database = warehouse.getWritableDatabase();
            Date outputTime = new Date();
            String outputTimeStamp = dataBaseTimeFormat.format(outputTime);
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", outputTimeStamp);
            contentValues.put("content", content);
            result = database.insert("contentList", null, contentValues);
            database.close();
        }
        return result;
    }

    /**
     * If the file cannot be read or parsed, document is null and getDocumentElement throws; the
     * catch then leaves document, rootElement and currentElement null.
     */
    private void initialDataNodeAgent (Context context) {
        String targetFileName = context.getString(R.string.note_agent_file_name_main);
        try {
            document = fileGetDocument(targetFileName, context);
            rootElement = document.getDocumentElement();
            currentElement = rootElement;
        } catch (Exception e) {
            Log.d("DNA", "initialDataNodeAgent exception : " + e.toString());
        }
    }

    /**
     * Collections.sort is stable, so sorting by date and then by type groups the ids by type while
     * keeping the newest first within each type. The HashMap's iteration order only affects ids
     * that tie on both keys.
     */
    private void setOutputList() {
        outputList = new ArrayList<>();
        if (elementMap != null) for (Map.Entry<String,Element> entry : elementMap.entrySet()) {
            String id = entry.getKey();
            outputList.add(id);
        }
        if (dateComparator == null) return;
        Collections.sort(outputList, dateComparator);
        if (typeComparator == null) return;
        Collections.sort(outputList, typeComparator);
    }

    //[Inner Class]*********************************************************************************
    private static class ContentData {
        /**
         * One contentList row as read by dataBaseGetAllContentData. The id stays text so it can be
         * matched directly against dataId attribute values.
         */
        private String contentId;
        private String content;
        private Date time;

        ContentData(@NonNull String contentId, @NonNull String content, @Nullable Date time) {
            this.contentId = contentId;
            this.content = content;
            this.time = time;
        }

        @NonNull String getContentId() { return contentId; }

        @NonNull String getContent() { return content; }

        @Nullable Date getTime() { return time; }
    }
}
