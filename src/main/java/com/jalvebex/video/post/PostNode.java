/*
 * A VideoNode with an added postId, which stays 0 until SAX_POST fills it from a postid element.
 */
package com.jalvebex.video.post;

import com.jalvebex.video.datastruct.VideoNode;

public class PostNode extends VideoNode
{

	public PostNode()
	{
		super();
	}
	public int postId=0;
}
