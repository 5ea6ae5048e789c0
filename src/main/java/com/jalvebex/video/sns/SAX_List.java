/*
 * Parses a list response with SAX into one CategoryInfo holding ItemInfo entries. startElement and
 * endElement switch one flag per recognised tag through setTagState. characters then appends each
 * text chunk to the field of the current item that those flags select, but only while inside
 * response. An item is handed to category at its end tag and replaced by a fresh ItemInfo, so
 * attributes and text always go to the item in progress. The rc attribute of response is kept in
 * responseCode.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_List extends DefaultHandler 
{
	/**
	 * One flag per tag name: setTagState sets it on the start tag and clears it on the end tag, so
	 * a same-named element nested inside another clears the flag at the inner end.
	 */
	private boolean			inResponse = false;
	private boolean 		inThumbnail = false;
	private boolean			inItem = false;
	private boolean 		inActualNum = false;
	private boolean 		inBadCount = false;
	private boolean 		inGoodCount = false;
	private boolean 		inDuration = false;
	private boolean			inItemDesc = false;
	private boolean			inItemId= false;
	private boolean			inItemTitle = false;
	private boolean 		inItemType = false;
	private boolean 		inTotalNum = false;
	private boolean 		inMsg = false;
	private boolean 		inItemScore = false;
	private boolean         inSummary = false;
	
	/**
	 * Value of the rc attribute on response; it stays null if no response tag or no rc attribute
	 * is seen.
	 */
	protected String			responseCode = null;
	protected CategoryInfo 	category = null;
	protected ItemInfo 		item = null;
	
	
	/**
	 * Creates the target category and the first item up front, so the first optionsource or text
	 * chunk has an object to write into.
	 */
	public SAX_List()
	{	
		category = new CategoryInfo();
		item = new ItemInfo();
	}
	
   /**
    * Calls release on the current item and the category, then drops both; any parse callback after
    * this reaches a null field.
    */
   public void release()
   {
       if(item != null)
       {
           item.release(); 
           item = null;
       }
       if(category != null)
       {
           category.release();
           category = null;
       }       
   }
	/**
	 * 文档开始
	 */
	public void startDocument() throws SAXException 
	{
		
	}
	/**
	 * 文档结束
	 */
	public void endDocument() throws SAXException 
	{

	}
	
	/**
	 * 读xml字段名的参数
	 */
	public void startElement(String uri, String localName,String qName, Attributes attributes)throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		setTagState(localName, true);
		// The flag for this element is already on at this point. The rc attribute is read here
		// because characters never sees attributes.
		if(localName.equalsIgnoreCase("response"))
		{
			responseCode = attributes.getValue("rc");
		}
		else if(localName.equalsIgnoreCase("optionsource"))
		{
            // Each optionsource becomes one SourceInfo on the item in progress; one outside any
            // item lands on the item that the next item end tag collects.
            SourceInfo optionSource = new SourceInfo();
            optionSource.sdi = attributes.getValue("optionid");
            optionSource.name = attributes.getValue("optionname");
            optionSource.webUri = attributes.getValue("optionweburi");
            optionSource.uri = attributes.getValue("optionuri");
            item.sources.add(optionSource);	// the sources the list's store (DBManager_OnlineSearch.saveItems) keeps
		}
	}
	
	/**
	 * 读xml字段名
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
		setTagState(localName, false);
		// Ending an item hands the filled object to category and replaces it, so later text never
		// reaches an item already collected.
		if (localName.equalsIgnoreCase("item")) 
		{
			category.items.add(item);
			item = new ItemInfo();
		}
	}
	
	/**
	 * 读字段取值
	 */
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
		// Text outside a response element, such as whitespace before it, is ignored.
		if(inResponse)
		{
			// SAX may deliver one element's text in several chunks, so each branch appends rather
			// than assigns; "Hello World" split as "Hello " and "World" still ends up whole.
			String CharDate = new String(ch, start, length);
			   
        	if(inItem)
        	{
        		// Only the first flag that is set in this chain takes the chunk, so if two tracked
        		// tags are nested, the one earlier in this order wins.
        		if(inActualNum)
        		{
        			item.actualNum += CharDate;
        		}
        		else if(inBadCount)
        		{
        			item.badCount += CharDate;
        		}
        		else if(inGoodCount)
        		{
        			item.goodCount += CharDate;
        		}        		
        		else if(inDuration)
        		{
        			item.duration += CharDate;
        		}        		
        		else if(inItemDesc)
        		{
        			item.desc += CharDate;
        		}
        		else if(inItemId)
        		{
        			item.itemId += CharDate;
        		}        		
        		else if(inItemTitle)
        		{
        			item.title += CharDate;
        		}
        		else if(inItemType)
        		{
        			item.type += CharDate;
        		}        		
        		else if(inThumbnail)
        		{
        			item.thumbnail += CharDate;
        		}
        		else if(inTotalNum)
        		{
        			item.totalNum += CharDate;
        		}  
        		else if(inItemScore)
        		{
        			item.score += CharDate;
        		}
        		else if(inSummary)
        		{
        			item.summary += CharDate;
        		}
        	}
        	else if(inMsg)
        	{
        		KasLog.d("SAX_List", "parse error, msg = " + CharDate);
        	}
		}
	}
	
	private void setTagState(String localName, boolean state)
	{
		if(localName.equalsIgnoreCase("response"))
		{
			inResponse = state;
		}	
		else if(localName.equalsIgnoreCase("itemthumbnail"))
		{
			inThumbnail = state;
		}
		else if(localName.equalsIgnoreCase("item"))
		{
			inItem = state;
		}
		else if(localName.equalsIgnoreCase("actualnum"))
		{
			inActualNum = state;
		}
		else if(localName.equalsIgnoreCase("badcount"))
		{
			inBadCount = state;
		}
		else if(localName.equalsIgnoreCase("goodcount"))
		{
			inGoodCount = state;
		}
		else if(localName.equalsIgnoreCase("duration"))
		{
			inDuration = state;
		}
		else if(localName.equalsIgnoreCase("itemdesc"))
		{
			inItemDesc = state;
		}
		else if(localName.equalsIgnoreCase("itemid"))
		{
			inItemId = state;
		}
		else if(localName.equalsIgnoreCase("itemtitle"))
		{
			inItemTitle = state;
		}
		else if(localName.equalsIgnoreCase("itemtype"))
		{
			inItemType = state;
		}
		else if(localName.equalsIgnoreCase("totalnum"))
		{
			inTotalNum = state;
		}
		else if(localName.equalsIgnoreCase("msg"))
		{
			inMsg = state;
		}
		else if(localName.equalsIgnoreCase("itemscore"))
		{
			inItemScore = state;
		}
        else if(localName.equals("summary"))
        {
            inSummary=state;
        }
	}

}
