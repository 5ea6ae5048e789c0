/*
 * Manages user sign-in for the app: password and social-account login, logout reporting, profile
 * fetch and update, social token refresh and binding, and user feedback. Public methods store a
 * request code and flags in fields, cancel any earlier worker of the same kind, and start a worker
 * thread that calls UserManagerProvider. Each worker posts a numbered message from 11 to 24 to
 * ListenerHandler, which shows toasts and a progress dialog and passes results to the static
 * IListener. The signed-in user lives in Config; the login, profile and logout steps read and
 * replace it, and release() clears it along with the threads and queued messages.
 */
package com.jalvebex.video.usermanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.jalvebex.userinfo.UserInfoProvider;
import com.jalvebex.usermanager.NotifyLogoutTask;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.ui.Activity_UserLogin;
import com.jalvebex.video.utils.KasLog;

import java.net.UnknownHostException;

/**
 * Per-call state such as silent, requestCode and activityContext lives in instance fields, so each
 * new call overwrites them and the handler reports whatever the latest call stored.
 */
public class LoginManager {
    /**
     * Caller's context, used for toasts, providers and opening the login screen when there is no
     * activity context; release() sets it to null.
     */
    private Context context = null;
    /**
     * Stays null when the constructor gets a null or empty key, and logout() then only logs an
     * error.
     */
    private String appKey = null;
    /**
     * Latest login result, written by the login threads only when not cancelled and read on the
     * handler thread by messages 11, 12 and 24 for the result code, login status and need-post
     * flag.
     */
    private UserManager userManager = null;
    /**
     * Each worker reference is kept so the next request of the same kind, cancelLogin() or
     * release() can cancel it before a new one starts.
     */
    private LoginThread loginThread = null;
    private LoginBySnsThread loginBySnsThread = null;
    private LogoutThread logoutThread = null;
    private GetUserInfoThread getUserInfoThread = null;
    private ReConfigThread reConfigThread = null;
    private UserFeedbackThread userFeedbackThread = null;
    private UpdateSnsAccessInfoThread updateSnsAccessInfoThread = null;
    private bondWeiboThread bondWeiboThread = null;
    private UserManagerProvider userManagerProvider = null;
    /**
     * Target of every worker's post; release() sets it to null, and each worker checks for null
     * before posting.
     */
    private ListenerHandler listenerHandler = null;
    /**
     * Request code from the latest login call, passed back to the listener by messages 11, 12 and
     * 24.
     */
    private int requestCode = 0;
    /**
     * Created by message 15 and still referenced after dismiss(), so the error toasts under
     * messages 12 and 24 run only once some dialog has been created.
     */
    private ProgressDialog progressDialog = null;
    /**
     * When true, the login threads skip the progress dialog, and the handler skips the success
     * toast and the fallback re-login.
     */
    private boolean silent = false;

    /**
     * Set from outside through setLoggingOut and reset to false by messages 13 and 14; volatile so
     * a write on one thread is seen on another.
     */
    private static volatile boolean loggingOut = false;

    /**
     * Private and never reassigned in this class, so every toast guarded by it is shown.
     */
    private static boolean showToast = true;
    /**
     * Preferred over context for the progress dialog and for opening the login screen from login()
     * and loginBySns().
     */
    private Context activityContext = null;
    /**
     * This field and the three codes below are stored by their request methods and passed back
     * unchanged in the matching listener callback.
     */
    private int userInfoCode = 0;
    private int reConfigCode = 0;
    private int snsUpdateCode = 0;
    private int bondCode = 0;
    /**
     * Static, so it is shared by every instance; each constructor call replaces it, and the static
     * onActivityCallBack uses it.
     */
    private static IListener listener;

    /**
     * Instance returned by getInstance; it can be replaced through setInstance.
     */
    private static LoginManager instance;

    // ------------------------------------------------------------
    // 对外接口
    // 回调函数接口
    public interface IListener {

        /**
         * Called for message 11 with the stored requestCode and arg1, which is 0 for password
         * login or the social type for social login.
         */
        public void onLoginFinished(int requestCode, int result);

        /**
         * Called for message 12 after a failed login, with the same argument values as
         * onLoginFinished.
         */
        public void onLogin(int requestCode, int rc);

        /**
         * Gets userInfoCode with true for message 16 and false for message 17.
         */
        public void onUserInfo(int userInfoCode, boolean success);

        public void onLogout();

        public void onLogoutStart();

        /**
         * Gets reConfigCode with 0 on success or, on failure, the server code or 1122 when the
         * provider returned nothing.
         */
        public void onReconfig(int reconfigcode, int rc);

        /**
         * rc is the parsed server reply, or 1111 when the reply was empty, and snstype is the
         * caller's original type.
         */
        public void onSnsAccessUpdate(int snsupdatecode, int rc, int snstype);

        public void onBindWeibo(int bondcode, int rc, int snstype);

