/*
 * SAX handler that fills one CategoryInfo from a category item listing: the response rc attribute,
 * the category's id and title, its total count and page, and one ItemInfo per item with its text
 * fields and option sources. Flags set on element start and cleared on element end route the
 * characters text. Each optionsource element's attributes become a SourceInfo on the item being
 * built. At each item end, the item's fields are copied under second names and the item is moved
 * into the category.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_CategoryItems extends DefaultHandler
{
	private boolean inResponse = false;
	private boolean inCategory = false;
	private boolean inAlbumCount = false;
	private boolean inCtid = false;
	private boolean inCtTitle = false;
	private boolean inItem = false;
	private boolean inActualNum = false;
	private boolean inBadCount = false;
	private boolean inGoodCount = false;
	private boolean inDuration = false;
	private boolean inItemDesc = false;
	private boolean inItemId = false;
	private boolean inItemTitle = false;
	private boolean inItemType = false;
	private boolean inItemThumbnail = false;
	private boolean inTotalNum = false;
	private boolean inVideoCount = false;
	private boolean inTotalCount = false;
	private boolean inTotalPage = false;
	private boolean inMsg = false;
	private boolean inItemScore = false;
	private boolean inSummary = false;
	
	protected String resultCode = null;
	protected CategoryInfo category = null;
	protected ItemInfo item = null;

	public SAX_CategoryItems()
	{
		this.category = new CategoryInfo();
		this.item = new ItemInfo();
	}
	/**
	 * Releases and drops the category and the pending item; the callbacks dereference both, so the
	 * handler must not parse after this.
	 */
	public void release()
	{
		if(this.item != null)
		{
			this.item.release();
			this.item = null;
		}
		if(this.category != null)
		{
			this.category.release();
			this.category = null;
		}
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
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		setTagFlag(localName, true);

		// rc comes from an attribute rather than text, so it is set as soon as response opens.
		if(localName.equalsIgnoreCase("response"))
			this.resultCode = atts.getValue("rc");
		else if(localName.equalsIgnoreCase("optionsource"))
		{
			// Sources come only from attributes, so each is complete at start; one seen outside an
			// item attaches to the next item to close.
			SourceInfo src = new SourceInfo();
			src.optionId = atts.getValue("optionid");
			src.optionName = atts.getValue("optionname");
			src.optionWebUri = atts.getValue("optionweburi");
			src.optionUri = atts.getValue("optionuri");
			item.sources.add(src);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		setTagFlag(localName, false);

		if(localName.equalsIgnoreCase("item"))
		{
			// the category table (DBManager_OnlineVideo.insertCategoryInfo) reads these under its own names
			item.itemId = item.id;
			// Copied only at item end, when all split text has been appended; each copy refers to
			// the same string as its source field.
			item.itemType = item.type;
			item.itemScore = item.score;
			item.thumbnailUri = item.thumbnail;
			for (SourceInfo src : item.sources)
			{
				src.sdi = src.optionId;
				src.name = src.optionName;
				src.webUri = src.optionWebUri;
				src.uri = src.optionUri;
			}
			category.items.add(item);
			// A fresh item keeps the next item's text out of the one already stored.
			item = new ItemInfo();
		}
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
		if(inResponse)
		{
			String res = new String(ch, start, length);
			if(inCategory)
			{
				// Everything inside albumcount or videocount is skipped, even element names the
				// chain below would otherwise match.
				if(!inAlbumCount && !inVideoCount)
				{
					if(inCtid)
					{
						category.id += res;
					}
					else if(inCtTitle)
					{
						category.title += res;
					}
					else if(inItem)
					{
						// Only the first set flag in this chain receives the text, and text
						// directly under item with no listed child flag is dropped.
						if(inActualNum)
						{
							item.actualNum += res;
						}
						else if(inBadCount)
						{
							item.badCount += res;
						}
						else if(inGoodCount)
						{
							item.goodCount += res;
						}
						else if(inDuration)
						{
							item.duration += res;
						}
						else if(inItemDesc)
						{
							item.description += res;
						}
						else if(inItemId)
						{
							item.id += res;
							KasLog.debug("SAX_CategoryItems", "=============itemId="+item.id);
						}
						else if(inItemTitle)
						{
							item.title += res;
						}
						else if(inItemType)
						{
							item.type += res;
						}
						else if(inItemThumbnail)
						{
							item.thumbnail += res;
						}
						else if(inTotalNum)
						{
							item.totalNum += res;
						}
						else if(inItemScore)
						{
							item.score += res;
						}
						else if(inSummary)
						{
							item.summary += res;
						}
					}
				}
			}
			else if(inTotalCount)
			{
				// totalcount, totalpage and msg are read only outside category, because the
				// category branch takes all text while inCategory is set.
				category.totalCount += res;
			}
			else if(inTotalPage)
			{
				category.totalPage += res;
			}
			else if(inMsg)
			{
				KasLog.error("SAX_CategoryItems", "parse error, msg = "+res);
			}
		}
	}
	private void setTagFlag(String elementName, boolean value)
	{
		// Matching is case-insensitive, and an element not listed here leaves every flag
		// unchanged, so text inside it goes where its enclosing flags point.
		if(elementName.equalsIgnoreCase("response"))
			 inResponse = value;
		else if(elementName.equalsIgnoreCase("totalcount"))
			 inTotalCount = value;
		else if(elementName.equalsIgnoreCase("category"))
			 inCategory = value;
		else if(elementName.equalsIgnoreCase("albumcount"))
			 inAlbumCount = value;
		else if(elementName.equalsIgnoreCase("ctid"))
			 inCtid = value;
		else if(elementName.equalsIgnoreCase("cttitle"))
			 inCtTitle = value;
		else if(elementName.equalsIgnoreCase("item"))
			 inItem = value;
		else if(elementName.equalsIgnoreCase("actualnum"))
			 inActualNum = value;
		else if(elementName.equalsIgnoreCase("badcount"))
			 inBadCount = value;
		else if(elementName.equalsIgnoreCase("goodcount"))
			 inGoodCount= value;
		else if(elementName.equalsIgnoreCase("duration"))
			 inDuration = value;
		else if(elementName.equalsIgnoreCase("itemdesc"))
			 inItemDesc = value;
		else if(elementName.equalsIgnoreCase("itemid"))
			 inItemId = value;
		else if(elementName.equalsIgnoreCase("itemtitle"))
			 inItemTitle = value;
		else if(elementName.equalsIgnoreCase("itemtype"))
			 inItemType = value;
		else if(elementName.equalsIgnoreCase("itemthumbnail"))
			 inItemThumbnail = value;
		else if(elementName.equalsIgnoreCase("totalnum"))
			 inTotalNum = value;
		else if(elementName.equalsIgnoreCase("videocount"))
			 inVideoCount = value;
		else if(elementName.equalsIgnoreCase("msg"))
			 inMsg = value;
		else if(elementName.equalsIgnoreCase("itemscore"))
			 inItemScore = value;
		else if(elementName.equalsIgnoreCase("summary"))
			inSummary = value;
		else if(elementName.equalsIgnoreCase("totalpage")){
			inTotalPage = value;
		}
	}
}
