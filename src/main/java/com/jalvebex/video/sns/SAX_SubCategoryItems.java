package com.jalvebex.video.sns;

/**
 * Parses a sub-category's items: the reply has the category items' format (SAX_CategoryItems).
 */
public class SAX_SubCategoryItems extends SAX_CategoryItems
{
}
