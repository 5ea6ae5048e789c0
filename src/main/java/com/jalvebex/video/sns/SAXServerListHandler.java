/*
 * Turns a server-list XML document into a list of VideoNode objects, one for each videonode
 * element, through SAX callbacks. startDocument makes a new nodes list and a new working node.
 * startElement and endElement switch one boolean flag for each recognised tag. characters copies
 * text into the matching field of the working node, but only while inside both serverlist and
 * videonode. Closing a videonode adds the working node to nodes and starts a new one, so nodes
 * holds the videos in document order once parsing ends.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.consts.VideoNode;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * the class is to parse the xml returned from server
 * 根据返回的xml内容，创建VideoNode对象，并存进List
 *
 */
public class SAXServerListHandler extends DefaultHandler 
{
	/**
	 * Replaced on every startDocument, so a reference kept from an earlier parse still points to
	 * the old list.
	 */
	public List<VideoNode> nodes;
	/**
	 * Collects text until its videonode closes; the previous node was already added to nodes by
	 * then.
	 */
	private VideoNode currentNode;

	private boolean inServerList = false;
	private boolean inVideoNode = false;
	private boolean inTitle = false;
	private boolean inPageUrl = false;
	private boolean inDuration = false;
	/**
	 * Cleared at each duration start tag, so one node's digits never run into the next node's
	 * digits.
	 */
	private StringBuilder durationText = new StringBuilder();
	private boolean inReceiveFrom = false;
	private boolean inThumbnailUrl = false;
	private boolean inThumbnailPath = false;
	private boolean inDescription = false;
	private boolean inSdi = false;
	private boolean inVid = false;
	private boolean inWebUrl = false;
	
	private int serverListSize = 0;

	@Override
	public void startDocument() throws SAXException {
		nodes = new ArrayList<VideoNode>();
		currentNode = new VideoNode();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// DefaultHandler's own callbacks do nothing, so the super calls add no behaviour.
		super.startElement(namespaceURI, localName, qName, atts);
		
		// Matching uses localName, so the parser must report local names (namespace processing
		// on); if it does not, no tag matches and nodes stays empty.
		if (localName.equals("serverlist")) {
			// 如果开始了serverList节点 
			this.inServerList = true;
			// 获得serverList的size属性 
			String sizeStr = atts.getValue("size");
			// Integer.valueOf throws NumberFormatException when size is missing or is not a
			// decimal integer, and that ends the parse.
			this.serverListSize = Integer.valueOf(sizeStr);
		} else if (localName.equals("videonode")) {
			this.inVideoNode = true;
		} else if (localName.equals("title")) {
			this.inTitle = true;
		} else if (localName.equals("pageurl")) {
			this.inPageUrl = true;
		} else if (localName.equals("duration")) {
			this.inDuration = true;
			this.durationText.setLength(0);
		} else if (localName.equals("receivefrom")) {
			this.inReceiveFrom = true;
		} else if(localName.equals("thumbnailurl")) {
			this.inThumbnailUrl = true;
		} else if(localName.equals("thumbnailpath")){ 
			this.inThumbnailPath = true;
		} else if(localName.equals("description")) {
			this.inDescription = true;
		} else if(localName.equals("sdi")) {
			this.inSdi = true;
		} else if(localName.equals("vid")) {
			this.inVid = true;
		} else if(localName.equals("weburl")) {
			this.inWebUrl = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		if(localName.equals("serverlist"))
			inServerList = false;
		else if (localName.equals("videonode")){
			// With two videonode elements, nodes gets two entries in the order they appear; text
			// outside a videonode never reaches a node.
			this.nodes.add(this.currentNode);
			this.currentNode = new VideoNode();
			inVideoNode = false;
		} else if(localName.equals("title"))
			this.inTitle = false;
		else if (localName.equals("pageurl"))
			this.inPageUrl = false;
		else if (localName.equals("duration"))
			this.inDuration = false;
		else if (localName.equals("receivefrom"))
			this.inReceiveFrom = false;
		else if(localName.equals("thumbnailurl")) 
			this.inThumbnailUrl = false;
		else if(localName.equals("thumbnailpath"))
			this.inThumbnailPath = false;
		else if(localName.equals("description"))
			this.inDescription = false;
		else if(localName.equals("sdi"))
			this.inSdi = false;
		else if(localName.equals("vid"))
			this.inVid = false;
		else if(localName.equals("weburl"))
			this.inWebUrl = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// 如果开始了serverList节点，并且开始了videonode节点 
		if (this.inServerList && this.inVideoNode) {
			if (inTitle) {
				String name = new String(ch, start, length);

				if (this.currentNode.title != null) {
					this.currentNode.title += name;
				} else {
					this.currentNode.title = name;
				}
			} else if (this.inPageUrl) {
				String url = new String(ch, start, length);
				if (this.currentNode.pageUrl != null) {
					this.currentNode.pageUrl += url;
				} else {
					this.currentNode.pageUrl = url;
				}
			} else if (this.inWebUrl) {
				String url = new String(ch, start, length);
				if (this.currentNode.webUrl != null) {
					this.currentNode.webUrl += url;
				} else {
					this.currentNode.webUrl = url;
				}
				
			} else if (this.inDuration) {
				// Chunks "12" then "0" make the builder "120", so duration becomes 120 after the
				// second call.
				String duration = this.durationText.append(ch, start, length).toString();
				// Duration text is collected across calls and parsed whole each time; text with
				// whitespace or non-digits throws NumberFormatException.
				this.currentNode.duration = Integer.valueOf(duration).intValue();
			} else if (this.inReceiveFrom) {
				String receiveFrom = new String(ch, start, length);
				if (this.currentNode.receiveFrom != null) {
					this.currentNode.receiveFrom += receiveFrom;
				} else {
					this.currentNode.receiveFrom = receiveFrom;
				}
			}else if(this.inThumbnailUrl){ 
				String thumbnailUrl = new String(ch, start, length);
				if (this.currentNode.thumbnailUrl != null) {
					this.currentNode.thumbnailUrl += thumbnailUrl;
				} else { 
					this.currentNode.thumbnailUrl = thumbnailUrl;
				}
			} else if(this.inThumbnailPath){ 
				String thumbnailPath = new String(ch, start, length);
				if (this.currentNode.thumbnailPath != null) {
					this.currentNode.thumbnailPath += thumbnailPath;
				} else { 
					this.currentNode.thumbnailPath = thumbnailPath;
				}
			} else if(this.inDescription){ 
				String dscription = new String(ch, start, length);
				if (this.currentNode.description != null) {
					this.currentNode.description += dscription;
				} else { 
					this.currentNode.description = dscription;
				}
			} else if(this.inSdi){ 
				String sdi = new String(ch, start, length);
				if (this.currentNode.sdi != null) {
					this.currentNode.sdi += sdi;
				} else { 
					this.currentNode.sdi = sdi;
				}
			} else if(this.inVid){ 
				String vid = new String(ch, start, length);
				if (this.currentNode.vid != null) {
					this.currentNode.vid += vid;
				} else { 
					this.currentNode.vid = vid;
				}
			}
		}
	}

}
