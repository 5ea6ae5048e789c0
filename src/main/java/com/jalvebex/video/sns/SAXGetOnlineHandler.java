/*
 * Parses a GetOnline XML response with SAX into a list of Category objects, each holding at most
 * one video and at most one area, date and type DataStruct. startElement reads a category's
 * attributes into a working Category and sets flags. characters appends video text only while the
 * response, a category with non-zero cid and a kept video are all open. endElement then moves each
 * finished object into its owner. A category reaches the list only if its cid is not "0" and it
 * holds a video; startDocument must run first to create the list and working objects, and
 * getCategories returns the result.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.log.Alog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
*
* SAX handler of the GetOnline response
*/
public class SAXGetOnlineHandler extends DefaultHandler
{
	private boolean inResponse = false;  
	private boolean inVideo = false;  
	private boolean inTitle = false;  
	private boolean inDescription = false; 
	private boolean inThumbnail = false;  
	private boolean inDuration = false; 
	private boolean inHd = false; 
	private boolean inSdi = false; 
	private boolean inCid = false; 
	private boolean inVideoId = false;  
	private boolean inWebUri = false;  
	private boolean inUri = false;  
	private boolean inViewCount = false;
	private boolean inUploadTime = false;
	private boolean inValidCategory = false;
	
	private boolean inArea = false;
	private boolean inDate = false;
	private boolean inType = false;
	
	/**
	 * Null until startDocument runs, so getCategories returns null before any parse.
	 */
	private ArrayList<Category> categories;
	private Category currentCategory;
	private VideoInfoOnline currentVideo;
	/**
	 * Inner-class instances, each bound to whichever Category was current when it was created.
	 */
	private Category.DataStruct areaData,dateData,typeData;
	
	/**
	 * Null when the response element or its rc attribute is absent.
	 */
	protected String responseCode = null;
	
	public ArrayList<Category> getCategories()
	{
		return categories;
	}

	@Override
	public void startDocument() throws SAXException 
	{
		categories = new ArrayList<Category>();
		currentCategory = new Category();
		currentVideo = new VideoInfoOnline();
	}

