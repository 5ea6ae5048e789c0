package com.jalvebex.video.sns;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;

/**
 * Base of the reply parsers whose XML names each value after the field it fills:
 * <response rc="0"> holds value elements (<title>..</title>) for the root object, and elements that
 * open an object of their own (a user, a line, an item), whose value elements fill that object.
 * A value element goes into the public String field of the same name (case aside); names that no
 * field has are skipped.
 */
abstract class SAXFieldHandler extends DefaultHandler
{
	/** The reply's result code, "0" for success; null when the reply had none. */
	public String rc;

	private final ArrayDeque<Object> objects = new ArrayDeque<Object>();
	private final ArrayDeque<String> names = new ArrayDeque<String>();
	private final StringBuilder text = new StringBuilder();
	private int depth;

	/** The object that value elements directly inside <response> fill. */
	protected abstract Object root();

	/** The object that element name opens inside parent, or null when it is a value element. */
	protected abstract Object open(String name, Object parent);

	/** The object that open gave has closed: the handler adds it where it belongs. */
	protected abstract void close(String name, Object object, Object parent);

	@Override
	public void startDocument()
	{
		objects.clear();
		names.clear();
		depth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = localName != null && localName.length() > 0 ? localName : qName;
		depth++;
		text.setLength(0);
		if (objects.isEmpty())
		{
			if (name.equalsIgnoreCase("response"))
			{
				rc = attributes.getValue("rc");
				objects.push(root());
				names.push(depth + ":" + name);
			}
			return;
		}
		Object object = open(name.toLowerCase(), objects.peek());
		if (object != null)
		{
			objects.push(object);
			names.push(depth + ":" + name);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if (!names.isEmpty() && names.peek().equals(depth + ":" + name))
		{
			names.pop();
			Object object = objects.pop();
			if (!objects.isEmpty())
				close(name.toLowerCase(), object, objects.peek());
		}
		else if (!objects.isEmpty())
		{
			setField(objects.peek(), name, text.toString().trim());
		}
		text.setLength(0);
		depth--;
	}

	/** Sets target's public String field called name (case aside); false when it has none. */
	static boolean setField(Object target, String name, String value)
	{
		for (Field field : target.getClass().getFields())
		{
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
					&& field.getName().equalsIgnoreCase(name))
			{
				try
				{
					field.set(target, value);
					return true;
				}
				catch (IllegalAccessException e)
				{
					return false;
				}
			}
		}
		return false;
	}
}
