/*
 * Parses a favorites-list XML response with SAX into a CategoryInfo whose items list gets one
 * ItemInfo for each item element. startElement and endElement set or clear one boolean flag per
 * recognized element name through setElementFlag, and characters routes text to the field those
 * flags select. An optionsource element adds a SourceInfo built from its attributes to the item
 * being parsed. Only text inside a response element counts, and that element's rc attribute
 * becomes resultCode. Read the results before release, which drops both objects.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 采用sax方式实现数据的解析工作
 */
public class SAX_GetFavoriteList extends DefaultHandler
{
	/* 逐层确定标记，区分数据是属于哪层的
	 */
	//相应结果标记
	private boolean inResponse=false;
	//发现结果标记
	private boolean inItem=false;
	//本页返回的条数
	private boolean inActualNum=false;
	//差评数
	private boolean inBadCount=false;
	//好评数
	private boolean inGoodCount=false;
	//时长
	private boolean inDuration=false;
	//描述
	private boolean inItemDesc=false;
	//id
	private boolean inItemId=false;
	//名称
	private boolean inItemTitle=false;
	//类型
	private boolean inItemType=false;
	//缩略图
	private boolean inItemThumbnail=false;
	//所有数据的条数
	private boolean inTotalNum=false;
	//返回的总页数
	private boolean inTotalPage=false;
	//所有item的条数
	private boolean inTotalCount=false;
	
	private boolean inFavoriteDesc=false;	
	private boolean inUpdated=false;	
	private boolean inMsg=false;
	//状态
	private boolean inItemStatus = false;
	private boolean inItemScore = false;
	//操作成功或失败
	protected String resultCode = null;

	//现在解析的Category
	protected CategoryInfo currentCategory=null;
	//现在解析的Item
	protected ItemInfo currentItem=null;
	/**
	 * Both objects exist from construction, so text and sources can attach before the first item
	 * closes.
	 */
	public SAX_GetFavoriteList()
	{
		currentCategory = new CategoryInfo();
		currentItem=new ItemInfo();
	}
	/**
	 * Releases and nulls the current item and category, so call it only after the parsed list has
	 * been read.
	 */
	public void release()
	{
		if(currentItem!=null)
		{
			currentItem.release();
			currentItem=null;
		}
		if(currentCategory!=null)
		{
			currentCategory.release();
			currentCategory=null;
		}

	}
	@Override
	public void startDocument()throws SAXException{
	}
	@Override
	public void endDocument() throws SAXException{
	}
	@Override
	public void startElement(String uri, String localName, String qName, 
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// Flags are keyed on the local name, compared case-insensitively; a name with no flag
		// changes nothing.
		setElementFlag(localName, true);
        if (localName.equalsIgnoreCase("response"))
        {
            // Attributes.getValue returns null when the attribute is absent, so resultCode stays
            // null without rc.
            String rc = attributes.getValue("rc");
            this.resultCode = rc;
        }
        else if (localName.equalsIgnoreCase("optionsource"))
        {
        	// optionsource carries its data in attributes, not text; the new SourceInfo joins
        	// currentItem, so it belongs to whichever item closes next, and each absent attribute
        	// leaves its field null.
        	SourceInfo src = new SourceInfo();
        	src.name = attributes.getValue("optionid");
    		src.url = attributes.getValue("optionname");
    		src.format = attributes.getValue("optionweburi");
    		src.size = attributes.getValue("optionuri");
    		
    		currentItem.sources.add(src);
        }
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		super.endElement(uri, localName, qName);
		setElementFlag(localName,false);
        // Closing an item commits it to the category and starts a fresh one, so each item element
        // yields exactly one entry, and text and sources seen later go to the new item.
        if ( localName.equalsIgnoreCase("item"))
        {
        	currentCategory.items.add(currentItem);
            currentItem=new ItemInfo();
        }
	}
	@Override
	public void characters(char[] ch, int start, int length) 
	{
		try
		{
			// DefaultHandler's own characters does nothing; any exception is only printed, so
			// parsing goes on.
			super.characters(ch, start, length);
		}
		catch(SAXException ex)
		{
			ex.printStackTrace();
		}
		if(inResponse )
		{
			// One text node can arrive over several calls, so every field is appended to rather
			// than assigned; a title delivered as "ab" then "c" gains "abc".
			String tmpStr = new String(ch,start,length);
			// Item children come first and only the first set flag in the chain receives the text,
			// so totalpage or totalcount text is taken only outside an item.
			if(inItem)//item的内部
			{
				if(inActualNum)//第三层
				{
					currentItem.actualNum+=tmpStr;
				}
				else if(inBadCount)
				{
					currentItem.badCount+=tmpStr;
				}
				else if(inGoodCount)
				{
					currentItem.goodCount+=tmpStr;
				}
				else if(inDuration)
				{
					currentItem.duration+=tmpStr;
				}
				else if (inItemDesc)
				{
					currentItem.description+=tmpStr;
				}
				else if (inItemId)
				{
					currentItem.itemId+=tmpStr;
				}
				else if (inItemTitle)
				{
					currentItem.title+=tmpStr;
				}
				else if (inItemType)
				{
					currentItem.type+=tmpStr;
				}
				else if (inItemThumbnail)
				{
					currentItem.thumbnail+=tmpStr;
				}
				else if (inTotalNum)
				{
					currentItem.totalNum+=tmpStr;
				}
				else if (inFavoriteDesc)
				{
					currentItem.favoriteDesc += tmpStr;
				}
				else if (inUpdated)
				{
					currentItem.updated += tmpStr;
				}
				else if (inItemStatus)
				{
					currentItem.status += tmpStr;
				}
				else if (inItemScore)
				{
					currentItem.score += tmpStr;
				}
			}
			else if(inMsg)
			{
				// A msg element outside an item is only logged; it fills no result field.
				KasLog.d("SAX_GetFavoriteList", "parse error, msg = "+tmpStr);
			}
			else
			{
				// List-level counts are kept as text exactly as received, with no number parsing
				// here.
				if(inTotalPage)//第二层
				{
					currentCategory.totalPage+=tmpStr;
				}
				else if(inTotalCount)//第二层
				{
					currentCategory.totalCount+=tmpStr;
				}
			}
		}
	}

