/*
 * Builds a list of VideoInfo records from an XML response as the SAX parser streams through it.
 * startElement raises a boolean flag for each recognised tag. characters appends the text it
 * receives to whichever field the raised flags select, and endElement lowers the flag again.
 * Closing a video element stamps the record with Global.getOrigin(), appends it to videos and
 * starts a fresh record, so every video field read in characters goes to the record open at that
 * moment. The rc attribute of response and the text of page and pageCount are kept in separate
 * protected fields for the caller to read after parsing.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.consts.Global;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {
	// The list of videos we create while parsing the XML file
	protected List<VideoInfo> videos;

	// Local variables used for parsing
	private boolean inResponse = false;
	/**
	 * One flag per tag name. A flag is true only between that tag's start and end callbacks, and
	 * characters reads these flags to route text.
	 */
	private boolean inPage = false;
	private boolean inPageCount = false;
	private boolean inVideo = false;
	private boolean inDescription = false;
	private boolean inDuration = false;
	private boolean inSdi = false;
	private boolean inThumbnail = false;
	private boolean inTitle = false;
	private boolean inUploadDate = false;
	private boolean inUploadTime = false;
	private boolean inUri = false;
	private boolean inViewCount = false;
	private boolean inWebUri = false;
	private boolean inAlbumId = false;
	private boolean inArea = false;
	private boolean inDate = false;
	private boolean inActors = false;
	private boolean inDirectors = false;
	private boolean inTotalNum = false;
	private boolean inType = false;
	private boolean inVideoId = false;
	/**
	 * Record that receives text until the closing video tag hands it to videos and replaces it.
	 */
	private VideoInfo currentVideo;
	
	/**
	 * Each of these three stays null until its element is seen. responseCode is also null when
	 * response carries no rc attribute.
	 */
	protected String responseCode=null;
	protected String page=null;
	protected String pageCount=null;

	// This method is called once, at the beginning of the parsing
	@Override
	public void startDocument() throws SAXException {
		// A new list is made for each parse, so running the same handler on a second document
		// replaces the earlier results instead of adding to them.
		videos = new ArrayList<VideoInfo>();
		currentVideo = new VideoInfo();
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
		// Names are compared ignoring case, so "PageCount" and "pagecount" raise the same flag. An
		// unrecognised tag raises nothing, and its text is appended to an enclosing field if that
		// field's flag is still set, e.g. text of an unknown child inside title joins the title.
		if (localName.equalsIgnoreCase("response")) {
			this.inResponse = true;
			responseCode = atts.getValue("rc");
		}else if(localName.equalsIgnoreCase("page")){
			this.inPage = true;
			// Starting from an empty string matters because characters uses +=, and appending to
			// null in Java would give text beginning with "null".
			this.page = "";
		}else if (localName.equalsIgnoreCase("pageCount")){
			this.inPageCount = true;
			this.pageCount = "";
		}else if (localName.equalsIgnoreCase("video")){
			this.inVideo = true;
		}else if (localName.equalsIgnoreCase("description")){
			this.inDescription = true;
		}else if (localName.equalsIgnoreCase("duration")){
			this.inDuration = true;
		}else if (localName.equalsIgnoreCase("sdi")){
			this.inSdi = true;
		}else if (localName.equalsIgnoreCase("thumbnail")){
			this.inThumbnail = true;
		}else if (localName.equalsIgnoreCase("title")){
			this.inTitle = true;
		}else if (localName.equalsIgnoreCase("uploadDate")){
			this.inUploadDate = true;
		}else if (localName.equalsIgnoreCase("uploadTime")){
			this.inUploadTime = true;
		}
		else if (localName.equalsIgnoreCase("uri")){
			this.inUri = true;
		}
		else if (localName.equalsIgnoreCase("viewCount")){
			this.inViewCount = true;
		}
		else if (localName.equalsIgnoreCase("webUri")){
			this.inWebUri = true;
		}
		else if (localName.equalsIgnoreCase("albumid")){
			this.inAlbumId = true;
		}
		else if (localName.equalsIgnoreCase("area")){
			this.inArea = true;
		}
		else if (localName.equalsIgnoreCase("date")){
			this.inDate = true;
		}
		else if (localName.equalsIgnoreCase("actors")){
			this.inActors = true;
		}
		else if (localName.equalsIgnoreCase("directors")){
			this.inDirectors = true;
		}
		else if (localName.equalsIgnoreCase("totalnum")){
			this.inTotalNum = true;
		}
		else if (localName.equalsIgnoreCase("type")){
			this.inType = true;
		}
		else if (localName.equalsIgnoreCase("videoid")){
			this.inVideoId = true;
		}
	}

	/** This method is called every time the parser gets a closing tag
	 * Identifies which tag we are closing
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// Matching uses localName, so any namespace prefix in the qualified name plays no part in
		// which flag is lowered.
		if (localName.equalsIgnoreCase("response")) {
			this.inResponse = false;
		}else if (localName.equalsIgnoreCase("page")){
			this.inPage = false;
		}else if (localName.equalsIgnoreCase("pageCount")){
			this.inPageCount = false;
		}else if (localName.equalsIgnoreCase("video")){
			this.inVideo = false;
			// The origin is read when the video closes, so it reflects Global's value at that
			// moment rather than when the video opened.
			currentVideo.origin = Global.getOrigin();
			videos.add(currentVideo);
			// Replacing the object rather than clearing its fields keeps the record already added
			// to videos unchanged.
			currentVideo = new VideoInfo();
		}else if (localName.equalsIgnoreCase("description")){
			this.inDescription = false;
		}else if (localName.equalsIgnoreCase("duration")){
			this.inDuration = false;
		}else if (localName.equalsIgnoreCase("sdi")){
			this.inSdi = false;
		}else if (localName.equalsIgnoreCase("thumbnail")){
			this.inThumbnail = false;
		}else if (localName.equalsIgnoreCase("title")){
			this.inTitle = false;
		}else if (localName.equalsIgnoreCase("uploadDate")){
			this.inUploadDate = false;
		}else if (localName.equalsIgnoreCase("uploadTime")){
			this.inUploadTime = false;
		}
		else if (localName.equalsIgnoreCase("uri")){
			this.inUri = false;
		}
		else if (localName.equalsIgnoreCase("viewCount")){
			this.inViewCount = false;
		}
		else if (localName.equalsIgnoreCase("webUri")){
			this.inWebUri = false;
		}
		else if (localName.equalsIgnoreCase("albumid")){
			this.inAlbumId = false;
		}
		else if (localName.equalsIgnoreCase("area")){
			this.inArea = false;
		}
		else if (localName.equalsIgnoreCase("date")){
			this.inDate = false;
		}
		else if (localName.equalsIgnoreCase("actors")){
			this.inActors = false;
		}
		else if (localName.equalsIgnoreCase("directors")){
			this.inDirectors = false;
		}
		else if (localName.equalsIgnoreCase("totalnum")){
			this.inTotalNum = false;
		}
		else if (localName.equalsIgnoreCase("type")){
			this.inType = false;
		}
		else if (localName.equalsIgnoreCase("videoid")){
			this.inVideoId = false;
		}
	}

	/** This method is called every time the parser gets inside a tag
	 * i.e. between <tag> and </tag>
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// The base implementation in DefaultHandler is empty, so this call adds no text. A
		// SAXException from it would only be printed, and parsing continues.
		try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Text outside a response element is dropped. Inside it, page and pageCount are tested
		// before video, so the first true flag in this chain decides where the text goes.
		if (this.inResponse) {
			if (this.inPage) {
				// A parser may deliver one element's text over several calls, so each piece is
				// appended. For example, a page value "12" delivered as "1" then "2" still ends up
				// as "12".
				this.page += new String(ch, start, length);
			}else if (this.inPageCount){
				this.pageCount += new String(ch, start, length);
			}else if (this.inVideo){
				// Only one field receives a given chunk. If two flags are true at once, such as
				// title nested inside description, the text goes to the earlier branch, here
				// description.
				if (this.inDescription){
					String tmp = new String(ch, start, length);
					currentVideo.description +=tmp; 
				}else if (this.inDuration){
					String tmp = new String(ch, start, length);
					currentVideo.duration +=tmp; 
				}else if (this.inSdi){
					String tmp = new String(ch, start, length);
					currentVideo.sdi +=tmp; 
				}else if (this.inThumbnail){
					String tmp = new String(ch, start, length);
					currentVideo.thumbnail +=tmp; 
				}else if (this.inTitle){
					String tmp = new String(ch, start, length);
					currentVideo.title +=tmp; 
				}else if (this.inUploadDate){
					String tmp = new String(ch, start, length);
					currentVideo.uploadDate +=tmp;
				}else if (this.inUploadTime){
					String tmp = new String(ch, start, length);
					currentVideo.uploadTime +=tmp;
				}else if (this.inUri){
					String tmp = new String(ch, start, length);
					currentVideo.uri +=tmp;
				}else if (this.inViewCount){
					String tmp = new String(ch, start, length);
					currentVideo.viewCount +=tmp;
				}else if (this.inWebUri){
					String tmp = new String(ch, start, length);
					currentVideo.webUri +=tmp;
				}else if (this.inAlbumId){
					String tmp = new String(ch, start, length);
					currentVideo.albumId +=tmp;
				}else if (this.inArea){
					String tmp = new String(ch, start, length);
					currentVideo.area +=tmp;
				}else if (this.inActors){
					// actors is tested before date here, the reverse of their order in
					// startElement, which only matters when both tags are open together.
					String tmp = new String(ch, start, length);
					currentVideo.actors +=tmp;
				}else if (this.inDate){
					String tmp = new String(ch, start, length);
					currentVideo.date +=tmp;
				}else if (this.inDirectors){
					String tmp = new String(ch, start, length);
					currentVideo.directors +=tmp;
				}else if (this.inTotalNum){
					String tmp = new String(ch, start, length);
					currentVideo.totalNum +=tmp;
				}else if (this.inType){
					String tmp = new String(ch, start, length);
					currentVideo.type +=tmp;
				}else if (this.inVideoId){
					String tmp = new String(ch, start, length);
					currentVideo.videoId +=tmp;
				}
			}
		}
	}
}
