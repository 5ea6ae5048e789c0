/*
 * Parses a search response with SAX into one CategoryInfo of ItemInfo entries, plus category-level
 * total count and total page text. startElement and endElement switch one flag per recognised tag
 * through setTagState. characters appends each text chunk to the field those flags select, only
 * inside response. An item is handed to category at its end tag and replaced by a new ItemInfo, so
 * option sources and text always go to the item in progress. The rc attribute of response is
 * stored in responseCode.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_Search extends DefaultHandler 
{
	/**
	 * Each flag is a plain boolean set on the start tag and cleared on the end tag of its name, so
	 * nesting two elements of the same name clears it at the inner end.
	 */
	private boolean		inResponse = false;	
	private boolean 	inThumbnail = false;
	private boolean		inItem = false;
	private boolean 	inActualNum = false;
	private boolean 	inBadCount = false;
	private boolean 	inGoodCount = false;
	private boolean 	inDuration = false;
	private boolean		inItemDesc = false;
	private boolean		inItemId= false;
	private boolean		inItemTitle = false;
	private boolean 	inItemType = false;
	private boolean 	inTotalNum = false;
	private boolean     inTotalPage=false;
	private boolean     inTotalCount=false;
	private boolean 	inMsg = false;
	private boolean 	inItemScore = false;
	private boolean 	inPlay = false;
	private boolean 	inDownload = false;
	private boolean     inSummary = false;
	
	/**
	 * Holds the rc attribute of response, or null when the tag or attribute never appears.
	 */
	protected String			responseCode = null;
	protected CategoryInfo 	category = null;
	protected ItemInfo 		item = null;
	
	
	/**
	 * Builds the category and the first item before parsing, so callbacks find both present until
	 * release is called.
	 */
	public SAX_Search()
	{	
		category = new CategoryInfo();
		item = new ItemInfo();
	}
	
   /**
    * Drops the current item and the category after calling their release methods; any parse
    * callback after this would reach a null field.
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
		// rc arrives only as an attribute, so it is captured here instead of in characters.
		if(localName.equalsIgnoreCase("response"))
		{
			responseCode = attributes.getValue("rc");
		}
		else if(localName.equalsIgnoreCase("optionsource"))
		{
		    // One SourceInfo per optionsource is attached to the item in progress; if the element
		    // lies outside an item, it joins the item collected at the next item end tag.
		    SourceInfo optionSource = new SourceInfo();
	        optionSource.sdi = attributes.getValue("optionid");
	        optionSource.name = attributes.getValue("optionname");
	        optionSource.webUri = attributes.getValue("optionweburi");
	        optionSource.uri = attributes.getValue("optionuri");
	        item.sources.add(optionSource);	// the sources the search store (DBManager_OnlineSearch.saveItems) keeps
		}
	}
	
	/**
	 * 读xml字段名
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
		setTagState(localName, false);
		// Collecting the item and swapping in a new one keeps the next item's text from being
		// appended to this one.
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
		// Text outside response is dropped, including whitespace before the root element.
		if(inResponse)
		{
			// A parser may split one element's text over several characters calls, so every branch
			// appends; "12" arriving as "1" and then "2" still adds "12" to that field.
			String CharDate = new String(ch, start, length);
			   
        	if(inItem)
        	{
        		// Within an item, only the first flag that is true in this order takes the chunk,
        		// so nested tracked tags resolve to the earlier one.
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
        			item.thumbnail+= CharDate;
        		}
        		else if(inTotalNum)
        		{
        			item.totalNum += CharDate;
        		}  
        		else if(inItemScore)
        		{
        			item.score += CharDate;
        		}
				else if (inPlay) 
				{
					item.play += CharDate;
				} 
				else if (inDownload)
				{
					item.download += CharDate;
				}
               else if (inSummary)
               {
                   item.summary += CharDate;
               }
        	}
        	else if(inMsg)
        	{
        		KasLog.d("SAX_Search", "parse error, msg = " + CharDate);
        	}
            else if(inTotalCount)
            {
                // Totals are kept as appended text on the category and are not parsed into numbers
                // here.
                category.totalCount += CharDate; 
            }
            else if(inTotalPage)
            {
                category.totalPage += CharDate; 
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
        else if(localName.equalsIgnoreCase("totalcount"))
        {
            inTotalCount = state;
        }
        else if(localName.equalsIgnoreCase("totalpage"))
        {
            inTotalPage = state;
        }
		else if(localName.equalsIgnoreCase("itemscore"))
		{
			inItemScore = state;
		}
		else if (localName.equalsIgnoreCase("play"))
		{
			inPlay = state;
		}
		else if (localName.equalsIgnoreCase("download"))
		{
			inDownload = state;
		}
       else if (localName.equals("summary")) 
       {
           inSummary=state;
       }
	}

}