	/**
	 * Names are tested one at a time and each maps to a single flag; the same method serves start
	 * tags with true and end tags with false, and container names such as response and item gate
	 * which branch of characters runs.
	 */
	private void setElementFlag(String elemntName,boolean flag)
	{
		if(elemntName.equalsIgnoreCase("response"))
		{
			inResponse=flag;
		}
		else if(elemntName.equalsIgnoreCase("item"))
		{
			inItem=flag;
		}
		else if(elemntName.equalsIgnoreCase("actualnum"))
		{
			inActualNum=flag;
		}
		else if(elemntName.equalsIgnoreCase("badcount"))
		{
			inBadCount=flag;
		}
		else if(elemntName.equalsIgnoreCase("goodcount"))
		{
			inGoodCount=flag;
		}
		else if(elemntName.equalsIgnoreCase("duration"))
		{
			inDuration=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemdesc"))
		{
			inItemDesc=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemid"))
		{
			inItemId=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemtitle"))
		{
			inItemTitle=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemtype"))
		{
			inItemType=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemthumbnail"))
		{
			inItemThumbnail=flag;
		}
		else if (elemntName.equalsIgnoreCase("totalnum"))
		{
			inTotalNum=flag;
		}
		else if (elemntName.equalsIgnoreCase("msg"))
		{
			inMsg=flag;
		}
		else if (elemntName.equalsIgnoreCase("totalpage"))
		{
			inTotalPage=flag;
		}
		else if (elemntName.equalsIgnoreCase("favoritedesc"))
		{
			inFavoriteDesc=flag;
		}
		else if (elemntName.equalsIgnoreCase("updated"))
		{
			inUpdated=flag;
		}
		else if (elemntName.equalsIgnoreCase("totalcount"))
		{
			inTotalCount=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemstatus"))
		{
			inItemStatus=flag;
		}
		else if (elemntName.equalsIgnoreCase("itemscore"))
		{
			inItemScore=flag;
		}
	}
}
