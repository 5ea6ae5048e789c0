/*
 * Builds an emoji list and a value-to-path map from a SAX parse of XML in which emoji elements
 * hold name and value children. Text is gathered in textBuffer, which is cleared at each start tag
 * and applied when the matching end tag arrives. Each closed emoji element is added to both
 * collections. The results are complete only after endDocument.
 */
package com.jalvebex.video.widget.barrage.emoji;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmojiParserHandler extends DefaultHandler
{
	// Model
	private List<Emojicon> emojis = null;
	private Map<String, String> emojiMap = null;
	private Emojicon currentEmoji = null;
	private String basePath = null;
	private StringBuilder textBuffer;

	public EmojiParserHandler(String basePath)
	{
		this.basePath = basePath;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		emojis = new ArrayList<Emojicon>();
		textBuffer = new StringBuilder();
		emojiMap = new HashMap<String, String>();
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		// One extra entry, built from null and "backspace", is appended to the list after all
		// parsed entries and is never put in the map.
		emojis.add(new Emojicon(null, "backspace"));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		textBuffer.delete(0, textBuffer.length());

		// Elements are matched by localName, so the parser must report local names.
		if (localName.equals("emoji")) {
			currentEmoji = new Emojicon();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (localName.equals("name")) {
			// The name text is joined to basePath with the platform file separator to form the
			// image path.
			currentEmoji.setPath(basePath + File.separator + textBuffer.toString());
			textBuffer.delete(0, textBuffer.length());
		} else if (localName.equals("value")) {
			currentEmoji.setValue(textBuffer.toString());
			textBuffer.delete(0, textBuffer.length());
		} else if (localName.equals("emoji")) {

			emojis.add(currentEmoji);

			// A repeated value replaces the earlier path in the map, while the list keeps both
			// entries.
			emojiMap.put(currentEmoji.getValue(), currentEmoji.getPath());
		}
	}

	public List<Emojicon> getEmojis()
	{
		return emojis;
	}

	public Map<String, String> getEmojiMap()
	{
		return emojiMap;
	}
}