	@Override
	public void endDocument() throws SAXException 
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("response"))
		{
			inResponse = true;
			responseCode = attributes.getValue("rc");
			Alog.d("TAG", "rc:"+responseCode);
		}
		else if(localName.equals("category"))
		{
			// The cid attribute must be present: getValue returns null for a missing attribute,
			// and the equals call below would then throw.
			String cid = attributes.getValue("cid");
			// A cid of "0" marks the category as not kept; any other value, such as "12", marks it
			// as kept.
			if(cid.equals("0"))
			{
				inValidCategory = false;
			}
			else 
			{
				inValidCategory = true;
			}
			String display = attributes.getValue("display");
			String title = attributes.getValue("title");
			// The category description is read from the album attribute, not from a description
			// attribute.
			String description = attributes.getValue("album");
			currentCategory.setDisplay(display);
			currentCategory.setTitle(title);
			currentCategory.setCid(cid);
			currentCategory.setDescription(description);
		}
		else if(localName.equals("uploadtime"))
		{
			inUploadTime = true;
		}
		else if(localName.equals("video"))
		{
			// only the first video of each category is kept
			if(currentCategory.getVideos().size() > 0)
			{
				inVideo = false;
			}
			else 
			{
				inVideo = true;
			}
		}
		else if(localName.equals("title"))
		{
			inTitle = true;
		}
		else if(localName.equals("description"))
		{
			inDescription = true;
		}
		else if(localName.equals("thumbnail"))
		{
			inThumbnail = true;
		}
		else if(localName.equals("duration"))
		{
			inDuration = true;
		}
		else if(localName.equals("viewcount"))
		{
			this.inViewCount = true;
		}
		else if(localName.equals("uri"))
		{
			inUri = true;
		}
		else if(localName.equals("sdi"))
		{
			inSdi = true;
		}
		else if(localName.equals("videoid"))
		{
			inVideoId = true;
		}
		else if(localName.equals("weburi"))
		{
			inWebUri = true;
		}
		else if(localName.equals("hd"))
		{
			inHd = true;
		}
		else if(localName.equals("cid"))
		{
			this.inCid = true;
		}
		else if(localName.equals("area"))
		{
			// Only the first area element of a category is kept; later ones leave inArea false, so
			// endElement skips them. The date and type branches below follow the same rule with
			// their own lists.
			if(currentCategory.getDataStructs().size() > 0)
			{
				inArea = false;
			}
			else 
			{
				inArea = true;
				areaData = currentCategory.new DataStruct();
			}
		}
		else if(localName.equals("date"))
		{
			if(currentCategory.getAltDataStructs().size() > 0)
			{
				inDate = false;
			}
			else 
			{
				inDate = true;
				dateData = currentCategory.new DataStruct();
			}
		}
		else if(localName.equals("type"))
		{
			if(currentCategory.getExtraDataStructs().size() > 0)
			{
				inType = false;
			}
			else 
			{
				inType = true;
				typeData = currentCategory.new DataStruct();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException 
	{
		super.endElement(uri, localName, qName);
		if(localName.equals("response"))
		{
			inResponse = false;
		}
		else if(localName.equals("category"))
		{
			// Example: a category with cid "12" and one kept video is added; one with cid "0", or
			// with no video element, is dropped. In both cases a fresh Category replaces the
			// working one and the flag is cleared for the next category.
			if(inValidCategory & currentCategory.getVideos().size()>0)
			{
				categories.add(currentCategory);
			}
			currentCategory = new Category();
			inValidCategory = false;
		}
		else if(localName.equals("video"))
		{
			// A second or later video leaves currentVideo untouched; it received no text, because
			// characters requires inVideo.
			if(inVideo)
			{
				currentCategory.getVideos().add(currentVideo);
				Alog.d("TAG", "videoInfo:"+currentVideo.toString());
				currentVideo = new VideoInfoOnline();
			}
			inVideo = false;
		}
		 
		else if(localName.equals("area"))
		{
			if(inArea)
			{
				currentCategory.getDataStructs().add(areaData);
				areaData = currentCategory.new DataStruct();
			}
			inArea = false;
		}
		else if(localName.equals("date"))
		{
			if(inDate)
			{
				currentCategory.getAltDataStructs().add(dateData);
				dateData = currentCategory.new DataStruct();
			}
			inDate = false;
		}
		else if(localName.equals("type"))
		{
			if(inType)
			{
				currentCategory.getExtraDataStructs().add(typeData);
				typeData = currentCategory.new DataStruct();
			}
			inType = false;
		}
		else if(localName.equals("description"))
		{
			inDescription = false;
		}
		else if(localName.equals("duration"))
		{
			inDuration = false;
		}
		else if(localName.equals("hd"))
		{
			inHd = false;
		}
		else if(localName.equals("sdi"))
		{
			inSdi = false;
		}
		else if(localName.equals("thumbnail"))
		{
			inThumbnail = false;
		}
		else if(localName.equals("title"))
		{
			inTitle = false;
		}
		else if(localName.equals("uploadtime"))
		{
			inUploadTime = false;
		}
		else if(localName.equals("uri"))
		{
			inUri = false;
		}
		else if(localName.equals("videoid"))
		{
			inVideoId = false;
		}
		else if(localName.equals("viewcount"))
		{
			this.inViewCount = false;
		}
		else if(localName.equals("weburi"))
		{
			inWebUri = false;
		}
		else if(localName.equals("cid"))
		{
			this.inCid = false;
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
		// Both flags must be true, so text outside the response or inside a category with cid "0"
		// is discarded.
		if(inResponse & inValidCategory)
		{
			if(inVideo)
			{
				// The video's cid is copied from the enclosing category's cid attribute; the
				// element's own text is not used.
				if(inCid)
				{
					String tmp = new String(ch, start, length);
					currentVideo.setCid(currentCategory.getCid());
				}
				else if(inDescription)
				{
					String tmp = new String(ch, start, length);
					currentVideo.description += tmp;
				}
				else if(inDuration)
				{
					String tmp = new String(ch, start, length);
					currentVideo.duration += tmp;
				}
				else if(inHd)
				{
					String tmp = new String(ch, start, length);
					currentVideo.hd += tmp;
				}
				else if(inSdi)
				{
					String tmp = new String(ch, start, length);
					currentVideo.sdi += tmp;
				}
				else if(inThumbnail)
				{
					String tmp = new String(ch, start, length);
					currentVideo.thumbnail += tmp;
				}
				else if(inTitle)
				{
					String tmp = new String(ch, start, length);
					currentVideo.title += tmp;
				}
				else if(inUploadTime)
				{
					String tmp = new String(ch, start, length);
					currentVideo.uploadTime += tmp;
				}
				else if(inUri)
				{
					String tmp = new String(ch, start, length);
					currentVideo.uri += tmp;
				}
				else if(inVideoId)
				{
					String tmp = new String(ch, start, length);
					// Appended, so an id the parser splits into several calls stays whole.
					currentVideo.setVideoId(currentVideo.getVideoId() == null ? tmp : currentVideo.getVideoId() + tmp);
				}
				else if(inViewCount)
				{
					String tmp = new String(ch, start, length);
					currentVideo.viewCount += tmp;
				}
				else if(inWebUri)
				{
					String tmp = new String(ch, start, length);
					currentVideo.webUri += tmp;
				}
			}
			else if(!inArea && !inDate)
			{
				
			}
		}
	}
	
	
}
