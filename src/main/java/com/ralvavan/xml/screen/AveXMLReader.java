/*
 * Loads an AveComic from a file path or from an in-memory byte array by running the SAX parser
 * with AveXMLDocumentHandler and keeping the comic it built. Both paths try to switch off external
 * general and parameter entities before creating the parser. The result is read with getComic
 * after a read call. The byte-array path reports success through its return value, while the path
 * variant only logs or prints errors.
 */
package com.ralvavan.xml.screen;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AveXMLReader {
	public AveComic _comic = null;
	public Boolean hasMultiplePhones = false;
	public Boolean isVersion10 = true;
	
    public String currentElementContent ;

	public AveComic getComic() {
		return this._comic;
	}
	
	public void setComic(AveComic comic) {
	    _comic = comic;
	}
	
	public String getCurrentElementContent() {
        
	    return currentElementContent;
    }
    
    public void setCurrentElementContent(String _currentElementContent) {
        this.currentElementContent = _currentElementContent;
    }
	

	/**
	 * Lit le document XML se trouvant à l'adresse xml
	 * @param xml
	 */
	public void readXMLAtPath(String xml){
		String extension = "";
	    // The extension is the text after the last dot, lowercased, and stays empty when that dot
	    // is first or last: "comic.XML" yields "xml", while ".xml" and "comic." yield nothing and
	    // are rejected.
	    int i = xml.lastIndexOf('.');

	    if (i > 0 &&  i < xml.length()-1)
	        extension = xml.substring(i+1).toLowerCase();
	    if (extension.equals("xml") || extension.equals("proj")){
			File file = new File(xml);
			if (file.exists()){
				//Defining the XML handler
	
				DefaultHandler handler = new AveXMLDocumentHandler();
				
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// Refuse external entities when the parser supports it
						try {
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception e) {
							// feature not supported by this parser
						}
						SAXParser sp = null;
						try {
							sp = spf.newSAXParser();
						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
						} catch (SAXException e1) {
							e1.printStackTrace();
						}
						// If parser creation failed, sp is still null and the resulting
						// NullPointerException is caught here like a parse error.
						try {  
							sp.parse(file, handler);  
						} catch (NullPointerException e){
							e.printStackTrace();
						} catch (SAXException e) {  
			                e.printStackTrace();  
			            } catch (IOException e) {  
			                e.printStackTrace();  
			            }
				

						// This runs even after a failed parse, so _comic becomes whatever the
						// handler built so far, or null if the root element was never reached.
						_comic = ((AveXMLDocumentHandler)handler).getComic();
			}
			else
			{
				Log.e("AveXmlReader", "File doesn't exist!");
			}
	    }
	    else
	    {
    		Log.e("AveXmlReader", "error : wrong extension");
	    }
	}
	
	/**
	 * Lit le document XML contenu dans le tableau d'octets fileXML
	 * @param fileXML
	 */
	public boolean readXMLByteArray(byte[] fileXML){
		// Stays false unless parsing finishes without an exception; only then is _comic replaced,
		// so a failed read leaves the previous comic in place.
		boolean isConverted=false;
		if(fileXML !=null){
				ByteArrayInputStream fileXMLStream = null;
				try{
					fileXMLStream = new ByteArrayInputStream(fileXML);
				}catch(Exception e){
				return false;	
				}
			
			//Defining the XML handler
			DefaultHandler handler = new AveXMLDocumentHandler();
					
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Refuse external entities when the parser supports it
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();
				if (fileXMLStream != null){
					try {  
						sp.parse(fileXMLStream, handler);  
					} catch (NullPointerException e)
					{
						e.printStackTrace();
						return isConverted;
					} catch (SAXException e) {  
		                e.printStackTrace();  
		                return isConverted;
		            } catch (IOException e) {  
		                e.printStackTrace();  
		                return isConverted;
		            }catch (Exception e) {  
		                e.printStackTrace();  
		                return isConverted;
		            }
			
					_comic = ((AveXMLDocumentHandler)handler).getComic();
					isConverted=true;
					return isConverted;
				}
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
				return isConverted;
			} catch (SAXException e1) {
				e1.printStackTrace();
				return isConverted;
			}
	    }else{
	    	return isConverted;
	    }
		return isConverted;
	}
	
}
