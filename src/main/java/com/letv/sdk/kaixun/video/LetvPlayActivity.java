/*
 * Demo screen that drives the LetvSdk singleton. onStart registers the activity as context,
 * context provider and player event callback, and then attaches four button handlers: play by vid,
 * play by album aid, request a download for ids cycled from a fixed list, and play a local file.
 * The shared eventCallback logs player events, toasts the download URL and edits the IVideo on
 * episode change. onDestroy clears all three registrations, so the SDK keeps no reference to a
 * destroyed activity.
 */
package com.letv.sdk.kaixun.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.letv.sdk.kaixun.video.play.async.LetvParseRef;
import com.letv.sdk.kaixun.video.play.utils.LogInfo;

public class LetvPlayActivity extends Activity {

    /**
     * Fixed ids that only the download button uses, handed out in turn by nextVideoId.
     */
    private long videoIds[] = new long[]{
            21699758L,
            21707789L,
            21748171L,
            21755035L,
            21763104L,
            21738430L,
            21774003L,
            21755148L
    };

    /**
     * Can briefly equal videoIds.length (8) after a click, because wrapping back to 0 only happens
     * at the next nextVideoId call.
     */
    private int videoIndex = 0;
    /**
     * Only the first episode-change event switches to the local file; every later one uses the
     * fixed vid.
     */
    private boolean firstPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the singleton drops the activity while it is still
        // valid.
        LetvSdk.getInstance().setContext(null);
        LetvSdk.getInstance().setContextCallback(null);
        LetvSdk.getInstance().setPlayerCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Each onStart builds new objects, and the click handlers capture them, so repeated clicks
        // reuse and mutate one object per button until the activity restarts.
        final IVideo video = new IVideo();
        final IVideo videoAlbum = new IVideo();
        final IVideo urlvideo = new IVideo();
        LetvSdk.getInstance().setContextCallback(new LetvSdk.ContextCallback() {
            @Override
            public Context getContext() {
                return LetvPlayActivity.this;
            }
        });
        // Registration happens before any listener is attached, so the SDK already has its context
        // and callback when a button is first pressed.
        LetvSdk.getInstance().setContext(LetvPlayActivity.this);
        LetvSdk.getInstance().setPlayerCallback(eventCallback);
        findViewById(R.id.bt_playvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or unparsable field falls back to a built-in default vid rather than
                // failing.
                long vid = readVidInput();
                video.vid = vid;
                video.currentTime = 0;
                video.screenSwitchEnabled = true;
                video.playType = IVideo.TYPE_VIDEO;
                LogInfo.log("player_demo", "--->>>play video vid: " + video.vid);
                LetvSdk.getInstance().startPlay(LetvPlayActivity.this, video);
            }
        });
        findViewById(R.id.bt_playAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the vid button, this handler never sets playType or screenSwitchEnabled,
                // so the IVideo defaults apply.
                long aid =  readAidInput();
                videoAlbum.aid = aid; //专辑ID
                videoAlbum.currentTime = 0;
                LogInfo.log("player_demo", "--->>>play album aid: " + videoAlbum.aid);
                LetvSdk.getInstance().startPlay(LetvPlayActivity.this, videoAlbum);
            }
        });
        findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LetvSdk.getInstance().setPreferenceValue(true);
                // eventCallback is passed along, and its eventStartDownload branch is where the
                // download URL is shown.
                LetvParseRef.getInstance().parse(LetvPlayActivity.this, nextVideoId(), LetvParseRef.BdAction.DOWNLOAD, eventCallback, "mp4");

                // The index advances after the id is read, so the first click uses index 0; after
                // eight clicks it is 8, and the ninth click wraps to 21699758.
                videoIndex++;
            }
        });
        findViewById(R.id.bt_playurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a local path and TYPE_URL are given; no vid is set on this object.
                urlvideo.currentTime = 0;
                urlvideo.screenSwitchEnabled = true;
                urlvideo.title = "士兵突击";
                urlvideo.localPath = "/sdcard/Letv/storage/download/1333331.mp4";
                urlvideo.playType = IVideo.TYPE_URL;
                LetvSdk.getInstance().startPlay(LetvPlayActivity.this, urlvideo);
            }
        });


    }

    /**
     * Ids that match no branch, including eventCode11 to eventCode18, eventType and eventUnknown,
     * are silently ignored.
     */
    private BDVideoPartner.Callback eventCallback = new BDVideoPartner.Callback() {
        @Override
        public void onEvent(int eventId, String desc, IVideo video) {

            if (eventId == BDVideoPartner.eventPlayStart) {
                Log.i("player_demo", "--->>> event play start..." + desc);
            } else if (eventId == BDVideoPartner.eventDlnaPlay) {
                Log.i("player_demo", "--->>> event dlna play..." + desc);
            } else if (eventId == BDVideoPartner.eventPlayPause) {
                Log.i("player_demo", "--->>> event play pause..." + desc);
            } else if (eventId == BDVideoPartner.eventPlayStop) {
                Log.i("player_demo", "--->>> event play stop..." + desc);
            } else if (eventId == BDVideoPartner.eventCurrentVideoInfo) {
                Log.i("player_demo", "--->>> get current video title..." + video.title);
                Log.i("player_demo", "--->>> get current video curtime..." + video.currentTime);
                Log.i("player_demo", "--->>> get current video totalTime..." + video.totalTime);
                Log.i("player_demo", "--->>> get current video play url..." + video.playUrl);
            } else if (eventId == BDVideoPartner.eventPlayNext) {
                Log.i("player_demo", "--->>> event play next..." + desc);
            } else if (eventId == BDVideoPartner.eventPlayPrev) {
                Log.i("player_demo", "--->>> event play prev..." + desc);
            } else if (eventId == BDVideoPartner.eventFavorite) {
                Log.i("player_demo", "--->>> event favorite..." + desc);
            } else if (eventId == BDVideoPartner.eventFavoriteCancel) {
                Log.i("player_demo", "--->>> event favorite cancel..." + desc);

            } else if (eventId == BDVideoPartner.eventStartDownload) {
                Log.i("player_demo", "--->>> event start download..." + desc);
                LetvSdk.getInstance().setAlbumPlayState(0);
                Log.i("player_demo","downloadurl: " + video.downloadUrl);
                Toast.makeText(LetvPlayActivity.this,"该vid的下载地址为  ："+video.downloadUrl,Toast.LENGTH_SHORT).show();

            } else if (eventId == BDVideoPartner.eventActivityDestroy) {
                Log.i("player_demo", "--->>> event activity destory..." + desc);
            } else if (eventId == BDVideoPartner.eventEpisodeChange) {
                Log.i("player_demo", "--->>> event episolde change..." + video.vid);
                // The passed IVideo is edited in place and nothing is returned, so any effect
                // depends on the caller reading vid and localPath after onEvent returns.
                if(firstPlay){
                    video.vid = -1l;
                    video.localPath = "/sdcard/Letv/storage/download/22050867.mp4";
                    firstPlay = false;
                }else{
                    video.vid = 22088071l;
                    video.localPath = null;
                }
            } else if (eventId == BDVideoPartner.eventPrevVideo) {
                // A null video is possible here and is only logged; the next-video branch below
                // just does nothing when it is null.
                if(video!=null){
                    Log.i("player_demo", "--->>> get previous video vid..." + video.vid);
                    Log.i("player_demo", "--->>> get previous video title..." + video.title);
                    Log.i("player_demo", "--->>> get previous video curtime..." + video.currentTime);
                    Log.i("player_demo", "--->>> get previous video totalTime..." + video.totalTime);
                }else {
                    Log.i("player_demo", "--->>> prevideo is null...");
                }
            } else if (eventId == BDVideoPartner.eventNextVideo) {
                if(video!=null){
                    Log.i("player_demo", "--->>> get next video vid..." + video.vid);
                }
            } else if (eventId == BDVideoPartner.eventDownloadRequestFailed) {
                Log.i("player_demo", "--->>> request download failed..." + desc);
            }

        }
    };

    /**
     * Only wraps the index and never advances it; the caller increments after each use.
     */
    private long nextVideoId(){

        if(videoIndex>=videoIds.length){
            videoIndex = 0;
        }

        return videoIds[videoIndex];
    }


    /**
     * Long.parseLong neither trims nor accepts suffixes, so input such as " 5", "12x" or a number
     * beyond the long range prints a stack trace and returns 20529381.
     */
    private long readVidInput() {
        String vid = ((EditText) findViewById(R.id.et_vid)).getText().toString();
        if (!TextUtils.isEmpty(vid)) {
            try {
                return Long.parseLong(vid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 20529381L;

    }

    /**
     * Uses the same fallback as readVidInput: empty, malformed or overflowing text yields the
     * album id 73868.
     */
    private long readAidInput() {
        String aid = ((EditText) findViewById(R.id.et_aid)).getText().toString();
        if (!TextUtils.isEmpty(aid)) {
            try {
                return Long.parseLong(aid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 73868L;
    }
}
