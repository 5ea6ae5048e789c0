/*
 * SAX handler that builds PostNode objects from a response document. startElement and endElement
 * switch one flag per known element name. characters uses those flags to send text either to
 * fields of the current item or to numeric text buffers. When an item ends, endElement turns the
 * buffers into numbers, clears them and appends the node. The rc attribute of response becomes
 * responseCode, and PostContent reads responseCode and items once parsing is done.
 */
package com.jalvebex.video.post;

import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_POST extends DefaultHandler {
	/**
	 * used only as a holder for the current item while parsing
	 */
	private PostNode currentItem = null;
	
	/**
	 * All kinds of flags, set 'true' between start element and end element.
	 */
	private boolean inResponse = false;
	private boolean inItemThumbnail = false;
	private boolean inItem = false;
	private boolean inActualNum = false;
	private boolean inBadCount = false;
	private boolean inGoodCount = false;
	private boolean inDuration = false;
	private boolean inItemDesc = false;
	private boolean inItemId = false;
	private boolean inItemTitle = false;
	private boolean inItemType = false;
	private boolean inTotalNum = false;
	private boolean inUri = false;
	private boolean inSdi = false;
	private boolean inWebUri = false;
	private boolean inMsg = false;
	private boolean inPostId = false;
	private boolean inChannelId = false;
	/**
	 * These Buffers acts as a temporary holder and must be 'reset' for every new
	 * feed.
	 */
	private String actualNumText = "";
	private String durationText = "";
	private String itemIdText = "";
	private String totalNumText = "";
	private String postIdText="";

	/**
	 * The values that are to returned by this SAXXMLHandler
	 * After parsing the XMLFile you will mostly need these values
	 */
	protected String responseCode = null;
	/**
	 * Starts as an empty list from the constructor; reset sets it to null.
	 */
	protected ArrayList<Object> items = null;

	public SAX_POST(){
		items = new ArrayList<Object>();
	}

	/**
	 * Clears both results, and afterwards items is null rather than empty.
	 */
	public void reset(){
		items = null;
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
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// The flag is set before the name checks, so text inside the element is routed to it from
		// its first chunk.
		setElementFlag(localName, true);
		if (localName.equalsIgnoreCase("response")){
			// A missing rc attribute leaves responseCode null, which PostContent treats as
			// failure.
			responseCode = atts.getValue("rc");
		} 
		// Each item start replaces the node, and its text fields begin unset, which is why
		// characters checks for null before appending.
		if (localName.equalsIgnoreCase("item")){
			// re-init the 'currentItem'
			currentItem = new PostNode();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		setElementFlag(localName, false);
		// Numeric fields are parsed from buffered text because the parser may deliver one value in
		// several chunks; each buffer is emptied here so the next item starts clean.
		if (localName.equalsIgnoreCase("item")) {
			// set the string-buffer values
			currentItem.mActualNum = KasUtil.toInt(actualNumText);
			actualNumText = "";
			currentItem.mlDuration = KasUtil.toLong(durationText);
			durationText = "";
			currentItem.mVideoID= KasUtil.toInt(itemIdText);
			itemIdText = "";
			currentItem.mTotalNum=KasUtil.toInt(totalNumText);
			totalNumText="";
			currentItem.postId=KasUtil.toInt(postIdText);
			postIdText="";
			// Item type text "1" marks an album: the id moves to mAlbumID and mVideoID becomes 0,
			// e.g. itemid 42 with itemtype 1 gives album 42 and video 0.
			if(currentItem.author.equals("1")){
				currentItem.mAlbumID=currentItem.mVideoID;//专辑
				currentItem.mVideoID=0;
			}
			this.items.add(currentItem);
			currentItem = null;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try
		{
			super.characters(ch, start, length);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		// Text outside a response element is ignored, including whitespace between elements.
		if (!inResponse)
			return;
		String strCharData = new String(ch, start, length);
		// Inside an item, only the first true flag in this order receives the text, and badcount
		// and goodcount text is dropped. Text is appended because one value may arrive over
		// several calls, and the null checks keep string concatenation from adding a "null"
		// prefix.
		if (inItem){
			if (inActualNum){
				this.actualNumText = this.actualNumText + strCharData;
			} else if (inBadCount){
			} else if (inGoodCount){
			} else if (inDuration) {
				this.durationText = this.durationText + strCharData;
			} else if (inItemDesc){
				if (this.currentItem.mstrDescription != null){
					this.currentItem.mstrDescription = this.currentItem.mstrDescription + strCharData;
				} else {
					this.currentItem.mstrDescription = strCharData;
				}
			} else if (inItemId){
				this.itemIdText = this.itemIdText + strCharData;
			} else if (inItemTitle){
				if (this.currentItem.mstrTitle != null){
					this.currentItem.mstrTitle = this.currentItem.mstrTitle+ strCharData;
				} else {
					this.currentItem.mstrTitle = strCharData;
				}
			} else if (inItemType){
				if (this.currentItem.author != null){
					this.currentItem.author = this.currentItem.author+ strCharData;
				} else {
					this.currentItem.author = strCharData;
				}
			} else if (inItemThumbnail){
				if (this.currentItem.mstrThumbUri != null){
					this.currentItem.mstrThumbUri = this.currentItem.mstrThumbUri+ strCharData;
				} else {
					this.currentItem.mstrThumbUri = strCharData;
				}
			} else if (inTotalNum){
				this.totalNumText = this.totalNumText + strCharData;
			} else if (inUri){
				if (this.currentItem.mstrRemotePageUri != null){
					this.currentItem.mstrRemotePageUri = this.currentItem.mstrRemotePageUri + strCharData;
				} else {
					this.currentItem.mstrRemotePageUri = strCharData;
				}
			} else if (inSdi){
				if (this.currentItem.mstrSdiOnServer != null){
					this.currentItem.mstrSdiOnServer = this.currentItem.mstrSdiOnServer + strCharData;
				} else {
					this.currentItem.mstrSdiOnServer = strCharData;
				}
			} else if (inWebUri){
				if (this.currentItem.mstrWebUri != null){
					this.currentItem.mstrWebUri = this.currentItem.mstrWebUri + strCharData;
				} else {
					this.currentItem.mstrWebUri = strCharData;
				}
			} else if (inPostId){
				this.postIdText=this.postIdText+strCharData;
			}else if (inChannelId){
				if (this.currentItem.channelId != null){
					this.currentItem.channelId = this.currentItem.channelId+ strCharData;
				} else {
					this.currentItem.channelId = strCharData;
				}
			}
		} else if (this.inMsg){
			KasLog.error("SAX_POST","parse error, msg = "+strCharData);
		}
	}
	
	/**
	 * Sets the corresponding Element Flag to the provided value
	 * 
	 * @param localName
	 *            The Local Name of the element
	 * @param flag
	 *            The flag-value to set
	 */	
	private void setElementFlag(String localName, boolean flag){
		// Names match without regard to case, except channelid, which must be lower case; an
		// unknown name changes no flag.
		if (localName.equalsIgnoreCase("response")){
			this.inResponse = flag;
		} else if (localName.equalsIgnoreCase("itemthumbnail")){
			this.inItemThumbnail = flag;
		} else if (localName.equalsIgnoreCase("item")){
			this.inItem = flag;
		} else if (localName.equalsIgnoreCase("actualnum")){
			this.inActualNum = flag;
		} else if (localName.equalsIgnoreCase("badcount")){
			this.inBadCount = flag;
		} else if (localName.equalsIgnoreCase("goodcount")){
			this.inGoodCount = flag;
		} else if (localName.equalsIgnoreCase("duration")){
			this.inDuration = flag;
		} else if (localName.equalsIgnoreCase("itemdesc")){
			this.inItemDesc = flag;
		} else if (localName.equalsIgnoreCase("itemid")){
			this.inItemId = flag;
		} else if (localName.equalsIgnoreCase("itemtitle")){
			this.inItemTitle = flag;
		} else if (localName.equalsIgnoreCase("itemtype")){
			this.inItemType = flag;
		} else if (localName.equalsIgnoreCase("totalnum")){
			this.inTotalNum = flag;
		} else if (localName.equalsIgnoreCase("uri")){
			this.inUri = flag;
		} else if (localName.equalsIgnoreCase("weburi")){
			this.inWebUri = flag;
		} else if (localName.equalsIgnoreCase("sdi")){
			this.inSdi = flag;
		} else if (localName.equalsIgnoreCase("msg")){
			this.inMsg = flag;
		}else if (localName.equalsIgnoreCase("postid")){
			this.inPostId = flag;
		}else if(localName.equals("channelid")){
			inChannelId=flag;
		}
	}
}
