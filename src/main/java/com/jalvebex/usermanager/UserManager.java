package com.jalvebex.usermanager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the user service answers it: the result code of the request, the account, the
 * session token, login state and profile. The logged-in one is kept by Config (getCurrentUser),
 * which saves it with toJson and restores it with fromJson.
 */
public class UserManager
{
	private int resultCode = -1;
	private long userId = 0;
	/** 1 while logged in with an account; 0 for a guest or a logged-out user. */
	private int loginStatus = 0;
	/** The text fields, under the keys that the user service answers with. */
	private final HashMap<String, String> fields = new HashMap<String, String>();
	private UserRank userRank = new UserRank();

	/** The profile fields sent to the service by an edit; the head icon travels as a stream. */
	public class UserInfo
	{
		public String nickname;
		public String nickName;
		public String gender;
		public String signName;
		public String signature;
		public String birthday;
		public String constellation;
		public String hometown;
		public String introduction;
		public String userExtra;
		public String headIconName;
		public String headIconPath;
		public InputStream headIconStream;
		public String fileName;
		public String filePath;
		public InputStream fileStream;
	}

	/** The user as one JSON object, under the same keys that the user service answers with. */
	public JSONObject toJson()
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("rc", resultCode);
			o.put("userid", userId);
			o.put("loginstatus", loginStatus);
			for (Map.Entry<String, String> e : fields.entrySet())
			{
				if (e.getValue() != null)
				{
					o.put(e.getKey(), e.getValue());
				}
			}
			o.put("level", userRank.level);
			o.put("leveltitle", userRank.levelTitle);
			o.put("point", userRank.point);
			o.put("exp", userRank.exp);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** A user from a service answer or a saved copy; absent keys stay unset. */
	public static UserManager fromJson(JSONObject o)
	{
		UserManager um = new UserManager();
		um.resultCode = o.optInt("rc", -1);
		um.userId = o.optLong("userid", 0);
		um.loginStatus = o.optInt("loginstatus", 0);
		Iterator<String> keys = o.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			if (!o.isNull(key) && !(o.opt(key) instanceof JSONObject) && !(o.opt(key) instanceof org.json.JSONArray))
			{
				um.fields.put(key, o.optString(key));
			}
		}
		um.fields.remove("rc");
		um.fields.remove("userid");
		um.fields.remove("loginstatus");
		um.userRank.level = o.optString("level", "");
		um.userRank.levelTitle = o.optString("leveltitle", "");
		um.userRank.point = o.optString("point", "");
		um.userRank.exp = o.optString("exp", "");
		for (String key : new String[] { "level", "leveltitle", "point", "exp" })
		{
			um.fields.remove(key);
		}
		return um;
	}

	public int getResultCode() { return resultCode; }
	public long getUserId() { return userId; }
	public void setUserId(long id) { userId = id; }
	public String getUsername() { return fields.get("username"); }
	public String getUserName() { return fields.get("username"); }
	/** The account name that the last login was recorded under. */
	public String getLoginId() { return fields.get("username"); }
	public void setUsername(String name) { fields.put("username", name); }
	public String getPassword() { return fields.get("password"); }
	public String getAccount() { return fields.get("account"); }
	public String getAccountExtra() { return fields.get("accountextra"); }
	public String getUserExtra() { return fields.get("userextra"); }
	public String getToken() { return fields.get("token"); }
	public String getUserState() { return fields.get("userstate"); }
	public String getNeedPost() { return fields.get("needpost"); }
	public String getNeedPostInfo() { return fields.get("needpost"); }
	public String getNeetPost() { return fields.get("needpost"); }
	public int getLoginStatus() { return loginStatus; }
	public int getLoginState() { return loginStatus; }
	public String getVerifyCode() { return fields.get("verifycode"); }
	public String getSmsServerPhoneNumber() { return fields.get("smsserverphone"); }
	public String getNickname() { return fields.get("nickname"); }
	public String getNickName() { return fields.get("nickname"); }
	public void setNickname(String name) { fields.put("nickname", name); }
	public String getGender() { return fields.get("gender"); }
	public void setGender(String g) { fields.put("gender", g); }
	public String getHeadUrl() { return fields.get("headurl"); }
	public String getHeadIconUrl() { return fields.get("headurl"); }
	public String getHeadIcon() { return fields.get("headurl"); }
	public String getAvatarUrl() { return fields.get("headurl"); }
	public void setHeadUrl(String url) { fields.put("headurl", url); }
	/** The 400x400 head icon; the plain one when the service gave no large one. */
	public String getHeadIcon400() { return fields.containsKey("headicon400") ? fields.get("headicon400") : fields.get("headurl"); }
	public String getSignName() { return fields.get("signname"); }
	public String getSignature() { return fields.get("signname"); }
	public void setSignName(String sign) { fields.put("signname", sign); }
	public String getBirthday() { return fields.get("birthday"); }
	public void setBirthday(String b) { fields.put("birthday", b); }
	public String getAge() { return fields.get("age"); }
	public String getProvince() { return fields.get("province"); }
	public void setProvince(String p) { fields.put("province", p); }
	public String getCity() { return fields.get("city"); }
	public void setCity(String c) { fields.put("city", c); }
	public String getHometown() { return fields.get("hometown"); }
	public void setHometown(String h) { fields.put("hometown", h); }
	public String getSchool() { return fields.get("school"); }
	public void setSchool(String s) { fields.put("school", s); }
	public String getCompany() { return fields.get("company"); }
	public void setCompany(String c) { fields.put("company", c); }
	public String getIntroduction() { return fields.get("introduction"); }
	public void setIntroduction(String i) { fields.put("introduction", i); }
	public String getConstellation() { return fields.get("constellation"); }
	public void setConstellation(String c) { fields.put("constellation", c); }
	public String getFansCount() { return fields.get("fanscount"); }
	public UserRank getUserRank() { return userRank; }
}
