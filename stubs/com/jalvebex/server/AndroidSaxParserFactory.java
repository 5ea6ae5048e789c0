package com.jalvebex.server;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for the Android platform's SAX parser factory on the JVM (Robolectric): Android's parser
 * processes namespaces unless told otherwise, so the app's SAX handlers read the element names from
 * localName; the JDK's factory does not, and gives an empty localName. Runs and tests of the app
 * name this class in the system property "javax.xml.parsers.SAXParserFactory"; it hands the work
 * to the JDK's own parser with namespace processing on by default.
 */
public class AndroidSaxParserFactory extends SAXParserFactory
{
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory()
	{
		setNamespaceAware(true);
	}

	/** Names this factory in the system property, so that SAXParserFactory.newInstance() gives it. */
	public static void install()
	{
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		jdk.setNamespaceAware(isNamespaceAware());
		jdk.setValidating(isValidating());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		return jdk.getFeature(name);
	}
}
