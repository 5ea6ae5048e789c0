/*
 * Parses server JSON replies for watch points and watch pictures, saves the parsed lists in the
 * watch-point database, and posts a result message through MsgManager. Each parser reads the whole
 * stream as UTF-8 text, removes U+FEFF characters, and checks an integer "rc" field. The database
 * is updated only when rc is 0 and the expected array is present, and that update runs under
 * KasGlobalDef.dbLock. The message's third argument carries the outcome: 0 on success, the
 * server's rc otherwise, and 1001 when reading or parsing throws. notifyWatchPointResult posts a
 * code chosen by its caller and picks the message type from the operator's optType.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_WatchPoint;
import com.jalvebex.video.datastruct.WatchPicture;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SNS_WatchPoint
 * @Description: 获取观看点和观看图片
 *
 */
public class SNS_WatchPoint {

    private static final String TAG = "SNS_WatchPoint";

    /**
     * @Name: parseWatchPoint2
     * @Description: 解析观看点json结果
     *
     * @param content
     * @param snSOperator
     */
    public static void parseWatchPoint2(InputStream content,
                                      SNSOperator snSOperator) {
        KasLog.debug(TAG, "parseWatchPoint() <-----");
        try {
            StringBuilder json = new StringBuilder();

            // readLine drops line terminators, so the joined text has no line breaks; this leaves
            // the parsed JSON unchanged, because raw line breaks can only be whitespace between
            // tokens.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    content, "UTF-8"));
            String sLine = br.readLine();
            while (sLine != null) {
                json.append(sLine);
                sLine = br.readLine();
            }

            String jsonString = json.toString();
            if (jsonString != null) {
                // Removes every U+FEFF byte order mark, because JSONObject would reject text that
                // begins with one.
                jsonString = jsonString.replaceAll("\uFEFF", "");
            }
            KasLog.info(TAG, "json: "+ jsonString);
            // A parse failure here, such as text that is not an object or has no "rc", is reported
            // with the same 1001 code as a read failure.
            try {
                JSONObject jObject = new JSONObject(jsonString);
                int rc = jObject.getInt("rc");
                KasLog.debug(TAG, "rc=" + rc);
                // Both conditions are needed for a table update; any other reply skips the update.
                if (rc == 0 && jObject.has("watchpoint")) {
                    JSONArray jArray = jObject.getJSONArray("watchpoint");
                    if (jArray != null) {
                        ArrayList<Integer> result = new ArrayList<Integer>();
                        int length = jArray.length();
                        for (int i=0;i<length;i++) {
                            // opt returns the raw element, and a non-object element makes the cast
                            // throw. The whole list is then dropped and 1001 is sent.
                            JSONObject obj = (JSONObject)jArray.opt(i);
                            if (obj != null) {
                                // Entries without "playtime" are skipped, so
                                // [{"playtime":30},{},{"playtime":95}] stores [30, 95].
                                if (obj.has("playtime")) {
                                    result.add(obj.getInt("playtime"));
                                }
                            }
                        }
                        //update watchpoint table
                        updateWatchPointTable2(result, snSOperator.targetId);
                    }
                    MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE,0,0,null));
                } else {
                    // Sends the server's rc. If rc is 0 but the key is absent, this still sends 0,
                    // so receivers see success with no table update.
                    MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE,0,rc,null));
                }
            } catch (Exception e) {
                KasLog.error(TAG, "error " + e.toString());
                MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE,0,1001,null));
            }
        } catch (Exception e) {
            KasLog.error(TAG, "error " + e.toString());
            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE,0,1001,null));
        }
        KasLog.debug(TAG, "parseWatchPoint() ----->");
    }
    /**
     * @Name: parseWatchPicture2
     * @Description: 解析观看图片json
     *
     * @param content
     * @param snSOperator
     */
    public static void parseWatchPicture2(InputStream content,
                                      SNSOperator snSOperator) {
        KasLog.debug(TAG, "parseWatchPicture() <-----");
        // Every outcome is reported with this one type, which differs from the
        // TYPE_WATCHPICTURE_COMPLETE that notifyWatchPointResult sends.
        IMsg.TYPE pageType = IMsg.TYPE.TYPE_WATCHPICTURE_DB_READY;
        try {
            StringBuilder json = new StringBuilder();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    content, "UTF-8"));
            String sLine = br.readLine();
            while (sLine != null) {
                json.append(sLine);
                sLine = br.readLine();
            }

            String jsonString = json.toString();
            if (jsonString != null) {
                jsonString = jsonString.replaceAll("\uFEFF", "");
            }
            KasLog.info(TAG, "json: "+ jsonString);
            try {
                JSONObject jObject = new JSONObject(jsonString);
                int rc = jObject.getInt("rc");
                KasLog.debug(TAG, "rc=" + rc);
                if (rc == 0 && jObject.has("picture")) {
                    JSONArray jArray = jObject.getJSONArray("picture");
                    if (jArray != null) {
                        ArrayList<WatchPicture> result = new ArrayList<WatchPicture>();
                        int length = jArray.length();
                        for (int i=0;i<length;i++) {
                            WatchPicture wp = new WatchPicture();
                            JSONObject obj = (JSONObject)jArray.opt(i);
                            // Each field is copied only when its key is present; an absent key
                            // leaves the value a new WatchPicture starts with.
                            if (obj.has("userinfo")) {
                                JSONObject userObj = obj.getJSONObject("userinfo");
                                if (userObj.has("userNickname")) {
                                    wp.userNickname=userObj.getString("userNickname");
                                }
                            }
                            if (obj.has("playtime")) {
                                // playtime is read as a string here, while parseWatchPoint2 reads
                                // it as an int.
                                wp.playTime=obj.getString("playtime");
                            }
                            if (obj.has("purl")) {
                                wp.pictureUrl=obj.getString("purl");
                            }
                            if (obj.has("pdesc")) {
                                wp.pictureDesc=obj.getString("pdesc");
                            }
                            // Every element is added, even one with no known keys, so the list
                            // length equals the array length.
                            result.add(wp);
                        }
                        //update watchpicture table/db
                        updateWatchPictureTable2(snSOperator.targetId,result);
                    }
                    MsgManager.getInstance().sendMessage(new Msg(pageType,0,0,null));
                } else {
                    MsgManager.getInstance().sendMessage(new Msg(pageType,0,rc,null));
                }
            } catch (Exception e) {
                KasLog.error(TAG, "error " + e.toString());
                MsgManager.getInstance().sendMessage(new Msg(pageType,0,1001,null));
            }
        } catch (Exception e) {
            KasLog.error(TAG, "error " + e.toString());
            MsgManager.getInstance().sendMessage(new Msg(pageType,0,1001,null));
        }
        KasLog.debug(TAG, "parseWatchPicture() ----->");
    }
    /**
     * @Name: notifyWatchPointResult
     * @Description:send msg into msgqueue to notify result
     *
     * @param returnCode
     * @param snSOperator
     * @return void
     */
    public static void notifyWatchPointResult(int returnCode, SNSOperator snSOperator) {
        // Any other optType sends nothing.
        if (snSOperator.optType == SNSConstants.OPT_TYPE.WATCHPOINT) {

            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_WATCHPOINT_COMPLETE,0,returnCode,null));

        } else if (snSOperator.optType == SNSConstants.OPT_TYPE.WATCHPICTURE) {

            MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_WATCHPICTURE_COMPLETE,0,returnCode,null));

        }
    }

    /**
     * @Name: updateWatchPointTable2
     * @Description:更新数据库观看点表信息
     *
     * @param watchPoint
     */
    private static void updateWatchPointTable2(ArrayList<Integer> watchPoint, String j) {
        KasLog.info(TAG, "updateWatchPointTable() <-----");
        // Holds the shared database lock so this write does not interleave with other code that
        // takes dbLock.
        synchronized (KasGlobalDef.dbLock) {
            DBManager_WatchPoint dbwp = (DBManager_WatchPoint)DBManager_WatchPoint.getInstance();
            dbwp.updateWatchPoint(j, watchPoint);
        }
        KasLog.info(TAG, "updateWatchPointTable() ----->");
    }
    /**
     * @Name: updateWatchPictureTable2
     * @Description:更新数据库观看点图片表信息
     *
     * @param watchpicture
     */
    private static void updateWatchPictureTable2(String j, ArrayList<WatchPicture> watchpicture) {
        KasLog.info(TAG, "updateWatchPictureTable() <-----");
        synchronized (KasGlobalDef.dbLock) {
            DBManager_WatchPoint dbwp = (DBManager_WatchPoint)DBManager_WatchPoint.getInstance();
            dbwp.updateWatchPicture(j, watchpicture);
        }
        KasLog.info(TAG, "updateWatchPictureTable() ----->");
    }
}
