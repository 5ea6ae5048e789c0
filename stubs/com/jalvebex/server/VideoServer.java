package com.jalvebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement of the app's backend, which can't be had here (not the real server): a small HTTP
 * server on 127.0.0.1 that answers the requests of the app's sns/ and user manager code at the
 * paths, with the parameters and in the formats that their parsers read, from a seed catalogue
 * (stubs/server-seed.xml) and from what users register and post (kept in memory while it runs).
 *
 * The app names its ports in its addresses (":8888/videobox/..." for the video service,
 * ":8081/osm-user/osmuser" for the user service, ":80" for the suggester and the message push, ":8300" for the update
 * check) and takes only the host from the setting "videobox.server", so the server listens on all four ports;
 * every path is served on each.
 *
 * Served: /videobox/rest (method video.categorylist, video.categoryitems, video.subcategoryitems, video.search,
 * video.categoryfilterlist and video.list (a category's filter: its sub-categories and sites; the albums it picks),
 * video.addusercategory, video.editusercategory and video.delusercategory (a user's favourite folders), auth.searchUserlist (users by name),
 * video.addcomment, video.delcomment (by its author), video.getplaycomments (the comments sent at a second of the video, as barrage), video.getplayurl and video.getvideoplayurl (the play address of a video; the second by itemid), video.iteminfo (an album and its videos, or one video of an album, or a single-video item asked as a video, as an item of type 0), video.addfavorite, video.delfavorite (an album, with the folder userctids, or a subject), social.getfavoritecategory (with onlyvideo 1 also the favourites as update items), social.getprofilelist (favourite folders; type 2, the comments on albums; type 3, the shares), relation.addFriend,
 * relation.delFriend, relation.addToBlacklist, relation.delFromBlacklist, relation.getRelationlist, friend.list, social.getuserprofile, stat.timeline and
 * social.profiletimeline (a user's dynamics: the comments they posted and forwarded, the albums they favoured), stat.getcommentlist
 * (one dynamic, or a shot (linetype 4, with its pictures) or a share (linetype 3) as one, and its replies), stat.updown and video.reply (votes, praise), video.replycomment and
 * stat.addcomment (replies), social.snsshare (a forward, a channel or topic forwarded, or a video, channel or text shared to a site; 6106 with a Sina grant that has ended), social.delshare (one's own share), video.upload (an own video, a
 * multipart form, also at /videobox/; its files are then at /videobox/uploads/), auth.sendMessage, auth.getMsgUserlist and
 * auth.getMessagelist (private messages), video.notify (the counts of the replies, system notices, friends' dynamics, fans,
 * private messages and comments on the user's channels that their lists have not shown), active.notifylist, video.getusernotifylist and video.delusernotify
 * (replies to the user's lines and system notices), active.message (the message push; also at
 * /osm-video/osmvideo); XML; favourites and friends are kept per user, the token names who asks),
 * /videobox/video/subcomments.htm (a comment's replies, XML), /videobox/usermessage/deleteByUid.htm (a conversation deleted, JSON), /videobox/video/addplayhistory.htm and delplayhistory.htm (a signed-in
 * user's plays, JSON), /googol/suggester/video.htm (search
 * suggestions, JSON), /videobox/topic/ (flow/down.htm, get.htm,
 * getWithChannel.htm, getConsectiveTopics.htm: the seed's channel topics, JSON), /videobox/video/getfavoritetimeline.htm
 * and /videobox/video5api/isfavorite.htm (favourites, JSON), /videobox/video5api/match/vote.htm (a vote in a match, JSON), /videobox/video5api/match/subscribe.htm (a user's reminder of a match, kept, JSON), /videobox/video5api/user/getprivalige.htm (JSON), /videobox/video5api/item/videoinfo.htm (a video with its hot comments, JSON), /videobox/video5api/subdetail.htm (a subject's page, JSON),
 * /videobox/videobar/ (items.htm, rooms.htm, programrooms.htm: the video bar's programs and rooms, XML), /videobox/video5api/mobilehome.htm (home page),
 * /videobox/video/timeline.htm (comments) and hottimeline.htm (those voted up, most first), /videobox/timeline/channel.htm and /videobox/channel/comment/add.htm
 * (a topic's comments, JSON), /videobox/category/getAll.htm and
 * /videobox/channel/search/search.htm (channels), /videobox/channel/billboard/get.htm (the seed's rankings of the
 * channels, JSON), /videobox/logo/ic_sort_cid_ID.png (a category's icon in its colour), /videobox/logo/ic_album_ID.png (an album's picture in its colour),
 * /videobox/logo/ic_color_RRGGBB.png (the seed's other pictures: channel logos, topic covers, a subject's icon, team icons, shot pictures, room avatars; in that colour),
 * /videobox/shot/ (mainlist.htm, listpictures.htm, list.htm, detail.htm: the seed's and the users' shared screen shots;
 * new.htm and upload.htm: sharing one, its pictures then at /videobox/uploads/; delete.htm: one of the user's; JSON),
 * /videobox/home/subnav/flow/down.htm (a channel flow of the Classify page, JSON), /videobox/anchor/getList.htm (the show room's rooms, JSON),
 * the letv play SDK's video detail (.../ctl/getalbumbyid/...), files (dynamic.php ctl=videofileapi) and dispatch (/letv/dispatch/; JSON),
 * /CDN/output/.../json.js (the KKTV screen's live rooms: the show rooms, JSON), /videobox/subscriber/ (flow/down.htm, subscribe.htm, unsubscribe.htm: the show rooms a user follows, JSON),
 * /videobox/channel/subscriber/ (flow/down.htm, subscribe.htm, unsubscribe.htm: the channels a user follows, JSON),
 * /videobox/checkin/room.htm (a user's entry into a show room, JSON),
 * /videobox/files/NAME (stubs/server-files) and
 * /event-square-server/share/feedback.htm (a share tap, counted; JSON),
 * /osm-user/osmuser (login, register, loginbysns, bondweibo and updatesnsaccess (a Weibo or QQ account bound to the
 * signed-in user), getuserinfo, logout, reconfig; JSON), /osm-common/osmcommon (common.getUpdateVersionInfo:
 * the seed's newer release of an app, XML), /event-square-server/app/event/homepage.htm (the events page: the seed's events, HTML). Other requests get rc 1 or 404.
 *
 * Start: java -cp target/classes com.jalvebex.server.VideoServer [videoPort [userPort [webPort [updatePort]]]]
 * (defaults 8888 8081 80 8300; the seed file is the system property "videobox.seed", else
 * stubs/server-seed.xml), then run the app with -Dvideobox.server=http://127.0.0.1.
 */
public class VideoServer
{
	public static final int VIDEO_PORT = 8888;
	public static final int USER_PORT = 8081;
	/** The suggester and message push addresses name port 80. */
	public static final int WEB_PORT = 80;
	/** The update service's address names port 8300. */
	public static final int UPDATE_PORT = 8300;

	/** Result codes of the user service that the login screen knows (LoginManager.showErrorToast). */
	static final int RC_NOT_LOGGED_IN = 1005, RC_NAME_TAKEN = 1006, RC_BAD_NAME = 1104,
			RC_NO_USER = 1105, RC_WRONG_PASSWORD = 1106;
	/** Codes the comment and dynamic screens know: the same reply twice, a second vote. */
	static final int RC_SAME_COMMENT = 1363, RC_VOTED = 4120;

	static class Album
	{
		String id, type, title, desc, score, videos, duration, play, categoryId, sub, sites, albumType, color;
		/** Its match (seed "match"; null without): the teams of an event that the album shows, which its users vote for. */
		Match match;
		/** How often its play address was served (video.getplayurl): its play count (viewcount). */
		int plays;

		/** The sites its videos play from, as the seed names them (videobox without). */
		String[] sites()
		{
			return (sites == null || sites.length() == 0 ? "videobox" : sites).split(",");
		}
	}

	/** A match: status ("1" live, "-1" not begun), start (ms), live: the number of the album's video that is its live row (item type 3),
	 * its teams: id, name, icon, the votes it had before; votes: user id to the team's id; subscribers: the ids of the users it reminds. */
	static class Match
	{
		String id, status, start, live;
		final List<String[]> teams = new ArrayList<String[]>();
		final Map<String, String> votes = new LinkedHashMap<String, String>();
		final java.util.Set<String> subscribers = new java.util.LinkedHashSet<String>();
	}

	static class Category
	{
		String id, title, color;
		/** Of an entry of the Classify page only (seed "classify"): its interfaceflag ("1": a channel flow whose tabs are channel categories). */
		String flag;
		final List<Album> albums = new ArrayList<Album>();
		/** Its sub-categories (the list page's tabs): id to title. */
		final Map<String, String> subs = new LinkedHashMap<String, String>();
	}

	static class Channel
	{
		/** owner: the name of the account that runs it (seed), or "". */
		String id, categoryId, title, desc, logo, owner;
		final List<String> followers = new ArrayList<String>();
	}

	static class User
	{
		long id;
		String name, password, nickname, gender, signName, birthday;
		/** The path of the head picture the user uploaded (under /videobox/uploads/), or null. */
		String head;
	}

	/** A comment on an item, a reply to one (replyTo), a forward or a favourite; all but replies are the user's dynamics. */
	static class Comment
	{
		long id, time;
		User user;
		String text, itemId;
		/** The app's line type: "1" a favourite, "2" a comment, "3" a forward (a share to the friends' feed). */
		String type = "2";
		Comment replyTo;
		int good, bad, forwards;
		/** A comment on a video: the second of the video it was sent at and its barrage style (JSON). */
		String playTime, style;
		/** Replies, oldest first, and the users who voted on it. */
		final List<Comment> replies = new ArrayList<Comment>();
		final List<Long> voters = new ArrayList<Long>();
		/** Of a reply: whether the list of replies to its replied line's user (active.notifylist) has shown it. */
		boolean seen;
		/** Of a dynamic: the users whose friends' updates (stat.timeline of their own) have shown it; of a comment on a channel, its owner once the channel's comments have. */
		final java.util.Set<Long> seenBy = new java.util.HashSet<Long>();
	}

	/** A message the push service hands out (seed), about an album. */
	static class Message
	{
		Album album;
		String summary;
		/** The users whose system notices (video.getusernotifylist type 4) have shown it. */
		final java.util.Set<Long> seenBy = new java.util.HashSet<Long>();
	}

	/** A private message from one user to another. */
	static class PrivateMessage
	{
		long id, time;
		User from, to;
		String text;
		/** Whether the list of its receiver's conversations (auth.getMsgUserlist) has shown it. */
		boolean seen;
	}

	/** A set of screen shots a user shared of an item (seed): its pictures, each taken at a time of the item's video (ms). */
	static class Shot
	{
		String id, title, itemId, itemType;
		long created;
		/** The pictures a shot being shared announced (shot/new.htm pcount). */
		int count;
		User user;
		final List<String[]> pictures = new ArrayList<String[]>();
		/** The shot as a line (linetype 4), made when first asked for: it holds the shot's replies. */
		Comment line;
	}

	/** A room of the show room (seed "showroom"): its source (the app that plays it), its anchor and audience. */
	static class ShowRoom
	{
		String id, source, anchor, name, level, audience, avatar, state;
		/** Names of the users who follow it, in the order they did. */
		final List<String> followers = new ArrayList<String>();
	}

	/** A topic of a channel (seed): one period, its entries are catalogue albums. */
	static class Topic
	{
		String id, channelId, period, title, desc, cover;
		long published;
		final List<Album> entries = new ArrayList<Album>();
	}

	/** A subject (seed): a category's list row of type 5 (row), whose page lists its entries, catalogue albums. */
	static class Subject
	{
		final Album row = new Album();
		String icon, subType;
		final List<Album> entries = new ArrayList<Album>();
	}

	/** A video bar room (seed) about an album: public (type 0) or a user's own (1), its host, members and size. */
	static class Room
	{
		String id, type, name, desc, gender, members, max, created;
		Album album;
		User host;
	}

	private final List<Category> categories = new ArrayList<Category>();
	private final List<Channel> channels = new ArrayList<Channel>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	/** Outside accounts ("sns" + snstype + ":" + the id there) that signed-in users bound to themselves: their sign-in finds that user. */
	private final Map<String, User> accounts = new HashMap<String, User>();
	/** The Sina Weibo grants bound (bondweibo: the token as snstoken, snsextra the time it ends, ms): a share with one that has ended is refused. */
	private final Map<String, Long> grantEnds = new HashMap<String, Long>();
	/** Comments of each item id, oldest first. */
	private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
	/** Every comment, reply and forward by id. */
	private final Map<Long, Comment> lines = new LinkedHashMap<Long, Comment>();
	private final List<Message> messages = new ArrayList<Message>();
	/** Favourite album ids of each user id, in the order added. */
	private final Map<Long, List<String>> favorites = new HashMap<Long, List<String>>();
	/** The plays each user id sent (video/addplayhistory.htm), by video id: the request's values (album, playtime, page, index, site). */
	private final Map<Long, Map<String, Map<String, String>>> playHistory = new HashMap<Long, Map<String, Map<String, String>>>();
	/** The subjects each user favours, as user id + "/" + subject id: kept apart from the albums that the favourites lists show. */
	private final java.util.Set<String> subjectFavorites = new java.util.HashSet<String>();
	/** The folder (userctid, "0" the default one) of each favourite, by user id + "/" + item id. */
	private final Map<String, String> favoriteFolders = new HashMap<String, String>();
	/** The favourite folders each user id made (video.addusercategory): userctid to title and description, in the order made. */
	private final Map<Long, Map<String, String[]>> folders = new HashMap<Long, Map<String, String[]>>();
	/** Friend user ids of each user id, in the order added. */
	private final Map<Long, List<Long>> friends = new HashMap<Long, List<Long>>();
	/** The fans of each user id that the user's list of fans (relation.getRelationlist type 2) has shown. */
	private final Map<Long, java.util.Set<Long>> fansSeen = new HashMap<Long, java.util.Set<Long>>();
	/** User ids each user id blacklisted (relation.addToBlacklist): no friends of theirs, their relation 4. */
	private final Map<Long, List<Long>> blacklists = new HashMap<Long, List<Long>>();
	private final List<Topic> topics = new ArrayList<Topic>();
	/** Entries of the Classify page beside the categories (a channel flow, the show room), the show room's sources (id to name) and rooms. */
	private final List<Category> classify = new ArrayList<Category>();
	private final Map<String, String> roomSources = new LinkedHashMap<String, String>();
	private final List<ShowRoom> showRooms = new ArrayList<ShowRoom>();
	/** The rankings of the Classify page (seed "billboard"): id its type, subs its tabs (id: a topic period, to title). */
	private final List<Category> boards = new ArrayList<Category>();
	private final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
	private final List<Room> rooms = new ArrayList<Room>();
	/** Screen shots users shared of an item (seed), newest last. */
	private final List<Shot> shots = new ArrayList<Shot>();
	/** Private messages, oldest first, and the notification ids each user id deleted. */
	private final List<PrivateMessage> privateMessages = new ArrayList<PrivateMessage>();
	private final Map<Long, List<String>> deletedNotifies = new HashMap<Long, List<String>>();
	/** The files of the users' uploads (video.upload) by their name under /videobox/uploads/. */
	private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	/** The seed's releases by app name: version, version code, what changed, the apk's path. */
	private final Map<String, String[]> releases = new HashMap<String, String[]>();
	/** The seed's events (the events page): title and the album each links to. */
	private final List<String[]> events = new ArrayList<String[]>();
	/** How often each keyword was searched (video.search), the votes on each channel topic (up, down, by user id) and the users' reports. */
	private final Map<String, Integer> searched = new HashMap<String, Integer>();
	private final Map<String, List<Long>[]> topicVotes = new HashMap<String, List<Long>[]>();
	private final List<String[]> reports = new ArrayList<String[]>();
	/** Videos shared to outside sites (user id, site, item, text, link, share id, time in ms, item type) and the share taps reported, by site. */
	private final List<String[]> shares = new ArrayList<String[]>();
	/** The shares asked for as lines (shareLine), by their id. */
	private final Map<String, Comment> shareLines = new HashMap<String, Comment>();
	private final Map<String, Integer> shareTaps = new HashMap<String, Integer>();
	/** The recommendation feedback the app sent: its type and the album it came from, to how often. */
	private final Map<String, Integer> recommendFeedback = new HashMap<String, Integer>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final File filesDir;
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1;
	/** Scheme and host of the request being answered, put before the seed's own paths. */
	private String origin = "";

	/** Reads the seed catalogue; its folder's "server-files" holds the files the seed points at. */
	public VideoServer(File seed) throws Exception
	{
		filesDir = new File(seed.getAbsoluteFile().getParentFile(), "server-files");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(seed);
		NodeList cats = doc.getElementsByTagName("category");
		for (int i = 0; i < cats.getLength(); i++)
		{
			Element e = (Element) cats.item(i);
			Category c = new Category();
			c.id = e.getAttribute("id");
			c.title = e.getAttribute("title");
			c.color = e.getAttribute("color");
			NodeList albums = e.getElementsByTagName("album");
			for (int j = 0; j < albums.getLength(); j++)
			{
				Element a = (Element) albums.item(j);
				Album album = new Album();
				album.id = a.getAttribute("id");
				album.type = a.getAttribute("type");
				album.title = a.getAttribute("title");
				album.desc = a.getAttribute("desc");
				album.score = a.getAttribute("score");
				album.videos = a.getAttribute("videos");
				album.duration = a.getAttribute("duration");
				album.play = a.getAttribute("play");
				album.categoryId = c.id;
				album.sub = a.getAttribute("sub");
				album.sites = a.getAttribute("sites");
				album.albumType = a.getAttribute("albumtype");
				album.color = a.getAttribute("color");
				if (a.getElementsByTagName("match").getLength() > 0)
				{
					Element m = (Element) a.getElementsByTagName("match").item(0);
					album.match = new Match();
					album.match.id = m.getAttribute("id");
					album.match.status = m.getAttribute("status");
					album.match.start = m.getAttribute("start");
					album.match.live = m.getAttribute("live");
					NodeList teams = m.getElementsByTagName("team");
					for (int k = 0; k < teams.getLength(); k++)
						album.match.teams.add(new String[] { ((Element) teams.item(k)).getAttribute("id"), ((Element) teams.item(k)).getAttribute("name"), ((Element) teams.item(k)).getAttribute("icon"), ((Element) teams.item(k)).getAttribute("votes") });
				}
				c.albums.add(album);
			}
			NodeList subs = e.getElementsByTagName("sub");
			for (int j = 0; j < subs.getLength(); j++)
				c.subs.put(((Element) subs.item(j)).getAttribute("id"), ((Element) subs.item(j)).getAttribute("title"));
			categories.add(c);
		}
		NodeList chs = doc.getElementsByTagName("channel");
		for (int i = 0; i < chs.getLength(); i++)
		{
			Element e = (Element) chs.item(i);
			Channel ch = new Channel();
			ch.id = e.getAttribute("id");
			ch.categoryId = e.getAttribute("category");
			ch.title = e.getAttribute("title");
			ch.desc = e.getAttribute("desc");
			ch.logo = e.getAttribute("logo");
			ch.owner = e.getAttribute("owner");
			channels.add(ch);
		}
		NodeList tps = doc.getElementsByTagName("topic");
		for (int i = 0; i < tps.getLength(); i++)
		{
			Element e = (Element) tps.item(i);
			Topic t = new Topic();
			t.id = e.getAttribute("id");
			t.channelId = e.getAttribute("channel");
			t.period = e.getAttribute("period");
			t.title = e.getAttribute("title");
			t.desc = e.getAttribute("desc");
			t.cover = e.getAttribute("cover");
			t.published = e.hasAttribute("published") ? Long.parseLong(e.getAttribute("published")) : 0;
			NodeList entries = e.getElementsByTagName("entry");
			for (int j = 0; j < entries.getLength(); j++)
				t.entries.add(album(((Element) entries.item(j)).getAttribute("album")));
			topics.add(t);
		}
		NodeList ms = doc.getElementsByTagName("message");
		for (int i = 0; i < ms.getLength(); i++)
		{
			Message m = new Message();
			m.album = album(((Element) ms.item(i)).getAttribute("album"));
			m.summary = ((Element) ms.item(i)).getAttribute("summary");
			messages.add(m);
		}
		NodeList cl = doc.getElementsByTagName("classify");
		for (int i = 0; i < cl.getLength(); i++)
		{
			Element e = (Element) cl.item(i);
			Category c = new Category();
			c.id = e.getAttribute("id");
			c.title = e.getAttribute("title");
			c.color = e.getAttribute("color");
			c.flag = e.getAttribute("flag");
			NodeList subs = e.getElementsByTagName("sub");
			for (int j = 0; j < subs.getLength(); j++)
				c.subs.put(((Element) subs.item(j)).getAttribute("id"), ((Element) subs.item(j)).getAttribute("title"));
			classify.add(c);
		}
		NodeList bbs = doc.getElementsByTagName("billboard");
		for (int i = 0; i < bbs.getLength(); i++)
		{
			Element e = (Element) bbs.item(i);
			Category b = new Category();
			b.id = e.getAttribute("type");
			b.title = e.getAttribute("title");
			NodeList tabs = e.getElementsByTagName("tab");
			for (int j = 0; j < tabs.getLength(); j++)
				b.subs.put(((Element) tabs.item(j)).getAttribute("id"), ((Element) tabs.item(j)).getAttribute("title"));
			boards.add(b);
		}
		NodeList srcs = doc.getElementsByTagName("roomsource");
		for (int i = 0; i < srcs.getLength(); i++)
			roomSources.put(((Element) srcs.item(i)).getAttribute("id"), ((Element) srcs.item(i)).getAttribute("name"));
		NodeList rs = doc.getElementsByTagName("showroom");
		for (int i = 0; i < rs.getLength(); i++)
		{
			Element e = (Element) rs.item(i);
			ShowRoom r = new ShowRoom();
			r.id = e.getAttribute("id");
			r.source = e.getAttribute("source");
			r.anchor = e.getAttribute("anchor");
			r.name = e.getAttribute("name");
			r.level = e.getAttribute("level");
			r.audience = e.getAttribute("audience");
			r.avatar = e.getAttribute("avatar");
			r.state = e.getAttribute("state");
			if (e.getAttribute("followers").length() > 0)
				r.followers.addAll(java.util.Arrays.asList(e.getAttribute("followers").split(",")));
			showRooms.add(r);
		}
		NodeList us = doc.getElementsByTagName("user");
		for (int i = 0; i < us.getLength(); i++)
		{
			Element e = (Element) us.item(i);
			addUser(e.getAttribute("name"), e.getAttribute("password"), e.getAttribute("nickname"));
		}
		NodeList sjs = doc.getElementsByTagName("subject");
		for (int i = 0; i < sjs.getLength(); i++)
		{
			Element e = (Element) sjs.item(i);
			Subject s = new Subject();
			s.row.id = e.getAttribute("id");
			s.row.type = "5";
			s.row.title = e.getAttribute("title");
			s.row.desc = e.getAttribute("desc");
			s.row.categoryId = e.getAttribute("category");
			s.icon = e.getAttribute("icon");
			s.subType = e.getAttribute("subtype");
			NodeList entries = e.getElementsByTagName("entry");
			for (int j = 0; j < entries.getLength(); j++)
				s.entries.add(album(((Element) entries.item(j)).getAttribute("album")));
			s.row.videos = String.valueOf(s.entries.size());
			subjects.put(s.row.id, s);
		}
		NodeList rms = doc.getElementsByTagName("room");
		for (int i = 0; i < rms.getLength(); i++)
		{
			Element e = (Element) rms.item(i);
			Room r = new Room();
			r.id = e.getAttribute("id");
			r.type = e.getAttribute("type");
			r.name = e.getAttribute("name");
			r.desc = e.getAttribute("desc");
			r.gender = e.getAttribute("gender");
			r.members = e.getAttribute("members");
			r.max = e.getAttribute("max");
			r.created = e.getAttribute("created");
			r.album = album(e.getAttribute("album"));
			r.host = users.get(e.getAttribute("host"));
			rooms.add(r);
		}
		NodeList sh = doc.getElementsByTagName("shot");
		for (int i = 0; i < sh.getLength(); i++)
		{
			Element e = (Element) sh.item(i);
			Shot s = new Shot();
			s.id = e.getAttribute("id");
			s.title = e.getAttribute("title");
			s.itemId = e.getAttribute("item");
			s.itemType = e.getAttribute("itemtype");
			s.created = Long.parseLong(e.getAttribute("created"));
			s.user = users.get(e.getAttribute("user"));
			NodeList pics = e.getElementsByTagName("picture");
			for (int j = 0; j < pics.getLength(); j++)
			{
				Element pe = (Element) pics.item(j);
				s.pictures.add(new String[] { pe.getAttribute("id"), pe.getAttribute("url"), pe.getAttribute("desc"),
						pe.getAttribute("video"), pe.getAttribute("playtime") });
			}
			shots.add(s);
		}
		NodeList rel = doc.getElementsByTagName("release");
		for (int i = 0; i < rel.getLength(); i++)
		{
			Element e = (Element) rel.item(i);
			releases.put(e.getAttribute("app"), new String[] { e.getAttribute("version"), e.getAttribute("code"),
					e.getAttribute("desc"), e.getAttribute("apk") });
		}
		NodeList evs = doc.getElementsByTagName("event");
		for (int i = 0; i < evs.getLength(); i++)
			events.add(new String[] { ((Element) evs.item(i)).getAttribute("title"), ((Element) evs.item(i)).getAttribute("album") });
	}

	/** Listens on 127.0.0.1 at each port; every path is served on each. */
	public void start(int... ports) throws IOException
	{
		for (int port : ports)
		{
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.createContext("/", this::handle);
			server.start();
			servers.add(server);
		}
	}

	public void stop()
	{
		for (HttpServer server : servers)
			server.stop(0);
		servers.clear();
	}

	public static void main(String[] args) throws Exception
	{
		int videoPort = args.length > 0 ? Integer.parseInt(args[0]) : VIDEO_PORT;
		int userPort = args.length > 1 ? Integer.parseInt(args[1]) : USER_PORT;
		int webPort = args.length > 2 ? Integer.parseInt(args[2]) : WEB_PORT;
		int updatePort = args.length > 3 ? Integer.parseInt(args[3]) : UPDATE_PORT;
		File seed = new File(System.getProperty("videobox.seed", "stubs/server-seed.xml"));
		new VideoServer(seed).start(videoPort, userPort, webPort, updatePort);
		System.out.println("VideoServer on 127.0.0.1:" + videoPort + ", :" + userPort + ", :" + webPort + " and :" + updatePort + ", seed " + seed);
	}

	// ---- requests

	private void handle(HttpExchange ex) throws IOException
	{
		String reply;
		String type = "text/xml; charset=UTF-8";
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
			{
				byte[] body = readAll(ex.getRequestBody());
				String form = ex.getRequestHeaders().getFirst("Content-Type");
				if (form != null && form.startsWith("multipart/form-data") && form.contains("boundary="))
					parts(body, form.substring(form.indexOf("boundary=") + 9), p);
				else
					p.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/videobox/uploads/") && uploads.containsKey(path.substring(18)))
			{
				send(ex, 200, "application/octet-stream", uploads.get(path.substring(18)));
				return;
			}
			if (path.startsWith("/videobox/files/"))
			{
				serveFile(ex, path.substring("/videobox/files/".length()));
				return;
			}
			if (path.startsWith("/videobox/logo/") && path.endsWith(".png"))
			{
				picture(ex, path);
				return;
			}
			synchronized (this)
			{
				String host = ex.getRequestHeaders().getFirst("Host");
				origin = host == null ? "" : "http://" + host;
				if (path.endsWith("/osm-user/osmuser"))
				{
					type = "application/json; charset=UTF-8";
					reply = userService(p);
				}
				else if (path.endsWith("/videobox/rest") || path.endsWith("/osm-video/osmvideo") || path.endsWith("/videobox/"))
				{
					reply = rest(p);
				}
				else if (path.endsWith("/videobox/video/timeline.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = timeline(p);
				}
				else if (path.endsWith("/videobox/video/hottimeline.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = timeline(hotLines(p.get("itemid")), p);
				}
				else if (path.endsWith("/videobox/timeline/channel.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = topicComments(p);
				}
				else if (path.endsWith("/videobox/channel/comment/add.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = addTopicComment(p);
				}
				else if (path.endsWith("/videobox/video/subcomments.htm"))
				{
					reply = subComments(p);
				}
				else if (path.endsWith("/videobox/usermessage/deleteByUid.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = deleteConversation(p);
				}
				else if (path.endsWith("/videobox/video/addplayhistory.htm") || path.endsWith("/videobox/video/delplayhistory.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = playHistory(p, path.endsWith("/addplayhistory.htm"));
				}
				else if (path.endsWith("/googol/suggester/video.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = suggestions(p);
				}
				else if (path.endsWith("/videobox/video5api/mobilehome.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = home();
				}
				else if (path.endsWith("/videobox/video/getfavoritetimeline.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = favoriteList(p);
				}
				else if (path.endsWith("/videobox/video5api/user/getprivalige.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = privilege(p);
				}
				else if (path.endsWith("/videobox/video5api/item/videoinfo.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = videoInfo(p);
				}
				else if (path.endsWith("/videobox/video5api/item/sameitems.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = sameItems(p);
				}
				else if (path.endsWith("/videobox/video/statistic/recommend.htm"))
				{
					// a recommendation's feedback (type 9: the More tab shown, 10: a row opened, 11: one played): counted
					type = "application/json; charset=UTF-8";
					recommendFeedback.merge(p.get("type") + ":" + p.get("orgitemid"), 1, Integer::sum);
					reply = "{\"rc\":0}";
				}
				else if (path.endsWith("/videobox/video5api/match/vote.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = matchVote(p);
				}
				else if (path.endsWith("/videobox/video5api/match/subscribe.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = matchSubscribe(p);
				}
				else if (path.endsWith("/videobox/video5api/isfavorite.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = isFavorite(p);
				}
				else if (path.endsWith("/videobox/video5api/subdetail.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = subjectDetail(p);
				}
				else if (path.contains("/videobox/videobar/"))
				{
					reply = videoBar(path.substring(path.indexOf("/videobox/videobar/") + 19), p);
				}
				else if (path.contains("/videobox/topic/"))
				{
					type = "application/json; charset=UTF-8";
					reply = topicService(path.substring(path.indexOf("/videobox/topic/") + 16), p);
				}
				else if (path.endsWith("/videobox/home/subnav/flow/down.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = channelFlow(p);
				}
				else if (path.endsWith("/videobox/user/admin/items.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = adminItems(p);
				}
				else if (path.contains("/videobox/subscriber/"))
				{
					type = "application/json; charset=UTF-8";
					reply = roomFollows(path.substring(path.indexOf("/videobox/subscriber/") + 21), p);
				}
				else if (path.endsWith("/videobox/checkin/room.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = roomCheckin(p);
				}
				else if (path.contains("/ctl/getalbumbyid/") || path.endsWith("/dynamic.php") || path.startsWith("/letv/dispatch/"))
				{
					type = "application/json; charset=UTF-8";
					reply = letvVideo(path, p);
				}
				else if (path.contains("/CDN/output/") && path.endsWith("/json.js"))
				{
					type = "application/json; charset=UTF-8";
					reply = liveRooms(path);
				}
				else if (path.endsWith("/videobox/anchor/getList.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = roomList(p);
				}
				else if (path.endsWith("/event-square-server/share/feedback.htm"))
				{
					// a tap on a share row (sourceId the site, clipId, videoId), or a share done for an event: counted
					type = "application/json; charset=UTF-8";
					shareTaps.merge(String.valueOf(p.get("sourceId")), 1, Integer::sum);
					reply = "{\"code\":0}";
				}
				else if (path.endsWith("/videobox/category/getAll.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = channelCategories();
				}
				else if (path.contains("/videobox/shot/"))
				{
					type = "application/json; charset=UTF-8";
					reply = shotService(path.substring(path.indexOf("/videobox/shot/") + 15), p);
				}
				else if (path.endsWith("/videobox/channel/billboard/get.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = billboards(p);
				}
				else if (path.contains("/videobox/channel/updown/"))
				{
					type = "application/json; charset=UTF-8";
					reply = topicVote(p, path.endsWith("/up.htm"));
				}
				else if (path.endsWith("/videobox/channel/search/search.htm"))
				{
					type = "application/json; charset=UTF-8";
					reply = channelSearch(p);
				}
				else if (path.endsWith("/osm-common/osmcommon"))
				{
					reply = updateInfo(p);
				}
				else if (path.contains("/videobox/channel/subscriber/"))
				{
					type = "application/json; charset=UTF-8";
					reply = channelFollows(path.substring(path.indexOf("/videobox/channel/subscriber/") + 29), p);
				}
				else if (path.endsWith("/event-square-server/app/event/homepage.htm"))
				{
					type = "text/html; charset=UTF-8";
					reply = eventsPage();
				}
				else
				{
					send(ex, 404, "text/plain", "no such service: " + path);
					return;
				}
			}
		}
		catch (RuntimeException e)
		{
			send(ex, 500, "text/plain", String.valueOf(e));
			return;
		}
		send(ex, 200, type, reply);
	}

	/** The events page (Activity_H5's page without an address): each seed event's title, a link that opens its album in the app (kasEvent.switchView, as the page's bridge takes it). */
	private String eventsPage()
	{
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Events</title></head><body><h1>Events</h1><ul>");
		for (String[] e : events)
		{
			Album a = album(e[1]);
			sb.append("<li><a href=\"").append(xml("javascript:kasEvent.switchView('video','{\"itemId\":\"" + a.id + "\",\"itemType\":\"" + a.type + "\"}')"))
					.append("\">").append(xml(e[0])).append("</a> (").append(xml(a.title)).append(")</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	/**
	 * The update service (common.getUpdateVersionInfo): the seed's release of the app named when its version code is
	 * above the app_version asked about, else rc 0 with no release (nothing newer).
	 */
	private String updateInfo(Map<String, String> p)
	{
		if (!"common.getUpdateVersionInfo".equals(p.get("method")))
			return "<response rc=\"1\"/>";
		StringBuilder sb = new StringBuilder("<response rc=\"0\">");
		String[] r = releases.get(p.get("app_name"));
		if (r != null && toInt(r[1], 0) > toInt(p.get("app_version"), Integer.MAX_VALUE))
			sb.append("<apk_version>").append(xml(r[0])).append("</apk_version><apk_versionCode>").append(xml(r[1]))
					.append("</apk_versionCode><apk_updateDesc>").append(xml(r[2])).append("</apk_updateDesc><uri>")
					.append(xml(origin + r[3])).append("</uri>");
		return sb.append("</response>").toString();
	}

	/** The rest endpoint: the "method" parameter names the request; the reply is XML. */
	private String rest(Map<String, String> p)
	{
		String method = p.get("method");
		if ("video.categorylist".equals(method))
			return categoryList();
		if ("video.categoryitems".equals(method) || "video.subcategoryitems".equals(method))
			return categoryItems(p);
		if ("video.search".equals(method))
			return search(p);
		if ("video.categoryfilterlist".equals(method))
			return filterList(p);
		if ("video.list".equals(method))
			return videoList(p);
		if ("video.addcomment".equals(method))
			return addComment(p);
		if ("video.delcomment".equals(method))
			return deleteComments(p);
		if ("video.getplaycomments".equals(method))
			return playComments(p);
		if ("video.getplayurl".equals(method) || "video.getvideoplayurl".equals(method))
			return playUrl(p);
		if ("video.iteminfo".equals(method))
			return itemInfo(p);
		if ("video.addfavorite".equals(method) || "video.delfavorite".equals(method))
			return favorite(p, "video.addfavorite".equals(method));
		if ("relation.addFriend".equals(method) || "relation.delFriend".equals(method))
			return friend(p, "relation.addFriend".equals(method), friends);
		if ("relation.addToBlacklist".equals(method) || "relation.delFromBlacklist".equals(method))
			return friend(p, "relation.addToBlacklist".equals(method), blacklists);
		if ("relation.getRelationlist".equals(method) || "friend.list".equals(method) || "auth.searchUserlist".equals(method))
			return friendList(p, "friend.list".equals(method));
		if ("social.getfavoritecategory".equals(method))
			return favoriteFolders(p);
		if ("video.addusercategory".equals(method) || "video.editusercategory".equals(method) || "video.delusercategory".equals(method))
			return folder(p, method.substring(6, 9));
		if ("social.getprofilelist".equals(method))
			return folderItems(p);
		if ("social.getuserprofile".equals(method))
			return userProfile(p);
		if ("stat.timeline".equals(method) || "social.profiletimeline".equals(method))
			return dynamics(p, "social.profiletimeline".equals(method));
		if ("stat.getcommentlist".equals(method))
			return dynamicDetail(p);
		if ("stat.updown".equals(method) || "video.reply".equals(method))
			return vote(p);
		if ("video.replycomment".equals(method) || "stat.addcomment".equals(method))
			return reply(p);
		if ("social.snsshare".equals(method))
			return forward(p);
		if ("social.delshare".equals(method))
			return deleteShare(p);
		if ("auth.sendMessage".equals(method))
			return sendMessage(p);
		if ("auth.getMsgUserlist".equals(method) || "auth.getMessagelist".equals(method))
			return privateMessages(p, "auth.getMsgUserlist".equals(method));
		if ("video.notify".equals(method))
			return notifyCounts(p);
		if ("active.notifylist".equals(method) || "video.getusernotifylist".equals(method))
			return notifies(p, "4".equals(p.get("type")));
		if ("video.delusernotify".equals(method))
			return deleteNotify(p);
		if ("video.upload".equals(method))
			return upload(p);
		if ("active.message".equals(method))
			return message(p);
		if ("video.hotkeywordlist".equals(method))
			return hotKeywords(p);
		if ("auth.report".equals(method))
			return report(p);
		return "<response rc=\"1\"><msg>" + xml("unknown method " + method) + "</msg></response>";
	}

	private String categoryList()
	{
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><updated>1</updated>");
		List<Category> all = new ArrayList<Category>(categories);
		all.addAll(classify);
		for (Category c : all)
		{
			sb.append("<category newflag=\"0\"><ctid>").append(xml(c.id)).append("</ctid><cttitle>")
					.append(xml(c.title)).append("</cttitle><icon type=\"0\" uri=\"").append(xml(c.color)).append("\"/>");
			if (c.flag != null && c.flag.length() > 0)
				sb.append("<interfaceflag>").append(xml(c.flag)).append("</interfaceflag>");
			if (categories.contains(c) && !c.subs.isEmpty())
				sb.append("<tagflag>1</tagflag>"); // its list can be filtered (video.categoryfilterlist, video.list)
			sb.append("</category>");
		}
		return sb.append("</response>").toString();
	}

	/**
	 * The albums of the categories named in ctids ("{1,2}") or ctid (one category's list), one category element each;
	 * with subctid only those of that sub-category; with subctflag 1 also the sub-categories, "All" (-1) first.
	 */
	private String categoryItems(Map<String, String> p)
	{
		String ctids = (p.containsKey("ctids") ? p.get("ctids") : String.valueOf(p.get("ctid"))).replaceAll("[{}\\s]", "");
		List<String> wanted = java.util.Arrays.asList(ctids.split(","));
		StringBuilder sb = new StringBuilder("<response rc=\"0\">");
		int total = 0;
		for (Category c : categories)
		{
			if (!wanted.contains(c.id))
				continue;
			List<Album> albums = new ArrayList<Album>();
			for (Album a : c.albums)
				if (!p.containsKey("subctid") || p.get("subctid").equals(a.sub))
					albums.add(a);
			// the category's subjects are rows of the whole list (type 5), after its albums
			for (Subject s : subjects.values())
				if (!p.containsKey("subctid") && s.row.categoryId.equals(c.id))
					albums.add(s.row);
			total += albums.size();
			sb.append("<category><ctid>").append(xml(c.id)).append("</ctid><cttitle>").append(xml(c.title))
					.append("</cttitle>");
			if ("1".equals(p.get("subctflag")))
			{
				sb.append("<subcategory subctid=\"-1\" subctname=\"All\"/>");
				for (Map.Entry<String, String> sub : c.subs.entrySet())
					sb.append("<subcategory subctid=\"").append(xml(sub.getKey())).append("\" subctname=\"")
							.append(xml(sub.getValue())).append("\"/>");
			}
			for (Album a : page(albums, p))
				item(sb, a);
			sb.append("</category>");
		}
		return sb.append("<totalcount>").append(total).append("</totalcount></response>").toString();
	}

	/** The albums whose title or description holds the keyword, within the category ctid if given, with the values of property if given
	 * (a filter's, as video.list takes them); each item after its sites
	 * (optionsource: the site, and the album's file as its web and play address, which SAX_Search gives the item). */
	private String search(Map<String, String> p)
	{
		// The app sends the keyword URL-encoded once more inside the form (KasUtil.convertKeyword).
		String keyword = p.containsKey("keyword") ? decode(p.get("keyword")).trim().toLowerCase(Locale.ROOT) : "";
		if (keyword.length() > 0)
			searched.merge(keyword, 1, Integer::sum);
		String ctid = p.get("ctid");
		List<Album> found = new ArrayList<Album>();
		for (Category c : categories)
		{
			if (ctid != null && ctid.length() > 0 && !"0".equals(ctid) && !ctid.equals(c.id))
				continue;
			for (Album a : c.albums)
			{
				if ((a.title.toLowerCase(Locale.ROOT).contains(keyword)
						|| a.desc.toLowerCase(Locale.ROOT).contains(keyword)) && has(a, p.get("property")))
					found.add(a);
			}
		}
		int count = count(p);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(found.size())
				.append("</totalcount><totalpage>").append((found.size() + count - 1) / count).append("</totalpage>");
		for (Album a : page(found, p))
			optionItem(sb, a);
		return sb.append("</response>").toString();
	}

	/** An item after its sites (optionsource: the site, and the album's file as its web and play address), as SAX_Search and SAX_List read it. */
	private void optionItem(StringBuilder sb, Album a)
	{
		for (String site : a.sites())
			sb.append("<optionsource optionid=\"").append(xml(site)).append("\" optionname=\"").append(xml(site)).append("\" optionweburi=\"")
					.append(xml(local(a.play))).append("\" optionuri=\"").append(xml(local(a.play))).append("\"/>");
		item(sb, a);
	}

	/** The filter of category ctid (video.categoryfilterlist, as SAX_CategoryFilterList reads it): a tag of its sub-categories, if any,
	 * and one of its albums' sites, each value a property (its id is what video.list's property names). */
	private String filterList(Map<String, String> p)
	{
		Category c = null;
		for (Category each : categories)
			if (each.id.equals(p.get("ctid")))
				c = each;
		if (c == null)
			return "<response rc=\"404\"><msg>no such category</msg></response>";
		Map<String, String> sites = new LinkedHashMap<String, String>();
		for (Album a : c.albums)
			for (String site : a.sites())
				sites.put(site, site);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><category><ctid>").append(xml(c.id)).append("</ctid><cttitle>").append(xml(c.title)).append("</cttitle>");
		Map<String, Map<String, String>> tags = new LinkedHashMap<String, Map<String, String>>();
		tags.put("Type", c.subs);
		tags.put("Site", sites);
		for (Map.Entry<String, Map<String, String>> tag : tags.entrySet())
		{
			if (tag.getValue().isEmpty())
				continue; // a category without sub-categories has no Type
			sb.append("<tag name=\"").append(xml(tag.getKey())).append("\" type=\"0\">");
			for (Map.Entry<String, String> v : tag.getValue().entrySet())
				sb.append("<property><propertyid>").append(xml(v.getKey())).append("</propertyid><propertytitle>").append(xml(v.getValue())).append("</propertytitle></property>");
			sb.append("</tag>");
		}
		return sb.append("</category></response>").toString();
	}

	/** Whether the album has every value of property ("{22,tudou}", or none): its sub-category or one of its sites. */
	private static boolean has(Album a, String property)
	{
		for (String v : (property == null ? "" : property.replaceAll("[{}\\s]", "")).split(","))
			if (v.length() > 0 && !v.equals(a.sub) && !java.util.Arrays.asList(a.sites()).contains(v))
				return false;
		return true;
	}

	/** The albums of category ctid that have every value of property ("{22,tudou}"; a sub-category or a site of the filter), page pnum of pcount. */
	private String videoList(Map<String, String> p)
	{
		String property = p.get("property");
		List<Album> found = new ArrayList<Album>();
		for (Category c : categories)
			if (c.id.equals(p.get("ctid")))
				for (Album a : c.albums)
					if (has(a, property))
						found.add(a);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(found.size()).append("</totalcount>");
		for (Album a : page(found, p))
			optionItem(sb, a);
		return sb.append("</response>").toString();
	}

	private void item(StringBuilder sb, Album a)
	{
		sb.append("<item><itemid>").append(xml(a.id)).append("</itemid><itemtitle>").append(xml(a.title))
				.append("</itemtitle><itemtype>").append(xml(a.type)).append("</itemtype><itemdesc>")
				.append(xml(a.desc)).append("</itemdesc><itemthumbnail>").append(xml(thumbnail(a))).append("</itemthumbnail><totalnum>")
				.append(xml(a.videos)).append("</totalnum><actualnum>").append(xml(a.videos))
				.append("</actualnum><duration>").append(xml(a.duration)).append("</duration><itemscore>")
				.append(xml(a.score)).append("</itemscore><play>").append(xml(local(a.play))).append("</play></item>");
	}

	/** The album's picture (a square in its colour) as an address on this server; a subject's row, the subject's icon. */
	private String thumbnail(Album a)
	{
		if (subjects.containsKey(a.id))
			return local(subjects.get(a.id).icon);
		return a.color == null || a.color.isEmpty() ? "" : local("/videobox/logo/ic_album_" + a.id + ".png");
	}

	/** A seed path ("/videobox/files/...") as an address on this server. */
	private String local(String path)
	{
		return path != null && path.startsWith("/") ? origin + path : path;
	}

	private static int count(Map<String, String> p)
	{
		int count = toInt(p.get("pcount"), 50);
		return count > 0 ? count : 50;
	}

	/** Page pnum (from 1) of pcount entries. */
	private static <T> List<T> page(List<T> all, Map<String, String> p)
	{
		int count = count(p);
		int from = (Math.max(toInt(p.get("pnum"), 1), 1) - 1) * count;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + count));
	}

	/** The album itemid (with its play count, viewCount, the count of its comments, lineCount, and its picture, thumbnailUri) with its sources and page pnum (from 1) of pcount of its videos, as SAX_ItemInfo reads it: each video as an
	 * episode (counted) and an item (stored; of type 0, a video, as videoItemInfo answers one, with the album's picture, thumbnailUri) with its source, which names the album as the key video.getplayurl answers;
	 * then its hot comments, each a line with its author. */
	private String itemInfo(Map<String, String> p)
	{
		Album a = album(p.get("itemid"));
		if (a == null && !"1".equals(p.get("itemtype")) || a != null && "0".equals(p.get("itemtype")) && ("2".equals(a.type) || "3".equals(a.type)))
			return videoItemInfo(p.get("itemid"));
		if (a == null)
			return "<response rc=\"404\"><msg>no such item</msg></response>";
		int videos = toInt(a.videos, 1), count = count(p), pnum = Math.max(toInt(p.get("pnum"), 1), 1);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><album>");
		for (String[] v : new String[][] { { "id", a.id }, { "itemId", a.id }, { "type", a.type }, { "itemType", a.type },
				{ "title", a.title }, { "description", a.desc }, { "videoCount", a.videos }, { "totalCount", a.videos }, { "actualNum", a.videos },
				{ "duration", a.duration }, { "itemScore", a.score }, { "viewCount", String.valueOf(a.plays) }, { "page", String.valueOf(pnum) }, { "play", local(a.play) },
				{ "lineCount", String.valueOf(comments.getOrDefault(a.id, new ArrayList<Comment>()).size()) }, { "albumType", a.albumType }, { "thumbnailUri", thumbnail(a) } })
			sb.append('<').append(v[0]).append('>').append(xml(v[1])).append("</").append(v[0]).append('>');
		if (a.match != null)
		{
			sb.append("<match><matchId>").append(xml(a.match.id)).append("</matchId><status>").append(xml(a.match.status)).append("</status><startTime>")
					.append(xml(a.match.start)).append("</startTime><subscribeCount>").append(a.match.subscribers.size()).append("</subscribeCount>");
			for (String[] t : a.match.teams)
				sb.append("<team><teamId>").append(xml(t[0])).append("</teamId><name>").append(xml(t[1])).append("</name><iconUrl>").append(xml(local(t[2])))
						.append("</iconUrl><votes>").append(toInt(t[3], 0) + java.util.Collections.frequency(a.match.votes.values(), t[0])).append("</votes></team>");
			sb.append("</match>");
		}
		sb.append(sources(a, a.id));
		for (int i = (pnum - 1) * count + 1; i <= Math.min(videos, pnum * count); i++)
			sb.append("<episode><videoId>").append(xml(a.id)).append(i).append("</videoId></episode>")
					.append("<item><videoId>").append(xml(a.id)).append(i).append("</videoId><itemType>").append(a.match != null && String.valueOf(i).equals(a.match.live) ? 3 : 0)
					.append("</itemType><title>").append(xml(a.title + " " + i)).append("</title><thumbnailUri>").append(xml(thumbnail(a))).append("</thumbnailUri><duration>")
					.append(toInt(a.duration, 0) / videos).append("</duration>").append(sources(a, a.id)).append("</item>");
		sb.append("<hotLineCount>").append(hotLines(a.id).size()).append("</hotLineCount>");
		for (Comment c : hotLines(a.id))
			sb.append("<line><lineId>").append(c.id).append("</lineId><lineType>").append(xml(c.type)).append("</lineType><content>").append(xml(c.text))
					.append("</content><lineTime>").append(c.time).append("</lineTime><goodCount>").append(c.good).append("</goodCount><badCount>").append(c.bad)
					.append("</badCount><replyCount>").append(c.replies.size()).append("</replyCount><user><userId>").append(c.user.id)
					.append("</userId><nickname>").append(xml(c.user.nickname)).append("</nickname><headIcon>").append(xml(local(c.user.head))).append("</headIcon></user></line>");
		return sb.append("</album></response>").toString();
	}

	/** One video of an album (itemtype not 1, as itemInfo numbers them), or a single-video item (type 2 or 3, which the
	 * app's lists play as a video under the item's id), as an item of type 0 with its source. */
	private String videoItemInfo(String id)
	{
		for (Category c : categories)
			for (Album a : c.albums)
				if (video(a, id) || a.id.equals(id))
					return "<response rc=\"0\"><album><itemId>" + xml(id) + "</itemId><type>0</type><itemType>0</itemType><title>"
							+ xml(a.id.equals(id) ? a.title : a.title + " " + id.substring(a.id.length())) + "</title><duration>" + toInt(a.duration, 0) / toInt(a.videos, 1)
							+ "</duration>" + sources(a, id) + "</album></response>";
		return "<response rc=\"404\"><msg>no such item</msg></response>";
	}

	/** A video's (or its album's) sources: one a site that the seed's sites names (videobox without), each with key uri and
	 * the album's file (webUri, and url, the address the album's page shares). */
	private String sources(Album a, String uri)
	{
		StringBuilder sb = new StringBuilder();
		for (String site : a.sites())
			sb.append("<source><sdi>").append(xml(site)).append("</sdi><sourceName>").append(xml(site)).append("</sourceName><uri>")
					.append(xml(uri)).append("</uri><webUri>").append(xml(local(a.play))).append("</webUri><url>").append(xml(local(a.play)))
					.append("</url><playType>0</playType></source>");
		return sb.toString();
	}

	/** Where the album (or one of its videos) that videokey (or itemid) names is played: the seed's file on this server. */
	private String playUrl(Map<String, String> p)
	{
		String key = p.containsKey("videokey") ? p.get("videokey") : p.get("itemid");
		for (Category c : categories)
			for (Album a : c.albums)
				if (a.id.equals(key) || video(a, key))
				{
					a.plays++;
					return "<response rc=\"0\"><itemid>" + xml(key) + "</itemid><source><uri>" + xml(local(a.play)) + "</uri><duration>"
							+ xml(a.duration) + "</duration><site>videobox</site><vid>" + xml(a.id)
							+ "</vid></source></response>";
				}
		return "<response rc=\"404\"><msg>no such video</msg></response>";
	}

	/** Whether id names one of the album's videos, as itemInfo numbers them (the album id and the video's number). */
	private static boolean video(Album a, String id)
	{
		return id != null && id.length() > a.id.length() && id.startsWith(a.id)
				&& toInt(id.substring(a.id.length()), 0) >= 1 && toInt(id.substring(a.id.length()), 0) <= toInt(a.videos, 1);
	}

	/** A comment of the user that the token names; without a login it is refused. */
	private String addComment(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		String text = p.get("comment");
		String itemId = p.get("itemid");
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		if (itemId == null || text == null || text.trim().length() == 0)
			return "<response rc=\"2\"><msg>no item or comment</msg></response>";
		Comment c = post(user, text, itemId);
		c.playTime = p.get("playtime");
		c.style = p.get("styleparams");
		List<Comment> list = comments.get(itemId);
		if (list == null)
			comments.put(itemId, list = new ArrayList<Comment>());
		list.add(c);
		return "<response rc=\"0\"><commentid>" + c.id + "</commentid></response>";
	}

	/**
	 * Deletes comments of the token's user (video.delcomment, commentids "{a,b}"): each goes from its item's comments and
	 * from the line it replies to, with the replies to it; when one is not the user's, none goes.
	 */
	private String deleteComments(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		List<Comment> gone = new ArrayList<Comment>();
		for (String id : String.valueOf(p.get("commentids")).replaceAll("[{}\\s]", "").split(","))
		{
			Comment c = line(id);
			if (c == null || c.user != user)
				return "<response rc=\"404\"><msg>no such comment of the user</msg></response>";
			gone.add(c);
		}
		for (Comment c : gone)
		{
			lines.remove(c.id);
			lines.values().removeAll(c.replies);
			comments.getOrDefault(c.itemId, new ArrayList<Comment>()).remove(c);
			if (c.replyTo != null)
				c.replyTo.replies.remove(c);
		}
		return "<response rc=\"0\"/>";
	}

	/** What a user may use in comments (getprivalige.htm, userid): "0", all (the emoji panel), for every registered user. */
	private String privilege(Map<String, String> p)
	{
		for (User u : users.values())
			if (String.valueOf(u.id).equals(p.get("userid")))
				return "{\"rc\":0,\"privalige\":\"0\"}";
		return "{\"rc\":" + RC_NO_USER + "}";
	}

	/** The comments on itemid sent at playtime or later (up to pcount), by play time, as barrage (SNS_GetPlayComments). */
	private String playComments(Map<String, String> p)
	{
		List<Comment> all = new ArrayList<Comment>();
		List<Comment> stored = comments.get(p.get("itemid"));
		int from = toInt(p.get("playtime"), 0);
		if (stored != null)
			for (Comment c : stored)
				if (c.playTime != null && toInt(c.playTime, -1) >= from)
					all.add(c);
		all.sort((a, b) -> toInt(a.playTime, 0) - toInt(b.playTime, 0));
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(all.size()).append("</totalcount>");
		for (Comment c : all.subList(0, Math.min(all.size(), toInt(p.get("pcount"), 200))))
		{
			comment(sb.append("<comment>"), c).append("<playtime>").append(xml(c.playTime)).append("</playtime>");
			if (c.style != null)
				sb.append("<styleparams>").append(xml(c.style)).append("</styleparams>");
			sb.append("</comment>");
		}
		return sb.append("</response>").toString();
	}

	/**
	 * Adds or removes favourites of the user that the token names: itemid, or itemidList ("{a,b}"), albums or subjects.
	 * Without a login it is refused; ids not in the catalogue get rc 404.
	 */
	private String favorite(Map<String, String> p, boolean add)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		String ids = p.containsKey("itemidList") ? p.get("itemidList").replaceAll("[{}\\s]", "") : p.get("itemid");
		List<String> list = favorites.get(user.id);
		if (list == null)
			favorites.put(user.id, list = new ArrayList<String>());
		for (String id : (ids == null ? "" : ids).split(","))
		{
			if (album(id) == null && subjects.containsKey(id))
			{
				if (add)
					subjectFavorites.add(user.id + "/" + id);
				else
					subjectFavorites.remove(user.id + "/" + id);
				continue;
			}
			if (album(id) == null)
				return "<response rc=\"404\"><msg>no such album</msg></response>";
			boolean had = list.remove(id);
			favoriteFolders.remove(user.id + "/" + id);
			if (add)
			{
				if (!had)
					post(user, "", id).type = "1";
				list.add(id);
				String folder = p.containsKey("userctids") ? p.get("userctids").replaceAll("[{}\\s]", "").split(",")[0] : "";
				favoriteFolders.put(user.id + "/" + id, folder.length() > 0 ? folder : "0");
			}
		}
		return "<response rc=\"0\"/>";
	}

	/**
	 * The favourites of the user userid names (else the token's), newest first, as JSON; before them the channels the
	 * user follows that have a topic (itemtype 100, with channelId and their latest topic as lastPublishedTopic).
	 */
	private String favoriteList(Map<String, String> p)
	{
		List<String> stored = favorites.get(userId(p));
		List<Album> all = new ArrayList<Album>();
		if (stored != null)
			for (int i = stored.size() - 1; i >= 0; i--)
				all.add(album(stored.get(i)));
		StringBuilder sb = new StringBuilder("{\"rc\":0,\"totalcount\":").append(all.size()).append(",\"item\":[");
		String sep = "";
		User user = userId(p) == null ? null : user(userId(p));
		for (Channel ch : channels)
		{
			Topic last = latestTopic(ch);
			if (user == null || last == null || !ch.followers.contains(user.name))
				continue;
			sb.append(sep).append("{\"itemid\":").append(json(ch.id)).append(",\"itemtype\":\"100\",\"channelId\":").append(json(ch.id))
					.append(",\"itemtitle\":").append(json(ch.title)).append(",\"lastPublishedTopic\":{\"id\":").append(json(last.id))
					.append(",\"title\":").append(json(last.title)).append("}}");
			sep = ",";
		}
		for (Album a : page(all, p))
		{
			sb.append(sep).append("{\"itemid\":").append(json(a.id)).append(",\"itemtype\":").append(json(a.type))
					.append(",\"itemtitle\":").append(json(a.title)).append(",\"itemdesc\":").append(json(a.desc))
					.append(",\"itemscore\":").append(json(a.score)).append(",\"actualnum\":").append(json(a.videos))
					.append(",\"videoCtid\":").append(json(a.categoryId)).append(",\"play\":")
					.append(json(local(a.play))).append("}");
			sep = ",";
		}
		return sb.append("]}").toString();
	}

	/** The favourite folders of the user userid names, each with its count and picture, as SNS_GetProfileList reads them (cttype 8). */
	private String favoriteFolders(Map<String, String> p)
	{
		Long user = userId(p);
		Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
		// every user has the default folder "0", then those made
		counts.put("0", 0);
		Map<String, String[]> made = folders.containsKey(user) ? folders.get(user) : new HashMap<String, String[]>();
		for (String f : made.keySet())
			counts.put(f, 0);
		Map<String, String> pictures = new HashMap<String, String>(); // a folder's picture: its newest favourite's
		List<String> stored = favorites.get(user);
		if (stored != null)
			for (String id : stored)
			{
				String folder = favoriteFolders.get(user + "/" + id);
				counts.put(folder, counts.containsKey(folder) ? counts.get(folder) + 1 : 1);
				pictures.put(folder, thumbnail(album(id)));
			}
		StringBuilder sb = new StringBuilder("<response rc=\"0\">");
		for (Map.Entry<String, Integer> e : counts.entrySet())
			sb.append("<category><userctid>").append(xml(e.getKey())).append("</userctid><cttitle>")
					.append(xml("0".equals(e.getKey()) ? "Favorites" : made.containsKey(e.getKey()) ? made.get(e.getKey())[0] : "Folder " + e.getKey())).append("</cttitle><totalcount>")
					.append(e.getValue()).append("</totalcount><ctthumbnail>").append(xml(pictures.getOrDefault(e.getKey(), ""))).append("</ctthumbnail><cttype>8</cttype></category>");
		return sb.append("1".equals(p.get("onlyvideo")) ? favoriteUpdates(user) : "").append("</response>").toString();
	}

	/**
	 * The user's favourites, newest first, as the update items of social.getfavoritecategory (onlyvideo 1) that
	 * SNS_GetProfileList reads; a series (type 2 or 3) as type 5, the row type that Mine opens as a series.
	 */
	private String favoriteUpdates(Long user)
	{
		StringBuilder sb = new StringBuilder();
		List<String> stored = favorites.containsKey(user) ? favorites.get(user) : new ArrayList<String>();
		for (int i = stored.size() - 1; i >= 0; i--)
		{
			Album a = album(stored.get(i));
			sb.append("<updateitem><itemid>").append(xml(a.id)).append("</itemid><itemtitle>").append(xml(a.title))
					.append("</itemtitle><itemtype>").append("1".equals(a.type) ? "1" : "5").append("</itemtype><itemdesc>")
					.append(xml(a.desc)).append("</itemdesc><itemscore>").append(xml(a.score)).append("</itemscore><actualnum>")
					.append(xml(a.videos)).append("</actualnum><duration>").append(xml(a.duration)).append("</duration><itemthumbnail>")
					.append(xml(thumbnail(a))).append("</itemthumbnail></updateitem>");
		}
		return sb.toString();
	}

	/**
	 * A favourite folder of the token's user: add (cttitle, ctdesc; the answer is the folder as SNS_UserCategory reads it),
	 * edit (userctid; the fields given replace the stored ones) or del (userctid; its favourites go to the default folder
	 * "0"). An empty title gets rc 4330, a title the user has already 4332, as the favourites screen knows them.
	 */
	private String folder(Map<String, String> p, String op)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		if (!folders.containsKey(user.id))
			folders.put(user.id, new LinkedHashMap<String, String[]>());
		Map<String, String[]> made = folders.get(user.id);
		String id = "add".equals(op) ? String.valueOf(nextId++) : p.get("userctid"), title = p.get("cttitle");
		if (!"add".equals(op) && !made.containsKey(id))
			return "<response rc=\"404\"><msg>no such folder</msg></response>";
		if ("del".equals(op))
		{
			made.remove(id);
			favoriteFolders.replaceAll((k, v) -> k.startsWith(user.id + "/") && v.equals(id) ? "0" : v);
			return "<response rc=\"0\"/>";
		}
		if ("add".equals(op) && (title == null || title.trim().length() == 0))
			return "<response rc=\"4330\"><msg>no title</msg></response>";
		for (Map.Entry<String, String[]> e : made.entrySet())
			if (!e.getKey().equals(id) && e.getValue()[0].equals(title))
				return "<response rc=\"4332\"><msg>same title</msg></response>";
		String[] f = made.containsKey(id) ? made.get(id) : new String[] { title, "" };
		f[0] = title != null && title.trim().length() > 0 ? title : f[0];
		f[1] = p.containsKey("ctdesc") ? p.get("ctdesc") : f[1];
		made.put(id, f);
		return "<response rc=\"0\"><category><userctid>" + id + "</userctid><cttitle>" + xml(f[0]) + "</cttitle><ctdesc>"
				+ xml(f[1]) + "</ctdesc><cttype>8</cttype></category></response>";
	}

	/** The favourites of the user userid names in the folder userctid, newest first, under the list's type, as SAX_GetProfileList reads them. */
	private String folderItems(Map<String, String> p)
	{
		if ("2".equals(p.get("type")))
			return commentItems(p);
		if ("3".equals(p.get("type")))
			return shareItems(p);
		Long user = userId(p);
		List<String> stored = favorites.get(user);
		List<Album> all = new ArrayList<Album>();
		if (stored != null)
			for (int i = stored.size() - 1; i >= 0; i--)
				if (!p.containsKey("userctid") || p.get("userctid").equals(favoriteFolders.get(user + "/" + stored.get(i))))
					all.add(album(stored.get(i)));
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><profile><type>").append(xml(p.get("type"))).append("</type><count>")
				.append(all.size()).append("</count>");
		for (Album a : page(all, p)) // under the names DBManager_UserProfile stores; a favourite's id (favid, its key there) is its album's among the user's
			sb.append("<item><favid>").append(xml(a.id)).append("</favid><itemid>").append(xml(a.id)).append("</itemid><title>").append(xml(a.title)).append("</title><itemtype>")
					.append(xml(a.type)).append("</itemtype><description>").append(xml(a.desc)).append("</description><actualnum>")
					.append(xml(a.videos)).append("</actualnum><duration>").append(xml(a.duration)).append("</duration><score>")
					.append(xml(a.score)).append("</score><thumbnailUri>").append(xml(thumbnail(a))).append("</thumbnailUri></item>");
		return sb.append("</profile></response>").toString();
	}

	/** The comments list (social.getprofilelist type 2): each comment of the user on an album, its album (with its picture) and, in <comment>, the comment under the names DBManager_UserProfile stores. */
	private String commentItems(Map<String, String> p)
	{
		Long id = userId(p);
		List<Comment> all = albumComments(id == null ? null : user(id));
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><profile><type>2</type><count>").append(all.size()).append("</count>");
		for (Comment c : page(all, p))
		{
			Album a = album(c.itemId);
			sb.append("<item><itemid>").append(xml(a.id)).append("</itemid><title>").append(xml(a.title)).append("</title><itemtype>").append(xml(a.type))
					.append("</itemtype><thumbnailUri>").append(xml(thumbnail(a))).append("</thumbnailUri><comment><commentid>").append(c.id).append("</commentid><content>").append(xml(c.text)).append("</content><commenttime>")
					.append(c.time).append("</commenttime><username>").append(xml(c.user.nickname)).append("</username><userid>").append(c.user.id)
					.append("</userid><replycount>").append(c.replies.size()).append("</replycount><goodcount>").append(c.good).append("</goodcount><badcount>")
					.append(c.bad).append("</badcount></comment></item>");
		}
		return sb.append("</profile></response>").toString();
	}

	/** The user's own comments on albums, newest first. */
	private List<Comment> albumComments(User u)
	{
		List<Comment> said = new ArrayList<Comment>();
		for (Comment c : lines.values())
			if (c.user == u && c.replyTo == null && "2".equals(c.type) && album(c.itemId) != null)
				said.add(0, c);
		return said;
	}

	/** totalcount 1 when the user userid names has the album or subject itemid among the favourites, else 0. */
	private String isFavorite(Map<String, String> p)
	{
		List<String> stored = favorites.get(userId(p));
		boolean has = stored != null && stored.contains(p.get("itemid")) || subjectFavorites.contains(userId(p) + "/" + p.get("itemid"));
		return "{\"rc\":0,\"totalcount\":" + (has ? 1 : 0) + "}";
	}

	/**
	 * Records the play of video itemid by the user that the token names (its album, playtime, page and site, a later play of
	 * it in its place), or removes the videos of itemid ("{a,b}"); JSON rc as SNS_PlayHistory reads it. Without a login it is refused.
	 */
	private String playHistory(Map<String, String> p, boolean add)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
		Map<String, Map<String, String>> plays = playHistory.computeIfAbsent(user.id, id -> new LinkedHashMap<String, Map<String, String>>());
		for (String id : String.valueOf(p.get("itemid")).replaceAll("[{}\\s]", "").split(","))
		{
			plays.remove(id);
			if (add)
				plays.put(id, p);
		}
		return "{\"rc\":0}";
	}

	/**
	 * The catalogue entry itemid as one video (SNS_ItemInfo.parseVideoInfo), with its play count, its play address as its source's
	 * web and play address (sourcedownload 0: it may be downloaded) and,
	 * when a channel's topic holds it, that channel (id, title, logo).
	 */
	private String videoInfo(Map<String, String> p)
	{
		Album a = album(p.get("itemid"));
		if (a == null)
			return "{\"rc\":1}";
		String channel = "";
		for (Topic t : topics)
			for (Channel ch : channels)
				if (channel.isEmpty() && t.entries.contains(a) && ch.id.equals(t.channelId))
					channel = ",\"channel\":[{\"id\":" + json(ch.id) + ",\"title\":" + json(ch.title) + ",\"logo\":" + json(local(ch.logo)) + "}]";
		return "{\"rc\":0,\"videoitem\":{\"itemid\":" + json(a.id) + ",\"itemtype\":\"0\",\"itemtitle\":" + json(a.title)
				+ ",\"itemdesc\":" + json(a.desc) + ",\"itemscore\":" + json(a.score) + ",\"actualnum\":" + json(a.videos)
				+ ",\"viewcount\":" + a.plays + ",\"optionsource\":[{\"optionid\":\"1\",\"optionweburi\":" + json(local(a.play)) + ",\"optionuri\":" + json(local(a.play)) + ",\"sourcedownload\":\"0\"}]" + channel
				+ ",\"hotlinecount\":\"" + hotLines(a.id).size() + "\",\"hottimeline\":" + lines(new StringBuilder(), hotLines(a.id), "weburi") + "}}";
	}

	/**
	 * The albums like the album itemid (video5api/item/sameitems.htm; JSON as SNS_Recommend reads it): page pnum (pcount) of
	 * the other albums of its category, each an album (itemtype 1, its albumtype) with a source per site.
	 */
	private String sameItems(Map<String, String> p)
	{
		Album a = album(p.get("itemid"));
		if (a == null)
			return "{\"rc\":404}";
		List<Album> like = new ArrayList<Album>();
		for (Category c : categories)
			if (c.albums.contains(a))
				for (Album b : c.albums)
					if (b != a)
						like.add(b);
		StringBuilder sb = new StringBuilder("{\"rc\":0,\"serverinfo\":").append(json("like:" + a.id)).append(",\"item\":[");
		String sep = "";
		for (Album b : page(like, p))
		{
			sb.append(sep).append("{\"itemid\":").append(json(b.id)).append(",\"itemtype\":\"1\",\"albumtype\":").append(json(b.albumType))
					.append(",\"itemtitle\":").append(json(b.title)).append(",\"itemdesc\":").append(json(b.desc)).append(",\"itemthumbnail\":").append(json(thumbnail(b)))
					.append(",\"actualnum\":").append(json(b.videos)).append(",\"itemscore\":").append(json(b.score))
					.append(",\"viewcount\":\"").append(b.plays).append("\",\"play\":\"0\",\"optionsource\":[");
			sources(sb, b).append("]}");
			sep = ",";
		}
		return sb.append("]}").toString();
	}

	/** The album's sites as the JSON lists' optionsource entries (the site, the album's file as its web address, the album as its uri). */
	private StringBuilder sources(StringBuilder sb, Album a)
	{
		String[] sites = a.sites();
		for (int i = 0; i < sites.length; i++)
			sb.append(i == 0 ? "" : ",").append("{\"optionid\":").append(json(sites[i])).append(",\"optionweburi\":")
					.append(json(local(a.play))).append(",\"playtype\":\"0\",\"optionuri\":").append(json(a.id)).append('}');
		return sb;
	}

	/**
	 * A subject's page (video5api/subdetail.htm, itemid; JSON as SNS_Subject reads it): its head (name, icon, description,
	 * the count of comments on it, its kind, its web address: this page, which its Share button shares) and page pnum
	 * (pcount) of its entries, each with a source per site.
	 */
	private String subjectDetail(Map<String, String> p)
	{
		Subject s = subjects.get(p.get("itemid"));
		if (s == null)
			return "{\"rc\":404}";
		List<Comment> said = comments.get(s.row.id);
		StringBuilder sb = new StringBuilder("{\"rc\":0,\"totalcount\":\"").append(s.entries.size())
				.append("\",\"subcategory\":{\"subctname\":").append(json(s.row.title)).append(",\"subcticon\":")
				.append(json(local(s.icon))).append(",\"subctdesc\":").append(json(s.row.desc)).append(",\"commentcount\":\"")
				.append(said == null ? 0 : said.size()).append("\",\"subtype\":").append(json(s.subType)).append(",\"weburl\":")
				.append(json(local("/videobox/video5api/subdetail.htm?itemid=" + s.row.id))).append("},\"item\":[");
		String sep = "";
		for (Album a : page(s.entries, p))
		{
			sb.append(sep).append("{\"itemid\":").append(json(a.id)).append(",\"itemtype\":").append(json(a.type))
					.append(",\"itemtitle\":").append(json(a.title)).append(",\"itemdesc\":").append(json(a.desc)).append(",\"itemthumbnail\":").append(json(thumbnail(a)))
					.append(",\"actualnum\":").append(json(a.videos)).append(",\"itemscore\":").append(json(a.score))
					.append(",\"play\":\"0\",\"optionsource\":[");
			sources(sb, a).append("]}");
			sep = ",";
		}
		return sb.append("]}").toString();
	}

	/**
	 * The video bar (paths under /videobox/videobar/, XML as SAX_RoomList reads it): items.htm, the bar of category
	 * categoryid (type 1): the albums that rooms are open about, with the members in those rooms; rooms.htm, its rooms
	 * (type 0); programrooms.htm, the rooms about the album opid. gender (f, m) keeps the rooms of hosts of that gender.
	 */
	private String videoBar(String name, Map<String, String> p)
	{
		boolean program = name.startsWith("programrooms.htm"), items = name.startsWith("items.htm");
		if (!program && !items && !name.startsWith("rooms.htm"))
			return "<response rc=\"404\"><msg>no such list</msg></response>";
		String gender = p.get("gender");
		List<Room> found = new ArrayList<Room>();
		int online = 0;
		for (Room r : rooms)
			if ((gender == null || gender.equalsIgnoreCase(r.gender))
					&& (program ? r.album.id.equals(p.get("opid")) : r.album.categoryId.equals(p.get("categoryid"))))
			{
				found.add(r);
				online += toInt(r.members, 0);
			}
		StringBuilder sb = new StringBuilder("<response rc=\"0\">");
		if (program)
		{
			for (Room r : found)
				room(sb, r);
			return sb.append("</response>").toString();
		}
		String title = "";
		for (Category c : categories)
			if (c.id.equals(p.get("categoryid")))
				title = c.title;
		sb.append("<profile><id>").append(xml(p.get("categoryid"))).append("</id><type>").append(items ? "1" : "0")
				.append("</type><title>").append(xml(title)).append("</title><onlineCount>").append(online).append("</onlineCount>");
		if (items)
		{
			Map<Album, Integer> members = new LinkedHashMap<Album, Integer>();
			for (Room r : found)
				members.put(r.album, (members.containsKey(r.album) ? members.get(r.album) : 0) + toInt(r.members, 0));
			for (Map.Entry<Album, Integer> e : page(new ArrayList<Map.Entry<Album, Integer>>(members.entrySet()), p))
				sb.append("<item><itemId>").append(xml(e.getKey().id)).append("</itemId><itemType>").append(xml(e.getKey().type))
						.append("</itemType><name>").append(xml(e.getKey().title)).append("</name><onlineCount>")
						.append(e.getValue()).append("</onlineCount><viewCount>").append(e.getValue()).append("</viewCount></item>");
		}
		else
			for (Room r : page(found, p))
				room(sb, r);
		return sb.append("</profile></response>").toString();
	}

	/** A room as SAX_RoomList reads it: the host's address (user id@videobox) as jid, its text and album inside. */
	private void room(StringBuilder sb, Room r)
	{
		sb.append("<room><roomId>").append(xml(r.id)).append("</roomId><type>").append(xml(r.type)).append("</type><name>")
				.append(xml(r.name)).append("</name><jid>").append(r.host.id).append("@videobox</jid><nickname>")
				.append(xml(r.host.nickname)).append("</nickname><gender>").append(xml(r.gender)).append("</gender><memberCount>")
				.append(xml(r.members)).append("</memberCount><maxMemberCount>").append(xml(r.max)).append("</maxMemberCount><time>")
				.append(xml(r.created)).append("</time><createTime>").append(xml(r.created)).append("</createTime><description>")
				.append(xml(r.desc)).append("</description><detail><description>").append(xml(r.desc))
				.append("</description></detail><mainVideo><itemId>").append(xml(r.album.id)).append("</itemId><title>")
				.append(xml(r.album.title)).append("</title></mainVideo></room>");
	}

	/** The user id a request names (userid or userId), else the id of the user its token names. */
	private Long userId(Map<String, String> p)
	{
		String id = p.containsKey("userid") ? p.get("userid") : p.get("userId");
		if (id != null && id.length() > 0)
			return Long.valueOf(toInt(id, -1));
		User user = tokens.get(p.get("token"));
		return user == null ? null : user.id;
	}

	/**
	 * Adds or removes the user userId (an id, or the address a user signs in with) among the friends
	 * (or the blacklist) of the user that the token names; one added to either leaves the other.
	 */
	private String friend(Map<String, String> p, boolean add, Map<Long, List<Long>> relation)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		User other = users.containsKey(p.get("userId")) ? users.get(p.get("userId")) : user(toInt(p.get("userId"), -1));
		if (other == null || other == user)
			return "<response rc=\"" + RC_NO_USER + "\"><msg>no such user</msg></response>";
		List<Long> list = relation.get(user.id);
		if (list == null)
			relation.put(user.id, list = new ArrayList<Long>());
		list.remove(other.id);
		if (add)
		{
			list.add(other.id);
			(relation == friends ? blacklists : friends).getOrDefault(user.id, new ArrayList<Long>()).remove(other.id);
		}
		return "<response rc=\"0\"/>";
	}

	/** The relation of the asking user (or none) to another, as the user pages read friendStatus: 4 blacklisted, 1 a friend, else 0. */
	private int relation(User asking, User other)
	{
		if (asking == null)
			return 0;
		return blacklists.getOrDefault(asking.id, new ArrayList<Long>()).contains(other.id) ? 4
				: friends.getOrDefault(asking.id, new ArrayList<Long>()).contains(other.id) ? 1 : 0;
	}

	/** How many users have the user as a friend: the user's fans. */
	private int fans(User u)
	{
		int fans = 0;
		for (List<Long> list : friends.values())
			if (list.contains(u.id))
				fans++;
		return fans;
	}

	/**
	 * The friends of the user userId names (else the token's), in the order added, the users it blacklisted (type 4), or its
	 * fans (type 2; those of the token's user are then marked shown to it): as "user" elements (relation.getRelationlist, paged) or "friend" elements (friend.list; status 2, a
	 * confirmed friend, as the app reads it); auth.searchUserlist, as "user" elements, the users whose names hold the words.
	 */
	private String friendList(Map<String, String> p, boolean asFriends)
	{
		Long id = userId(p);
		List<User> all = new ArrayList<User>();
		if ("auth.searchUserlist".equals(p.get("method")))
			all.addAll(usersNamed(p.get("nickname")));
		else if (id != null && "2".equals(p.get("type")))
		{
			for (Map.Entry<Long, List<Long>> fan : friends.entrySet())
				if (fan.getValue().contains(id))
					all.add(user(fan.getKey()));
		}
		else if (id != null)
			for (Long f : ("4".equals(p.get("type")) ? blacklists : friends).getOrDefault(id, new ArrayList<Long>()))
				all.add(user(f));
		User asking = tokens.get(p.get("token"));
		for (User u : all)
			if ("2".equals(p.get("type")) && asking != null && asking.id == id)
				fansSeen.computeIfAbsent(id, k -> new java.util.HashSet<Long>()).add(u.id);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(all.size()).append("</totalcount>");
		for (User u : asFriends ? all : page(all, p))
		{
			if (asFriends)
				sb.append("<friend><email>").append(xml(u.name)).append("</email><friendNickname>")
						.append(xml(u.nickname)).append("</friendNickname><usageFactor>0</usageFactor><status>")
						.append("2</status></friend>");
			else
				sb.append("<user><userId>").append(u.id).append("</userId><sub>") // 1, followed by the token's user; 2, its fan; 3, both
						.append(asking == null ? 0 : (relation(asking, u) == 1 ? 1 : 0) + (relation(u, asking) == 1 ? 2 : 0)).append("</sub><userGender>").append(xml(u.gender))
						.append("</userGender><userHeadicon>").append(xml(local(u.head))).append("</userHeadicon><nickname>").append(xml(u.nickname))
						.append("</nickname><userClientAccount>").append(xml(u.name)).append("</userClientAccount><userSignname>")
						.append(xml(u.signName)).append("</userSignname></user>");
		}
		return sb.append("</response>").toString();
	}

	/** The users whose name or nickname holds each of the words typed (auth.searchUserlist nickname), in the order they joined. */
	private List<User> usersNamed(String typed)
	{
		List<User> found = new ArrayList<User>();
		String[] words = (typed == null ? "" : typed).trim().toLowerCase(Locale.ROOT).split("\\s+");
		for (User u : users.values())
		{
			boolean all = words[0].length() > 0;
			for (String w : words)
				all &= (u.name + " " + u.nickname).toLowerCase(Locale.ROOT).contains(w);
			if (all)
				found.add(u);
		}
		return found;
	}

	/**
	 * The profile of the user userid names (else the token's): names, gender, sign, picture, friend and fan counts,
	 * whether the token's user has them as a friend (or blacklisted), and their favourites as the items of a group (profile).
	 */
	private String userProfile(Map<String, String> p)
	{
		Long id = userId(p);
		User u = id == null ? null : user(id);
		if (u == null)
			return "<response rc=\"" + RC_NO_USER + "\"><msg>no such user</msg></response>";
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><user><userId>").append(u.id)
				.append("</userId><userName>").append(xml(u.name)).append("</userName><nickName>")
				.append(xml(u.nickname)).append("</nickName><gender>").append(xml(u.gender)).append("</gender><signName>").append(xml(u.signName))
				.append("</signName><headIcon>").append(xml(local(u.head))).append("</headIcon><friendCount>")
				.append(friends.containsKey(u.id) ? friends.get(u.id).size() : 0).append("</friendCount><fanCount>")
				.append(fans(u)).append("</fanCount><friendStatus>").append(relation(tokens.get(p.get("token")), u)).append("</friendStatus>");
		List<String> favs = favorites.get(u.id);
		// the favourites are one group of the page, of the type social.getprofilelist lists (empty for a new user)
		sb.append("<profile><type>1</type><title>Favorites</title><count>").append(favs == null ? 0 : favs.size()).append("</count>");
		if (favs != null)
			for (String fav : favs)
			{
				Album a = album(fav);
				sb.append("<item><itemId>").append(xml(a.id)).append("</itemId><title>").append(xml(a.title))
						.append("</title><type>").append(xml(a.type)).append("</type><description>")
						.append(xml(a.desc)).append("</description><score>").append(xml(a.score))
						.append("</score><thumbnailUri>").append(xml(thumbnail(a))).append("</thumbnailUri></item>");
			}
		sb.append("</profile>");
		// the comments the user wrote on albums are a group of type 2 (its row opens them in the profile list), when there are any
		List<Comment> said = albumComments(u);
		if (!said.isEmpty())
		{
			sb.append("<profile><type>2</type><title>Comments</title><count>").append(said.size()).append("</count>");
			for (Comment c : said)
				sb.append("<item><itemId>").append(xml(c.itemId)).append("</itemId><title>").append(xml(album(c.itemId).title)).append("</title><thumbnailUri>")
						.append(xml(thumbnail(album(c.itemId)))).append("</thumbnailUri></item>");
			sb.append("</profile>");
		}
		// the videos the user shared are a group of type 3 (its row opens the shares list), when there are any
		List<String[]> sent = sharesOf(u);
		if (!sent.isEmpty())
		{
			sb.append("<profile><type>3</type><title>Shares</title><count>").append(sent.size()).append("</count>");
			for (String[] s : sent)
				sb.append("<item><itemId>").append(xml(s[2])).append("</itemId><title>").append(xml(shareTitle(s))).append("</title><thumbnailUri>")
						.append(album(s[2]) == null ? "" : xml(thumbnail(album(s[2])))).append("</thumbnailUri></item>");
			sb.append("</profile>");
		}
		// the screen shots the user shared are a group of type 4 (its row opens the user's shot list; an item's picture is its shot's first), when there are any
		StringBuilder own = new StringBuilder();
		int shared = 0;
		for (Shot s : shots)
			if (s.user == u)
			{
				shared++;
				own.append("<item><itemId>").append(xml(s.id)).append("</itemId><title>").append(xml(s.title))
						.append("</title><type>4</type><thumbnailUri>").append(s.pictures.isEmpty() ? "" : xml(local(s.pictures.get(0)[1]))).append("</thumbnailUri></item>");
			}
		if (shared > 0)
			sb.append("<profile><type>4</type><title>Shots</title><count>").append(shared).append("</count>").append(own)
					.append("</profile>");
		return sb.append("</user></response>").toString();
	}

	/**
	 * A user's dynamics (stat.timeline, social.profiletimeline): the comments that user posted and forwarded and the
	 * albums they favoured (userid, else the token's user), for stat.timeline of the token's own user also those of
	 * the user's friends; without either, everyone's. Newest first, pcount a page, "updated" asks for those older than it.
	 */
	private String dynamics(Map<String, String> p, boolean profile)
	{
		Long id = userId(p);
		User owner = id == null ? null : user(id);
		if (id != null && owner == null)
			return "<response rc=\"" + RC_NO_USER + "\"><msg>no such user</msg></response>";
		List<Long> whose = new ArrayList<Long>();
		if (owner != null)
		{
			whose.add(owner.id);
			if (!profile && owner == tokens.get(p.get("token")) && friends.containsKey(owner.id))
				whose.addAll(friends.get(owner.id));
		}
		long before = Long.MAX_VALUE;
		try
		{
			before = Long.parseLong(p.get("updated"));
		}
		catch (RuntimeException e)
		{
			// no or no numeric "updated": from the newest
		}
		List<Comment> all = new ArrayList<Comment>();
		for (Comment c : lines.values())
			if (c.replyTo == null && (whose.isEmpty() || whose.contains(c.user.id)) && c.time < before)
				all.add(c);
		for (Comment c : all)
			if (!profile && owner != null && owner == tokens.get(p.get("token")) && c.user != owner)
				c.seenBy.add(owner.id);
		all.sort((a, b) -> Long.compare(b.time, a.time) != 0 ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
		int count = toInt(p.get("pcount"), 20);
		List<Comment> shown = all.subList(0, Math.min(count, all.size()));
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalCount>").append(all.size())
				.append("</totalCount><updated>")
				.append(shown.isEmpty() ? "" : String.valueOf(shown.get(shown.size() - 1).time)).append("</updated>");
		if (owner != null)
		{
			// with the owner's gender, sign, picture and fans, whether the token's user has the owner as a friend (friendStatus 1; 4 blacklisted) and the owner's favourites
			sb.append("<user><userId>").append(owner.id).append("</userId><userName>").append(xml(owner.name))
					.append("</userName><nickName>").append(xml(owner.nickname)).append("</nickName><gender>").append(xml(owner.gender))
					.append("</gender><signName>").append(xml(owner.signName)).append("</signName><headIcon>").append(xml(local(owner.head))).append("</headIcon><fanCount>").append(fans(owner))
					.append("</fanCount><friendStatus>").append(relation(tokens.get(p.get("token")), owner)).append("</friendStatus><favoriteCount>")
					.append(favorites.containsKey(owner.id) ? favorites.get(owner.id).size() : 0).append("</favoriteCount></user>");
		}
		for (Comment c : shown)
		{
			Album a = album(c.itemId);
			sb.append("<line><uniqueId>").append(c.id).append("</uniqueId><lineId>").append(c.id)
					.append("</lineId><lineType>").append(c.type).append("</lineType><webUrl>").append(xml(webUrl(c)))
					.append("</webUrl><lineContent>").append(xml(c.text))
					.append("</lineContent><lineTime>").append(c.time).append("</lineTime>");
			item(sb, c, a, a == null ? "" : a.title).append("<goodCount>").append(c.good)
					.append("</goodCount><badCount>").append(c.bad).append("</badCount><replyCount>").append(c.replies.size())
					.append("</replyCount><forwardCount>").append(c.forwards).append("</forwardCount>");
			author(sb, c.user).append("</line>");
		}
		return sb.append("</response>").toString();
	}

	private Comment post(User user, String text, String itemId)
	{
		Comment c = new Comment();
		c.id = nextId++;
		c.time = System.currentTimeMillis();
		c.user = user;
		c.text = text;
		c.itemId = itemId;
		lines.put(c.id, c);
		return c;
	}

	private Comment line(String id)
	{
		return lines.get(Long.valueOf(toInt(id, -1)));
	}

	/** A line's web page on this server, in the "/comment/" form the app's share code knows (KasShare). */
	private String webUrl(Comment c)
	{
		return "4".equals(c.type) ? local("/videobox/shot/detail.htm?shotid=" + c.id) : local("/videobox/comment/" + c.id);
	}

	/** A shot (id) as a line of type 4: its user, title, time and item, with the replies to it; null if there is none. */
	private Comment shotLine(String id)
	{
		for (Shot s : shots)
			if (s.id.equals(id) && s.user != null)
			{
				if (s.line == null)
				{
					s.line = new Comment();
					s.line.id = Long.parseLong(s.id);
					s.line.type = "4";
				}
				s.line.user = s.user;
				s.line.text = s.title;
				s.line.itemId = s.itemId;
				s.line.time = s.created;
				return s.line;
			}
		return null;
	}

	private static List<Comment> newestFirst(List<Comment> list)
	{
		List<Comment> all = new ArrayList<Comment>(list);
		java.util.Collections.reverse(all);
		return all;
	}

	/** A dynamic's item: its id, its album's type and cover, and the title given, as the dynamic list and detail parsers read it. */
	private StringBuilder item(StringBuilder sb, Comment c, Album a, String title)
	{
		return sb.append("<item><itemId>").append(xml(c.itemId)).append("</itemId><itemType>").append(a == null ? "" : xml(a.type))
				.append("</itemType><title>").append(xml(title)).append("</title><thumbnail>").append(a == null ? "" : xml(thumbnail(a)))
				.append("</thumbnail></item>");
	}

	/** A dynamic's author, with the gender and picture the user gave the profile, as the dynamic list and detail parsers read it. */
	private StringBuilder author(StringBuilder sb, User u)
	{
		return sb.append("<author><userId>").append(u.id).append("</userId><nickName>").append(xml(u.nickname))
				.append("</nickName><gender>").append(xml(u.gender)).append("</gender><headIcon>").append(xml(local(u.head)))
				.append("</headIcon></author>");
	}

	/** A comment's own fields, with its user's name, gender and picture, as the sub-comment and dynamic detail parsers read them. */
	private StringBuilder comment(StringBuilder sb, Comment c)
	{
		return sb.append("<commentid>").append(c.id).append("</commentid><content>").append(xml(c.text))
				.append("</content><commenttime>").append(c.time).append("</commenttime><userid>").append(c.user.id)
				.append("</userid><username>").append(xml(c.user.nickname)).append("</username><gender>").append(xml(c.user.gender))
				.append("</gender><headicon>").append(xml(local(c.user.head))).append("</headicon>");
	}

	/** The share (id) as shareToSite keeps it; null if there is none. */
	private String[] share(String id)
	{
		for (String[] s : shares)
			if (s[5].equals(id))
				return s;
		return null;
	}

	/** The dynamic a page asks for (linetype, lineid): a shot's line (4), else a line, else (3, as a forward is too) a share's. */
	private Comment dynamic(String type, String id)
	{
		Comment c = "4".equals(type) ? shotLine(id) : line(id);
		String[] share = c == null && "3".equals(type) ? share(id) : null;
		return share != null ? shareLine(share) : c;
	}

	/** A share (shareToSite's) as a line of type 3: its user, text, item and time; kept, with its votes and replies. */
	private Comment shareLine(String[] share)
	{
		if (shareLines.containsKey(share[5]))
			return shareLines.get(share[5]);
		Comment c = new Comment();
		shareLines.put(share[5], c);
		c.id = Long.parseLong(share[5]);
		c.type = "3";
		c.user = user(Long.parseLong(share[0]));
		c.text = share[3];
		c.itemId = share[2];
		c.time = Long.parseLong(share[6]);
		return c;
	}

	/**
	 * One dynamic (stat.getcommentlist, lineid; linetype 4 a shot, 3 also a share): its line as the head (a shot's with its pictures,
	 * each with its id, address and words under the names the store keeps), its replies newest first, paged.
	 */
	private String dynamicDetail(Map<String, String> p)
	{
		String[] share = "3".equals(p.get("linetype")) ? share(p.get("lineid")) : null;
		Comment c = dynamic(p.get("linetype"), p.get("lineid"));
		if (c == null || c.replyTo != null)
			return "<response rc=\"404\"><msg>no such dynamic</msg></response>";
		Album a = album(c.itemId);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalCount>").append(c.replies.size())
				.append("</totalCount><head><lineId>").append(c.id).append("</lineId><lineType>").append(c.type)
				.append("</lineType><webUrl>").append(xml(webUrl(c))).append("</webUrl><lineContent>")
				.append(xml(c.text)).append("</lineContent><lineTime>").append(c.time).append("</lineTime>");
		item(sb, c, a, share != null ? shareTitle(share) : a == null ? "" : a.title)
				.append("<goodCount>").append(c.good).append("</goodCount><badCount>").append(c.bad)
				.append("</badCount><replyCount>").append(c.replies.size()).append("</replyCount><forwardCount>")
				.append(c.forwards).append("</forwardCount>");
		author(sb, c.user);
		for (Shot s : shots)
			if (s.line == c)
				for (String[] pic : s.pictures)
					sb.append("<picture><shotId>").append(xml(pic[0])).append("</shotId><url>").append(xml(local(pic[1])))
							.append("</url><description>").append(xml(pic[2])).append("</description></picture>");
		sb.append("</head>");
		for (Comment r : page(newestFirst(c.replies), p))
			comment(sb.append("<comment>"), r).append("</comment>");
		return sb.append("</response>").toString();
	}

	/**
	 * The replies to a comment (commentid) under the comment itself, newest first, page pnum
	 * (from 0) of pcount.
	 */
	private String subComments(Map<String, String> p)
	{
		Comment c = line(p.get("commentid"));
		if (c == null)
			return "<response rc=\"404\"><msg>no such comment</msg></response>";
		Album a = album(c.itemId);
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(c.replies.size())
				.append("</totalcount><comment>");
		comment(sb, c).append("<replycount>").append(c.replies.size()).append("</replycount><forwardcount>")
				.append(c.forwards).append("</forwardcount><itemtitle>").append(a == null ? "" : xml(a.title))
				.append("</itemtitle><commentgoodcount>").append(c.good).append("</commentgoodcount><commentbadcount>")
				.append(c.bad).append("</commentbadcount></comment><subcomments>");
		List<Comment> all = newestFirst(c.replies);
		int count = count(p);
		for (int i = Math.max(toInt(p.get("pnum"), 0), 0) * count, n = 0; i < all.size() && n < count; i++, n++)
			comment(sb.append("<comment>"), all.get(i)).append("</comment>");
		return sb.append("</subcomments></response>").toString();
	}

	/**
	 * A vote of the token's user on a dynamic (stat.updown, lineid; linetype 4 a shot, 3 a share; replytype "1" up, else down) or
	 * on a comment (video.reply, itemtype "comment", itemid: the praise): once each, the counts answer.
	 */
	private String vote(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		Comment c = dynamic(p.get("linetype"), p.containsKey("lineid") ? p.get("lineid") : p.get("itemid"));
		if (c == null || (p.containsKey("itemtype") && !"comment".equals(p.get("itemtype"))))
			return "<response rc=\"404\"><msg>no such comment</msg></response>";
		if (c.voters.contains(user.id))
			return "<response rc=\"" + RC_VOTED + "\"><msg>voted already</msg></response>";
		c.voters.add(user.id);
		if ("1".equals(p.get("replytype")))
			c.good++;
		else
			c.bad++;
		return "<response rc=\"0\"><goodcount>" + c.good + "</goodcount><badcount>" + c.bad + "</badcount></response>";
	}

	/**
	 * A reply of the token's user to the comment commentid (video.replycomment) or the dynamic
	 * lineid (stat.addcomment), or to the reply in it that reply_commentid names; the same text
	 * twice from one user is refused.
	 */
	private String reply(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		Comment c = p.containsKey("reply_commentid") ? line(p.get("reply_commentid"))
				: dynamic(p.get("linetype"), p.containsKey("lineid") ? p.get("lineid") : p.get("commentid"));
		String text = p.get("comment");
		if (c == null)
			return "<response rc=\"404\"><msg>no such comment</msg></response>";
		if (text == null || text.trim().length() == 0)
			return "<response rc=\"2\"><msg>no comment</msg></response>";
		for (Comment r : c.replies)
			if (r.user == user && r.text.equals(text))
				return "<response rc=\"" + RC_SAME_COMMENT + "\"><msg>same comment</msg></response>";
		Comment r = post(user, text, c.itemId);
		r.replyTo = c;
		c.replies.add(r);
		return "<response rc=\"0\"><commentid>" + r.id + "</commentid></response>";
	}

	/**
	 * A forward to the friends' feed (social.snsshare as the share list's friend-dynamic row sends
	 * it: the line id as accessToken, its type as openid (4: a shot), no sourceId): a new dynamic of the token's user with the
	 * forwarded text (or the content given); the forwarded line counts it. A channel's or topic's sheet
	 * forwards that item (itemtype 100 or 200, as to a site): kept as shareToSite keeps it.
	 */
	private String forward(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		if (p.containsKey("sourceId") || p.containsKey("itemtype"))
			return shareToSite(user, p);
		Comment c = "4".equals(p.get("openid")) ? shotLine(p.get("accessToken")) : line(p.get("accessToken"));
		if (c == null || c.replyTo != null)
			return "<response rc=\"404\"><msg>no such dynamic</msg></response>";
		post(user, p.containsKey("content") ? p.get("content") : c.text, c.itemId).type = "3";
		c.forwards++;
		return "<response rc=\"0\"/>";
	}

	/**
	 * An own video of the token's user (video.upload, a multipart form: title, duration, description, the files
	 * "thumbnail" and "file"): kept while the server runs and served under /videobox/uploads/; the answer is the
	 * video with its addresses, as the lists give videos.
	 */
	private String upload(Map<String, String> p)
	{
		if (tokens.get(p.get("token")) == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		String file = p.get("file"), thumbnail = p.get("thumbnail");
		if (file == null || file.isEmpty() || thumbnail == null || p.get("title") == null)
			return "<response rc=\"1\"><msg>no file</msg></response>";
		String id = "u" + nextId++;
		uploads.put(id + ".mp4", file.getBytes(StandardCharsets.ISO_8859_1));
		uploads.put(id + ".jpg", thumbnail.getBytes(StandardCharsets.ISO_8859_1));
		String uri = xml(origin + "/videobox/uploads/" + id + ".mp4");
		return "<response rc=\"0\"><video><title>" + xml(p.get("title")) + "</title><duration>" + xml(p.get("duration"))
				+ "</duration><uri>" + uri + "</uri><webUri>" + uri + "</webUri><thumbnail>"
				+ xml(origin + "/videobox/uploads/" + id + ".jpg") + "</thumbnail></video></response>";
	}

	/**
	 * A video shared to an outside site (social.snsshare with sourceId, the site): an upload's address, a catalogue
	 * album or one of its videos, a channel (itemtype 100), a topic (itemtype 200, with its channelId), or with no item a text (weburl); kept with who shared it, the text and the link.
	 */
	private String shareToSite(User user, Map<String, String> p)
	{
		Long ends = grantEnds.get(p.get("accessToken"));
		if (ends != null && ends < System.currentTimeMillis())
			return "<response rc=\"6106\"><msg>the Weibo grant has ended</msg></response>"; // the app asks for a new one (updatesnsaccess)
		String item = p.get("itemid");
		boolean known = item != null && (uploads.containsKey(item.substring(item.lastIndexOf('/') + 1)) || album(item) != null);
		for (Category c : categories)
			for (Album a : c.albums)
				known |= video(a, item);
		for (Channel c : channels)
			known |= "100".equals(p.get("itemtype")) && c.id.equals(item);
		for (Topic t : topics)
			known |= "200".equals(p.get("itemtype")) && t.id.equals(item) && t.channelId.equals(p.get("channelId")); // a topic of its channel
		known |= item == null && p.get("weburl") != null; // a line's text (the friends' updates share their lines' text)
		if (!known)
			return "<response rc=\"404\"><msg>no such video</msg></response>";
		shares.add(new String[] { String.valueOf(user.id), p.get("sourceId"), item, p.get("content"), p.get("weburl"), String.valueOf(nextId++),
				String.valueOf(System.currentTimeMillis()), p.get("itemtype") });
		return "<response rc=\"0\"/>";
	}

	/** The user's shares (shareToSite's), newest first. */
	private List<String[]> sharesOf(User u)
	{
		List<String[]> own = new ArrayList<String[]>();
		for (String[] s : shares)
			if (u != null && s[0].equals(String.valueOf(u.id)))
				own.add(0, s);
		return own;
	}

	/** What a share shared: its album's (or its video's album's), channel's or topic's title, else its link. */
	private String shareTitle(String[] share)
	{
		for (Category c : categories)
			for (Album a : c.albums)
				if (a.id.equals(share[2]) || video(a, share[2]))
					return a.title;
		for (Channel c : channels)
			if (c.id.equals(share[2]))
				return c.title;
		for (Topic t : topics)
			if (t.id.equals(share[2]))
				return t.title;
		return share[2] != null ? share[2] : share[4];
	}

	/** The shares list (social.getprofilelist type 3) under the names DBManager_UserProfile stores: id, time and text of each share, and its item (an album's with its picture). */
	private String shareItems(Map<String, String> p)
	{
		Long id = userId(p);
		List<String[]> all = sharesOf(id == null ? null : user(id));
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><profile><type>3</type><count>").append(all.size()).append("</count>");
		for (String[] s : page(all, p))
		{
			Album a = album(s[2]);
			Comment line = shareLine(s); // its votes, where the row reads them
			sb.append("<item><shareid>").append(s[5]).append("</shareid><sharetime>").append(s[6]).append("</sharetime><sharedesc>").append(xml(s[3]))
					.append("</sharedesc><itemid>").append(xml(s[2])).append("</itemid><itemtype>").append(xml(s[7])).append("</itemtype><title>")
					.append(xml(shareTitle(s))).append("</title><thumbnailUri>").append(a == null ? "" : xml(thumbnail(a))).append("</thumbnailUri><comment><goodcount>")
					.append(line.good).append("</goodcount><badcount>").append(line.bad).append("</badcount></comment></item>");
		}
		return sb.append("</profile></response>").toString();
	}

	/** Deletes one of the token's user's shares (social.delshare shareid); another's or an unknown id is refused. */
	private String deleteShare(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		for (String[] s : sharesOf(user))
			if (s[5].equals(p.get("shareid")))
			{
				shares.remove(s);
				return "<response rc=\"0\"/>";
			}
		return "<response rc=\"404\"><msg>no such share</msg></response>";
	}

	/** The message service's poll (active.message): the seed message after the one about itemid. */
	private String message(Map<String, String> p)
	{
		int next = 0;
		for (int i = 0; i < messages.size(); i++)
			if (messages.get(i).album.id.equals(p.get("itemid")))
				next = i + 1;
		StringBuilder sb = new StringBuilder("<response rc=\"0\">");
		if (next < messages.size())
		{
			Message m = messages.get(next);
			sb.append("<item><itemid>").append(xml(m.album.id)).append("</itemid><itemtype>").append(xml(m.album.type))
					.append("</itemtype><itemtitle>").append(xml(m.album.title)).append("</itemtitle><summary>")
					.append(xml(m.summary)).append("</summary><type>1</type><optionsource optionid=\"videobox\" optionname=\"videobox\" optionuri=\"")
					.append(xml(local(m.album.play))).append("\"/></item>");
		}
		return sb.append("</response>").toString();
	}

	/** A private message of the token's user to the user userId (auth.sendMessage, content). */
	private String sendMessage(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		User other = user(toInt(p.get("userId"), -1));
		if (other == null || other == user)
			return "<response rc=\"" + RC_NO_USER + "\"><msg>no such user</msg></response>";
		String text = p.get("content");
		if (text == null || text.trim().length() == 0)
			return "<response rc=\"2\"><msg>no content</msg></response>";
		PrivateMessage m = new PrivateMessage();
		m.id = nextId++;
		m.time = System.currentTimeMillis();
		m.from = user;
		m.to = other;
		m.text = text;
		privateMessages.add(m);
		return "<response rc=\"0\"/>";
	}

	/** The private messages between the token's user and the user userId, deleted (usermessage/deleteByUid.htm, JSON). */
	private String deleteConversation(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
		User other = user(toInt(p.get("userId"), -1));
		privateMessages.removeIf(m -> m.from == user && m.to == other || m.from == other && m.to == user);
		return "{\"rc\":0}";
	}

	/**
	 * The token's user's private messages, newest first: with users (auth.getMsgUserlist: each
	 * user once, with the user's gender and picture, and the latest message, paged) or with the user userId (auth.getMessagelist:
	 * pcount of those older than msgId). msgType "1" marks a message the asking user sent.
	 */
	private String privateMessages(Map<String, String> p, boolean byUser)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		User other = byUser ? null : user(toInt(p.get("userId"), -1));
		long before = p.containsKey("msgId") ? toInt(p.get("msgId"), 0) : Long.MAX_VALUE;
		List<PrivateMessage> all = new ArrayList<PrivateMessage>();
		List<User> seen = new ArrayList<User>();
		for (int i = privateMessages.size() - 1; i >= 0; i--)
		{
			PrivateMessage m = privateMessages.get(i);
			m.seen |= byUser && m.to == user;
			User peer = m.from == user ? m.to : m.to == user ? m.from : null;
			if (peer == null || (byUser ? seen.contains(peer) : peer != other || m.id >= before))
				continue;
			seen.add(peer);
			all.add(m);
		}
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(all.size()).append("</totalcount>");
		for (PrivateMessage m : byUser ? page(all, p) : all.subList(0, Math.min(all.size(), count(p))))
		{
			User peer = m.from == user ? m.to : m.from;
			if (byUser)
				sb.append("<user><userId>").append(peer.id).append("</userId><nickname>").append(xml(peer.nickname))
						.append("</nickname><userClientAccount>").append(xml(peer.name)).append("</userClientAccount><userGender>").append(xml(peer.gender))
						.append("</userGender><userHeadicon>").append(xml(local(peer.head))).append("</userHeadicon>");
			sb.append("<msgInfo><msgId>").append(m.id).append("</msgId><msgContent>").append(xml(m.text))
					.append("</msgContent><msgCreated>").append(m.time).append("</msgCreated><msgType>")
					.append(m.from == user ? 1 : 0).append("</msgType></msgInfo>");
			if (byUser)
				sb.append("</user>");
		}
		return sb.append("</response>").toString();
	}

	/**
	 * The token's user's counts of new things (video.notify), as SNS_UserNotify.parseNotifyResponse reads them, each of what
	 * the list that zeroes its key has not shown: type 1, replies to the user's lines (active.notifylist); 4, system notices
	 * (video.getusernotifylist type 4); 6, the dynamics of the user's friends (stat.timeline of the user's own); 7, fans
	 * (relation.getRelationlist type 2); 8, private messages to the user (the list of the user's conversations); 11, the
	 * comments of others on the channels the user runs (their comments, timeline/channel.htm). The other types that the app
	 * shows (channels 10 and 12) are left out.
	 */
	private String notifyCounts(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		List<String> deleted = deletedNotifies.getOrDefault(user.id, new ArrayList<String>());
		int[] unseen = new int[12];
		for (PrivateMessage m : privateMessages)
			if (m.to == user && !m.seen)
				unseen[8]++;
		for (Comment c : lines.values())
			if (c.replyTo != null && c.replyTo.user == user && c.user != user && !deleted.contains(String.valueOf(c.id)) && !c.seen)
				unseen[1]++;
		for (int i = 0; i < messages.size(); i++)
			if (!deleted.contains("m" + i) && !messages.get(i).seenBy.contains(user.id))
				unseen[4]++;
		for (Map.Entry<Long, List<Long>> f : friends.entrySet())
			if (f.getValue().contains(user.id) && !fansSeen.getOrDefault(user.id, new java.util.HashSet<Long>()).contains(f.getKey()))
				unseen[7]++;
		for (Comment c : lines.values())
			if (c.replyTo == null && friends.getOrDefault(user.id, new ArrayList<Long>()).contains(c.user.id) && !c.seenBy.contains(user.id))
				unseen[6]++;
		for (Channel ch : channels)
			for (Comment c : comments.getOrDefault("channel" + ch.id, new ArrayList<Comment>()))
				if (user.name.equals(ch.owner) && c.user != user && !c.seenBy.contains(user.id))
					unseen[11]++;
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(java.util.Arrays.stream(unseen).sum()).append("</totalcount>");
		for (int type : new int[] { 1, 4, 6, 7, 8, 11 })
			sb.append("<notify type=\"").append(type).append("\"><count>").append(unseen[type]).append("</count></notify>");
		return sb.append("</response>").toString();
	}

	/**
	 * The token's user's notifications, newest first, page pnum of pcount: replies of others to
	 * the user's comments and dynamics (active.notifylist, type "1", with the replier's gender and picture, the replied line as
	 * timeline), or the seed's messages as system notices (video.getusernotifylist type 4);
	 * those the user deleted are left out.
	 */
	private String notifies(Map<String, String> p, boolean system)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		List<String> deleted = deletedNotifies.containsKey(user.id) ? deletedNotifies.get(user.id) : new ArrayList<String>();
		List<String> all = new ArrayList<String>();
		if (system)
		{
			for (Message m : messages)
				m.seenBy.add(user.id);
			for (int i = messages.size() - 1; i >= 0; i--)
				if (!deleted.contains("m" + i))
					all.add("<notify type=\"4\"><notifyid>m" + i + "</notifyid><notifyusername>videobox</notifyusername><notifytitle>"
							+ xml(messages.get(i).album.title) + "</notifytitle><notifycontent>" + xml(messages.get(i).summary)
							+ "</notifycontent></notify>");
		}
		else
			for (Comment c : newestFirst(new ArrayList<Comment>(lines.values())))
				if (c.replyTo != null && c.replyTo.user == user && c.user != user && !deleted.contains(String.valueOf(c.id)))
					all.add("<notify type=\"1\"><notifyid>" + c.id + "</notifyid><notifyuserid>" + c.user.id
							+ "</notifyuserid><notifyusername>" + xml(c.user.nickname) + "</notifyusername><notifygender>" + xml(c.user.gender)
							+ "</notifygender><notifyheadicon>" + xml(local(c.user.head)) + "</notifyheadicon><notifycontent>"
							+ xml(c.text) + "</notifycontent><notifytime>" + c.time + "</notifytime><notifycommentid>" + c.id
							+ "</notifycommentid><timeline><lineid>" + c.replyTo.id + "</lineid><linecontent>"
							+ xml(c.replyTo.text) + "</linecontent><linetype>" + c.replyTo.type + "</linetype></timeline></notify>");
		for (Comment c : lines.values())
			c.seen |= !system && c.replyTo != null && c.replyTo.user == user;
		StringBuilder sb = new StringBuilder("<response rc=\"0\"><totalcount>").append(all.size()).append("</totalcount>");
		for (String n : page(all, p))
			sb.append(n);
		return sb.append("</response>").toString();
	}

	/** Deletes the notification notifyid for the token's user (video.delusernotify). */
	private String deleteNotify(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		if (!deletedNotifies.containsKey(user.id))
			deletedNotifies.put(user.id, new ArrayList<String>());
		deletedNotifies.get(user.id).add(p.get("notifyid"));
		return "<response rc=\"0\"/>";
	}

	/** Album titles in which each typed word begins a word (the suggester), a JSON array of at most 10. */
	private String suggestions(Map<String, String> p)
	{
		String[] typed = (p.containsKey("keyword") ? p.get("keyword") : "").trim().toLowerCase(Locale.ROOT).split("\\s+");
		StringBuilder sb = new StringBuilder("[");
		int n = 0;
		for (Category c : categories)
			for (Album a : c.albums)
			{
				String[] words = a.title.toLowerCase(Locale.ROOT).split("\\s+");
				boolean all = true;
				for (String t : typed)
				{
					boolean found = false;
					for (String w : words)
						found |= w.startsWith(t);
					all &= found;
				}
				if (all && n++ < 10)
					sb.append(n > 1 ? "," : "").append(json(a.title));
			}
		return sb.append("]").toString();
	}

	/**
	 * Topics of the seed (paths under /videobox/topic/, JSON as SNS_Topic reads it): flow/down.htm
	 * (a channel's topics, newest period first, "breakpoint" = the period to continue below, with the channel's
	 * followers, votes and comments, whether the token's user follows it, its owner and its share address),
	 * get.htm and getWithChannel.htm (one topic; the latter with its channel and whether the token's user follows it), getConsectiveTopics.htm (the one before/after).
	 */
	private String topicService(String name, Map<String, String> p)
	{
		String channelId = p.get("channelId");
		Channel ch = null;
		for (Channel c : channels)
			if (c.id.equals(channelId))
				ch = c;
		if (ch == null)
			return "{\"code\":404,\"message\":\"no such channel\"}";
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : topics)
			if (t.channelId.equals(ch.id))
				list.add(t);
		list.sort((a, b) -> toInt(b.period, 0) - toInt(a.period, 0));
		if (name.startsWith("flow/down.htm"))
		{
			// the first page asks with breakpoint "0"
			int below = toInt(p.get("breakpoint"), 0);
			if (below <= 0)
				below = Integer.MAX_VALUE;
			int count = toInt(p.get("count"), 20);
			StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":{\"items\":[");
			String sep = "", last = "";
			for (Topic t : list)
				if (toInt(t.period, 0) < below && count-- > 0)
				{
					sb.append(sep).append("{\"topic\":").append(topicJson(t)).append(topicShareUrl(t)).append("}");
					sep = ",";
					last = t.period;
				}
			User user = tokens.get(p.get("token")), owner = users.get(ch.owner);
			List<Long>[] votes = topicVotes.getOrDefault(ch.id + "/", new List[] { new ArrayList<Long>(), new ArrayList<Long>() });
			String owned = owner == null ? "" : ",\"userList\":[{\"uid\":" + json(String.valueOf(owner.id)) + ",\"nickname\":"
					+ json(owner.nickname) + ",\"gender\":" + json(owner.gender) + ",\"avatar\":" + json(local(owner.head)) + "}]";
			return sb.append("]").append(owned).append(",\"downBreakpoint\":").append(json(last)).append(",\"isSubscribed\":")
					.append(user != null && ch.followers.contains(user.name)).append(",\"channelShareUrl\":")
					.append(json(local("/videobox/channel/" + ch.id))).append(",\"channel\":{\"title\":")
					.append(json(ch.title)).append(",\"desc\":").append(json(ch.desc)).append(",\"logo\":")
					.append(json(local(ch.logo))).append(",\"periods\":").append(list.size()).append(",\"subscriberCount\":")
					.append(ch.followers.size()).append(",\"upCount\":").append(votes[0].size()).append(",\"downCount\":")
					.append(votes[1].size()).append(",\"timelineCount\":")
					.append(comments.getOrDefault("channel" + ch.id, new ArrayList<Comment>()).size()).append("}}}").toString();
		}
		int at = -1;
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id.equals(p.get("topicId")))
				at = i;
		if (at < 0)
			return "{\"code\":404,\"message\":\"no such topic\"}";
		if (name.startsWith("get.htm"))
			return "{\"code\":0,\"message\":\"ok\",\"data\":" + topicJson(list.get(at)) + "}";
		if (name.startsWith("getWithChannel.htm"))
			return "{\"code\":0,\"message\":\"ok\",\"data\":{\"topic\":" + topicJson(list.get(at)) + topicShareUrl(list.get(at))
					+ ",\"isSubscribed\":" + (tokens.containsKey(p.get("token")) && ch.followers.contains(tokens.get(p.get("token")).name))
					+ ",\"channel\":{\"id\":" + toInt(ch.id, 0) + ",\"title\":" + json(ch.title) + ",\"desc\":"
					+ json(ch.desc) + ",\"logo\":" + json(local(ch.logo)) + ",\"periods\":" + list.size() + "}}}";
		if (name.startsWith("getConsectiveTopics.htm"))
		{
			// list is newest first: "down" is the older neighbour, else the newer one
			int other = "1".equals(p.get("isDown")) || "true".equals(p.get("isDown")) ? at + 1 : at - 1;
			String data = other >= 0 && other < list.size() ? topicJson(list.get(other)) : "";
			return "{\"code\":0,\"message\":\"ok\",\"data\":[" + data + "]}";
		}
		return "{\"code\":404,\"message\":\"no such request\"}";
	}

	/** A topic's share link, on this server's address as its channel's (channelShareUrl), as the field the app reads it from. */
	private String topicShareUrl(Topic t)
	{
		return ",\"topicShareUrl\":" + json(local("/videobox/channel/" + t.channelId + "/topic/" + t.id));
	}

	private String topicJson(Topic t)
	{
		List<Long>[] votes = topicVotes.get(t.channelId + "/" + t.id); // its up and down votes (topicVote)
		StringBuilder sb = new StringBuilder("{\"id\":").append(toInt(t.id, 0)).append(",\"channelId\":")
				.append(toInt(t.channelId, 0)).append(",\"period\":").append(toInt(t.period, 0))
				.append(",\"upCount\":").append(votes == null ? 0 : votes[0].size()).append(",\"downCount\":").append(votes == null ? 0 : votes[1].size())
				.append(",\"timelineCount\":").append(comments.getOrDefault("topic" + t.id, new ArrayList<Comment>()).size()) // its comments (addTopicComment's)
				.append(",\"publishedTime\":").append(t.published).append(",\"template\":{\"title\":")
				.append(json(t.title)).append(",\"desc\":").append(json(t.desc)).append(",\"cover\":")
				.append(json(local(t.cover))).append(",\"entries\":[");
		String sep = "";
		for (Album a : t.entries)
		{
			// each entry an ordinary video, play item type 0 (2 and 3 are the segmented streams that have no comments)
			sb.append(sep).append("{\"id\":").append(a.id).append(",\"type\":0")
					.append(",\"title\":").append(json(a.title)).append(",\"uri\":").append(json(local(a.play)))
					.append(",\"play\":1,\"download\":0}");
			sep = ",";
		}
		return sb.append("]}}").toString();
	}

	private User user(long id)
	{
		for (User u : users.values())
			if (u.id == id)
				return u;
		return null;
	}

	/**
	 * Shared screen shots (SNS_GetShotList reads these): mainlist.htm (the first pcount pictures of the shots of
	 * itemid/itemtype and their total), listpictures.htm (those pictures one a row with their shot and user, paged by
	 * pnum/pcount), list.htm (the shots of userid, or of itemid) and detail.htm (one shot by shotid with its pictures; their
	 * itemtype is the shot's item's).
	 */
	private String shotService(String name, Map<String, String> p)
	{
		if ("new.htm".equals(name) || "upload.htm".equals(name) || "delete.htm".equals(name) || "query.htm".equals(name))
			return shareShot(name, p);
		List<Shot> found = new ArrayList<Shot>();
		for (Shot s : shots)
			if ("detail.htm".equals(name) ? s.id.equals(p.get("shotid"))
					: p.containsKey("itemid") ? s.itemId.equals(p.get("itemid")) && (!p.containsKey("itemtype") || s.itemType.equals(p.get("itemtype")))
					: s.user != null && String.valueOf(s.user.id).equals(p.get("userid")))
				found.add(s);
		StringBuilder sb = new StringBuilder("{\"rc\":0");
		String sep = "";
		if ("mainlist.htm".equals(name) || "listpictures.htm".equals(name))
		{
			List<String> rows = new ArrayList<String>();
			for (Shot s : found)
				for (int i = 0; i < s.pictures.size(); i++)
					rows.add("{\"shotid\":" + json(s.id) + ",\"shottitle\":" + json(s.title) + ",\"pcount\":\"" + s.pictures.size()
							+ "\",\"pcreated\":" + s.created + ",\"itemtype\":" + toInt(s.itemType, 0) + ",\"userinfo\":" + shotUser(s, "usergender")
							+ "," + picture(s, i).substring(1));
			int count = toInt(p.get("pcount"), 50), first = "mainlist.htm".equals(name) ? 0 : (Math.max(toInt(p.get("pnum"), 1), 1) - 1) * count;
			sb.append(",\"totalcount\":\"").append(rows.size()).append("\",\"picture\":[");
			for (int i = first; i < rows.size() && i < first + count; i++, sep = ",")
				sb.append(sep).append(rows.get(i));
			return sb.append("]}").toString();
		}
		if (!"list.htm".equals(name) && !"detail.htm".equals(name))
			return "{\"rc\":1}";
		sb.append(",\"shotitem\":[");
		for (Shot s : found)
		{
			sb.append(sep).append("{\"shotid\":").append(json(s.id)).append(",\"shottitle\":").append(json(s.title))
					.append(",\"pcount\":\"").append(s.pictures.size()).append("\",\"created\":").append(s.created)
					.append(",\"replycount\":").append(s.line == null ? 0 : s.line.replies.size())
					.append(",\"goodcount\":").append(s.line == null ? 0 : s.line.good).append(",\"badcount\":").append(s.line == null ? 0 : s.line.bad)
					.append(",\"userinfo\":").append(shotUser(s, "userGender")).append(",\"picture\":[");
			for (int i = 0; i < s.pictures.size(); i++)
				sb.append(i > 0 ? "," : "").append(s.itemType.length() > 0 ? "{\"itemtype\":" + toInt(s.itemType, 0) + "," : "{")
						.append(picture(s, i).substring(1));
			sb.append("]}");
			sep = ",";
		}
		return sb.append("]}").toString();
	}

	/**
	 * Sharing a shot: new.htm (shottitle, pcount; the token's user) makes the shot and asks for picture 1; upload.htm
	 * (multipart: shotid, index, picture, picturedesc, playtime, albumid or itemid, itemtype (an album's own without), or a topic's topicid: item type 200) keeps picture index and
	 * asks for the next one, nextindex -1 once all pcount are in; the picture is then served under /videobox/uploads/.
	 * delete.htm (shotid) removes a shot of the user, with the replies to it; query.htm (shotid) tells the picture it asks for next (-1: all in),
	 * for a share taken up again.
	 */
	private String shareShot(String name, Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
		if ("new.htm".equals(name))
		{
			Shot s = new Shot();
			s.id = String.valueOf(8000 + nextId++);
			s.title = p.containsKey("shottitle") ? p.get("shottitle") : "";
			s.count = Math.max(toInt(p.get("pcount"), 1), 1);
			s.created = System.currentTimeMillis();
			s.user = user;
			s.itemId = s.itemType = "";
			shots.add(s);
			return "{\"rc\":0,\"shotid\":" + s.id + ",\"nextindex\":1}";
		}
		Shot s = null;
		for (Shot one : shots)
			if (one.id.equals(p.get("shotid")) && one.user == user)
				s = one;
		if ("delete.htm".equals(name) && s != null)
		{
			shots.remove(s);
			if (s.line != null)
				lines.values().removeAll(s.line.replies);
			return "{\"rc\":0}";
		}
		if ("query.htm".equals(name) && s != null)
			return "{\"rc\":0,\"nextindex\":" + (s.pictures.size() < s.count ? s.pictures.size() + 1 : -1) + "}";
		int index = toInt(p.get("index"), 0);
		if (s == null || index != s.pictures.size() + 1 || !p.containsKey("picture"))
			return "{\"rc\":1}";
		String file = "shot" + s.id + "_" + index + ".jpg";
		uploads.put(file, p.get("picture").getBytes(StandardCharsets.ISO_8859_1));
		String item = p.containsKey("albumid") ? p.get("albumid") : p.containsKey("itemid") ? p.get("itemid") : p.get("topicid");
		if (s.itemId.length() == 0 && item != null)
		{
			s.itemId = item;
			Album a = p.containsKey("albumid") ? album(item) : null;
			s.itemType = p.containsKey("itemtype") ? p.get("itemtype") : p.containsKey("topicid") ? "200" : a != null ? a.type : "";
		}
		s.pictures.add(new String[] { s.id + index, "/videobox/uploads/" + file, p.containsKey("picturedesc") ? p.get("picturedesc") : "",
				p.containsKey("itemid") ? p.get("itemid") : item, String.valueOf(toInt(p.get("playtime"), 0)) });
		return "{\"rc\":0,\"nextindex\":" + (index < s.count ? index + 1 : -1) + ",\"weburl\":" + json(origin + "/videobox/shot/detail.htm?shotid=" + s.id) + "}";
	}

	private String shotUser(Shot s, String genderKey)
	{
		return "{\"userId\":" + json(s.user == null ? "" : String.valueOf(s.user.id)) + ",\"userNickname\":"
				+ json(s.user == null ? "" : s.user.nickname) + ",\"" + genderKey + "\":" + json(s.user == null || s.user.gender == null ? "" : s.user.gender)
				+ ",\"userHeadicon\":" + json(s.user == null || s.user.head == null ? "" : local(s.user.head)) + "}";
	}

	/** Picture i of the shot: its id, place in the shot, address, words and the time of the video it shows (ms). */
	private String picture(Shot s, int i)
	{
		String[] pic = s.pictures.get(i);
		return "{\"pid\":" + json(pic[0]) + ",\"pindex\":" + i + ",\"purl\":" + json(local(pic[1])) + ",\"ptitle\":" + json(s.title)
				+ ",\"pdesc\":" + json(pic[2]) + ",\"videoid\":" + json(pic[3]) + ",\"albumid\":" + json(s.itemId)
				+ ",\"playtime\":" + toInt(pic[4], 0) + ",\"psuffix\":\"jpg\"}";
	}

	private Album album(String id)
	{
		for (Category c : categories)
			for (Album a : c.albums)
				if (a.id.equals(id))
					return a;
		return null;
	}

	/** The comments of an item, newest first, as the timeline JSON. */
	private String timeline(Map<String, String> p)
	{
		List<Comment> all = new ArrayList<Comment>();
		List<Comment> stored = comments.get(p.get("itemid"));
		if (stored != null)
			for (int i = stored.size() - 1; i >= 0; i--)
				all.add(stored.get(i));
		return timeline(all, p);
	}

	/** Page pnum of the lines (pcount of them) as the timeline JSON. */
	private String timeline(List<Comment> all, Map<String, String> p)
	{
		StringBuilder sb = new StringBuilder("{\"rc\":0,\"totalcount\":").append(all.size()).append(",\"timeline\":");
		return lines(sb, page(all, p), "weburl").append("}").toString();
	}

	/** The lines as a JSON array, each with its votes, replies and user (with its gender and picture), and its web page under the name its parser reads (web). */
	private StringBuilder lines(StringBuilder sb, List<Comment> all, String web)
	{
		String sep = "";
		sb.append('[');
		for (Comment c : all)
		{
			sb.append(sep).append("{\"lineid\":").append(json(String.valueOf(c.id)))
					.append(",\"linetype\":").append(json(c.type)).append(",\"").append(web).append("\":").append(json(webUrl(c)))
					.append(",\"linecontent\":").append(json(c.text))
					.append(",\"linetime\":").append(c.time)
					.append(",\"goodcount\":").append(c.good).append(",\"badcount\":").append(c.bad)
					.append(",\"replycount\":").append(c.replies.size()).append(",\"user\":{\"userId\":")
					.append(c.user.id).append(",\"nickname\":").append(json(c.user.nickname)).append(",\"userGender\":").append(json(c.user.gender == null ? "" : c.user.gender))
					.append(",\"userHeadicon\":").append(json(c.user.head == null ? "" : local(c.user.head))).append("}}"); // the picture the user gave the profile
			sep = ",";
		}
		return sb.append(']');
	}

	/** An item's comments with at least one up vote, most voted first: its hot lines. */
	private List<Comment> hotLines(String itemId)
	{
		List<Comment> hot = new ArrayList<Comment>();
		for (Comment c : comments.getOrDefault(itemId, new ArrayList<Comment>()))
			if (c.good > 0)
				hot.add(c);
		hot.sort((a, b) -> b.good - a.good);
		return hot;
	}

	/**
	 * The hot keywords (video.hotkeywordlist): the words users searched, most searched first, then the titles of the
	 * seed's albums (of the category ctid, if given), pcount of them.
	 */
	private String hotKeywords(Map<String, String> p)
	{
		List<String> words = new ArrayList<String>(searched.keySet());
		words.sort((a, b) -> searched.get(b) - searched.get(a));
		String ctid = p.get("ctid");
		for (Category c : categories)
			if (ctid == null || ctid.length() == 0 || "0".equals(ctid) || ctid.equals(c.id))
				for (Album a : c.albums)
					if (!words.contains(a.title.toLowerCase(Locale.ROOT)) && !words.contains(a.title))
						words.add(a.title);
		StringBuilder sb = new StringBuilder("<response rc=\"0\">");
		for (int i = 0; i < words.size() && i < count(p); i++)
			sb.append("<hotwords><wordsid>").append(i + 1).append("</wordsid><wordstitle>").append(xml(words.get(i)))
					.append("</wordstitle><wordsorder>").append(i + 1).append("</wordsorder></hotwords>");
		return sb.append("</response>").toString();
	}

	/** A report of the token's user about the user userId (auth.report: type, content), kept; the user must exist. */
	private String report(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "<response rc=\"" + RC_NOT_LOGGED_IN + "\"><msg>not logged in</msg></response>";
		Long target = p.get("userId") == null ? null : Long.valueOf(toInt(p.get("userId"), -1));
		if (target == null || user(target) == null)
			return "<response rc=\"" + RC_NO_USER + "\"><msg>no such user</msg></response>";
		reports.add(new String[] { String.valueOf(user.id), String.valueOf(target), p.get("type"), p.get("content") });
		return "<response rc=\"0\"></response>";
	}

	/** A vote of the token's user up or down on a channel (channelId) or its topic (topicId), once each: the counts answer. */
	@SuppressWarnings("unchecked")
	private String topicVote(Map<String, String> p, boolean up)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"code\":" + RC_NOT_LOGGED_IN + ",\"message\":\"not logged in\"}";
		String key = p.get("channelId") + "/" + (p.containsKey("topicId") ? p.get("topicId") : "");
		List<Long>[] votes = topicVotes.get(key);
		if (votes == null)
			topicVotes.put(key, votes = new List[] { new ArrayList<Long>(), new ArrayList<Long>() });
		if (votes[0].contains(user.id) || votes[1].contains(user.id))
			return "{\"code\":" + RC_VOTED + ",\"message\":\"voted already\"}";
		votes[up ? 0 : 1].add(user.id);
		return "{\"code\":0,\"message\":\"ok\",\"data\":{\"upCount\":" + votes[0].size() + ",\"downCount\":" + votes[1].size() + "}}";
	}

	/** A vote of the token's user (userid) in a match (voteid) for one of its teams (optionid), once a match: 4120 to a second one. */
	private String matchVote(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null || !String.valueOf(user.id).equals(p.get("userid")))
			return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
		Match m = match(p.get("voteid"));
		if (m != null)
			for (String[] t : m.teams)
				if (t[0].equals(p.get("optionid")))
				{
					if (m.votes.containsKey(p.get("userid")))
						return "{\"rc\":" + RC_VOTED + "}";
					m.votes.put(p.get("userid"), t[0]);
					return "{\"rc\":0}";
				}
		return "{\"rc\":404}";
	}

	/** A subscription of the token's user (userid) to match matchid, kept once, as SNS_ItemInfo.parseSubscribeMatch reads its answer. */
	private String matchSubscribe(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null || !String.valueOf(user.id).equals(p.get("userid")))
			return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
		Match m = match(p.get("matchid"));
		if (m == null)
			return "{\"rc\":404}";
		m.subscribers.add(p.get("userid"));
		return "{\"rc\":0}";
	}

	/** The match of this id, of whichever album shows it (null: none). */
	private Match match(String id)
	{
		for (Category c : categories)
			for (Album a : c.albums)
				if (a.match != null && a.match.id.equals(id))
					return a.match;
		return null;
	}

	/** The key of the comments on a channel's topic (topicId), or on the channel itself (channelId) when no topic is named. */
	private static String commentsOf(Map<String, String> p)
	{
		return p.containsKey("topicId") ? "topic" + p.get("topicId") : "channel" + p.get("channelId");
	}

	/** The comments on a channel's topic, or on the channel, newest first, count of them, as the item timeline. */
	private String topicComments(Map<String, String> p)
	{
		Map<String, String> q = new HashMap<String, String>(p);
		q.put("itemid", commentsOf(p));
		User user = tokens.get(p.get("token"));
		for (Channel ch : channels)
			if (!p.containsKey("topicId") && ch.id.equals(p.get("channelId")) && user != null && user.name.equals(ch.owner))
				for (Comment c : comments.getOrDefault(commentsOf(p), new ArrayList<Comment>()))
					c.seenBy.add(user.id);
		q.put("pcount", p.get("count"));
		return timeline(q);
	}

	/** A comment of the token's user on a topic (channelId, topicId, content); the same text twice is refused. */
	private String addTopicComment(Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"code\":" + RC_NOT_LOGGED_IN + ",\"message\":\"not logged in\"}";
		String text = p.get("content");
		if (text == null || text.trim().length() == 0)
			return "{\"code\":2,\"message\":\"no content\"}";
		String key = commentsOf(p);
		if (!comments.containsKey(key))
			comments.put(key, new ArrayList<Comment>());
		for (Comment c : comments.get(key))
			if (c.user == user && c.text.equals(text))
				return "{\"code\":" + RC_SAME_COMMENT + ",\"message\":\"same comment\"}";
		comments.get(key).add(post(user, text, key));
		return "{\"code\":0,\"message\":\"ok\"}";
	}

	/** The home page: one block a category, its albums under it. */
	private String home()
	{
		StringBuilder sb = new StringBuilder("{\"rc\":0,\"homeitem\":[");
		String sep = "";
		for (Category c : categories)
		{
			sb.append(sep).append("{\"cttitle\":").append(json(c.title)).append(",\"channelid\":").append(json(c.id))
					.append(",\"itemid\":").append(toInt(c.id, 0)).append(",\"itemtype\":")
					.append(c.albums.isEmpty() ? 1 : toInt(c.albums.get(0).type, 1))
					.append(",\"icontype\":1,\"linkType\":21,\"tagflag\":").append(c.subs.isEmpty() ? 0 : 1) // filterable, as in its category list
					.append(",\"totalcount\":").append(json(String.valueOf(c.albums.size())))
					.append(",\"subitem\":[");
			String sep2 = "";
			for (Album a : c.albums)
			{
				sb.append(sep2).append("{\"itemid\":").append(toInt(a.id, 0)).append(",\"itemtype\":")
						.append(toInt(a.type, 1)).append(",\"linkType\":").append(toInt(a.type, 1))
						.append(",\"itemtitle\":").append(json(a.title))
						.append(",\"itemdesc\":").append(json(a.desc)).append(",\"itemthumbnail\":").append(json(thumbnail(a)))
						.append(",\"itemscore\":").append(a.score.length() > 0 ? a.score : "0").append("}");
				sep2 = ",";
			}
			sb.append("]}");
			sep = ",";
		}
		return sb.append("]}").toString();
	}

	/** The channel's most recently published topic, or null when it has none. */
	private Topic latestTopic(Channel ch)
	{
		Topic last = null;
		for (Topic t : topics)
			if (t.channelId.equals(ch.id) && (last == null || t.published > last.published))
				last = t;
		return last;
	}

	/**
	 * A channel flow of the Classify page (ctId, interfaceflag 1) as SNS_CategoryItems.parseNewCategoryItem reads it
	 * (subNavType 2): the seed's channels that have a topic, each with its newest one, only those of the channel category
	 * subCtId when it is one of the flow's tabs (none or -1: all), count of them from the offset breakpoint; with needNav
	 * true also the tabs (homeNav), "All" (-1) first.
	 */
	/** The channels that the user (userid) runs, as SNS_UserNotify.parseAdminItems reads them: admintype "1" with its items. */
	private String adminItems(Map<String, String> p)
	{
		User u = user(toInt(p.get("userid"), -1));
		StringBuilder sb = new StringBuilder("{\"rc\":0,\"useradmin\":[{\"admintype\":\"1\",\"adminitem\":[");
		String sep = "";
		for (Channel ch : channels)
			if (u != null && u.name.equals(ch.owner))
			{
				sb.append(sep).append("{\"id\":").append(json(ch.id)).append(",\"title\":").append(json(ch.title)).append(",\"desc\":")
						.append(json(ch.desc)).append(",\"logo\":").append(json(local(ch.logo))).append(",\"subscriberCount\":\"")
						.append(ch.followers.size()).append("\"}");
				sep = ",";
			}
		return sb.append("]}]}").toString();
	}

	private String channelFlow(Map<String, String> p)
	{
		Category flow = null;
		for (Category c : classify)
			if (c.id.equals(p.get("ctId")) && "1".equals(c.flag))
				flow = c;
		if (flow == null)
			return "{\"code\":404,\"message\":\"no such category\"}";
		String sub = p.get("subCtId");
		List<Channel> found = new ArrayList<Channel>();
		List<Topic> newest = new ArrayList<Topic>();
		for (Channel ch : channels)
		{
			Topic last = latestTopic(ch);
			if (last != null && (sub == null || "-1".equals(sub) || (flow.subs.containsKey(sub) && sub.equals(ch.categoryId))))
			{
				found.add(ch);
				newest.add(last);
			}
		}
		int from = Math.max(toInt(p.get("breakpoint"), 0), 0), count = Math.max(toInt(p.get("count"), 20), 1);
		StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":{\"itemCount\":").append(found.size())
				.append(",\"downBreakpoint\":\"").append(from + count).append("\",\"subNavType\":\"2\",\"itemList\":[");
		for (int i = from; i < found.size() && i < from + count; i++)
		{
			Channel ch = found.get(i);
			Topic t = newest.get(i);
			sb.append(i > from ? "," : "").append("{\"id\":").append(json(ch.id)).append(",\"title\":").append(json(ch.title))
					.append(",\"desc\":").append(json(ch.desc)).append(",\"logo\":").append(json(local(ch.logo)))
					.append(",\"lastPublishedTopic\":").append(topicJson(t)).append(topicShareUrl(t)).append('}'); // with its counts, as the channel search sends it
		}
		sb.append(']');
		if ("true".equals(p.get("needNav")))
		{
			sb.append(",\"homeNav\":[{\"kasSubCtId\":\"-1\",\"name\":\"All\"}");
			for (Map.Entry<String, String> tab : flow.subs.entrySet())
				sb.append(",{\"kasSubCtId\":").append(json(tab.getKey())).append(",\"name\":").append(json(tab.getValue())).append('}');
			sb.append(']');
		}
		return sb.append("}}").toString();
	}

	/**
	 * The show room's rooms as SNS_ShowGirl.parseGetListResponse reads them: those of the source sourceId (none: all),
	 * page page (from 1) of pageSize; with needSourceList true also the sources (the screen's tabs).
	 */
	private String roomList(Map<String, String> p)
	{
		String source = p.get("sourceId");
		List<ShowRoom> found = new ArrayList<ShowRoom>();
		for (ShowRoom r : showRooms)
			if (source == null || source.equals(r.source))
				found.add(r);
		int count = Math.max(toInt(p.get("pageSize"), 50), 1), from = (Math.max(toInt(p.get("page"), 1), 1) - 1) * count;
		StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":{");
		if ("true".equals(p.get("needSourceList")))
		{
			sb.append("\"sourceList\":[");
			String sep = "";
			for (Map.Entry<String, String> s : roomSources.entrySet())
			{
				sb.append(sep).append("{\"id\":").append(toInt(s.getKey(), 0)).append(",\"name\":").append(json(s.getValue())).append('}');
				sep = ",";
			}
			sb.append("],");
		}
		sb.append("\"itemPageInfo\":{\"count\":").append(found.size()).append(",\"items\":[");
		showRooms(sb, found, from, count);
		return sb.append("]}}}").toString();
	}

	/**
	 * The letv play SDK's requests for a video of the catalogue (as itemInfo numbers them), JSON as its parsers read it:
	 * its detail (".../ctl/getalbumbyid/.../id/VID/...": the video, its file id mVID and its one bit rate 21), its files
	 * (dynamic.php, ctl videofileapi, mmsid: the dispatch address of the file) and the dispatch
	 * (/letv/dispatch/mVID: where the video is played, the seed's file on this server).
	 */
	private String letvVideo(String path, Map<String, String> p)
	{
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("/id/(\\d+)").matcher(path);
		String vid = path.startsWith("/letv/dispatch/m") ? path.substring(16)
				: path.endsWith("/dynamic.php") ? String.valueOf(p.get("mmsid")).substring(1) : id.find() ? id.group(1) : "";
		for (Category c : categories)
			for (Album a : c.albums)
				if (video(a, vid))
				{
					if (path.startsWith("/letv/dispatch/"))
						return "{\"location\":" + json(local(a.play)) + ",\"geo\":\"CN\"}";
					if (path.endsWith("/dynamic.php"))
						return "videofileapi".equals(p.get("ctl")) ? "{\"header\":{\"status\":1},\"body\":{\"videofile\":{\"21\":{\"urls\":["
								+ json(origin + "/letv/dispatch/m" + vid) + "]}}}}" : "{\"header\":{\"status\":0}}";
					return "{\"header\":{\"status\":1},\"body\":{\"type\":3,\"vid\":" + vid + ",\"mid\":\"m" + vid + "\",\"name\":"
							+ json(a.title + " " + vid.substring(a.id.length())) + ",\"duration\":" + toInt(a.duration, 0) / toInt(a.videos, 1)
							+ ",\"brlist\":\"21\"}}";
				}
		return "{\"header\":{\"status\":0}}";
	}

	/**
	 * The live rooms list of the KKTV screen (a CDN path ending ".../start-S_offset-N_platform-P/json.js", as
	 * SNS_GetKKTVList reads it): the show rooms, N of them from S, with their anchor, name, audience and level.
	 */
	private String liveRooms(String path)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("start-(\\d+)_offset-(\\d+)").matcher(path);
		boolean paged = m.find();
		int from = paged ? toInt(m.group(1), 0) : 0, count = paged ? toInt(m.group(2), 50) : 50;
		StringBuilder sb = new StringBuilder("{\"TagCode\":0,\"roomList\":[");
		for (int i = from; i < showRooms.size() && i < from + count; i++)
		{
			ShowRoom r = showRooms.get(i);
			sb.append(i > from ? "," : "").append("{\"roomId\":").append(toInt(r.id, 0)).append(",\"userId\":").append(toInt(r.anchor, 0))
					.append(",\"nickname\":").append(json(r.name)).append(",\"poster_path_272\":").append(json(local(r.avatar)))
					.append(",\"onlineCount\":").append(toInt(r.audience, 0)).append(",\"actorLevel\":").append(toInt(r.level, 0)).append('}');
		}
		return sb.append("]}").toString();
	}

	private void showRooms(StringBuilder sb, List<ShowRoom> found, int from, int count)
	{
		for (int i = from; i < found.size() && i < from + count; i++)
		{
			ShowRoom r = found.get(i);
			sb.append(i > from ? "," : "").append("{\"sourceId\":").append(json(r.source)).append(",\"roomId\":").append(json(r.id))
					.append(",\"anchorId\":").append(json(r.anchor)).append(",\"level\":").append(toInt(r.level, 0))
					.append(",\"name\":").append(json(r.name)).append(",\"avatar\":").append(json(local(r.avatar)))
					.append(",\"audienceCount\":").append(json(r.audience)).append(",\"state\":").append(toInt(r.state, 0)).append('}');
		}
	}

	/**
	 * The show rooms that the user of the token follows (subscriber/flow/down.htm: count of them from the offset
	 * breakpoint, as SNS_ShowGirl.parseGetFollowListResponse reads them), or follows or leaves one (subscribe.htm,
	 * unsubscribe.htm: the room roomId of the source sourceId); without a login code 1005.
	 */
	private String roomFollows(String name, Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"code\":" + RC_NOT_LOGGED_IN + ",\"message\":\"not logged in\"}";
		if (name.startsWith("flow/down.htm"))
		{
			List<ShowRoom> found = new ArrayList<ShowRoom>();
			for (ShowRoom r : showRooms)
				if (r.followers.contains(user.name))
					found.add(r);
			int from = Math.max(toInt(p.get("breakpoint"), 0), 0), count = Math.max(toInt(p.get("count"), 50), 1);
			StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":{\"downBreakpoint\":\"").append(from + count)
					.append("\",\"items\":[");
			showRooms(sb, found, from, count);
			return sb.append("]}}").toString();
		}
		for (ShowRoom r : showRooms)
			if (r.id.equals(p.get("roomId")) && r.source.equals(p.get("sourceId")))
			{
				r.followers.remove(user.name);
				if (name.startsWith("subscribe.htm"))
					r.followers.add(user.name);
				return "{\"code\":0,\"message\":\"ok\"}";
			}
		return "{\"code\":404,\"message\":\"no such room\"}";
	}

	/**
	 * A user's entry into a show room (checkin/room.htm, sent as the room's app starts: the room roomId of the source
	 * sourceId): code 0, or 404 for no such room; the app reads no more of it.
	 */
	private String roomCheckin(Map<String, String> p)
	{
		for (ShowRoom r : showRooms)
			if (r.id.equals(p.get("roomId")) && r.source.equals(p.get("sourceId")))
				return "{\"code\":0,\"message\":\"ok\"}";
		return "{\"code\":404,\"message\":\"no such room\"}";
	}

	/**
	 * The channels that the user of the token follows (channel/subscriber/flow/down.htm: count of them from the offset
	 * breakpoint, each with its latest topic, as SNS_Channel.parseSubscribeChannel reads them), or follows or leaves one (subscribe.htm,
	 * unsubscribe.htm: channelId); without a login code 1005.
	 */
	private String channelFollows(String name, Map<String, String> p)
	{
		User user = tokens.get(p.get("token"));
		if (user == null)
			return "{\"code\":" + RC_NOT_LOGGED_IN + ",\"message\":\"not logged in\"}";
		if (name.startsWith("flow/down.htm"))
		{
			List<Channel> found = new ArrayList<Channel>();
			for (Channel ch : channels)
				if (ch.followers.contains(user.name))
					found.add(ch);
			int from = Math.max(toInt(p.get("breakpoint"), 0), 0), count = Math.max(toInt(p.get("count"), 20), 1);
			StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":{\"itemCount\":").append(found.size())
					.append(",\"downBreakpoint\":\"").append(from + count).append("\",\"items\":[");
			for (int i = from; i < found.size() && i < from + count; i++)
			{
				Channel ch = found.get(i);
				Topic last = latestTopic(ch);
				sb.append(i > from ? "," : "").append("{\"id\":").append(json(ch.id)).append(",\"title\":").append(json(ch.title))
						.append(",\"desc\":").append(json(ch.desc)).append(",\"logo\":").append(json(local(ch.logo)))
						.append(last == null ? "" : ",\"lastPublishedTopic\":" + topicJson(last)).append('}');
			}
			return sb.append("]}}").toString();
		}
		for (Channel ch : channels)
			if (ch.id.equals(p.get("channelId")))
			{
				ch.followers.remove(user.name);
				if (name.startsWith("subscribe.htm"))
					ch.followers.add(user.name);
				return "{\"code\":0,\"message\":\"ok\"}";
			}
		return "{\"code\":404,\"message\":\"no such channel\"}";
	}

	private String channelCategories()
	{
		StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":[");
		String sep = "";
		for (Category c : categories)
		{
			sb.append(sep).append("{\"id\":").append(toInt(c.id, 0)).append(",\"title\":").append(json(c.title))
					.append(",\"subCategories\":[]}");
			sep = ",";
		}
		return sb.append("]}").toString();
	}

	/**
	 * The rankings (channel/billboard/get.htm, as SNS_Channel.parseBillboard reads them): all, or the one of type; each
	 * with its tabs (needBillboard) and the channels ranked in the tab id (else its first) by their topics of that period,
	 * pageSize of them from the offset breakpoint. The ranking page (needCategory, or a categoryId) ranks only the
	 * channels of categoryId (else of the first category) and gets the categories (needCategory).
	 */
	private String billboards(Map<String, String> p)
	{
		boolean page = p.containsKey("categoryId") || "true".equals(p.get("needCategory"));
		String category = p.containsKey("categoryId") ? p.get("categoryId") : categories.isEmpty() ? "" : categories.get(0).id;
		int from = Math.max(toInt(p.get("breakpoint"), 0), 0), count = Math.max(toInt(p.get("pageSize"), 10), 1);
		StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":[");
		for (Category b : boards)
		{
			if (p.containsKey("type") && !b.id.equals(p.get("type")))
				continue;
			String tab = p.containsKey("id") ? p.get("id") : b.subs.isEmpty() ? "" : b.subs.keySet().iterator().next();
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"name\":").append(json(b.title))
					.append(",\"type\":").append(json(b.id)).append(",\"downBreakpoint\":\"").append(from + count).append('"');
			if ("true".equals(p.get("needCategory")))
			{
				sb.append(",\"categoryList\":[");
				for (int i = 0; i < categories.size(); i++)
					sb.append(i > 0 ? "," : "").append("{\"id\":").append(json(categories.get(i).id)).append(",\"title\":")
							.append(json(categories.get(i).title)).append('}');
				sb.append(']');
			}
			if ("true".equals(p.get("needBillboard")))
			{
				sb.append(",\"billboardList\":[");
				for (Map.Entry<String, String> t : b.subs.entrySet())
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(json(t.getKey()))
							.append(",\"name\":").append(json(t.getValue())).append(",\"type\":").append(json(b.id))
							.append(page ? ",\"categoryId\":" + json(category) : "").append('}');
				sb.append(']');
			}
			Map<String, Integer> made = new HashMap<String, Integer>();
			List<Channel> ranked = new ArrayList<Channel>();
			for (Channel ch : channels)
				if (!page || ch.categoryId.equals(category))
				{
					ranked.add(ch);
					made.put(ch.id, 0);
				}
			for (Topic t : topics)
				if (tab.equals(t.period) && made.containsKey(t.channelId))
					made.put(t.channelId, made.get(t.channelId) + 1);
			ranked.sort((a, c) -> made.get(c.id) - made.get(a.id));
			sb.append(",\"billboardMapper\":[");
			for (int i = from; i < ranked.size() && i < from + count; i++)
			{
				Channel ch = ranked.get(i);
				sb.append(i > from ? "," : "").append("{\"desc\":").append(json(ch.desc)).append(",\"channel\":{\"id\":")
						.append(json(ch.id)).append(",\"title\":").append(json(ch.title)).append(",\"logo\":")
						.append(json(local(ch.logo))).append(",\"timelineCount\":\"").append(made.get(ch.id)).append("\"}}");
			}
			sb.append("]}");
		}
		return sb.append("]}").toString();
	}

	/** Channels of the category (categoryId; "0", the search screen's first choice, is every category) whose title or description holds the keyword, each with its latest topic and whether the token's user follows it. */
	private String channelSearch(Map<String, String> p)
	{
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase(Locale.ROOT) : "";
		String category = p.get("categoryId");
		List<Channel> found = new ArrayList<Channel>();
		for (Channel ch : channels)
		{
			if (category != null && category.length() > 0 && !"0".equals(category) && !category.equals(ch.categoryId))
				continue;
			if (ch.title.toLowerCase(Locale.ROOT).contains(keyword) || ch.desc.toLowerCase(Locale.ROOT).contains(keyword))
				found.add(ch);
		}
		int count = Math.max(toInt(p.get("count"), 20), 1);
		int from = (Math.max(toInt(p.get("page"), 1), 1) - 1) * count; // the app asks page 1 first
		User user = tokens.get(p.get("token"));
		StringBuilder sb = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"data\":{\"itemCount\":")
				.append(found.size()).append(",\"downBreakpoint\":\"").append(from + count).append("\",\"items\":[");
		String sep = "";
		for (int i = from; i < found.size() && i < from + count; i++)
		{
			Channel ch = found.get(i);
			Topic last = latestTopic(ch);
			sb.append(sep).append("{\"isSubscribed\":").append(user != null && ch.followers.contains(user.name))
					.append(",\"channel\":{\"id\":").append(json(ch.id)).append(",\"title\":")
					.append(json(ch.title)).append(",\"desc\":").append(json(ch.desc)).append(",\"logo\":")
					.append(json(local(ch.logo))).append(",\"timelineCount\":0")
					.append(last == null ? "" : ",\"lastPublishedTopic\":" + topicJson(last)).append('}')
					.append(last == null ? "" : topicShareUrl(last)).append('}');
			sep = ",";
		}
		return sb.append("]}}").toString();
	}

	// ---- user service: form fields in, one JSON object out ("rc" and the user's fields)

	private String userService(Map<String, String> p)
	{
		String method = p.get("method");
		String name = p.get("username");
		String password = p.get("password");
		if ("login".equals(method) || "openauth.login".equals(method))
		{
			User user = name == null ? null : users.get(name);
			if (user == null)
				return "{\"rc\":" + RC_NO_USER + "}";
			if (!user.password.equals(password))
				return "{\"rc\":" + RC_WRONG_PASSWORD + "}";
			return userReply(user, newToken(user));
		}
		if ("register".equals(method))
		{
			if (name == null || name.trim().length() == 0 || password == null || password.length() == 0)
				return "{\"rc\":" + RC_BAD_NAME + "}";
			if (users.containsKey(name))
				return "{\"rc\":" + RC_NAME_TAKEN + "}";
			User user = addUser(name, password, p.containsKey("nickname") ? p.get("nickname") : name);
			return userReply(user, newToken(user));
		}
		if ("loginbysns".equals(method))
		{
			// the user of the outside account (snstype, its id there as username) that an access token comes with, made
			// on its first sign-in
			if (name == null || name.length() == 0 || p.get("accesstoken") == null || p.get("accesstoken").length() == 0)
				return "{\"rc\":" + RC_NO_USER + "}";
			String account = "sns" + p.get("snstype") + ":" + name;
			User user = accounts.containsKey(account) ? accounts.get(account)
					: users.containsKey(account) ? users.get(account) : addUser(account, String.format("%016x", random.nextLong()), null);
			return userReply(user, newToken(user));
		}
		if ("bondweibo".equals(method) || "updatesnsaccess".equals(method))
		{
			// a Weibo or QQ grant bound to the signed-in user: bondweibo names the user by its token as username and
			// the account by accesstoken, updatesnsaccess by token and snstoken
			boolean bond = "bondweibo".equals(method);
			User owner = tokens.get(p.get(bond ? "username" : "token"));
			if (owner == null)
				return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
			accounts.put("sns" + p.get("snstype") + ":" + p.get(bond ? "accesstoken" : "snstoken"), owner);
			if (bond && "1".equals(p.get("snstype")) && String.valueOf(p.get("snsextra")).matches("\\d+"))
				grantEnds.put(p.get("snstoken"), Long.valueOf(p.get("snsextra")));
			return "{\"rc\":0}";
		}
		User user = tokens.get(p.get("token"));
		if ("getuserinfo".equals(method))
			return user == null ? "{\"rc\":" + RC_NOT_LOGGED_IN + "}" : userReply(user, p.get("token"));
		if ("logout".equals(method))
		{
			tokens.remove(p.get("token"));
			return "{\"rc\":0}";
		}
		if ("reconfig".equals(method))
		{
			// a profile edit of the token's user: the fields given replace the stored ones
			if (user == null)
				return "{\"rc\":" + RC_NOT_LOGGED_IN + "}";
			if (p.containsKey("nickname") && p.get("nickname").trim().length() > 0)
				user.nickname = p.get("nickname");
			if (p.containsKey("gender"))
				user.gender = p.get("gender");
			if (p.containsKey("signname"))
				user.signName = p.get("signname");
			if (p.containsKey("birthday")) // " " clears it
				user.birthday = p.get("birthday").trim().length() > 0 ? p.get("birthday") : null;
			if (p.containsKey("headicon") && p.get("headicon").length() > 0)
			{
				// the picture (base64) is kept and served under a name of its own, so a new one gets a new url
				String file = "head" + user.id + "_" + nextId++ + ".jpg";
				uploads.put(file, java.util.Base64.getDecoder().decode(p.get("headicon")));
				user.head = "/videobox/uploads/" + file;
			}
			return userReply(user, p.get("token"));
		}
		return "{\"rc\":9000}";
	}

	private User addUser(String name, String password, String nickname)
	{
		User user = new User();
		user.id = 10000 + users.size() + 1;
		user.name = name;
		user.password = password;
		user.nickname = nickname == null || nickname.length() == 0 ? name : nickname;
		users.put(name, user);
		return user;
	}

	private String newToken(User user)
	{
		String token = String.format("%016x", random.nextLong());
		tokens.put(token, user);
		return token;
	}

	private String userReply(User user, String token)
	{
		return "{\"rc\":0,\"userid\":" + user.id + ",\"loginstatus\":1,\"username\":" + json(user.name)
				+ ",\"nickname\":" + json(user.nickname) + ",\"gender\":" + json(user.gender) + ",\"signname\":"
				+ json(user.signName) + ",\"birthday\":" + json(user.birthday) + ",\"headurl\":" + json(local(user.head)) + ",\"token\":" + json(token) + "}";
	}

	// ---- helpers

	private void serveFile(HttpExchange ex, String name) throws IOException
	{
		File f = new File(filesDir, name);
		if (name.contains("..") || name.contains("/") || !f.isFile())
		{
			send(ex, 404, "text/plain", "no such file");
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	/** A category's icon (ic_sort_cid_ID.png), an album's picture (ic_album_ID.png) or another picture the seed names (ic_color_RRGGBB.png): a square in its colour, PNG; 404 for an unknown one. */
	private void picture(HttpExchange ex, String path) throws IOException
	{
		String name = path.substring("/videobox/logo/".length(), path.length() - 4), color = null;
		if (name.startsWith("ic_album_"))
		{
			Album a = album(name.substring("ic_album_".length()));
			color = a == null ? null : a.color;
		}
		else if (name.startsWith("ic_color_"))
			color = "#" + name.substring("ic_color_".length());
		else
			for (Category c : categories)
				if (name.equals("ic_sort_cid_" + c.id))
					color = c.color;
		if (color != null && color.length() > 0)
		{
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = Integer.parseInt(color.substring(1), 16);
			for (int y = 0; y < 48; y++)
				for (int x = 0; x < 48; x++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
			return;
		}
		send(ex, 404, "text/plain", "no such picture");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException
	{
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseQuery(String query)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The fields of a multipart form into p; a file's bytes as ISO-8859-1 text (one char a byte). */
	private static void parts(byte[] body, String boundary, Map<String, String> p)
	{
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary))
		{
			int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head || !part.endsWith("\r\n"))
				continue;
			String value = part.substring(head + 4, part.length() - 2);
			if (!part.substring(0, head).contains("filename="))
				value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			p.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
		}
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	private static int toInt(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	private static String xml(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s)
	{
		if (s == null)
			return "null";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
