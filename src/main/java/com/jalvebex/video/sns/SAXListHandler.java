package com.jalvebex.video.sns;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one FriendInfo for each friend element inside a response, plus the response's rc
 * attribute. Unlike SAXHandler, tag names here are matched case-sensitively.
 */
public class SAXListHandler extends DefaultHandler {
	// The list of friends we create while parsing the XML file
	protected List<FriendInfo> friends;
	// Local variables used for parsing
	private boolean inResponse = false;
	private boolean inFriend = false;
	private boolean inEmail = false;
	private boolean inFriendNickname = false;
	private boolean inUsageFactor = false;
	private boolean inStatus = false;

	private FriendInfo currentFriend;
	
	protected String responseCode=null;

	// This method is called once, at the beginning of the parsing
	@Override
	public void startDocument() throws SAXException {
		// Reset on each parse. responseCode keeps its previous value until a response element sets
		// it.
		friends = new ArrayList<FriendInfo>();
		currentFriend = new FriendInfo();
	}

	// This method is called once, at the end of the parsing
	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** This method is called every time the parser gets an open tag '<'
	 * Identifies which tag we are starting
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equals("response")) {
			this.inResponse = true;
			responseCode = atts.getValue("rc");
		} else if (localName.equals("friend")) {
			this.inFriend = true;
		}else if (localName.equals("email")){
			this.inEmail = true;
		}else if (localName.equals("friendNickname")){
			this.inFriendNickname = true;
		}else if (localName.equals("usageFactor")){
			this.inUsageFactor = true;
		}else if (localName.equals("status")){
			this.inStatus = true;
		}
	}

	/** This method is called every time the parser gets a closing tag
	 * Identifies which tag we are closing
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (localName.equals("response")) {
			this.inResponse = false;
		} else if (localName.equals("friend")) {
			this.inFriend = false;
			// A friend is added on its closing tag, even if it is empty. A new FriendInfo is then
			// started so the next friend's text is not appended to this one.
			friends.add(currentFriend);
			currentFriend = new FriendInfo();
		}else if (localName.equals("email")){
			this.inEmail = false;
		}else if(localName.equals("friendNickname")){
			this.inFriendNickname = false;
		}else if(localName.equals("usageFactor")){
			this.inUsageFactor = false;
		}else if(localName.equals("status")){
			this.inStatus = false;
		}
	}

	/** This method is called every time the parser gets inside a tag
	 * i.e. between <tag> and </tag>
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Text is kept only when both response and friend are open. It is appended because the
		// parser may split one element's text over several calls.
		if (this.inResponse) {
			if (this.inFriend) {
				if (this.inEmail){
					String tmp = new String(ch, start, length);
					currentFriend.email +=tmp; 
				}else if (this.inFriendNickname){
					String tmp = new String(ch, start, length);
					currentFriend.nickname +=tmp; 
				}else if (this.inUsageFactor){
					String tmp = new String(ch, start, length);
					currentFriend.usageFactor +=tmp; 
				}else if (this.inStatus){
					String tmp = new String(ch, start, length);
					currentFriend.status +=tmp; 
				}
			}
		}
	}
}
