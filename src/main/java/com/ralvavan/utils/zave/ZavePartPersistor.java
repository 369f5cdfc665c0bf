/*
 * Finds the parts of a zave directory and caches them. getParts first reads a Java-serialized
 * ".zavePartList" file from the directory. If that file is absent, it parses documentInfo.proj or
 * documentInfo.xml, decrypting with AES when a drm key is given, and builds one ZavePart per
 * resource entry. The parsed list is then written to ".zavePartList" through saveParts, so later
 * calls read the cache instead of parsing again.
 */
package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.crypto.AESUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZavePartPersistor {

    /**
     * Yields null when the node has no attribute map, as text nodes do, or lacks the named
     * attribute.
     */
    private static String attributeValue(Node node, String attr) {
        if (node.getAttributes() != null) {
            Node attNode = node.getAttributes().getNamedItem(attr);
            if (attNode != null) {
                return attNode.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Caps the read length at the file size: a blockSize of 4096 with a 1000-byte file gives 1000,
     * and a missing file gives 0. The cast cannot overflow because the result never exceeds the
     * int blockSize.
     */
    private static int getDecryptSize(int blockSize, File inputFile) {
        long decryptSize = 0;
        if (inputFile.exists()) {
            decryptSize = inputFile.length();
        }
        return (int) Math.min(blockSize, decryptSize);
    }

    private static int getDecryptSize(int blockSize, String inputFilePath) {
        File f = new File(inputFilePath);
        return getDecryptSize(blockSize, f);
    }
	
	/**
	 * L'objectif est ici de parser le fichier documentInfo.
	 */
	private static List<ZavePart> parsePartsDocInfo(String path, String drm){
        // Returns null when the directory or both document info files are missing. A parse or
        // decrypt error yields an empty list instead.
        List<ZavePart> parts = new ArrayList<ZavePart>();

		File dir = new File(path);
		if(!dir.exists() ){
			return null;
		}
		
		// The .proj file takes precedence, and .xml is only tried when .proj is absent.
		String documentInfoFilePath = path + "/documentInfo.proj"; 
		File documentInfoFile = new File(documentInfoFilePath);
		if(!documentInfoFile.exists()){
			documentInfoFilePath = path + "/documentInfo.xml";
            documentInfoFile = new File(documentInfoFilePath);
			if(!documentInfoFile.exists()){
				return null;
			}
		}

        InputStream documentInfoInputStream = null;

        try{
            // A non-empty drm is treated as a base64-encoded AES key, while a null or empty one
            // means the file is read as plain XML.
            if (!TextUtils.isEmpty(drm)) {
                documentInfoInputStream = AESUtils.decryptFile(documentInfoFilePath, AESUtils.base64Decode(drm.toCharArray()));
            } else {
                documentInfoInputStream = new FileInputStream(documentInfoFilePath);
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(documentInfoInputStream);
            Element root = doc.getDocumentElement();
            NodeList source = root.getElementsByTagName("resources");

            if(source != null && source.getLength() > 0){
                // Only the direct children of the first "resources" element are scanned.
                NodeList resources = root.getElementsByTagName("resources").item(0).getChildNodes();
                if(resources != null && resources.getLength() > 0 ){
                    int nbTasks = resources.getLength();
                    for( int i = 0 ; i < nbTasks; i++){
                        Node node = resources.item(i);
                        // Whitespace text nodes have no attributes and are skipped here. The "id"
                        // and "path" attributes become the id and part name, and either may be
                        // null. Size and source stay unset.
                        if(node.hasAttributes() && node.getAttributes().getLength() >= 2){
                            ZavePart part = new ZavePart();
                            String id = attributeValue(node,"id");
                            String src = attributeValue(node, "path");
                            part.setId(id);
                            part.setPartName(src);
                            parts.add(part);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            parts = new ArrayList<ZavePart>();
        } finally {
            if (documentInfoInputStream != null) {
                try {
                    documentInfoInputStream.close();
                } catch (IOException e) {
                }
            }
        }



        // An empty list from a failed parse is not written, because saveParts ignores empty input.
        saveParts(path, parts);

		return parts;
	}
	
	/**
	 * Enregistre dans un fichier les informations des zaves parts présente dans le documentInfo.
	 */
	public static void saveParts(String path,List<ZavePart> parts){
		// An existing cache file is never overwritten, so the first saved list persists until that
		// file is removed.
		if(parts != null && parts.size() > 0){
			String zavePartsPath = path + File.separator + ".zavePartList";
			File serializerPart = new File(zavePartsPath);
			if( !serializerPart.exists() ) {		
						ObjectOutputStream out = null;
                        try{
                            serializerPart.createNewFile();
                            out = new ObjectOutputStream(new FileOutputStream(zavePartsPath));
                            out.writeObject(parts);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(out);
                        }
				}
		}
	}
	
	/**
	 * recupere les zave parts de la zavelibrairy.
	 *
	 * @return liste des zave parts
	 */
	public static List<ZavePart> getParts(String path, String drm){
        List<ZavePart> parts = null;
		String zavePartsPath = path + File.separator + ".zavePartList";
		File serializerPart = new File(zavePartsPath);
		// The cache wins whenever the file exists, and drm is not used on that path. If
		// deserialization fails, the result stays null and the document info is not parsed.
		if(serializerPart.exists()){
			ObjectInputStream inStream = null;
            try {
                inStream = new ObjectInputStream(new FileInputStream(zavePartsPath));
                // Reading back relies on ZavePart keeping the same serialVersionUID as when the
                // list was written.
                parts = (List<ZavePart>) inStream.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(inStream);
            }
		}else{
			parts = parsePartsDocInfo(path, drm);
		}
		
		return parts;
	}
}
