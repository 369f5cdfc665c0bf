/*
 * Parses comic description XML, from a file path or from an in-memory byte array, with a SAX
 * parser and a new AFAveXMLDocumentHandler on each call. The handler's getComic() result is then
 * appended to the shared comic vector. Both read methods build the parser the same way and pass it
 * through disableExternalEntities before parsing. Results accumulate across calls, because nothing
 * here clears comic.
 */
package com.ralvavan.xml.zave;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AFAveXMLReader {

	public boolean hasDRM	= false;

	/**
	 * Replaced wholesale by setCurrentModelObject; the getter hands it out with a wildcard value
	 * type.
	 */
	public Dictionary<String, AFAveComic>	modelObjectDictionary	= new Hashtable<String, AFAveComic>();

	/**
	 * One entry per successful read, in call order; created empty by the constructor, so add()
	 * works unless setComic passes null.
	 */
	public Vector<AFAveComic>		comic					= null;
	public Vector<AFAvePage>		pages					= null;
	public String					currentElementContent;
	
	public Boolean					hasMultiplePhones = false;
	public Boolean					isVersion10 = true;
	
	
	
	public AFAveXMLReader()
	{
		comic = new Vector<AFAveComic>();
	}

	public Vector<AFAveComic> getComic()
	{
		return comic;
	}

	public void setComic(Vector<AFAveComic> _comic)
	{
		comic = _comic;
	}

	public Vector<AFAvePage> getPages()
	{
		return pages;
	}

	public void setPages(Vector<AFAvePage> _pages)
	{
		pages = _pages;
	}


	
	public Dictionary<String, ?> getModelObjectDictionary()
	{
		return modelObjectDictionary;
	}

	public void setCurrentModelObject(Dictionary<String, AFAveComic> _modelObjectDictionary)
	{
		modelObjectDictionary = _modelObjectDictionary;
	}

	public String getCurrentElementContent()
	{
		return currentElementContent;
	}

	public void setCurrentElementContent(String _currentElementContent)
	{
		currentElementContent = _currentElementContent;
	}

	// Keeps the parser from resolving external entities
	private static void disableExternalEntities(SAXParser parser)
	{
		XMLReader reader;
		try
		{
			// If the reader cannot be obtained, both features stay at the parser's defaults.
			reader = parser.getXMLReader();
		} catch (Exception e)
		{
			return;
		}
		try
		{
			// Each feature has its own try, so a parser that rejects the first still gets the
			// second attempted.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e)
		{
			// feature not supported by this parser
		}
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e)
		{
			// feature not supported by this parser
		}
	}

	public void readXMLAtPath(String path)
	{
		
		String extension = "";
		// Example: "/sd/book.PROJ" gives "proj"; "/sd/book." (dot last) and ".xml" (dot at index
		// 0) leave extension empty and are rejected below. The dot is searched over the whole
		// path, so "/sd/v1.2/book" yields "2/book".
		int i = path.lastIndexOf('.');

		if (i > 0 &&  i < path.length()-1) {
		    extension = path.substring(i+1).toLowerCase();
		}
		
		if(extension.equals("xml") ||  extension.equals("proj")) 
		{
			File file = new File(path);
			if (file.exists() == false)
			{
				Log.e("AveXmlReader", "File doesn't exist!");
				return;
			}
			DefaultHandler AveXMLDocumentHandler = new AFAveXMLDocumentHandler();

			// Parse the xml file
			// First we create the SAX parser factory
			SAXParserFactory spf = SAXParserFactory.newInstance();

			// now we use the factory to get the parser
			SAXParser parser = null; 
			try
			{
				parser = spf.newSAXParser();
				disableExternalEntities(parser);
			} catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			} catch (SAXException e)
			{
				e.printStackTrace();
			}

			// then we try to parse the xml
			try
			{
				// If newSAXParser failed above, parser is still null here, and the
				// NullPointerException branch returns before anything is added to comic.
				parser.parse(file, AveXMLDocumentHandler);
			} catch (NullPointerException e)
			{
				e.printStackTrace();
				return;
			} catch (SAXException e)
			{
				e.printStackTrace();
				return;
			} catch (IOException e)
			{
				e.printStackTrace();
				return;
			}

			// Finally let's read the data aggregated while parsing the xml
			comic.add(((AFAveXMLDocumentHandler) AveXMLDocumentHandler).getComic());
			
		} 
		else 
		{
			Log.e("AveXmlReader", "error : wrong extension");
		}
	}

	public boolean readXMLByteArray(byte[] fileXML)
	{
		boolean success = false;
		// Null input returns false without touching pages or comic.
		if (fileXML == null) return success;
		
		ByteArrayInputStream fileXMLStream;
		
		try{
			
			fileXMLStream = new ByteArrayInputStream(fileXML);
		
		} catch (Exception e) {
			
			return success;
			
		}
		
		if (pages != null){
			pages = null;
		}
		
		// pages is reset on every non-null call, before parsing, so it is replaced even when the
		// parse later fails.
		pages = new Vector<AFAvePage>();
		
		
		DefaultHandler AveXMLDocumentHandler = new AFAveXMLDocumentHandler();

		// Parse the xml file
		// First we create the SAX parser factory
		SAXParserFactory spf = SAXParserFactory.newInstance();

		// now we use the factory to get the parser
		SAXParser parser = null; 
		try
		{
			parser = spf.newSAXParser();
			disableExternalEntities(parser);
			
			if (fileXMLStream == null) return success;
			
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return success;
		} catch (SAXException e)
		{
			e.printStackTrace();
			return success;
		}

		// then we try to parse the xml
		try
		{
			// The broad Exception catch turns any other runtime failure during parsing into a
			// false return as well.
			parser.parse(fileXMLStream, AveXMLDocumentHandler);
		} catch (NullPointerException e)
		{
			e.printStackTrace();
			return success;
		} catch (SAXException e)
		{
			e.printStackTrace();
			return success;
		} catch (IOException e)
		{
			e.printStackTrace();
			return success;
		} catch (Exception e)
		{
			e.printStackTrace();
			return success;
		}
		
		
		// Finally let's read the data aggregated while parsing the xml
		comic.add(((AFAveXMLDocumentHandler) AveXMLDocumentHandler).getComic());
		
		// true is reached only after the handler's comic has been appended.
		success = true;
		return success;
		
	}
	
}
