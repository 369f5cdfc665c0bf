/*
 * Fills a single CertificateInfo from a certificate XML document, acting as its own SAX handler.
 * The SAX parser calls startElement, characters and endElement in document order. startElement
 * clears the shared text buffer and either sets a scope flag or creates a new details, licence or
 * asset object. characters appends text to the buffer, and endElement copies the buffered text
 * into whichever object is open and attaches finished children to their parent. Callers construct
 * the parser, call one parseDocument overload, then read getCertificateInfo. The result object is
 * created only once, in the constructor, so parsing a second document with the same instance adds
 * to the same CertificateInfo.
 */
package com.ralvavan.dp.connection.parser;

import android.util.Log;

import com.ralvavan.dp.connection.model.certificate.ApplicationDetailsInfo;
import com.ralvavan.dp.connection.model.certificate.ApplicationLicenceInfo;
import com.ralvavan.dp.connection.model.certificate.AssetInfo;
import com.ralvavan.dp.connection.model.certificate.CertificateInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class CertificateParser extends DefaultHandler
{
    private static String LOG_TAG = "CertificateParser";
  
    private String _filePath;
    /**
     * Result object; it is created by the constructor and filled during parsing, but never
     * replaced.
     */
    private CertificateInfo _certificateInfo;
    /**
     * Objects under construction for the open applicationDetails, appLicense and asset elements.
     * Each is null outside its element, created on the start tag and handed to its parent on the
     * end tag.
     */
    private ApplicationDetailsInfo _currentApplicationDetailsInfo;
    private ApplicationLicenceInfo _currentApplicationLicenceInfo;
    private AssetInfo _currentAssetInfo;
    /**
     * Text of the element being read. It is cleared on every recognised start and end tag, so it
     * holds only the text seen since the last such tag; for <name>Foo</name> it contains "Foo"
     * when the end tag arrives.
     */
    private StringBuilder _currentValueBuilder;

    /**
     * Scope flags, one per container element, set on its start tag and cleared on its end tag. A
     * leaf element is handled only when every flag on its enclosing path is true, so a tag with
     * the same name elsewhere is ignored.
     */
    private boolean _isRootParsing;
    private boolean _isAccessParsing;
    private boolean _isApplicationDetailsParsing;
    private boolean _isApplicationLicencesParsing;
    private boolean _isApplicationLicenceParsing;
    private boolean _isAssetsParsing;
    private boolean _isAssetParsing;
    
    public CertificateParser()
    {
        // Leaves the path null, so an instance made this way can only be used with
        // parseDocument(InputStream).
        this(null);
    }

    public CertificateParser(String filePath)
    {
        _filePath = filePath;
        _certificateInfo = new CertificateInfo();
        _currentValueBuilder = new StringBuilder();
        _isRootParsing = false;
        _isAccessParsing = false;
        _isApplicationDetailsParsing = false;
        _isApplicationLicencesParsing = false;
        _isApplicationLicenceParsing = false;
        _isAssetsParsing = false;
        _isAssetParsing = false;
    }

    public CertificateInfo getCertificateInfo()
    {
        return _certificateInfo;
    }

    /**
     * Return an empty CertificateInfo instance.
     *
     * @return an empty CertificateInfo instance
     */
    public CertificateInfo createEmptyCertificateInfo()
    {
        // Returns a fresh instance that is not the one this parser fills.
        return new CertificateInfo();
    }

    /**
     *
     * SAX APIs
     *
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // The root tag opens the outer scope; every other branch below requires _isRootParsing, so
        // elements before or after root do nothing.
        if (localName.equals("root"))
        {
            _isRootParsing = true;
            // Clearing drops whitespace or text seen before this tag so it cannot leak into the
            // next leaf value.
            _currentValueBuilder.setLength(0);
        }
        else
        {
            // Leaf tags only clear the buffer here; their value is read in endElement once all
            // their text has arrived.
            if (localName.equals("portal") && _isRootParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("access") && _isRootParsing)
            {
                _isAccessParsing = true;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("mode") && _isRootParsing
                    && _isAccessParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("coreUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("kyashuUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("mediaUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("portalUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("searchUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("serverKey") && _isRootParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("applicationKey") && _isRootParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("applicationDetails") && _isRootParsing)
            {
                _isApplicationDetailsParsing = true;
                // A new details object for each applicationDetails element; it receives bundleId,
                // name, iconUrl, licences and assets until its end tag.
                _currentApplicationDetailsInfo = new ApplicationDetailsInfo();
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("bundleId") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("name") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("iconUrl") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("appLicenses") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _isApplicationLicencesParsing = true;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("appLicense") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing)
            {
                _isApplicationLicenceParsing = true;
                // A licence object is created only for an appLicense inside appLicenses within
                // applicationDetails.
                _currentApplicationLicenceInfo = new ApplicationLicenceInfo();
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("sku") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing)
            {
                // sku has two meanings: under appLicense it belongs to the licence, under asset to
                // the asset. The flags decide which branch matches, both here and in endElement.
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("startDate") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("assets") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _isAssetsParsing = true;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("asset") && _isRootParsing
                    && _isApplicationDetailsParsing && _isAssetsParsing)
            {
                _isAssetParsing = true;
                // A new asset object is created only for an asset inside assets within
                // applicationDetails.
                _currentAssetInfo = new AssetInfo();
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("sku") && _isRootParsing
                    && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing)
            {
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("expirationDate") && _isRootParsing
                    && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing)
            {
                _currentValueBuilder.setLength(0);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if (localName.equals("root"))
        {
            // Closing root disables every later branch, so any content after it is ignored.
            _isRootParsing = false;
            _currentValueBuilder.setLength(0);
        }
        else
        {
            if (localName.equals("portal") && _isRootParsing)
            {
                // Uses the text gathered since the portal start tag; for <portal>abc</portal> this
                // is "abc".
                _certificateInfo.setPortal(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("access") && _isRootParsing)
            {
                // Clearing the access flag stops mode and the URL tags from being recorded after
                // access has closed.
                _isAccessParsing = false;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("mode") && _isRootParsing
                    && _isAccessParsing)
            {
                _certificateInfo.setAccessMode(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("coreUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _certificateInfo.setAccessCoreUrl(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("kyashuUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                // The kyashuUrl element's value is stored through setKyashuMediaUrl.
                _certificateInfo.setKyashuMediaUrl(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("mediaUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _certificateInfo.setAccessMediaUrl(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("portalUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _certificateInfo.setAccessPortalUrl(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("searchUrl") && _isRootParsing
                    && _isAccessParsing)
            {
                _certificateInfo.setAccessSearchUrl(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("serverKey") && _isRootParsing)
            {
                _certificateInfo.setServerKey(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("applicationKey") && _isRootParsing)
            {
                _certificateInfo.setApplicationKey(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("applicationDetails") && _isRootParsing)
            {
                _isApplicationDetailsParsing = false;
                // The finished details object is added to the result only here, at its end tag.
                // The field is then set to null so later tags cannot change it through this field.
                _certificateInfo.addApplicationDetailInfo(_currentApplicationDetailsInfo);
                _currentApplicationDetailsInfo = null;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("bundleId") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                // Writes into the current details object, which startElement created when
                // applicationDetails opened.
                _currentApplicationDetailsInfo.setBundleId(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("name") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _currentApplicationDetailsInfo.setName(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("iconUrl") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _currentApplicationDetailsInfo.setIconUrl(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("appLicenses") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _isApplicationLicencesParsing = false;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("appLicense") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing)
            {
                _isApplicationLicenceParsing = false;
                // A finished licence is added to the enclosing details object, not directly to the
                // certificate.
                _currentApplicationDetailsInfo.addApplicationLicencesInfo(_currentApplicationLicenceInfo);
                _currentApplicationLicenceInfo = null;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("sku") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing)
            {
                // Reached only while an appLicense is open; an sku inside an asset fails this test
                // and falls through to the asset branch below.
                _currentApplicationLicenceInfo.setSku(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("startDate") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing)
            {
                _currentApplicationLicenceInfo.setStartDate(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("startDate") && _isRootParsing
                    && _isApplicationDetailsParsing && _isApplicationLicencesParsing && _isApplicationLicenceParsing)
            {
                _currentApplicationLicenceInfo.setStartDate(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("assets") && _isRootParsing
                    && _isApplicationDetailsParsing)
            {
                _isAssetsParsing = false;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("asset") && _isRootParsing
                    && _isApplicationDetailsParsing && _isAssetsParsing)
            {
                _isAssetParsing = false;
                // A finished asset is added to the enclosing details object, then the field is set
                // to null.
                _currentApplicationDetailsInfo.addAssetsInfo(_currentAssetInfo);
                _currentAssetInfo = null;
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("sku") && _isRootParsing
                    && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing)
            {
                _currentAssetInfo.setSku(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
            else if (localName.equals("expirationDate") && _isRootParsing
                    && _isApplicationDetailsParsing && _isAssetsParsing && _isAssetParsing)
            {
                _currentAssetInfo.setExpirationDate(_currentValueBuilder.toString());
                _currentValueBuilder.setLength(0);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // SAX may deliver one element's text in several chunks, so each chunk is appended; only
        // the start and end tags reset the buffer.
        _currentValueBuilder.append(ch, start, length);
    }

    public void parseDocument()
    {
        try
        {
            // Needs the path from the one-argument constructor. A null path makes FileInputStream
            // throw NullPointerException, which this method does not catch.
            InputStream inputStream = new FileInputStream(_filePath);
            parseDocument(inputStream);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // A missing file is only logged, and the result stays as it was, usually empty.
            Log.e(LOG_TAG, "FileNotFoundException :" + _filePath);
        }
    }

    public void parseDocument(InputStream stream)
    {

        // Each call builds a new factory and parser.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handler matches on localName, which only a namespace-aware parser fills in.
        spf.setNamespaceAware(true);
        SAXParser sp;
        try
        {
            sp = spf.newSAXParser();
            // Passes this instance as the handler, so the callbacks above run during this call and
            // fill _certificateInfo before it returns.
            sp.parse(stream, this);
        }
        catch (Exception e)
        {
            // Any failure, from parser setup, I/O or malformed XML, is logged and swallowed.
            // Fields set before the error stay in the result, so getCertificateInfo can return a
            // partly filled CertificateInfo.
            Log.e(LOG_TAG, "Parse error :" + e.getMessage());
            e.printStackTrace();
        }
    }
}
