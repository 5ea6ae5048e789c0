/*
 * Holds one comment together with its replies, likes, reply target and timeline entry, plus wider
 * comment lists and a total count. Every field starts non-null, so readers can use it until
 * release is called.
 */
package com.jalvebex.video.datastruct;

import java.util.ArrayList;

public class CommentInfo {
	public CommentItemInfo commentItem = new CommentItemInfo();
	public ArrayList<CommentItemInfo> commentList = new ArrayList<>();
	public ArrayList<CommentItemInfo> comments = new ArrayList<>();
	public TimeLineItem head = new TimeLineItem();
	public String totalCount = "";
	public String id="";
	public String content="";
	public String author="";
	public String time="";
	public String avatar="";
	public String nickname="";
	public CommentItemInfo replyItem=new CommentItemInfo();
	public ArrayList<CommentItemInfo> replies=new ArrayList<CommentItemInfo>();
	public ArrayList<CommentItemInfo> likes=new ArrayList<CommentItemInfo>();
	public TimeLineItem timeline=new TimeLineItem();
	
	/**
	 * Clears and drops replies and likes, releases replyItem and timeline before nulling them, and
	 * nulls the string fields. The null checks make a second call do nothing harmful. commentItem,
	 * commentList, comments, head and totalCount are left as they are, but the other fields are
	 * unusable afterwards.
	 */
	public void release(){
		if(replies!=null){
			replies.clear();
			replies=null;
		}
		id=null;
		content=null;
		author=null;;
		time=null;
		avatar=null;;
		nickname=null;
		if(replyItem!=null){
			replyItem.release();
			replyItem=null;
		}
		if(timeline!=null){
			timeline.release();
			timeline=null;
		}
		if(likes!=null){
			likes.clear();
			likes=null;
		}
	}
	
}
