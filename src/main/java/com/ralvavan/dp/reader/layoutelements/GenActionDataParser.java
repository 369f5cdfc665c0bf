/*
 * Turns a generic action's XML fragment into one map of attribute names to values. The fragment is
 * wrapped in a synthetic root so several top-level elements parse as one document, and each
 * actionData child of every action element adds its attributes. The task always returns a list
 * holding exactly one map, which stays empty if parsing fails before any attribute is read.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GenActionDataParser extends GenActionParserTask<Map<String, String>> {

    public GenActionDataParser(AveGenAction genericAction) {
        super(genericAction);
    }

    // Parse xml data to generate the relative Map of each genericAction
    @Override
    public List<Map<String, String>> doInBackground() {

        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        String xmlToParse = _data.getActionXml();
        // - Create the correct xml file
        String finalXml = "<root> ";
        finalXml = finalXml.concat(xmlToParse);
        finalXml = finalXml.concat(" </root>");

        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // - do not resolve external entities or doctype declarations
        fact.setExpandEntityReferences(false);
        try {
            // If the parser does not support this feature, the exception is swallowed and parsing
            // goes on without it.
            fact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        // One map is shared by all action elements, so a name repeated across actionData nodes
        // keeps the last value read; for example, id="a" then id="b" gives {id=b}.
        Map<String, String> actionData = new HashMap<String, String>();

        try {
            DocumentBuilder db = fact.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(finalXml));

            Element root = db.parse(is).getDocumentElement();

            NodeList nList = root.getElementsByTagName("action");
            for (int k = 0; k < nList.getLength(); k++) {

                Node nNode = nList.item(k);
                if (nNode.getNodeName().equalsIgnoreCase("action")) {

                    // - get all the children of the "action" node
                    NodeList element = nNode.getChildNodes();

                    // Only direct children are examined; an actionData nested deeper is not read.
                    for (int i = 0; i < element.getLength(); i++) {
                        Node item = element.item(i);
                        // - get the childs which names equal "actionData"
                        if (item.getNodeName().equalsIgnoreCase("actionData")) {
                            // - get the attributes of the node "actionData"
                            Element e = (Element)item;
                            NamedNodeMap attrs = e.getAttributes();
                            int len = attrs.getLength();
                            for (int l = 0; l < len; l++) {
                                // - get information of an attribute
                                final Attr attr = (Attr)attrs.item(l);
                                String name = attr.getNodeName();
                                String value = attr.getNodeValue();
                                // - add its name and value to the map
                                actionData.put(name, value);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only logged; attributes gathered before the failure remain in the map
            // that is returned.
            e.printStackTrace();
        }
        result.add(actionData);
        return result;
    }
}
