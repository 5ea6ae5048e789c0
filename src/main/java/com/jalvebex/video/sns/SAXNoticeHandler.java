package com.jalvebex.video.sns;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one NoticeInfo for each msg element inside a response, plus the rc attribute and the
 * text of total. Tag names are matched case-sensitively.
 */
public class SAXNoticeHandler extends DefaultHandler{
	// The list of notices we create while parsing the XML file
	protected List<NoticeInfo> notices;
	// Local variables used for parsing
	private boolean inResponse = false;
	private boolean inTotal = false;
	private boolean inMsg = false;
	private boolean inTitle = false;
	private boolean inDescription = false;
	private boolean inUpdateTime = false;
		
	private NoticeInfo currentNotice;
	
	protected String responseCode=null;
	protected String total =null;

	// This method is called once, at the beginning of the parsing
	@Override
	public void startDocument() throws SAXException {
		notices = new ArrayList<NoticeInfo>();
		currentNotice = new NoticeInfo();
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
		}else if(localName.equals("total")){
			this.inTotal = true;
		}else if (localName.equals("msg")) {
			this.inMsg = true;
		}else if (localName.equals("title")){
			this.inTitle = true;
		}else if (localName.equals("description")){
			this.inDescription = true;
		}else if(localName.equals("updateTime")){
			this.inUpdateTime = true;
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
		}else if(localName.equals("total")){
			this.inTotal = false;
		} else if (localName.equals("msg")) {
			this.inMsg = false;
			// A notice is added on the closing msg tag even if it had no fields. A new one is then
			// started so the next msg's text is not appended to it.
			notices.add(currentNotice);
			currentNotice = new NoticeInfo();
		}else if (localName.equals("title")){
			this.inTitle = false;
		}else if(localName.equals("description")){
			this.inDescription = false;
		}else if(localName.equals("updateTime")){
			this.inUpdateTime = false;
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
		if (this.inResponse) {
			// total is checked before msg, so while a total element is open its text goes to total
			// even inside a msg. Notice fields are appended because one element's text may arrive
			// in several calls.
			if(this.inTotal){
				this.total = new String(ch, start, length);
			}
			else if (this.inMsg) {
				if (this.inTitle){
					String tmp = new String(ch, start, length);
					currentNotice.title +=tmp; 
				}else if (this.inDescription){
					String tmp = new String(ch, start, length);
					currentNotice.description +=tmp; 
				}else if (this.inUpdateTime){
					String tmp = new String(ch, start, length);
					currentNotice.updateTime +=tmp; 
				}
			}
		}
	}
}
