/*
 * Reads a manifest XML file into a DPManifest value holder using the DOM API. parse loads the
 * whole file and walks only the direct children of the document's first node. It copies the text
 * of the hash, publisher, issueName, author, aveVersion and date elements, plus the name and
 * pluginVersion attributes of the application element, then passes them all to the DPManifest
 * constructor. A value whose element or attribute is absent stays null. DPManifest also has a
 * static helper that turns a manifest hash into an MD5 string tied to the running application's
 * package.
 */
package com.ralvavan.dp.connection.parser;

import android.content.Context;
import android.util.Log;

import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Simple parser for manifest
 * 
 */
public final class ManifestParser
{
    /**
     * Element names compared with getTagName, which returns the full qualified name; the
     * comparison is case-sensitive, so a prefixed or differently cased tag is ignored.
     */
    private static final String AUTHOR_TAG = "author";
    private static final String AVE_VERSION_TAG = "aveVersion";
    private static final String DATE_TAG = "date";
    private static final String HASH_TAG = "hash";
    private static final String APPLICATION_TAG = "application";
    private static final String ISSUE_NAME_TAG = "issueName";
    private static final String PUBLISHER_TAG = "publisher";
    /**
     * Attribute names read only from the application element.
     */
    private static final String NAME_ATTR = "name";
    private static final String PLUGIN_VERSION_ATTR = "pluginVersion";
 
    /**
     * Tries to parse the manifest. Returns null if the manifest could not be parsed.
     * 
     * @param manifestPath the path of the manifest file
     * @return the parsed manifest, or null
     */
    public static DPManifest parse(final String manifestPath)
    {
        // Stays null unless the file exists and parses without an exception.
        DPManifest manifest = null;
        
        // A null or empty path skips all work and returns null without logging.
        if (manifestPath != null && !manifestPath.equals(""))
        {
            try
            {
                File fXmlFile = new File(manifestPath);
                // A missing file also yields null, with no log entry.
                if (fXmlFile.exists())
                {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(fXmlFile);
                    // Normalizing merges adjacent text nodes, so the getFirstChild calls below see
                    // an element's whole text rather than a fragment.
                    doc.getDocumentElement().normalize();
                    
                    // get all elements
                    NodeList nList = doc.getFirstChild().getChildNodes();
                    // Only direct children of the first node are scanned; elements nested deeper
                    // are never read.
                    int size = nList.getLength();

                    // temporary variables
                    String hash = null;
                    String application = null;
                    String pluginVersion = null;
                    String publisher = null;
                    String issueName = null;
                    String author = null;
                    String aveVersion = null;
                    String date = null;
                    
                    // If a tag appears more than once, the last occurrence wins, because each
                    // match overwrites the variable.
                    for (int i = 0; i < size; i++)
                    {
                        Node node = nList.item(i);
                        // Text, comment and other non-element children between tags are skipped.
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element elt = (Element)node;
                            if (elt.getTagName().equals(HASH_TAG))
                            {
                                // An empty element leaves the value null. If the first child is an
                                // element rather than text, getNodeValue also returns null.
                                if (elt.hasChildNodes())
                                    hash = elt.getFirstChild().getNodeValue();
                            }
                            else if (elt.getTagName().equals(APPLICATION_TAG))
                            {
                                // attributes
                                Attr nameAttr = elt.getAttributeNode(NAME_ATTR);
                                // Each attribute is optional and read on its own; an application
                                // element without pluginVersion still sets application.
                                if (nameAttr != null) application = nameAttr.getValue();
                                Attr pluginVersionAttr = elt.getAttributeNode(PLUGIN_VERSION_ATTR);
                                if (pluginVersionAttr != null) pluginVersion = pluginVersionAttr.getValue();
                            }
                            else if (elt.getTagName().equals(PUBLISHER_TAG))
                            {
                                if (elt.hasChildNodes())
                                    publisher = elt.getFirstChild().getNodeValue();
                            }
                            else if (elt.getTagName().equals(ISSUE_NAME_TAG))
                            {
                                if (elt.hasChildNodes())
                                    issueName = elt.getFirstChild().getNodeValue();
                            }
                            else if (elt.getTagName().equals(AUTHOR_TAG))
                            {
                                if (elt.hasChildNodes())
                                    author = elt.getFirstChild().getNodeValue();
                            }
                            else if (elt.getTagName().equals(AVE_VERSION_TAG))
                            {
                                if (elt.hasChildNodes())
                                    aveVersion = elt.getFirstChild().getNodeValue();
                            }
                            else if (elt.getTagName().equals(DATE_TAG))
                            {
                                if (elt.hasChildNodes())
                                    date = elt.getFirstChild().getNodeValue();
                            }
                        }
                    }

                    // creates the manifest
                    manifest = new DPManifest(manifestPath, hash, application, pluginVersion, 
                            publisher, issueName, author, aveVersion, date);
                }
            }
            catch (ParserConfigurationException e)
            {
                // All three failures are logged with the same message and leave manifest null, so
                // the result alone cannot tell a bad file from a missing one.
                Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
            }
            catch (SAXException e)
            {
                Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
            }
            catch (IOException e) 
            {
                Log.e("ManifestParser", "Can not parse manifest: " + e.getMessage());
            }
        }

        return manifest;
    }

    /**
     * Value holder whose fields are set once by the constructor and only read afterwards; any
     * field except the path may be null.
     */
    public static class DPManifest
    {
        // class elements
        private String _manifestPath;
        private String _hash;
        private String _application;
        private String _pluginVersion;
        private String _publisher;
        private String _issueName;
        private String _author;
        private String _aveVersion;
        private String _date;

        public DPManifest(final String manifestPath, final String hash, final String application, final String pluginVersion, 
                final String publisher, final String issueName, final String author, final String aveVersion, final String date)
        {
            _manifestPath = manifestPath;
            _hash = hash; 
            _application = application; 
            _pluginVersion = pluginVersion;
            _publisher = publisher; 
            _issueName = issueName; 
            _author = author; 
            _aveVersion = aveVersion; 
            _date = date;
        }

        /**
         * Creates an MD5 hash string using the application package, the issue ID and the given hash
         * 
         * @param c the application context
         * @param issueId the issue ID
         * @param hash the manifest hash
         * @return the MD5 hash string
         */
        public static String androidHash(final Context c, final String issueId, final String hash)
        {
            // Concatenates the package name, issue ID and hash with no separator before hashing;
            // for package "a.b", issue "42" and hash "h" the input is "a.b42h". A null issueId or
            // hash is concatenated as the text "null".
            return MD5.getHashString(c.getPackageName() + issueId + hash);
        }

        public String getManifestPath()
        {
            return _manifestPath;
        }

        public String getHash()
        {
            return _hash;
        }

        public String getApplication()
        {
            return _application;
        }

        public String getPluginVersion()
        {
            return _pluginVersion;
        }

        public String getPublisher()
        {
            return _publisher;
        }

        public String getIssueName()
        {
            return _issueName;
        }

        public String getAuthor()
        {
            return _author;
        }

        public String getAveVersion()
        {
            return _aveVersion;
        }

        public String getDate()
        {
            return _date;
        }
    }
}
