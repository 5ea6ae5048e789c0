/*
 * Parses a GetInbox XML response with SAX into a list of VideoInfoInbox objects, along with the
 * response code and the page, page count and total strings. startElement and endElement raise and
 * lower one boolean flag per element name, and characters uses those flags to decide where
 * incoming text goes. Each video's text is appended into a single working object, which endElement
 * moves into the list when the video element closes. The parser must call startDocument first,
 * because it creates the list and the first working object. The results are protected fields, so
 * subclasses and classes in the same package can read them after the parse.
 */
package com.jalvebex.video.sns;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
*
* SAX handler of the GetInbox response
*/
public class SAXGetInboxHandler extends DefaultHandler
{
	/**
	 * Holds the same object references that endElement adds, which is why a fresh working object
	 * is swapped in after each add.
	 */
	protected List<VideoInfoInbox> videos;
	private VideoInfoInbox currentVideo;
	
	/**
	 * Flags are matched by local name only, so an element with the same local name sets the same
	 * flag wherever it appears, inside or outside a video.
	 */
	private boolean inResponse = false;
	private boolean inPage = false;
	private boolean inPageCount = false;
	private boolean inTotal = false;
	
	private boolean inVideo = false;
	private boolean inTitle = false;
	private boolean inDescription = false;
	private boolean inThumbnail = false;
	private boolean inSyncStatus = false;
	private boolean inDuration = false;
	private boolean inFrom = false;
	private boolean inUri = false;
	private boolean inUser = false;
	private boolean inSdi = false;
	private boolean inVid = false;
	private boolean inWebUri = false;
	private boolean inHdType = false;
	
	/**
	 * Taken from the rc attribute of the response element; it stays null if the element or the
	 * attribute is absent.
	 */
	protected String responseCode = null;
	protected String page = null;
	protected String pageCount = null;
	protected String total = null;
	
	@Override
	public void startDocument() throws SAXException 
	{
		// Both are recreated on every parse, so a reused handler starts with an empty list.
		videos = new ArrayList<VideoInfoInbox>();
		currentVideo = new VideoInfoInbox();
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
		}
		else if(localName.equals("page"))
		{
			inPage = true;
		}
		else if(localName.equals("pageCount"))
		{
			inPageCount = true;
		}
		else if(localName.equals("total"))
		{
			inTotal = true;
		}
		else if(localName.equals("video"))
		{
			inVideo = true;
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
		else if(localName.equals("syncStatus"))
		{
			inSyncStatus = true;
		}
		else if(localName.equals("duration"))
		{
			inDuration = true;
		}
		else if(localName.equals("from"))
		{
			inFrom = true;
		}
		else if(localName.equals("uri"))
		{
			inUri = true;
		}
		else if(localName.equals("user"))
		{
			inUser = true;
		}
		else if(localName.equals("sdi"))
		{
			this.inSdi = true;
		}
		else if(localName.equals("vid"))
		{
			inVid = true;
		}
		else if(localName.equals("webUri"))
		{
			inWebUri = true;
		}
		else if(localName.equals("hdType"))
		{
			inHdType = true;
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
		else if(localName.equals("page"))
		{
			inPage = false;
		}
		else if(localName.equals("pageCount"))
		{
			inPageCount = false;
		}
		else if(localName.equals("total"))
		{
			inTotal = false;
		}
		else if(localName.equals("video"))
		{
			inVideo = false;
			// The list keeps this exact reference, so a new working object must follow; without
			// it, the next video's text would be appended onto the entry already stored.
			videos.add(currentVideo);
			currentVideo = new VideoInfoInbox();
		}
		else if(localName.equals("title"))
		{
			inTitle = false;
		}
		else if(localName.equals("description"))
		{
			inDescription = false;
		}
		else if(localName.equals("thumbnail"))
		{
			inThumbnail = false;
		}
		else if(localName.equals("syncStatus"))
		{
			inSyncStatus = false;
		}
		else if(localName.equals("duration"))
		{
			inDuration = false;
		}
		else if(localName.equals("from"))
		{
			inFrom = false;
		}
		else if(localName.equals("uri"))
		{
			inUri = false;
		}
		else if(localName.equals("user"))
		{
			inUser = false;
		}
		else if(localName.equals("sdi"))
		{
			this.inSdi = false;
		}
		else if(localName.equals("vid"))
		{
			inVid = false;
		}
		else if(localName.equals("webUri"))
		{
			inWebUri = false;
		}
		else if(localName.equals("hdType"))
		{
			inHdType = false;
		}
	}

	/**
	 * A parser may deliver one element's text in several calls, so video fields are built with +=
	 * rather than by assignment. Each if-else chain gives the text only to the first open flag it
	 * tests: with title and description both open, only title would grow.
	 */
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
		// Text outside the response element is dropped; inside it, page, pageCount and total are
		// tested before inVideo and take the text first.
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
			else if(inTotal)
			{
				total = new String(ch, start, length);
			}
			else if(inVideo)
			{
				if(inTitle)
				{
					String tmp = new String(ch, start, length);
					currentVideo.title += tmp;
				}
				else if(inDescription)
				{
					String tmp = new String(ch, start, length);
					currentVideo.description += tmp;
				}
				else if(inThumbnail)
				{
					String tmp = new String(ch, start, length);
					currentVideo.thumbnail += tmp;
				}
				else if(inSyncStatus)
				{
					String tmp = new String(ch, start, length);
					currentVideo.syncStatus += tmp;
				}
				else if(inDuration)
				{
					String tmp = new String(ch, start, length);
					currentVideo.duration += tmp;
				}
				else if(inFrom)
				{
					String tmp = new String(ch, start, length);
					currentVideo.from += tmp;
				}
				else if(inUri)
				{
					String tmp = new String(ch, start, length);
					currentVideo.uri += tmp;
				}
				else if(inUser)
				{
					String tmp = new String(ch, start, length);
					currentVideo.user += tmp;
				}
				else if(inSdi)
				{
					String tmp = new String(ch, start, length);
					currentVideo.sdi += tmp;
				}
				else if(inVid)
				{
					String tmp = new String(ch, start, length);
					currentVideo.vid += tmp;
				}
				else if(inWebUri)
				{
					String tmp = new String(ch, start, length);
					currentVideo.webUri += tmp;
				}
				else if(inHdType)
				{
					String tmp = new String(ch, start, length);
					currentVideo.hdType += tmp;
				}
			}
		}
	}
	
	
	
}
