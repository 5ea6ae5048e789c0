package com.jalvebex.video.sns;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one SiteInfo for each site element inside a response, plus the rc attribute, matching
 * tag names case-sensitively. The hd and hdStatus texts are turned into boolean flags when their
 * elements close.
 */
public class SAXListSitesHandler extends DefaultHandler{
	// The list of sites we create while parsing the XML file
	protected List<SiteInfo> sites;
	// Local variables used for parsing
	private boolean inResponse = false;
	private boolean inSite = false;
	private boolean inName = false;
	private boolean inSdi = false;
	private boolean inLogo = false;
	private boolean inSmallLogo = false;
	private boolean inBigLogo = false;
	private boolean inHd = false;
	private boolean inHdStatus = false;
	

	private SiteInfo currentSite;
	
	protected String responseCode=null;

	// This method is called once, at the beginning of the parsing
	@Override
	public void startDocument() throws SAXException {
		sites = new ArrayList<SiteInfo>();
		currentSite = new SiteInfo();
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
		} else if (localName.equals("site")) {
			this.inSite = true;
		}else if (localName.equals("name")){
			this.inName = true;
		}else if (localName.equals("sdi")){
			this.inSdi = true;
		}else if (localName.equals("logo")){
			this.inLogo = true;
		}else if (localName.equals("smallLogo")){
			this.inSmallLogo = true;
		}else if (localName.equals("bigLogo")){
			this.inBigLogo = true;
		}
		else if(localName.equals("hd")){
			this.inHd = true;
			// Cleared on open so the appended text starts from empty. A repeated hd element then
			// replaces the earlier value instead of adding to it.
			this.currentSite.hd = "";
		}
		else if(localName.equals("hdStatus")){
			this.inHdStatus = true;
			// Cleared on open for the same reason as hd.
			this.currentSite.hdStatus = "";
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
		} else if (localName.equals("site")) {
			this.inSite = false;
			sites.add(currentSite);
			currentSite = new SiteInfo();
		}else if (localName.equals("name")){
			this.inName = false;
		}else if(localName.equals("sdi")){
			this.inSdi = false;
		}else if(localName.equals("logo")){
			this.inLogo = false;
		}else if(localName.equals("smallLogo")){
			this.inSmallLogo = false;
		}else if(localName.equals("bigLogo")){
			this.inBigLogo = false;
		}else if(localName.equals("hd")){
			this.inHd = false;
			if (null!=this.currentSite.hd){
				// Each digit is looked for anywhere in the text, so "1,2" sets both flags and "2"
				// sets only hasHd2. Neither flag is cleared here when its digit is absent.
				if (this.currentSite.hd.contains("1")){
					this.currentSite.hasHd1 = true;
				}
				if (this.currentSite.hd.contains("2")){
					this.currentSite.hasHd2 = true;
				}			
			}
		}else if(localName.equals("hdStatus")){
			this.inHdStatus = false;
			if (null!=this.currentSite.hdStatus){
				// The first comma field controls hd1Enabled and the second controls hd2Enabled. A
				// field enables its flag only if it contains "1". For example, "1,0" gives true
				// and false, and "0" gives false for both because the second field is missing.
				String[] tmp = this.currentSite.hdStatus.split(",");
				if (null!=tmp && tmp.length>0){
					if (tmp[0].contains("1")){
						this.currentSite.hd1Enabled = true;
					}else{
						this.currentSite.hd1Enabled = false;
					}
					if (tmp.length>1 && tmp[1].contains("1")){
						this.currentSite.hd2Enabled = true;
					}else{
						this.currentSite.hd2Enabled = false;
					}
				}
			}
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
			if (this.inSite) {
				if (this.inName){
					String tmp = new String(ch, start, length);
					currentSite.name +=tmp; 
				}else if (this.inSdi){
					String tmp = new String(ch, start, length);
					currentSite.sdi +=tmp; 
				}else if (this.inLogo){
					String tmp = new String(ch, start, length);
					currentSite.logo +=tmp; 
				}else if (this.inSmallLogo){
					String tmp = new String(ch, start, length);
					currentSite.smallLogo +=tmp; 
				}else if (this.inBigLogo){
					String tmp = new String(ch, start, length);
					currentSite.bigLogo +=tmp; 
				}else if(this.inHd){
					String tmp = new String(ch, start, length);
					currentSite.hd += tmp;
				}
				else if(this.inHdStatus){
					String tmp = new String(ch, start, length);
					currentSite.hdStatus += tmp;
				}
			}
		}
	}
}
