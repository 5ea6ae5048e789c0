package com.jalvebex.video.ui;

import android.widget.AbsListView;

import com.jalvebex.video.interfaces.IMsg;

/**
 * Activity base for album screens that also takes list scroll callbacks. It keeps one class-wide
 * table that turns an IMsg.TYPE value into a small case number.
 */
public class Activity_AlbumBase extends Activity_CategoryBase implements AbsListView.OnScrollListener
{
	/**
	 * Shared by all instances and null until the first call to getMsgTypeSwitchMap(). Nothing here
	 * clears it, so after that first build it lives for the life of the class.
	 */
	private static int[] msgTypeSwitchMap;

	// Lazily built lookup from IMsg.TYPE ordinal to switch case index
	static int[] getMsgTypeSwitchMap()
	{
		// Read the field once into a local, so the null check and the returned value always see
		// the same reference.
		int[] switchMap = Activity_AlbumBase.msgTypeSwitchMap;
		// Nothing stops two threads from passing this check together. Each then fills its own
		// array with the same entries, so whichever write to the field lands last, the contents
		// are identical.
		if (switchMap == null)
		{
			// Sized from values().length, so every ordinal of the enum is a valid index. Any
			// constant not assigned below keeps the default 0, which matches no case number used
			// here (they run from 1 upward) and so falls to the default branch of the switch.
			switchMap = new int[IMsg.TYPE.values().length];
			// Each assignment has its own try so that a constant missing from IMsg.TYPE at run
			// time throws NoSuchFieldError for that entry only. That entry stays 0 and the rest of
			// the table is still filled. One shared try would leave every later entry at 0 after
			// the first missing name.
			try {
				// Entries are listed by constant name, not by case number. This first line sets 5,
				// while case 1 goes to EVENT_SDCARD_NOTAVALAIBLE further down. Each number must be
				// unique: giving two constants the same number would send both to one branch of
				// the switch.
				switchMap[IMsg.TYPE.EVENT_NETWORK_AVALIABLE.ordinal()] = 5;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_NETWORK_NOTAVALIABLE.ordinal()] = 6;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SCREEN_OFF.ordinal()] = 7;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SCREEN_ON.ordinal()] = 8;
			} catch (NoSuchFieldError e) {}
			try {
				// The SD card pair takes 2 for available and 1 for not available, the reverse of
				// the network pair above (5 and 6). The numbers only pick a branch; their order
				// carries no meaning.
				switchMap[IMsg.TYPE.EVENT_SDCARD_AVALAIBLE.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_SDCARD_NOTAVALAIBLE.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_WIFI_AVALAIBLE.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.EVENT_WIFI_NOTAVALAIBLE.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			try {
				// The right-hand values are case numbers, not ordinals. ordinal() is read at run
				// time, so reordering or inserting enum constants does not shift these numbers.
				// Only the number written here has to match the case label that reads it.
				switchMap[IMsg.TYPE.TYPE_ABPUBLISH_COMPLETE.ordinal()] = 230;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE.ordinal()] = 188;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_START.ordinal()] = 187;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE.ordinal()] = 132;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDPLAYHISTORY_COMPLETE.ordinal()] = 258;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDPLAYHISTORY_START.ordinal()] = 257;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE.ordinal()] = 134;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE.ordinal()] = 190;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDTOPICCOMMENT_START.ordinal()] = 189;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE.ordinal()] = 91;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADDUSERCATEGORY_START.ordinal()] = 90;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE.ordinal()] = 72;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADD_COMMENT_START.ordinal()] = 71;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE.ordinal()] = 51;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADD_FAVORITE_START.ordinal()] = 50;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ADMINITEMS_COMPLETE.ordinal()] = 279;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_BONDWEIBO.ordinal()] = 88;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_BULKINSERT_COMPLETE.ordinal()] = 156;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE.ordinal()] = 160;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CAPTURE_VIDEO_DB_READY.ordinal()] = 159;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CAPTURE_VIDEO_START.ordinal()] = 158;
			} catch (NoSuchFieldError e) {}
			try {
				// Many operations get a run of numbers in START, DB_READY, COMPLETE order. For
				// example, TYPE_CHANNELITEM_START is 176, DB_READY is 177 and COMPLETE is 178.
				// This is a habit of the table, not a rule the code relies on.
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_COMPLETE.ordinal()] = 178;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_DB_READY.ordinal()] = 177;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_COMPLETE.ordinal()] = 220;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_DB_READY.ordinal()] = 219;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_START.ordinal()] = 218;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELITEM_START.ordinal()] = 176;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELTIMELINE_COMPLETE.ordinal()] = 214;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELTIMELINE_DB_READY.ordinal()] = 213;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_CHANNELTIMELINE_START.ordinal()] = 212;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELFRIEND_COMPLETE.ordinal()] = 133;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELFROMBLACKLIST_COMPLETE.ordinal()] = 135;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE.ordinal()] = 152;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELPLAYHISTORY_COMPLETE.ordinal()] = 260;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELPLAYHISTORY_START.ordinal()] = 259;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHARE_COMPLETE.ordinal()] = 98;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHARE_START.ordinal()] = 97;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHOT_COMPLETE.ordinal()] = 167;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELSHOT_START.ordinal()] = 166;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERCATEGORY_COMPLETE.ordinal()] = 95;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERCATEGORY_START.ordinal()] = 94;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERNOTIFY_COMPLETE.ordinal()] = 110;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELUSERNOTIFY_START.ordinal()] = 109;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELWEMEDIA_COMPLETE.ordinal()] = 186;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DELWEMEDIA_START.ordinal()] = 185;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE.ordinal()] = 74;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_COMMENT_START.ordinal()] = 73;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE.ordinal()] = 53;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DEL_FAVORITE_START.ordinal()] = 52;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DYDETAIL_COMPLETE.ordinal()] = 83;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DYDETAIL_DB_READY.ordinal()] = 82;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_DYDETAIL_START.ordinal()] = 81;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE.ordinal()] = 93;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_EDITUSERCATEGORY_START.ordinal()] = 92;
			} catch (NoSuchFieldError e) {}
			try {
				// The four TYPE_ENTRIES_* constants take 128 to 131, but UPDATED is 130 and
				// PRESENCE_CHANGED is 131. The run is not in alphabetical order, so read each
				// number rather than infer it from a neighbour.
				switchMap[IMsg.TYPE.TYPE_ENTRIES_ADDED.ordinal()] = 128;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_DELETED.ordinal()] = 129;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_PRESENCE_CHANGED.ordinal()] = 131;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ENTRIES_UPDATED.ordinal()] = 130;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ERROR_CATEGORYITEMS.ordinal()] = 37;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ERROR_LIST_NEW.ordinal()] = 38;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FOLLOWTV_COMPLETE.ordinal()] = 238;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FOLLOWTV_START.ordinal()] = 237;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FORWARD_COMPLETE.ordinal()] = 173;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_FORWARD_START.ordinal()] = 172;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETALLCATEGORY_COMPLETE.ordinal()] = 182;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETALLCATEGORY_START.ordinal()] = 181;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETBILLBOARD_COMPLETE.ordinal()] = 276;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETBILLBOARD_DB_READY.ordinal()] = 275;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETBILLBOARD_START.ordinal()] = 274;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_HOME.ordinal()] = 59;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_SEARCH.ordinal()] = 61;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_START_HOME.ordinal()] = 58;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETCATEGORYLIST_START_SEARCH.ordinal()] = 60;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE.ordinal()] = 118;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETDYNAMICLIST_DB_READY.ordinal()] = 117;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETDYNAMICLIST_START.ordinal()] = 116;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE.ordinal()] = 208;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVCATEGORY_START.ordinal()] = 207;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVUPDATED_COMPLETE.ordinal()] = 210;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFAVUPDATED_START.ordinal()] = 209;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_COMPLETE.ordinal()] = 121;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_DB_READY.ordinal()] = 120;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_START.ordinal()] = 119;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE.ordinal()] = 155;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETMSGLIST_COMPLETE.ordinal()] = 151;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETMSGLIST_DB_READY.ordinal()] = 150;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETMSGLIST_START.ordinal()] = 149;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETNOTIFYCOUNT_COMPLETE.ordinal()] = 154;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPAYURL.ordinal()] = 89;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPLAYHISTORY_COMPLETE.ordinal()] = 262;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPLAYHISTORY_START.ordinal()] = 261;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPRIVALIGE_COMPLETE.ordinal()] = 270;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPRIVALIGE_START.ordinal()] = 269;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_COMPLETE.ordinal()] = 127;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY.ordinal()] = 126;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_START.ordinal()] = 125;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILELIST_COMPLETE.ordinal()] = 115;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY.ordinal()] = 114;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPROFILELIST_START.ordinal()] = 113;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_COMPLETE.ordinal()] = 124;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_DB_READY.ordinal()] = 123;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_START.ordinal()] = 122;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIONLIST_COMPLETE.ordinal()] = 138;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIONLIST_DB_READY.ordinal()] = 137;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIONLIST_START.ordinal()] = 136;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIVETOPIC_COMPLETE.ordinal()] = 265;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETRELATIVETOPIC_START.ordinal()] = 264;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGFOLLOWLIST_COMPLETE.ordinal()] = 256;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGFOLLOWLIST_DB_READY.ordinal()] = 255;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGFOLLOWLIST_START.ordinal()] = 254;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGLIST_COMPLETE.ordinal()] = 247;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGLIST_DB_READY.ordinal()] = 246;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETSGLIST_START.ordinal()] = 245;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETTVSOURCE.ordinal()] = 84;
			} catch (NoSuchFieldError e) {}
			try {
				// TYPE_GETUSERINFO (85) and TYPE_GETUSERINFO_START / TYPE_GETUSERINFO_COMPLETE
				// (139 / 140) are separate constants with separate case numbers. A message of one
				// kind never reaches the branch of another.
				switchMap[IMsg.TYPE.TYPE_GETUSERINFO.ordinal()] = 85;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERINFO_COMPLETE.ordinal()] = 140;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERINFO_START.ordinal()] = 139;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE.ordinal()] = 112;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETUSERPROFILE_START.ordinal()] = 111;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GETVIDEOSOURCE.ordinal()] = 35;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GET_FILTER_LIST_COMPLETE.ordinal()] = 55;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GET_FILTER_LIST_START.ordinal()] = 54;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_GETALL_COMPLETE.ordinal()] = 204;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_GETALL_START.ordinal()] = 203;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_COMPLETE.ordinal()] = 206;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_GUIDE_SUBSCRIBE_START.ordinal()] = 205;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTKEYWORDLIST_COMPLETE.ordinal()] = 100;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTKEYWORDLIST_START.ordinal()] = 99;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTTIMELINE_COMPLETE.ordinal()] = 70;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTTIMELINE_DB_READY.ordinal()] = 69;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_HOTTIMELINE_START.ordinal()] = 68;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_INSERT_INBOX.ordinal()] = 30;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE.ordinal()] = 263;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ISSUBSCRIBED_COMPLETE.ordinal()] = 253;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ISSUBSCRIBED_START.ordinal()] = 252;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMINFO_COMPLETE.ordinal()] = 46;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMINFO_DB_READY.ordinal()] = 45;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMINFO_START.ordinal()] = 44;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE.ordinal()] = 67;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY.ordinal()] = 66;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_ITEMTIMELINE_START.ordinal()] = 65;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MAINBILLBOARD_COMPLETE.ordinal()] = 278;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MAINBILLBOARD_START.ordinal()] = 277;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MSGUSERLIST_COMPLETE.ordinal()] = 148;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MSGUSERLIST_DB_READY.ordinal()] = 147;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MSGUSERLIST_START.ordinal()] = 146;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MYCHANNEL_COMPLETE.ordinal()] = 197;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MYCHANNEL_DB_READY.ordinal()] = 196;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_MYCHANNEL_START.ordinal()] = 195;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORYITEM_COMPLETE.ordinal()] = 273;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORYITEM_DB_READY.ordinal()] = 272;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORYITEM_START.ordinal()] = 271;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORY_COMPLETE.ordinal()] = 57;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NEWCATEGORY_START.ordinal()] = 56;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_NOTIFY.ordinal()] = 101;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAYER_GET_VIDEO.ordinal()] = 157;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAY_HISTORY_REMOVED.ordinal()] = 49;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAY_HISTORY_SEARCH_COMPLETE.ordinal()] = 48;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_PLAY_HISTORY_SEARCH_START.ordinal()] = 47;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_RECONFIG.ordinal()] = 86;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REMOVE_INBOXVIDEO.ordinal()] = 33;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REMOVE_MYVIDEO.ordinal()] = 13;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE.ordinal()] = 80;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYCOMMENT_START.ordinal()] = 79;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYNOTIFYLIST_COMPLETE.ordinal()] = 105;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYNOTIFYLIST_DB_READY.ordinal()] = 104;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPLYNOTIFYLIST_START.ordinal()] = 103;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_REPORT_COMPLETE.ordinal()] = 153;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE.ordinal()] = 233;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SAMEITEMS_DB_READY.ordinal()] = 232;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SAMEITEMS_START.ordinal()] = 231;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_CANCELED.ordinal()] = 17;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_FINISH.ordinal()] = 15;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_PORGRESS.ordinal()] = 16;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SCAN_START.ordinal()] = 14;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SDCARD_FULL.ordinal()] = 39;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH.ordinal()] = 34;
			} catch (NoSuchFieldError e) {}
			try {
				// Here COMPLETED takes 25 and DB_READY 26, the reverse of the usual START,
				// DB_READY, COMPLETE run. The numbers give no hint of which message comes first.
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_COMPLETED.ordinal()] = 25;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY.ordinal()] = 26;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_START_REFLASH.ordinal()] = 24;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHPAGE_START_SEARCH.ordinal()] = 23;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHUSERLIST_COMPLETE.ordinal()] = 143;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHUSERLIST_DB_READY.ordinal()] = 142;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCHUSERLIST_START.ordinal()] = 141;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_INBOX.ordinal()] = 28;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_INBOX_COMPLETED.ordinal()] = 29;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_MYVIDEO.ordinal()] = 10;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_MYVIDEO_COMPLETED.ordinal()] = 11;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_ONLINE.ordinal()] = 20;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_ONLINE_COMPLETED.ordinal()] = 21;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY.ordinal()] = 22;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE.ordinal()] = 145;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SENDMESSAGE_START.ordinal()] = 144;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE.ordinal()] = 165;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOTDETAIL_START.ordinal()] = 164;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE.ordinal()] = 168;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_COMPLETE.ordinal()] = 163;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY.ordinal()] = 162;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_START.ordinal()] = 161;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SHOW_ADDFAV_DLG.ordinal()] = 211;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SNSSHARE_COMPLETE.ordinal()] = 96;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SOCIALNOTIFYCOUNT.ordinal()] = 102;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_START_SEARCH_INBOX.ordinal()] = 27;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_START_SEARCH_MYVIDEO.ordinal()] = 9;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_START_SEARCH_ONLINE.ordinal()] = 19;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBCHANNEL_COMPLETE.ordinal()] = 180;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBCHANNEL_START.ordinal()] = 179;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE.ordinal()] = 236;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBDETAIL_DB_READY.ordinal()] = 235;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBDETAIL_START.ordinal()] = 234;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_COMPLETE.ordinal()] = 225;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_DB_READY.ordinal()] = 224;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_START.ordinal()] = 223;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBEMATCH_COMPLETE.ordinal()] = 227;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBEMATCH_START.ordinal()] = 226;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBESG_COMPLETE.ordinal()] = 249;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBESG_START.ordinal()] = 248;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE.ordinal()] = 184;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUBSCRIBE_START.ordinal()] = 183;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SUGGESTER_COMPLETE.ordinal()] = 244;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SYSNOTIFYLIST_COMPLETE.ordinal()] = 108;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SYSNOTIFYLIST_DB_READY.ordinal()] = 107;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_SYSNOTIFYLIST_START.ordinal()] = 106;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICLIST_COMPLETE.ordinal()] = 200;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICLIST_DB_READY.ordinal()] = 199;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICLIST_START.ordinal()] = 198;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICTIMELINE_COMPLETE.ordinal()] = 217;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICTIMELINE_DB_READY.ordinal()] = 216;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICTIMELINE_START.ordinal()] = 215;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE.ordinal()] = 222;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START.ordinal()] = 221;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE.ordinal()] = 202;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_TOPIC_GET_START.ordinal()] = 201;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UNSUBSCRIBESG_COMPLETE.ordinal()] = 251;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UNSUBSCRIBESG_START.ordinal()] = 250;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATESNSACCESSINFO.ordinal()] = 87;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_INBOX.ordinal()] = 31;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_INBOX_TASK.ordinal()] = 32;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_MYVIDEO.ordinal()] = 12;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDATE_THUMBNAIL_COMPLETED.ordinal()] = 18;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNCHANNEL_COMPLETE.ordinal()] = 192;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNCHANNEL_START.ordinal()] = 191;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE.ordinal()] = 194;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPDOWNTOPIC_START.ordinal()] = 193;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD.ordinal()] = 36;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOADSTATISTICS_COMPLETE.ordinal()] = 43;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOADSTATISTICS_START.ordinal()] = 42;
			} catch (NoSuchFieldError e) {}
			try {
				// The upload group is split. TYPE_UPLOAD is 36, TYPE_UPLOAD_START 169, COMPLETE
				// 170 and PROGRESS 171. A new upload constant needs a number not used anywhere in
				// this table, not just a free one near its neighbours.
				switchMap[IMsg.TYPE.TYPE_UPLOAD_COMPLETE.ordinal()] = 170;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD_PROGRESS.ordinal()] = 171;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_UPLOAD_START.ordinal()] = 169;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_USERMANAGER_LOGIN.ordinal()] = 40;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_USERMANAGER_RETRY.ordinal()] = 41;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE.ordinal()] = 268;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOINFO_DB_READY.ordinal()] = 267;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOINFO_START.ordinal()] = 266;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOLIST_NEW_COMPLETE.ordinal()] = 64;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOLIST_NEW_DB_READY.ordinal()] = 63;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOLIST_NEW_START.ordinal()] = 62;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOSOURCELIST_COMPLETE.ordinal()] = 175;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VIDEOSOURCELIST_START.ordinal()] = 174;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTEITEM_COMPLETE.ordinal()] = 78;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTEITEM_START.ordinal()] = 77;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETEAM_COMPLETE.ordinal()] = 229;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETEAM_START.ordinal()] = 228;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE.ordinal()] = 76;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_VOTETIMELINE_START.ordinal()] = 75;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPICTURE_COMPLETE.ordinal()] = 243;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPICTURE_DB_READY.ordinal()] = 242;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPICTURE_START.ordinal()] = 241;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE.ordinal()] = 240;
			} catch (NoSuchFieldError e) {}
			try {
				switchMap[IMsg.TYPE.TYPE_WATCHPOINT_START.ordinal()] = 239;
			} catch (NoSuchFieldError e) {}
			// Stored only after every entry is set, so later calls get the filled table from the
			// first check without rebuilding it.
			Activity_AlbumBase.msgTypeSwitchMap = switchMap;
		}
		// Callers index this with a TYPE's ordinal(). The result is a case number between 1 and
		// 279, or 0 for a constant this table does not list.
		return switchMap;
	}
}
