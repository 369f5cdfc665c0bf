/*
 * Turns a generic action's XML fragment into a list of ActionData entries, each holding a delay in
 * seconds and an action id. The fragment is wrapped in a root element, and every action element is
 * scanned for direct actionData children. Each child contributes its delay attribute and takes its
 * id from an actionId child, or else from the action's name attribute. Any parse or number error
 * stops the scan and keeps the entries collected so far. An empty result becomes one zero-delay
 * entry carrying the last id read.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LEActionConcentratorGenActionParser extends GenActionParserTask<LEActionConcentratorGenActionParser.ActionData> {

    private final static String LOG_TAG = "LEActionConcentratorGenActionParser";

    /**
     * This is a non-static inner class, so each instance is tied to a parser instance.
     */
    public class ActionData {
        int _actionDelay;
        String _actionId;

        public ActionData(int actionDelay, String actionId) {
            _actionDelay = actionDelay;
            _actionId = actionId;
        }

        public int getActionDelay() {
            return _actionDelay;
        }

        public String getActionId() {
            return _actionId;
        }

    }

    public LEActionConcentratorGenActionParser(AveGenAction genericAction) {
        super(genericAction);
    }


    @Override
    public List<ActionData> doInBackground() {

        List<ActionData> actionsListsIds = new ArrayList<ActionData>();


        String xmlToParse = _data.getActionXml();
        // Wrapping gives a fragment of several sibling elements a single root, so
        // "<action/><action/>" parses as one document.
        String finalXml = "<root> ";
        finalXml = finalXml.concat(xmlToParse);
        finalXml = finalXml.concat(" </root>");

        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        StringBuilder actionId = new StringBuilder();
        try {
            DocumentBuilder db = fact.newDocumentBuilder();

            InputSource is = new InputSource();

            is.setCharacterStream(new StringReader(finalXml));

            Document doc = db.parse(is);
            Element root = doc.getDocumentElement();
            // This finds action elements at any depth, in document order.
            final NodeList nList = root.getElementsByTagName("action");


            for (int k = 0; k < nList.getLength(); k++) {

                Node nNode = nList.item(k);

                if (nNode.getNodeName().equalsIgnoreCase("action")) {

                    // The id starts as the action's name attribute, and DOM returns an empty
                    // string when that attribute is absent.
                    actionId.setLength(0); // clear StringBuilder
                    Element e = (Element) nNode;
                    actionId.append(e.getAttribute("name"));

                    NodeList element = nNode.getChildNodes();

                    for (int i = 0; i < element.getLength(); i++) {
                        Node item = element.item(i);

                        // Only direct children named actionData, in any letter case, create
                        // entries; whitespace text nodes are skipped.
                        if (item.getNodeName().equalsIgnoreCase("actionData")) {

                            Element actionDataElement = (Element) item;
                            // The delay must be an integer string. A missing or non-numeric delay
                            // throws NumberFormatException, which ends the whole scan in the catch
                            // below.
                            int delay = Integer.parseInt(actionDataElement.getAttribute("delay"));
                            NodeList sousElements = item.getChildNodes();
                            for (int j = 0; j < sousElements.getLength(); j++) {
                                Node node = sousElements.item(j);
                                if (node.getNodeName().equalsIgnoreCase("actionId")) {
                                    // The builder is not reset back to the name afterwards. For
                                    // action name="a" with one actionData holding actionId "b",
                                    // followed by one without an actionId, both entries get "b".
                                    actionId.setLength(0); // clear StringBuilder
                                    // An empty actionId element has no first child, so this
                                    // throws, and the catch ends the scan.
                                    actionId.append(node.getFirstChild().getNodeValue());
                                }
                            }
                            //Create a new action data from the values.
                            actionsListsIds.add(new ActionData(delay, actionId.toString()));
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Entries added before the failure are kept and returned.
            Log.e(LOG_TAG, "Error when generic action parsed.");
            e.printStackTrace();
        }

        //If no Action found, launch default actionId.
        if (actionsListsIds.isEmpty()) {
            // Because actionId keeps the last id read, an action with a name and no actionData
            // children still runs that name once, with no delay.
            actionsListsIds.add(new ActionData(0, actionId.toString()));
        }

        return actionsListsIds;
    }
}
