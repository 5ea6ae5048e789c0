package com.jalvebex.usermanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.jalvebex.utils.Config;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;

/**
 * Client of the user service (Config.getServiceUrl()). Each call is one POST of form fields,
 * "method" naming the request, answered by one JSON object: "rc" the result code (0 for success)
 * and the user's fields under the keys of UserManager.toJson. A failed request gives null, and
 * a login whose host cannot be reached throws UnknownHostException.
 */
public class UserManagerProvider
{
	/** The request name of a password login; a login for another app uses "openauth.login". */
	public static String authAction = "login";

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	private Context context;

	public UserManagerProvider(Context context)
	{
		this.context = context;
	}

	public void release()
	{
		context = null;
	}

	/** Sends one request; the answer, or null when the service answered nothing readable. */
	public JSONObject request(String... methodAndFields) throws IOException
	{
		StringBuilder body = new StringBuilder("method=").append(URLEncoder.encode(methodAndFields[0], "UTF-8"));
		for (int i = 1; i + 1 < methodAndFields.length; i += 2)
		{
			if (methodAndFields[i + 1] != null)
			{
				body.append('&').append(methodAndFields[i]).append('=')
						.append(URLEncoder.encode(methodAndFields[i + 1], "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.getServiceUrl()).openConnection();
		try
		{
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			return new JSONObject(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8));
		}
		catch (JSONException e)
		{
			Config.Alog.error("UserManagerProvider", "bad answer to " + methodAndFields[0]);
			return null;
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
		{
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	/** A request whose answer is a user; null when it failed to reach or to be read. */
	UserManager userRequest(String... methodAndFields)
	{
		try
		{
			JSONObject answer = request(methodAndFields);
			return answer == null ? null : UserManager.fromJson(answer);
		}
		catch (IOException e)
		{
			Config.Alog.error("UserManagerProvider", methodAndFields[0] + " failed: " + e.getMessage());
			return null;
		}
	}

	/** A login request; an unreachable host is reported to the caller. */
	private UserManager loginRequest(String... methodAndFields) throws UnknownHostException
	{
		try
		{
			JSONObject answer = request(methodAndFields);
			return answer == null ? null : UserManager.fromJson(answer);
		}
		catch (UnknownHostException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			Config.Alog.error("UserManagerProvider", "login failed: " + e.getMessage());
			return null;
		}
	}

	public UserManager login(String userName, String password, String appKey, String deviceId, String mac)
			throws UnknownHostException
	{
		return loginRequest(authAction, "username", userName, "password", password, "appkey", appKey,
				"imei", deviceId, "mac", mac);
	}

	public UserManager loginByAccount(String userName, String password, String appKey, String ip, String clientInfo)
			throws UnknownHostException
	{
		return loginRequest(authAction, "username", userName, "password", password, "appkey", appKey,
				"ip", ip, "clientinfo", clientInfo);
	}

	public UserManager loginBySns(String userName, String password, String appKey, String ip, String clientInfo)
			throws UnknownHostException
	{
		return loginByAccount(userName, password, appKey, ip, clientInfo);
	}

	/** Login with a weibo (type 1) or QQ (type 2) grant: the SNS user, its access token and SNS id. */
	public UserManager loginBySns(int snsType, String userName, String accessToken, String snsToken, String appKey,
			String device, String client) throws UnknownHostException
	{
		return loginRequest("loginbysns", "snstype", String.valueOf(snsType), "username", userName,
				"accesstoken", accessToken, "snstoken", snsToken, "appkey", appKey, "device", device,
				"client", client);
	}

	public UserManager loginByAccount(int snsType, String userName, String accessToken, String snsToken,
			String appKey, String ip, String clientInfo) throws UnknownHostException
	{
		return loginBySns(snsType, userName, accessToken, snsToken, appKey, ip, clientInfo);
	}

	public UserManager register(String userName, String password, String appKey, String clientInfo)
	{
		return userRequest("register", "username", userName, "password", password, "appkey", appKey,
				"clientinfo", clientInfo);
	}

	public UserManager register(String userName, String password, String nickname, String appKey, String clientId,
			String channelId)
	{
		return userRequest("register", "username", userName, "password", password, "nickname", nickname,
				"appkey", appKey, "clientid", clientId, "channelid", channelId);
	}

	/** Keeps a newly registered account as the one the next login uses. */
	public void saveUser(String userName, String password, String token, String userState, String verifyCode)
	{
		SharedPreference_Manager spm = SharedPreference_Manager.getInstance();
		SharedPreferences.Editor editor = spm.getEditor();
		spm.setUserName(userName, editor);
		spm.setPassword(password, editor);
		spm.commit(editor);
	}

	public UserManager getUserInfo(String sessionKey, int sessionType, String appKey)
	{
		return userRequest("getuserinfo", "token", sessionKey, "sessiontype", String.valueOf(sessionType),
				"appkey", appKey);
	}

	/** Sends an edited profile; a head icon stream goes along as base64. */
	public UserManager reConfig(UserManager.UserInfo info, String sessionKey, String appKey)
	{
		String icon = null;
		InputStream stream = info.headIconStream != null ? info.headIconStream : info.fileStream;
		if (stream != null)
		{
			try
			{
				icon = Base64.encodeToString(readAll(stream), Base64.NO_WRAP);
			}
			catch (IOException e)
			{
				Config.Alog.error("UserManagerProvider", "head icon unreadable: " + e.getMessage());
				return null;
			}
		}
		return userRequest("reconfig", "token", sessionKey, "appkey", appKey,
				"nickname", info.nickname != null ? info.nickname : info.nickName,
				"signname", info.signName != null ? info.signName : info.signature, "gender", info.gender,
				"birthday", info.birthday, "constellation", info.constellation, "hometown", info.hometown,
				"introduction", info.introduction, "userextra", info.userExtra, "headicon", icon);
	}

	/** The answer's result code as text, or null when the service was not reached. */
	private String codeRequest(String... methodAndFields)
	{
		UserManager answer = userRequest(methodAndFields);
		return answer == null ? null : String.valueOf(answer.getResultCode());
	}

	public String updateSnsAccessInfo(String sessionKey, int snsType, String accessToken, String snsToken,
			String appKey)
	{
		return codeRequest("updatesnsaccess", "token", sessionKey, "snstype", String.valueOf(snsType),
				"accesstoken", accessToken, "snstoken", snsToken, "appkey", appKey);
	}

	public String bondWeibo(String userName, int snsType, String accessToken, String snsToken, String snsExtra,
			String appKey)
	{
		return codeRequest("bondweibo", "username", userName, "snstype", String.valueOf(snsType), "accesstoken",
				accessToken, "snstoken", snsToken, "snsextra", snsExtra, "appkey", appKey);
	}

	/** Ends the current user's session on the service; true when it answered 0. */
	public boolean logout(String appKey)
	{
		UserManager answer = userRequest("logout", "token", Config.getToken(), "appkey", appKey);
		return answer != null && answer.getResultCode() == 0;
	}

	public UserManager addUserFeedback(String sessionKey, String contact, String content, String appKey)
	{
		return userRequest("feedback", "token", sessionKey, "contact", contact, "content", content, "appkey", appKey);
	}

	public boolean isValidEmail(String text)
	{
		return text != null && EMAIL.matcher(text).matches();
	}

	public boolean isValidUsername(String text)
	{
		return isValidEmail(text);
	}

	public boolean isValidPhone(String text)
	{
		return text != null && PHONE.matcher(text).matches();
	}

	public boolean isValidPhoneNumber(String text)
	{
		return isValidPhone(text);
	}

	/** An account is named by an e-mail address or a mobile number. */
	public boolean isValidAccountName(String text)
	{
		return isValidEmail(text) || isValidPhone(text);
	}

	/** A password may hold only visible ASCII characters. */
	public boolean hasInvalidPasswordChars(String password)
	{
		for (int i = 0; i < password.length(); i++)
		{
			char c = password.charAt(i);
			if (c < 0x21 || c > 0x7e)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isInvalidPassword(String password)
	{
		return hasInvalidPasswordChars(password);
	}

	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
