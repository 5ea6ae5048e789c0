/*
 * Turns one ad server reply into a KasAdNode while a SAX parser walks it. Each element of interest
 * has a boolean that setElementFlag raises on its start tag and lowers on its end tag, and
 * characters() appends text to the node field whose flag is raised, but only while both response
 * and advertInfo are open. The rc attribute of the response element is kept in responseCode. The
 * node is created once in the constructor and is never replaced.
 */
package com.jalvebex.video.kasbanner;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_KasAd extends DefaultHandler
{
	/**
	 * Matched against localName; each is a plain boolean, so it records being inside an element,
	 * not how deeply.
	 */
	private boolean inResponse = false;
	private boolean inAdvertInfo = false;
	private boolean inAdAppDesc = false;
	private boolean inAdAppIcon = false;
	private boolean inAdAppName = false;
	private boolean inAdAppPackage = false;
	private boolean inAdAppImage = false;
	private boolean inAdvertId = false;
	private boolean inAdvertImg = false;
	private boolean inAdvertText = false;
	private boolean inAdvertType = false;
	private boolean inCallbackUrl = false;
	private boolean inLinkType = false;
	private boolean inLinkUrl = false;
	private boolean inVTrack = false;
	private boolean inCTrack = false;
	private boolean inFillingSdk = false;
	private boolean inFormat = false;
	private boolean inThirdIcon = false;
	private boolean inH5Url = false;
	private boolean inRefreshFlag = false;
	private boolean inMultiClickFlag = false;
	private boolean inHtmlSnippet = false;
	
	/**
	 * rc of the last response start tag; null before one is seen, after reset, or when the
	 * attribute is absent.
	 */
	protected String responseCode = null;
	
	/**
	 * Fields are appended to with +=, so text from every advertInfo in the document accumulates in
	 * this one node.
	 */
	protected KasAdNode node = null;
	
	public SAX_KasAd()
	{
		node = new KasAdNode();
	}
	
	/**
	 * Only responseCode is cleared; node and the flags keep their values, so a later parse appends
	 * to the same node.
	 */
	public void reset()
	{
		responseCode = null;
	}

	@Override
    public void startDocument() throws SAXException 
	{
    }

    @Override
    public void endDocument() throws SAXException 
    {
    }

    @Override
    public void startElement(String namespaceURI, String localName,String qName, Attributes attr) throws SAXException 
    {
        super.startElement(namespaceURI, localName, qName, attr);
        setElementFlag(localName, true);
        // Only the response element's rc is read; all other attributes of every element are
        // ignored.
        if(localName.equals("response"))
        	responseCode = attr.getValue("rc");
        	
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
    {
        super.endElement(namespaceURI, localName, qName);
        setElementFlag(localName, false);
    }

    @Override
    public void characters(char[] ch, int start, int length) 
    {
        try
		{
			super.characters(ch, start, length);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
        // Text is appended, not assigned, because a SAX parser may split one element's text across
        // several characters() calls; text inside advertInfo but outside any listed child, such as
        // whitespace between tags, is dropped.
        if(inResponse)
        {
            String strTem = new String (ch, start, length);
            if(inAdvertInfo)
            {
            	// The first raised flag in this order wins, so with advertText open inside
            	// adAppDesc the text goes to adAppDesc.
            	if(inAdAppDesc)
            	{
            		node.adAppDesc += strTem;
            	}
            	else if(inAdAppIcon)
            	{
            		node.adAppIcon += strTem;
            	}
            	else if(inAdAppImage)
            	{
            		node.adAppImage += strTem;
            	}
            	else if(inAdAppName)
            	{
            		node.adAppName += strTem;
            	}
            	else if(inAdAppPackage)
            	{
            		node.adAppPackage += strTem;
            	}
            	else if(inAdvertId)
            	{
            		node.advertId += strTem;
            	}
            	else if(inAdvertImg)
            	{
            		node.advertImg += strTem;
            	}
            	else if(inAdvertText)
            	{
            		node.advertText += strTem;
            	}
            	else if(inAdvertType)
            	{
            		node.advertType += strTem;
            	}
            	else if(inCallbackUrl)
            	{
            		node.callbackUrl += strTem;
            	}
            	else if(inLinkType)
            	{
            		node.linkType += strTem;
            	}
            	else if(inLinkUrl)
            	{
            		node.linkUrl += strTem;
            	}
            	else if(inVTrack)
            	{
            		node.vTrack += strTem;
            	}
            	else if(inCTrack)
            	{
            		node.cTrack += strTem;
            	}
            	else if(inFillingSdk)
            	{
            		node.fillingSdk += strTem;
            	}
            	else if(inFormat)
            	{
            		node.format += strTem;
            	}
            	else if(inThirdIcon)
            	{
            		node.thirdIcon += strTem;
            	}
            	else if(inH5Url)
            	{
            		node.h5Url += strTem;
            	}
            	else if(inRefreshFlag)
            	{
            		node.refreshFlag += strTem;
            	}
            	else if(inMultiClickFlag)
            	{
            		node.multiClickFlag += strTem;
            	}
            	else if(inHtmlSnippet)
            	{
            		node.htmlSnippet += strTem;
            	}
            }
        }
        
    }

    /**
     * Other names leave all flags unchanged; matching is case-sensitive, so the element must be
     * fillingSDK while the field is fillingSdk.
     */
    private void setElementFlag(String name,boolean flag)
    {
    	if(name.equals("response"))
    	{
    		inResponse = flag;
    	}
    	else if(name.equals("advertInfo")) 
    	{
    		inAdvertInfo = flag;
    	}
    	else if(name.equals("adAppDesc"))
    	{
    		inAdAppDesc = flag;
    	}
    	else if(name.equals("adAppIcon"))
    	{
    		inAdAppIcon = flag;
    	}
    	else if(name.equals("adAppImage"))
    	{
    		inAdAppImage = flag;
    	}
    	else if(name.equals("adAppName"))
    	{
    		inAdAppName = flag;
    	}
    	else if(name.equals("adAppPackage"))
    	{
    		inAdAppPackage = flag;
    	}
    	else if(name.equals("advertId"))
    	{
    		inAdvertId = flag;
    	}
    	else if(name.equals("advertImg"))
    	{
    		inAdvertImg = flag;
    	}
    	else if(name.equals("advertText"))
    	{
    		inAdvertText = flag;
    	}
    	else if(name.equals("advertType"))
    	{
    		inAdvertType = flag;
    	}
    	else if(name.equals("callbackUrl"))
    	{
    		inCallbackUrl = flag;
    	}
    	else if(name.equals("linkType"))
    	{
    		inLinkType = flag;
    	}
    	else if(name.equals("linkUrl"))
    	{
    		inLinkUrl = flag;
    	}
    	else if(name.equals("vTrack"))
    	{
    		inVTrack = flag;
    	}
    	else if(name.equals("cTrack"))
    	{
    		inCTrack = flag;
    	}
    	else if(name.equals("fillingSDK"))
    	{
    		inFillingSdk = flag;
    	}
    	else if(name.equals("format"))
    	{
    		inFormat = flag;
    	}
    	else if(name.equals("thirdIcon"))
    	{
    		inThirdIcon = flag;
    	}
    	else if(name.equals("h5Url"))
    	{
    		inH5Url = flag;
    	}
    	else if(name.equals("refreshFlag"))
    	{
    		inRefreshFlag = flag;
    	}
    	else if(name.equals("multiClickFlag"))
    	{
    		inMultiClickFlag = flag;
    	}
    	else if(name.equals("htmlSnippet"))
    	{
    		inHtmlSnippet = flag;
    	}    	
    }
}
