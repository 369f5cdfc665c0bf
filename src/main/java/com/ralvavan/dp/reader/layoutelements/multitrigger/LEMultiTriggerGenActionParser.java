package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the action XML into one map per actionData: its value plus every triggerIdentifiedBy
 * attribute, such as typeId, index or name.
 */
public class LEMultiTriggerGenActionParser extends GenActionParserTask<Map<String, String>> 
	{
	private static final String LOG_TAG = "LETriggerGenActionParser";
	
	public LEMultiTriggerGenActionParser(AveGenAction data)
		{
		super(data);
		}
	
	@Override
	public List<Map<String, String>> doInBackground()
		{
		List<Map<String, String>> actionsListsIds = new ArrayList<Map<String, String>>(); 
		// Each actionData node, in every action, gets a map of its own.
		Map<String, String> actionData;

		try
			{
			DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
			
			String xmlToParse = _data.getActionXml();
			// Wrapping in a root element lets a fragment with several top-level action elements
			// parse as one document.
			String finalXml = "<root> ";
			finalXml = finalXml.concat(xmlToParse);
			finalXml = finalXml.concat(" </root>");
			
			DocumentBuilder db = fact.newDocumentBuilder();
			
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(finalXml));
			Element root = db.parse(is).getDocumentElement();
			NodeList nList = root.getElementsByTagName("action");
			
			for (int k = 0; k < nList.getLength(); k++) 
				{
				Node nNode = nList.item(k);
		 
				//get action
				if (nNode.getNodeName().equalsIgnoreCase("action"))
					{
					NodeList element = nNode.getChildNodes();
					
					for (int i = 0; i < element.getLength(); i++) 
						{
						Node item = element.item(i);
						
						// Retrieve trigger identifiedBy and trigger value
						if (item.getNodeName().equalsIgnoreCase("actionData"))
							{
							NodeList sousElements = item.getChildNodes();
							// An actionData without a value attribute yields an empty string.
							Element e1 = (Element) item;
							actionData = new HashMap<String, String>();
							actionsListsIds.add(actionData);
							String triggerValue = e1.getAttribute("value");
							actionData.put("value", triggerValue);
							
							for (int j = 0; j < sousElements.getLength(); j++)
								{
								Node itemActionData = sousElements.item(j);
								
								// Retrieve the trigger identification
								if (itemActionData.getNodeName().equalsIgnoreCase("triggerIdentifiedBy"))
									{
									Element e = (Element) itemActionData; 
									NamedNodeMap attrs = e.getAttributes();
									int len = attrs.getLength();
									// Get each key value pair and put them in the action data
									for (int l=0 ; l < len;l++) 
										{
										Attr attr = (Attr) attrs.item(l);
										String name = attr.getNodeName();
										String value = attr.getNodeValue();
										actionData.put(name, value);
										 }//end for
									}//end if
								}//end of for sousElements
							}//end of if
						}//end of for element
					}//end of if
				}//end for
			}//end of try
		catch (Exception e)
			{
			// On any parse failure the maps filled so far are still returned.
			Log.e(LOG_TAG, "Error when generic action parsed.");
			e.printStackTrace();
			}//end of catch
		
		// Return action's result
		return actionsListsIds;
		}
	}//end of LEMultiTriggerGenActionParser class