        /**
         * Called for message 24, which the login threads post when the provider call throws
         * instead of returning.
         */
        public void onRetry(int requestCode, int rc);
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that runs the
     * constructor; Android's Handler() throws on a thread without one.
     */
    private class ListenerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 11 login ok, 12 login failed, 13 and 14 logout result, 15 show
            // dialog, 16 and 17 user info, 18 and 19 profile update, 20 and 21 feedback, 22 social
            // token refresh, 23 binding, 24 login call threw.
            switch (msg.what) {
                case 11:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // arg1 is 0 for password login or the social type for social login.
                    int ret = Integer.valueOf(msg.arg1);
                    if (listener != null) {
                        listener.onLoginFinished(requestCode, ret);
                    }
                    // When the server marks the account with need-post "1", a background post is
                    // started right after the listener is told.
                    if (userManager != null && userManager.getNeedPostInfo() != null
                            && userManager.getNeedPostInfo().equalsIgnoreCase("1")) {
                        // need to post user info
                        KasLog.info("postUserInfo", "need to post");
                        postUserInfo(4, appKey);
                    }
                    // save last login time
                    String name = null;
                    // The name is saved only for login status 1; any other status saves a null
                    // name.
                    if (userManager != null && userManager.getLoginStatus() == 1) {
                        name = userManager.getUsername();
                    }
                    // A duration of 0 marks the start of a session. setLoginTime records the start
                    // that logout() subtracts: a login at t and logout at t+60000 saves 60000.
                    Config.saveLastLoginTime(context, 0, name);
                    Config.setLoginTime(System.currentTimeMillis());
                    if (!silent && userManager != null && showToast) {
                        if (userManager.getLoginStatus() == 1) {
                            Toast.makeText(context, R.string.um_succeed_login, Toast.LENGTH_SHORT).show();
                            KasLog.error("LoginManager", "login success1");
                        }

                    }
                    break;
                case 12:
                    // For social login arg1 is the social type, so the retLogin == 0 check below
                    // lets only password logins reach the fallback.
                    int retLogin = Integer.valueOf(msg.arg1);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        // Example: a non-silent password login gets 1106. arg1 is 0, so the stored
                        // name and password are cleared. loginWithStoredAccount then finds them
                        // blank and, since silent is false, opens the login screen; the 1106 toast
                        // follows.
                        if (context != null && userManager != null && userManager.getResultCode() != 0) {
                            if (!silent && (userManager.getResultCode() == 1106 || userManager.getResultCode() == 1105)) {
                                if (retLogin == 0) {
                                    SharedPreference_Manager.getInstance().setUserName(null, null);
                                    SharedPreference_Manager.getInstance().setPassword(null, null);
                                    loginWithStoredAccount(silent, requestCode);
                                }
                            }
                            showErrorToast(context, userManager.getResultCode());
                        } else {
                            if (userManager == null && !silent && showToast) {
                                Toast.makeText(context, R.string.um_fail_login, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Runs even when no dialog exists, so every failed login leaves no current
                    // user in Config.
                    Config.setCurrentUser(null);
                    if (listener != null) {
                        listener.onLogin(requestCode, retLogin);
                    }
                    break;
                // Logout succeeded: loggingOut is cleared and the Config user is removed before
                // the listener runs.
                case 13:
                    if (showToast) {
                        Toast.makeText(context, R.string.um_logout_successful, Toast.LENGTH_SHORT).show();
                    }
                    loggingOut = false;
                    Config.setCurrentUser(null);
                    if (listener != null) {
                        listener.onLogout();
                    }
                    break;
                // Logout failed: loggingOut is cleared but the Config user is left in place.
                case 14:
                    if (showToast) {
                        Toast.makeText(context, R.string.um_logout_fail, Toast.LENGTH_SHORT).show();
                    }
                    loggingOut = false;

                    if (listener != null) {
                        listener.onLogoutStart();
                    }
                    break;
                case 15:
                    // A dialog shown from a plain application context may fail to attach, so the
                    // activity context is used when one was given.
                    Context context_local = null;
                    if (activityContext != null) {
                        context_local = activityContext;
                    } else {
                        context_local = context;
                    }
                    // arg1 is the login type: 0 from LoginThread or the social type from
                    // LoginBySnsThread. OnBackKeyListener uses it to choose which thread to
                    // cancel.
                    int snstype = Integer.valueOf(msg.arg1);
                    // Each message 15 makes a new dialog and replaces the field; an earlier dialog
                    // is no longer referenced here.
                    progressDialog = new ProgressDialog(context_local);
                    if (progressDialog != null) {
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setMessage(context_local.getText(R.string.um_str_dialog_login_content));
                        // Cancelable, but the back key is consumed by OnBackKeyListener, which
                        // also cancels the login thread.
                        progressDialog.setCancelable(true);
                        progressDialog.setOnKeyListener(new OnBackKeyListener(snstype));
                        progressDialog.show();
                    }
                    break;
                case 16:
                    if (listener != null) {
                        listener.onUserInfo(userInfoCode, true);
                    }
                    break;
                case 17:
                    if (listener != null) {
                        listener.onUserInfo(userInfoCode, false);
                    }
                    break;
                case 18:
                    if (listener != null) {
                        KasLog.verbose("HandleMessage", "MSG_RECONFIG_SUCCEED");
                        listener.onReconfig(reConfigCode, 0);
                    }
                    break;
                case 19: {
                    if (listener != null) {
                        // arg1 carries the server result code, or 1122 when the provider returned
                        // no result.
                        listener.onReconfig(reConfigCode, msg.arg1);
                    }
                }
                    break;
                // Feedback results go only to the log; no listener callback exists for them.
                case 20:
                    KasLog.debug("LoginManager", "MSG_USERFEEDBACK_SUCCEED");
                    break;
                case 21:
                    KasLog.error("LoginManager", "MSG_USERFEEDBACK_FAILED");
                    break;
                case 22: {
                    if (listener != null) {
                        // arg1 is the parsed reply code and arg2 the social type as the caller
                        // passed it.
                        listener.onSnsAccessUpdate(snsUpdateCode, msg.arg1, msg.arg2);
                    }
                }
                    break;
                case 23: {
                    if (listener != null) {
                        listener.onBindWeibo(bondCode, msg.arg1, msg.arg2);
                    }
                }
                    break;
                // Handles the case where the login call threw. Unlike message 12, the stored name
                // and password are kept, so the fallback re-login with rc 0 retries the same
                // stored account.
                case 24: {
                    int rc = Integer.valueOf(msg.arg1);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        if (context != null && userManager != null && userManager.getResultCode() != 0) {
                            if (!silent && (userManager.getResultCode() == 1106 || userManager.getResultCode() == 1105)) {
                                if (rc == 0) {
                                    loginWithStoredAccount(silent, requestCode);
                                }
                            }
                            showErrorToast(context, userManager.getResultCode());
                        } else {
                            if (userManager == null && !silent && showToast) {
                                Toast.makeText(context, R.string.um_fail_login, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    Config.setCurrentUser(null);
                    if (listener != null) {
                        listener.onRetry(requestCode, rc);
                    }
                }
                    break;
            }

        }

    }

    /**
     * Falls back to building an instance from the application's context with app key "LMVideo";
     * this requires KasConfigManager.application to be set.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            KasLog.error("LoginManager", "LoginManager instance is null!!");
            instance = new LoginManager(KasConfigManager.application.getApplicationContext(), "LMVideo");
        }
        return instance;
    }

    /**
     * The previous instance is replaced without being released, so its threads and handler stay as
     * they were.
     */
    public static void setInstance(LoginManager m) {
        instance = m;
    }

    /**
     * Must run on a thread with a Looper, because ListenerHandler is created here.
     */
    public LoginManager(Context context, String appkey) {
        KasLog.debug("LoginManager", "LoginManager<-----");
        this.context = context;
        // A null or empty key leaves appKey null, which later goes to the provider calls as is and
        // stops logout().
        if (appkey != null && !appkey.equals("")) {
            this.appKey = appkey;
        }
        userManagerProvider = new UserManagerProvider(context);
        listenerHandler = new ListenerHandler();
        // Replaces the static listener shared by all instances, so the newest manager's
        // LoginListener receives every callback.
        listener = new LoginListener();
        KasLog.debug("LoginManager", "LoginManager----->");
    }

    public static void setLoggingOut(boolean loggout) {
        loggingOut = loggout;
    }

    /**
     * Only records the session length and tells the server through NotifyLogoutTask; it neither
     * clears the Config user nor posts message 13.
     */
    public void logout() {
        if (context != null && appKey != null) {
            final long now = System.currentTimeMillis();
            String sessionkey = Config.getToken();

            if (Config.getCurrentUser() != null) {
                String name = Config.getCurrentUser().getUsername();
                // A login time of 0 means no session start was recorded, for example after
                // release(), so no duration is saved.
                if (Config.getLoginTime() != 0) {
                    int LoginStatus = Config.getCurrentUser().getLoginStatus();
                    // Status 0 saves the duration with a null name, matching how a login saves a
                    // null name for any status other than 1.
                    if (LoginStatus == 0) {
                        Config.saveLastLoginTime(context, now - Config.getLoginTime(), null);
                    } else {
                        Config.saveLastLoginTime(context, (now - Config.getLoginTime()), name);
                    }
                }
            }
            // Without a Config token the server is not notified, but the duration above is still
            // saved.
            if (sessionkey != null) {
                NotifyLogoutTask notifyLogoutTask = new NotifyLogoutTask(context, appKey, sessionkey);
                notifyLogoutTask.execute();
            }
        } else {
            KasLog.error("LoginManager", "mContext=null or appkey = null");
        }
    }

    /**
     * The stored login type picks the path: any nonzero value goes to the social login, and 0 uses
     * the stored name and password.
     */
    public void login(boolean silent, int requestcode, Context activityContext) {
        int snsType = SharedPreference_Manager.getInstance().getLoginType();
        if (snsType != 0) {
            loginBySns(silent, requestcode, activityContext, snsType);
        } else {
            // Always true inside this else branch.
            if (snsType == 0) {
                this.silent = silent;
                this.requestCode = requestcode;
                String username = SharedPreference_Manager.getInstance().getUserName();
                String password = SharedPreference_Manager.getInstance().getPassword();
                this.activityContext = activityContext;
                // Parsed as (both non-blank) || silent, so a silent call starts the thread even
                // when the stored values are null or blank.
                if ((username != null && username.trim().length() != 0) && (password != null && password.trim().length() != 0)
                        || silent) {
                    // The old thread is cancelled before the field is overwritten; its result is
                    // then dropped through its cancelled flag.
                    if (loginThread != null) {
                        loginThread.cancel();
                    }
                    // NOTE:
                    // 如果有历史账号登陆，则自动登陆
                    loginThread = new LoginThread(silent, username, password);
                    // A freshly constructed Thread is never alive, so this check always passes and
                    // the thread starts.
                    if (loginThread != null && !loginThread.isAlive()) {
                        loginThread.start();
                    }
                } else {
                    // Interactive login with no stored credentials opens the login screen;
                    // activityContext must be non-null here.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("appkey", appKey);
                    bundle.putInt("requestCode", requestcode);
                    intent.putExtras(bundle);
                    intent.setClass(this.activityContext, Activity_UserLogin.class);
                    this.activityContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * The activity is always started with request code 122; the caller's requestcode only travels
     * in the bundle. activityContext must be an Activity or the cast throws.
     */
    public void loginForResult(int requestcode, Context activityContext) {
        this.silent = false;
        this.requestCode = requestcode;
        this.activityContext = activityContext;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("appkey", appKey);
        bundle.putInt("requestCode", requestcode);
        intent.putExtras(bundle);
        intent.setClass(this.activityContext, Activity_UserLogin.class);
        ((Activity) activityContext).startActivityForResult(intent, 122);
    }

    /**
     * The code is stored before the thread starts so messages 16 and 17 can return it to the
     * listener.
     */
    public void fetchUserInfo(int codeForUserInfo) {
        this.userInfoCode = codeForUserInfo;
        if (getUserInfoThread != null) {
            getUserInfoThread.cancel();
        }
        // Uses the current Config token and session type 0; a null token is passed through to the
        // provider.
        getUserInfoThread = new GetUserInfoThread(true, Config.getToken(), 0);
        if (getUserInfoThread != null && !getUserInfoThread.isAlive()) {
            getUserInfoThread.start();
        }
    }

    /**
     * to check whether the user has login or not
     * 
     * @return the result whether has login
     */
    public boolean isLoggedIn() {
        // Only login status 1 counts as logged in; a missing user or any other status returns
        // false.
        UserManager currentUser = Config.getCurrentUser();
        if (currentUser != null && currentUser.getLoginStatus() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public UserManager getUserManager() {
        return Config.getCurrentUser();
    }

    /** The names the screens also use: isLogin() is isLoggedIn(). */
    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isLogined() {
        return isLoggedIn();
    }

    /** Sign-in through a social account (loginBySns), as the share box asks for it. */
    public void login(boolean silent, int requestcode, Context activityContext, int snsType) {
        loginBySns(silent, requestcode, activityContext, snsType);
    }

    /** login under the screens' other names. */
    public void startLogin(boolean silent, int requestcode, Context activityContext) {
        login(silent, requestcode, activityContext);
    }

    public void requestLogin(boolean silent, int requestcode, Context activityContext) {
        login(silent, requestcode, activityContext);
    }

    /** The signed-in user (getUserManager) under the screens' other names. */
    public UserManager getUser() {
        return getUserManager();
    }

    public UserManager getCurrentUser() {
        return getUserManager();
    }

    public UserManager getUserInfo() {
        return getUserManager();
    }

    /** The account server the login screen reads from its settings file (setConfigUrl). */
    public static boolean setAuthServer(String url) {
        return setConfigUrl(url);
    }

    public void bindWeibo(String userName, int snsType, String accessToken, String userId, String userExtra, int code) {
        bondWeibo(userName, snsType, accessToken, userId, userExtra, code);
    }

    public void updateAccessInfo(String sessionKey, int snsType, String accessToken, String userId, int code) {
        updateSnsAccessInfo(sessionKey, snsType, accessToken, userId, code);
    }

    public void clearUserManager() {
        Config.setCurrentUser(null);
    }

    /**
     * Sets Config.debug directly; the setting is static and applies to every instance.
     */
    public static void setDebugMode(boolean isDebug) {
        Config.debug = isDebug;
    }

    public static boolean setConfigUrl(String url) {
        // Null or empty input returns false and leaves the host unchanged; any other string is
        // stored as given.
        if (null != url && url.length() > 0) {
            Config.setServerHost(url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops a sign-in under way: its thread posts no result. The screens call it (also as
     * stopLogin, stop, goOffline) before they log out.
     */
    public void cancelLogin() {
        // Only password and social login threads are cancelled; the dialog, userManager and the
        // other workers are left as they are.
        if (loginThread != null) {
            loginThread.cancel();
        }
        if (loginBySnsThread != null) {
            loginBySnsThread.cancel();
        }
    }

    public void stopLogin() {
        cancelLogin();
    }

    public void stop() {
        cancelLogin();
    }

    public void goOffline() {
        cancelLogin();
    }

    /**
     * Further calls on this instance find a null provider, handler and context; workers that later
     * start or finish check for null and exit without posting.
     */
    public void release() {
        if (userManagerProvider != null) {
            userManagerProvider = null;
        }
        // The login and SNS login threads are cancelled; the logout thread is only dereferenced.
        // Their posts are dropped because listenerHandler is null after this method.
        if (loginThread != null) {
            loginThread.cancel();
            loginThread = null;
        }

        if (loginBySnsThread != null) {
            loginBySnsThread.cancel();
            loginBySnsThread = null;
        }

        if (getUserInfoThread != null) {
            getUserInfoThread.cancel();
            getUserInfoThread = null;
        }
        if (reConfigThread != null) {
            reConfigThread.cancel();
            reConfigThread = null;
        }
        if (userFeedbackThread != null) {
            userFeedbackThread.cancel();
            userFeedbackThread = null;
        }
        if (logoutThread != null) {
            logoutThread = null;
        }
        if (updateSnsAccessInfoThread != null) {
            updateSnsAccessInfoThread.cancel();
            updateSnsAccessInfoThread = null;
        }
        if (bondWeiboThread != null) {
            bondWeiboThread.cancel();
            bondWeiboThread = null;
        }

        // Codes 11 to 24 are every code ListenerHandler handles, so nothing queued reaches the
        // listener after release.
        if (listenerHandler != null) {
            for (int i = 11; i <= 24; i++) {
                listenerHandler.removeMessages(i);
            }
            listenerHandler = null;
        }
        if (context != null) {
            context = null;
        }
        // A login time of 0 makes a later logout() skip saving a duration.
        Config.setLoginTime(0);
        Config.setCurrentUser(null);
        // Config.baseUrl is reset to its fixed default address, undoing any host chosen for this
        // session.
        Config.baseUrl = "http://www.user-service.example:8081/osm-user/osmuser?";
    }

    /**
     * Static and run on the caller's thread, not the handler's. finishSet picks onLoginFinished
     * over onLogin, and the two ints are passed on in the order received.
     */
    public static void onActivityCallBack(boolean finishSet, int resultCode, int requestCode) {
        KasLog.debug("LoginManager", "onActivityCallBack");

        if (finishSet) {
            if (LoginManager.listener != null) {
                LoginManager.listener.onLoginFinished(resultCode, requestCode);
            }
        } else {
            if (LoginManager.listener != null) {
                LoginManager.listener.onLogin(resultCode, requestCode);
            }
        }
    }

    /**
     * Runs on a new thread with no stored reference, so release() cannot cancel it. The appkey
     * string is sent as the XML payload, and null or empty input sends nothing.
     */
    private void postUserInfo(final int infoType, final String appkey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml;
                xml = appkey;
                if (xml != null && !xml.equals("")) {
                    UserInfoProvider infoProvider = new UserInfoProvider(context);
                    infoProvider.postXML2Server(infoType, xml);
                }
            }
        }).start();
    }

    /*
     * 错误码及相关的提示
     */
    public static void showErrorToast(Context context, int rc) {
        if (showToast) {
            switch (rc) {
                case 1005:
                    Toast.makeText(context, R.string.um_register_login, Toast.LENGTH_SHORT).show();
                    break;
                case 1006:
                case 1109:
                    Toast.makeText(context, R.string.um_register_username_exit, Toast.LENGTH_SHORT).show();
                    break;
                case 1104:
                    Toast.makeText(context, R.string.um_register_username_wrong, Toast.LENGTH_SHORT).show();
                    break;
                case 1105:
                    Toast.makeText(context, R.string.um_login_user_not_exit, Toast.LENGTH_SHORT).show();
                    break;
                case 1106:
                    Toast.makeText(context, R.string.um_login_password_wrong, Toast.LENGTH_SHORT).show();
                    break;
                case 1108:
                    Toast.makeText(context, R.string.STR_UNAVAILABLE_NICKNAME, Toast.LENGTH_SHORT).show();
                    break;
                case 1110:
                    Toast.makeText(context, R.string.um_login_user_not_exit, Toast.LENGTH_SHORT).show();
                    break;
                case 1113:
                    Toast.makeText(context, R.string.STR_DUPLICATE_NICKNAME, Toast.LENGTH_SHORT).show();
                    break;
                case 1202:
                    Toast.makeText(context, R.string.um_login_user_not_exit, Toast.LENGTH_SHORT).show();
                    break;
                case 1905:
                    Toast.makeText(context, R.string.um_invaild_imei, Toast.LENGTH_SHORT).show();
                    break;
                case 1913:
                    Toast.makeText(context, R.string.um_is_logined, Toast.LENGTH_SHORT).show();
                    break;
                case 9000:
                    Toast.makeText(context, R.string.um_system_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Password login worker: it posts 15 to show the dialog, calls the provider, then posts 11, 12
     * or 24.
     */
    private class LoginThread extends Thread {
        String userName = null;

        String password = null;

        private boolean cancelled = false;

        /**
         * A copy of the silent flag taken at construction, so a later call changing the manager's
         * field does not change whether this run shows the dialog.
         */
        private boolean silent = true;

        public LoginThread(boolean silent, String strName, String strPwd) {
            this.silent = silent;
            userName = strName;
            password = strPwd;
        }

        /**
         * Sets the flag checked before each result is stored or posted; the interrupt only stops
         * provider calls that respond to interruption.
         */
        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            // Any NullPointerException in the body is caught here and ends the thread with no
            // message posted.
            try {
                if (userManagerProvider != null) {
                    // The 50 ms delay on this and every later post means the handler acts shortly
                    // after, not at once.
                    if (listenerHandler != null && !silent) {
                        Message msg = listenerHandler.obtainMessage(15);
                        msg.arg1 = 0;
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                    try {
                        UserManager result = userManagerProvider.login(userName, password, appKey,
                                Config.getDeviceId(context), Config.getMacAddress2(context));
                        // A cancelled run drops its result and keeps the previous userManager, so
                        // the handler never sees it.
                        if (!cancelled) {
                            userManager = result;
                        }
                    } catch (Exception e) {
                        // Any exception from the provider posts 24 with arg1 0 and ends the
                        // thread, unless the login was cancelled.
                        KasLog.debug("LoginManager", "unknown host error:" + e.getMessage());
                        e.printStackTrace();
                        // userManager is set to null so the handler's message 24 shows the generic
                        // failure toast rather than an older result code.
                        if (listenerHandler != null && !cancelled) {
                            userManager = null;
                            Message msg = listenerHandler.obtainMessage(24);
                            msg.arg1 = 0;
                            listenerHandler.sendMessageDelayed(msg, 50);
                        }
                        return;
                    }

                    KasLog.debug("LoginManager", "userName=" + userName + "  mAppkey=" + appKey);
                    KasLog.debug("LoginManager", "mUserManager=" + userManager);
                    // Success needs a non-null result with code 0. A result that arrived after
                    // cancellation posts nothing, because both branches check cancelled.
                    if (userManager != null && userManager.getResultCode() == 0 && !cancelled) {
                        KasLog.debug("LoginManager", "  rc=" + userManager.getResultCode());
                        KasLog.debug("LoginManager", "login succeed");
                        if (listenerHandler != null) {
                            Message msg = listenerHandler.obtainMessage(11);
                            msg.arg1 = 0;
                            listenerHandler.sendMessageDelayed(msg, 50);
                        }
                        // The user is stored in Config after the success message is queued; the
                        // handler reads userManager, not Config, for message 11.
                        Config.setCurrentUser(userManager);
                    } else {
                        if (!cancelled) {
                            KasLog.error("LoginManager", "login failed");
                            if (listenerHandler != null) {
                                Message msg = listenerHandler.obtainMessage(12);
                                msg.arg1 = 0;
                                listenerHandler.sendMessageDelayed(msg, 50);
                            }
                        }
                    }


                }
            } catch (NullPointerException e) {
            }
            KasLog.debug("LoginManager", "login thread end");
        }
    }

    /**
     * Social login worker: it follows the same steps as LoginThread but sends social tokens and
     * puts the social type in every arg1.
     */
    private class LoginBySnsThread extends Thread {
        private String userName = null;

        private String accessToken = null;

        private String snsToken = null;

        private boolean cancelled = false;

        private boolean silent = true;

        private int snsType = 0;

        public LoginBySnsThread(boolean silent, int type, String userId, String token, String weiboUserId) {
            this.silent = silent;
            this.userName = userId;
            this.accessToken = token;
            this.snsToken = weiboUserId;
            this.snsType = type;
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            if (userManagerProvider != null) {
                if (listenerHandler != null && !silent) {
                    Message msg = listenerHandler.obtainMessage(15);
                    msg.arg1 = snsType;
                    listenerHandler.sendMessageDelayed(msg, 50);
                }
                int type = 0;
                // The provider type is derived from the stored type: 1 stays 1, -1 and 2 both
                // become 2, and any other value becomes 0.
                switch (snsType) {
                    case 1:
                        type = 1;
                        break;
                    case -1:
                    case 2:
                        type = 2;
                        break;
                }
                try {
                    UserManager result = userManagerProvider.loginBySns(type, userName, accessToken, snsToken,
                            appKey, Config.getDeviceId(context), Config.getMacAddress2(context));
                    if (!cancelled) {
                        userManager = result;
                    }
                } catch (UnknownHostException e) {
                    KasLog.debug("LoginManager", "unknown host error:" + e.getMessage());
                    e.printStackTrace();

                    if (listenerHandler != null && !cancelled) {
                        Message msg = listenerHandler.obtainMessage(24);
                        // arg1 is the caller's social type, for example -1, not the mapped
                        // provider type.
                        msg.arg1 = snsType;
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                    return;
                }

                KasLog.debug("LoginManager", "mUserManager=" + userManager);
                // On any failure arg1 carries the social type, so when it is nonzero message 12
                // does not clear the stored password or start the fallback re-login.
                if (userManager != null && userManager.getResultCode() == 0 && !cancelled) {
                    KasLog.debug("LoginManager", "  rc=" + userManager.getResultCode());
                    KasLog.debug("LoginManager", "loginbysns succeed");
                    if (listenerHandler != null) {
                        Message msg = listenerHandler.obtainMessage(11);
                        msg.arg1 = snsType;
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                    Config.setCurrentUser(userManager);
                } else {
                    if (!cancelled) {
                        KasLog.error("LoginManager", "loginbysns failed");
                        if (listenerHandler != null) {
                            Message msg = listenerHandler.obtainMessage(12);
                            msg.arg1 = snsType;
                            listenerHandler.sendMessageDelayed(msg, 50);
                        }
                    }
                }


            }
            KasLog.debug("LoginManager", "login thread end");
        }
    }

    /**
     * Fetches the profile for a token and merges it into the Config user, posting 16 on success or
     * 17 on failure.
     */
    private class GetUserInfoThread extends Thread {
        private String sessionKey = null;

        private int sessionType = 0;

        private boolean cancelled = false;

        public GetUserInfoThread(boolean silent, String token, int type) {
            this.sessionKey = token;
            this.sessionType = type;
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            if (userManagerProvider != null) {
                // No try block here, so an exception from the provider ends the thread with no
                // message.
                UserManager mUserInfoManager = userManagerProvider.getUserInfo(sessionKey, sessionType, appKey);

                KasLog.debug("LoginManager", "mUserInfoManager=" + mUserInfoManager);
                // A result fetched after cancellation is not used and no message is posted.
                if (mUserInfoManager != null && mUserInfoManager.getResultCode() == 0 && !cancelled) {
                    KasLog.debug("LoginManager", "getuserinfo succeed");
                    if (listenerHandler != null) {
                        Message msg = listenerHandler.obtainMessage(16);
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                    // If Config has no current user, the fields are not copied anywhere, though 16
                    // has already been queued.
                    UserManager mUserManagerTemp = Config.getCurrentUser();
                    if (mUserManagerTemp != null) {
                        mUserManagerTemp.setUsername(mUserInfoManager.getUsername());
                        mUserManagerTemp.setNickname(mUserInfoManager.getNickname());
                        mUserManagerTemp.setGender(mUserInfoManager.getGender());
                        mUserManagerTemp.setHeadUrl(mUserInfoManager.getHeadUrl());
                        mUserManagerTemp.setSignName(mUserInfoManager.getSignName());
                        mUserManagerTemp.setUserId(mUserInfoManager.getUserId());
                        mUserManagerTemp.setBirthday(mUserInfoManager.getBirthday());
                        mUserManagerTemp.setProvince(mUserInfoManager.getProvince());
                        mUserManagerTemp.setCity(mUserInfoManager.getCity());
                        mUserManagerTemp.setSchool(mUserInfoManager.getSchool());
                        mUserManagerTemp.setCompany(mUserInfoManager.getCompany());
                        mUserManagerTemp.setHometown(mUserInfoManager.getHometown());
                        mUserManagerTemp.setIntroduction(mUserInfoManager.getIntroduction());
                        mUserManagerTemp.setConstellation(mUserInfoManager.getConstellation());
                        Config.setCurrentUser(mUserManagerTemp);
                    }
                } else {
                    if (!cancelled) {
                        KasLog.error("LoginManager", "getuserinfo failed");
                        if (listenerHandler != null) {
                            Message msg = listenerHandler
                                    .obtainMessage(17);
                            listenerHandler.sendMessageDelayed(msg, 50);
                        }
                    }
                }

            }
            KasLog.debug("LoginManager", "GetUserInfoThread thread end");
        }
    }

    /**
     * Sends changed profile fields to the server, then copies the returned values into the Config
     * user before posting 18; on failure it posts 19.
     */
    private class ReConfigThread extends Thread {
        private String sessionKey = null;

        private UserManager.UserInfo userInfo = null;

        private boolean cancelled = false;

        public ReConfigThread(UserManager.UserInfo userInfo, String sessionKey) {
            this.userInfo = userInfo;
            this.sessionKey = sessionKey;
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            // A null userInfo means nothing is sent and no message is posted, but reConfig()
            // already rejects null.
            if (userManagerProvider != null && userInfo != null) {

                UserManager manager = null;
                try {
                    manager = userManagerProvider.reConfig(userInfo, sessionKey, appKey);
                } catch (NullPointerException e) {
                    KasLog.error("LoginManager", "reconfig catch null point");
                    manager = null;
                }
                KasLog.debug("LoginManager", "manager=" + manager);
                if (manager != null && manager.getResultCode() == 0 && !cancelled) {

                    KasLog.debug("LoginManager", "reconfig succeed");

                    // Only the eight profile fields below are copied; username, user id, province,
                    // city, school and company keep their old values.
                    UserManager mUserManagerTemp = Config.getCurrentUser();
                    if (mUserManagerTemp != null) {
                        mUserManagerTemp.setNickname(manager.getNickname()); // nickName
                        mUserManagerTemp.setGender(manager.getGender()); // gender
                        mUserManagerTemp.setHeadUrl(manager.getHeadUrl()); // headurl
                        mUserManagerTemp.setSignName(manager.getSignName());
                        mUserManagerTemp.setConstellation(manager.getConstellation());
                        mUserManagerTemp.setHometown(manager.getHometown());
                        mUserManagerTemp.setBirthday(manager.getBirthday());
                        mUserManagerTemp.setIntroduction(manager.getIntroduction());
                        Config.setCurrentUser(mUserManagerTemp);
                    }
                    if (listenerHandler != null) {
                        KasLog.info("*Reconfig**", "MSG_R_SUcced");
                        Message msg = listenerHandler.obtainMessage(18);
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                } else {
                    if (!cancelled) {
                        KasLog.error("LoginManager", "reconfig failed");
                        if (listenerHandler != null) {
                            KasLog.info("*Reconfig**", "MSG_R_failed");
                            Message msg = listenerHandler
                                    .obtainMessage(19);
                            // Example: the server answers with code 1108, so arg1 is 1108; with no
                            // result at all arg1 is 1122.
                            if (manager != null) {
                                if (msg != null) {
                                    msg.arg1 = manager.getResultCode();
                                }
                            } else {
                                if (msg != null) {
                                    msg.arg1 = 1122;
                                }
                            }
                            listenerHandler.sendMessageDelayed(msg, 50);
                        }
                    }
                }
            }
            KasLog.debug("LoginManager", "ReConfigThread thread end");
        }
    }

    /**
     * Sends a new social access token for a session and posts 22 with the server's reply code.
     */
    private class UpdateSnsAccessInfoThread extends Thread {
        private String snsAccessKey = null;

        private int snsType = 0;

        private String accessToken = null;

        private String snsToken = null;

        private boolean cancelled = false;

        public UpdateSnsAccessInfoThread(String sessionKey, int type, String accessToken,
                                         String weiboUserId) {
            this.snsAccessKey = sessionKey;
            this.snsType = type;
            this.accessToken = accessToken;
            this.snsToken = weiboUserId;
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            // A null token or social id means the thread ends without posting, so the listener is
            // never called; updateSnsAccessInfo() already returns early for those.
            if (userManagerProvider != null && accessToken != null && snsToken != null) {
                int type = 0;
                // Maps the social type like the login thread: 1 stays 1, -1 and 2 become 2,
                // anything else becomes 0.
                switch (snsType) {
                    case 1:
                        type = 1;
                        break;
                    case -1:
                    case 2:
                        type = 2;
                        break;
                }
                // The reply is a string code, not a UserManager, so it is parsed below.
                String rc = userManagerProvider.updateSnsAccessInfo(snsAccessKey, type, accessToken, snsToken,
                        appKey);
                KasLog.debug("LoginManager", "rc=" + rc);

                if (!cancelled) {
                    if (listenerHandler != null) {
                        // A null or empty reply becomes 1111, and "0" becomes 0; a non-numeric
                        // reply throws NumberFormatException out of run, and nothing is posted.
                        int ret = 1111;
                        if (rc != null && rc.length() != 0) {
                            ret = Integer.valueOf(rc);
                        }
                        Message msg = listenerHandler.obtainMessage(22);
                        msg.arg1 = ret;
                        // arg2 is the caller's unmapped type, so a caller that passed -1 gets -1
                        // back.
                        msg.arg2 = snsType;
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                }
            }
            KasLog.debug("LoginManager", "UpdateSnsAccessInfoThread thread end");
        }
    }

    /**
     * Binds a social account to a user name and posts 23 with the parsed reply code and the
     * caller's social type.
     */
    private class bondWeiboThread extends Thread {
        private String userName = null;

        private int snsType = 0;

        private String accessToken = null;

        private String snsToken = null;

        private String snsExtra = null;

        private boolean cancelled = false;

        public bondWeiboThread(String userName, int type, String accessToken, String weiboUserId,
                               String weiboName) {
            this.userName = userName;
            this.snsType = type;
            this.accessToken = accessToken;
            this.snsToken = weiboUserId;
            this.snsExtra = weiboName;
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            // The bind runs only with a token and a social id; a null extra value, the last
            // constructor argument, is still sent.
            if (userManagerProvider != null && accessToken != null && snsToken != null) {
                int type = 0;
                switch (snsType) {
                    case 1:
                        type = 1;
                        break;
                    case -1:
                    case 2:
                        type = 2;
                        break;
                }
                String rc = userManagerProvider.bondWeibo(userName, type, accessToken, snsToken,
                        snsExtra, appKey);
                KasLog.debug("LoginManager", "rc=" + rc);

                if (!cancelled) {
                    if (listenerHandler != null) {
                        // Same parsing as the token refresh: empty or null gives 1111, and a
                        // non-numeric reply throws before the post.
                        int ret = 1111;
                        if (rc != null && rc.length() != 0) {
                            ret = Integer.valueOf(rc);
                        }
                        Message msg = listenerHandler.obtainMessage(23);
                        msg.arg1 = ret;
                        msg.arg2 = snsType;
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                }
            }
            KasLog.debug("LoginManager", "ReConfigThread thread end");
        }
    }

    /**
     * Every field is reached through own, not through the enclosing instance. The thread builds a
     * fresh provider from own's context, stores it in own, and posts 13 or 14 depending on the
     * provider's logout result.
     */
    private class LogoutThread extends Thread {
        LoginManager own;

        @Override
        public void run() {
            own.userManagerProvider = new UserManagerProvider(own.context);
            if (own.userManagerProvider != null) {

                // The boolean result alone picks the message: true posts 13, which clears the
                // Config user, and false posts 14.
                if (own.userManagerProvider.logout(own.appKey)) {
                    // logout successfully
                    if (own.listenerHandler != null) {
                        own.listenerHandler.sendMessageDelayed(
                                own.listenerHandler.obtainMessage(13), 50);
                    }
                } else {
                    if (own.listenerHandler != null) {
                        own.listenerHandler.sendMessageDelayed(
                                own.listenerHandler.obtainMessage(14), 50);
                    }
                }


            }
        }
    }

    /**
     * Sends a feedback text and contact for a session; the result only reaches the log through
     * messages 20 and 21.
     */
    private class UserFeedbackThread extends Thread {
        private String sessionKey = null;

        private String content = null;

        private String contact = null;

        private boolean cancelled = false;

        public UserFeedbackThread(String text, String contactText, String sessionKey) {
            this.content = text;
            this.sessionKey = sessionKey;
            this.contact = contactText;
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            // All three strings and the provider must be non-null, or the thread ends with nothing
            // posted.
            if (userManagerProvider != null && content != null && contact != null
                    && sessionKey != null) {
                UserManager manager = userManagerProvider.addUserFeedback(sessionKey, contact, content, appKey);
                KasLog.debug("LoginManager", "manager=" + manager);
                // A result that arrives after cancellation posts neither message.
                if (manager != null && manager.getResultCode() == 0 && !cancelled) {

                    KasLog.debug("LoginManager", "adduserfeedback succeed");
                    if (listenerHandler != null) {
                        Message msg = listenerHandler.obtainMessage(
                                20);
                        listenerHandler.sendMessageDelayed(msg, 50);
                    }
                } else {
                    if (!cancelled) {
                        KasLog.error("LoginManager", "adduserfeedback failed");
                        if (listenerHandler != null) {
                            Message msg = listenerHandler
                                    .obtainMessage(21);
                            listenerHandler.sendMessageDelayed(msg, 50);
                        }
                    }
                }

            }
            KasLog.debug("LoginManager", "UserFeedbackThread thread end");
        }
    }

    /**
     * Closes the login dialog on the back key and cancels the login it belongs to.
     */
    private class OnBackKeyListener implements DialogInterface.OnKeyListener {
        /**
         * Holds the login type from message 15's arg1, not a request code: 0 means password login.
         */
        private int requestcode = 0;

        public OnBackKeyListener(int code) {
            requestcode = code;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the back key while the dialog is showing is handled; returning true consumes
            // it, and any other key falls through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog != null
                    && progressDialog.isShowing()) {
                KasLog.debug("LoginManager", "cancel");
                progressDialog.dismiss();
                // Type 0 cancels the password thread; any other type cancels the social thread.
                // The cancelled thread then posts nothing, so no listener callback follows.
                if (0 == requestcode) {
                    if (loginThread != null) {
                        loginThread.cancel();
                    }
                } else {
                    if (loginBySnsThread != null) {
                        loginBySnsThread.cancel();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Re-login path used by messages 12 and 24. Unlike login(), it uses the stored context,
     * because it runs from the handler with no activity at hand.
     */
    private void loginWithStoredAccount(boolean silent, int requestcode) {
        this.silent = silent;
        this.requestCode = requestcode;
        String username = SharedPreference_Manager.getInstance().getUserName();
        String password = SharedPreference_Manager.getInstance().getPassword();
        // Same precedence as in login(): (both non-blank) || silent.
        if ((username != null && username.trim().length() != 0)
                && (password != null && password.trim().length() != 0) || silent) {
            // A silent call whose stored name or password is null does nothing at all, so no
            // message and no callback follow.
            if (username != null && password != null) {
                if (loginThread != null) {
                    loginThread.cancel();
                }
                loginThread = new LoginThread(silent, username, password);
                if (loginThread != null && !loginThread.isAlive()) {
                    loginThread.start();
                }
            }
        } else {
            // Reached when credentials are blank and the call is not silent, for example right
            // after message 12 cleared them.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("appkey", appKey);
            bundle.putInt("requestCode", requestcode);
            intent.putExtras(bundle);
            // started from the stored context, which may not be an Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, Activity_UserLogin.class);
            context.startActivity(intent);
        }
    }

    /** The user's changed profile (and head icon) to the user service: reConfig. */
    public void updateUserInfo(UserManager.UserInfo userinfo, String sessionKey, int code) {
        reConfig(userinfo, sessionKey, code);
    }

    /**
     * A null userinfo only logs; reConfigCode keeps its old value and no callback is made.
     */
    public void reConfig(UserManager.UserInfo userinfo, String sessionKey, int code) {
        if (userinfo == null) {
            KasLog.error("LoginManager", "userinfo is null!");
        } else {
            this.reConfigCode = code;
            if (reConfigThread != null) {
                reConfigThread.cancel();
            }
            // A previous profile update is cancelled first, so only the newest one can post 18 or
            // 19.
            reConfigThread = new ReConfigThread(userinfo, sessionKey);
            if (reConfigThread != null && !reConfigThread.isAlive()) {
                reConfigThread.start();
            }
        }
    }

    /**
     * Reads the stored social credentials for the given type and starts LoginBySnsThread, or opens
     * the login screen when they are missing and the call is not silent.
     */
    public void loginBySns(boolean silent, int requestcode, Context activityContext,
                           int mLoginType) {
        this.silent = silent;
        this.requestCode = requestcode;
        this.activityContext = activityContext;
        String[] accessInfo = null;
        // Types -1 and 2 read the QQ store and 1 the Sina store; any other type leaves accessInfo
        // null.
        switch (mLoginType) {
            case -1:
            case 2:
                accessInfo = SharedPreference_Manager.getInstance().getQqAuth();
                break;
            case 1:
                accessInfo = SharedPreference_Manager.getInstance().getSinaAuth();
                break;
            default:
                break;
        }
        // Missing or short credentials on an interactive call open the login screen;
        // activityContext must be non-null here.
        if ((accessInfo == null || accessInfo.length < 3) && !silent) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("appkey", appKey);
            bundle.putInt("requestCode", requestcode);
            intent.putExtras(bundle);
            intent.setClass(this.activityContext, Activity_UserLogin.class);
            this.activityContext.startActivity(intent);
        } else {
            // A silent call without usable credentials returns quietly: no thread, no message and
            // no listener callback.
            if (accessInfo == null || accessInfo.length < 3) {
                return;
            }

            if (loginBySnsThread != null) {
                loginBySnsThread.cancel();
            }
            // Entries are used by position: index 0 is the user id, 1 the access token and 2 the
            // weibo user id; entries past index 2 are ignored.
            String username = accessInfo[0];
            String token1 = accessInfo[1];
            String weiboId = accessInfo[2];
            loginBySnsThread = new LoginBySnsThread(silent, mLoginType, username, token1, weiboId);
            if (loginBySnsThread != null && !loginBySnsThread.isAlive()) {
                loginBySnsThread.start();
            }
        }
    }

    /**
     * Any null argument returns at once with nothing posted; no code is stored, as feedback
     * results are only logged.
     */
    public void submitFeedback(String text, String contactText, String sessionKey) {
        if (sessionKey == null || text == null || contactText == null) {
            return;
        }
        if (userFeedbackThread != null) {
            userFeedbackThread.cancel();
        }
        userFeedbackThread = new UserFeedbackThread(text, contactText, sessionKey);
        if (userFeedbackThread != null && !userFeedbackThread.isAlive()) {
            userFeedbackThread.start();
        }
    }

    /**
     * A null token or user id returns before snsUpdateCode is stored, so no callback follows;
     * sessionKey may be null and is passed through.
     */
    public void updateSnsAccessInfo(String sessionKey, int snsType, String accessToken,
                                    String UserId, int code) {
        if (accessToken == null || UserId == null) {
            return;
        }
        this.snsUpdateCode = code;
        if (updateSnsAccessInfoThread != null) {
            updateSnsAccessInfoThread.cancel();
        }
        updateSnsAccessInfoThread = new UpdateSnsAccessInfoThread(sessionKey, snsType,
                accessToken, UserId);
        if (updateSnsAccessInfoThread != null && !updateSnsAccessInfoThread.isAlive()) {
            updateSnsAccessInfoThread.start();
        }
    }

    /**
     * userName, token and user id must be non-null, or the call returns before bondCode is stored;
     * UserExtra may be null.
     */
    public void bondWeibo(String userName, int snsType, String accessToken, String UserId,
                          String UserExtra, int code) {
        if (userName == null || accessToken == null || UserId == null) {
            return;
        }
        this.bondCode = code;
        if (bondWeiboThread != null) {
            bondWeiboThread.cancel();
        }
        // The field shares its name with its class; on this line the name after new is the class,
        // the other the field.
        bondWeiboThread = new bondWeiboThread(userName, snsType, accessToken, UserId, UserExtra);
        if (bondWeiboThread != null && !bondWeiboThread.isAlive()) {
            bondWeiboThread.start();
        }
    }
}
