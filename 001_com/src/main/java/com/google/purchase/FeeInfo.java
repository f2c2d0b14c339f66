/*
 * Reads an XML fee table from an app asset and keeps its values for lookup by price. The file is
 * read into one string and parsed with SAX, with this object as the content handler. Text is
 * collected between each start and end tag. Each closing feeinfo tag stores the latest code and
 * desc in two SparseArrays keyed by the latest price. Parsed state is never cleared, so a second
 * loadXmlFile call adds to what an earlier call left.
 */
package com.google.purchase;

import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FeeInfo extends DefaultHandler {
	final String TAG_APPID = "appid";
	final String TAG_APPKEY = "appkey";
	final String TAG_COMPANY = "company";
	final String TAG_TEL = "Tel";
	final String TAG_FEEINFO = "feeinfo";
	final String TAG_DESC = "desc";
	final String TAG_PRICE = "price";
	final String TAG_CODE = "code";
	final String TAG_FLAG = "flag";

	String mAppId;
	String mAppKey;
	String mFlag;
	String mCompany;
	String mTel;
	String mCurrentDesc;
	int mCurrentPrice;
	String mCurrentCode;
	
	/**
	 * Holds the text seen since the last start tag; endElement reads it and startElement clears
	 * it.
	 */
	StringBuffer sb=new StringBuffer();  
	SparseArray<String> mPriceMap = new SparseArray<String>();
	SparseArray<String> mDescMap = new SparseArray<String>();

	public FeeInfo() {
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
        sb.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * A feeinfo entry relies on its desc, price and code tags closing before the feeinfo tag
	 * closes. A repeated price overwrites the earlier code and desc. A non-numeric price throws
	 * NumberFormatException, which stops the parse inside loadXmlFile.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals(TAG_FEEINFO)) {
			mPriceMap.put(mCurrentPrice, mCurrentCode);
			mDescMap.put(mCurrentPrice, mCurrentDesc);
		} else if (localName.equals(TAG_APPID)) {
			mAppId = sb.toString().trim();
		} else if (localName.equals(TAG_APPKEY)) {
			mAppKey = sb.toString().trim();
		} else if (localName.equals(TAG_COMPANY)) {
			mCompany = sb.toString().trim();
		} else if (localName.equals(TAG_TEL)) {
			mTel = sb.toString().trim();
		} else if (localName.equals(TAG_DESC)) {
			mCurrentDesc = sb.toString().trim();
		} else if (localName.equals(TAG_PRICE)) {
			mCurrentPrice = Integer.parseInt(sb.toString().trim());
		} else if (localName.equals(TAG_CODE)) {
			mCurrentCode = sb.toString().trim();
		} else if (localName.equals(TAG_FLAG)) {
			mFlag = sb.toString().trim();
		}
	}

	/**
	 * A price with no entry yields the fallback value instead of null.
	 */
	public String getFeeCodeByPrice(int price) {
		return mPriceMap.get(price, "");
	}

	public String getFeeDescByPrice(int price) {
		return mDescMap.get(price, "");
	}

	public int getFeeNumber() {
		return mPriceMap.size();
	}

	public String getFlag() {
		return mFlag;
	}

	/**
	 * SparseArray keeps its keys sorted, so indexes run in ascending price order: entries for 200
	 * then 100 give index 0 as 100. An index out of range gives -1.
	 */
	public int getPriceByIndex(int index) {
		if (index >= 0 && index < mPriceMap.size()) {
			return mPriceMap.keyAt(index);
		}
		return -1;
	}
	/**
	 * Lines are joined with no line breaks between them. A read error returns null. An open
	 * failure prints the trace and returns the still-empty builder's string.
	 */
	public String getStringFromAssetsFile(Context mContext, String path) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = mContext.getAssets().open(path);

            if (is == null) // 如果为空，可能路径或文件名有错误
                return null;

            String line = null;
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            try {
                while (reader.ready()) {
                    line = reader.readLine();
                    sb.append(line);
                }
                reader.close();
            } catch (IOException e) {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();

        } 
        return sb.toString();
    }

	public String getmAppId() {
		return mAppId;
	}

	public String getmAppKey() {
		return mAppKey;
	}

	public String getmCompany() {
		return mCompany;
	}

	public String getmTel() {
		return mTel;
	}

    /**
     * Returns -1 only when the asset text is null. Parse failures are printed and still return 0.
     */
    public int loadXmlFile(Context context, String fileName) {
        int rc = 0;
        String xml = getStringFromAssetsFile(context, fileName);
        if (xml == null)
            return -1;
        // 创建一个解析xml的工厂对象
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which endElement compares against.
        spf.setNamespaceAware(true);
        // 解析xml
        SAXParser parser;
        try {
            parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(this);
            xmlReader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

	public void setmAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public void setmAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here means a parent element's text excludes text that came before its last
		// child's start tag.
		sb.delete(0, sb.length());
	}
}
