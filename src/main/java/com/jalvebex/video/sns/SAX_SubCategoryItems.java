package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SubCategory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a sub-category's items: the reply has the category items' format (SAX_CategoryItems), and the
 * category may list its sub-categories (subcategory subctid/subctname/subcticon, with their sonsubcategory
 * elements) for the list page's tabs.
 */
public class SAX_SubCategoryItems extends SAX_CategoryItems
{
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("subcategory"))
		{
			SubCategory sub = new SubCategory();
			sub.id = atts.getValue("subctid");
			sub.name = atts.getValue("subctname");
			sub.icon = atts.getValue("subcticon");
			category.subCategories.add(sub);
		}
		else if (localName.equalsIgnoreCase("sonsubcategory") && category.subCategories.size() > 0)
		{
			SonSubCategory son = new SonSubCategory();
			son.id = atts.getValue("subctid");
			son.name = atts.getValue("subctname");
			category.subCategories.get(category.subCategories.size() - 1).sonSubCategories.add(son);
		}
	}
}
