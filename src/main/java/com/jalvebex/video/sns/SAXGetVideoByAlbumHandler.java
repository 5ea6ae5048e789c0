/*
 * Parses a GetVideoByAlbum XML response with SAX into a list of VideoInfo objects, recording the
 * response code, page and page count along the way. Element names are compared case-insensitively.
 * startElement and endElement toggle one flag per element, and characters appends text to the
 * working video's fields while the matching flags are open. When a video element closes,
 * endElement stamps the video with the album id given to the constructor and the current user from
 * Global, stores it and starts a new working object. startDocument must run before any element,
 * because it creates the list and the first working object.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.consts.Global;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * SAX handler of the GetVideoByAlbum response
 */
public class SAXGetVideoByAlbumHandler extends DefaultHandler
{
	/**
	 * One VideoInfo per closed video element, in document order.
	 */
	protected List<VideoInfo> videos;
	private VideoInfo currentVideo;
	
	private boolean inResponse = false;  
	private boolean inTotal = false;
	private boolean inPage = false;
	private boolean inPageCount = false;
	private boolean inVideo = false;
	private boolean inVideoId = false;
	private boolean inCid = false;
	private boolean inSdi = false;
	private boolean inTitle = false;
	private boolean inDescription = false;
	private boolean inThumbnail = false;
	private boolean inDuration = false;
	private boolean inUploadTime = false;
	private boolean inUri = false;
	private boolean inViewCount = false;
	private boolean inWebUri = false;
	
	protected String responseCode = null;
	protected String page = null;
	protected String pageCount = null;
	
	/**
	 * Copied onto every parsed video exactly as the constructor received it, null included.
	 */
	private String albumId = null;
	public SAXGetVideoByAlbumHandler(String albumId)
	{
		super();
		this.albumId = albumId;
	}
	
	@Override
	public void startDocument() throws SAXException 
	{
		videos = new ArrayList<VideoInfo>();
		currentVideo = new VideoInfo();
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
		// equalsIgnoreCase lets tags such as "pageCount" and "pagecount" both match.
		if(localName.equalsIgnoreCase("response"))
		{
			inResponse = true;
			// Null when the rc attribute is missing.
			responseCode = attributes.getValue("rc");
		}
		else if(localName.equalsIgnoreCase("page"))
		{
			inPage = true;
		}
		else if(localName.equalsIgnoreCase("video"))
		{
			inVideo = true;
		}
		else if(localName.equalsIgnoreCase("total"))
		{
			inTotal = true;
		}
		else if(localName.equalsIgnoreCase("pagecount"))
		{
			inPageCount = true;
		}
		else if(localName.equalsIgnoreCase("videoid"))
		{
			inVideoId = true;
		}
		else if(localName.equalsIgnoreCase("cid"))
		{
			inCid = true;
		}
		else if(localName.equalsIgnoreCase("description"))
		{
			inDescription = true;
		}
		else if(localName.equalsIgnoreCase("duration"))
		{
			inDuration = true;
		}
		else if(localName.equalsIgnoreCase("sdi"))
		{
			inSdi = true;
		}
		else if(localName.equalsIgnoreCase("thumbnail"))
		{
			inThumbnail = true;
		}
		else if(localName.equalsIgnoreCase("title"))
		{
			inTitle = true;
		}
		else if(localName.equalsIgnoreCase("uploadtime"))
		{
			inUploadTime = true;
		}
		else if(localName.equalsIgnoreCase("uri"))
		{
			inUri = true;
		}
		else if(localName.equalsIgnoreCase("viewcount"))
		{
			this.inViewCount = true;
		}
		else if(localName.equalsIgnoreCase("weburi"))
		{
			inWebUri = true;
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException 
	{
		super.endElement(uri, localName, qName);
		if(localName.equalsIgnoreCase("response"))
		{
			inResponse = false;
		}
		else if(localName.equalsIgnoreCase("page"))
		{
			inPage = false;
		}
		else if(localName.equalsIgnoreCase("total"))
		{
			inTotal = false;
		}
		else if(localName.equalsIgnoreCase("pagecount"))
		{
			inPageCount = false;
		}
		else if(localName.equalsIgnoreCase("video"))
		{
			inVideo = false;
			currentVideo.album = albumId;
			// The user is read as each video closes, so each video gets the user who is current at
			// that moment.
			currentVideo.owner = Global.getCurrentUser();
			// The list keeps this reference, so a new working object follows; otherwise the next
			// video's text would land in the stored entry.
			videos.add(currentVideo);
			currentVideo = new VideoInfo();
		}
		else if(localName.equalsIgnoreCase("videoid"))
		{
			inVideoId = false;
		}
		else if(localName.equalsIgnoreCase("description"))
		{
			inDescription = false;
		}
		else if(localName.equalsIgnoreCase("duration"))
		{
			inDuration = false;
		}
		else if(localName.equalsIgnoreCase("cid"))
		{
			inCid = false;
		}
		else if(localName.equalsIgnoreCase("sdi"))
		{
			inSdi = false;
		}
		else if(localName.equalsIgnoreCase("thumbnail"))
		{
			inThumbnail = false;
		}
		else if(localName.equalsIgnoreCase("title"))
		{
			inTitle = false;
		}
		else if(localName.equalsIgnoreCase("uploadtime"))
		{
			inUploadTime = false;
		}
		else if(localName.equalsIgnoreCase("uri"))
		{
			inUri = false;
		}
		else if(localName.equalsIgnoreCase("viewcount"))
		{
			this.inViewCount = false;
		}
		else if(localName.equalsIgnoreCase("webUri"))
		{
			// equalsIgnoreCase makes this also match the lowercase "weburi" tag that startElement
			// checks for.
			inWebUri = false;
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
			// This override declares no checked exception, so a SAXException from the superclass
			// is printed instead of rethrown.
			e.printStackTrace();
		}
		// Text outside response is dropped. Page and pageCount are tested before inVideo, so while
		// either is open its text never reaches a video field.
		if(inResponse)
		{
			if(inPage)
			{
				page = new String(ch, start, length);
			}
			else if(inPageCount)
			{
				pageCount = new String(ch, start, length);
			}
			else if(inVideo)
			{
				// Description and videoId are tested before the cid and total check, so they still
				// receive text while one of those elements is open; the remaining fields do not.
				if(inDescription)
				{
					String tmp = new String(ch, start, length);
					currentVideo.description += tmp;
				}
				else if(inVideoId)
				{
					String tmp = new String(ch, start, length);
					currentVideo.videoId += tmp;
				}
				// text of cid and total is ignored
				else if(!inCid && !inTotal)
				{
					if(inDuration)
					{
						String tmp = new String(ch, start, length);
						currentVideo.duration += tmp;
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
			}
		}
	}
	
	
}
