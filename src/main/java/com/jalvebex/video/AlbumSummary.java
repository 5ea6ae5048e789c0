/*
 * Shows one online album: a header with synopsis, details and play controls, and below it a list
 * of the album's episodes that can be played or downloaded. onCreate registers with the AppEngine
 * message pump and starts an album search; onMessage then receives search, paging, task and login
 * messages and sets videoCount and the empty/loading views to match. The list grows one page at a
 * time: a count that is a positive multiple of 50 gets one extra row that shows a loading
 * indicator, and scrolling onto that row asks AlbumVideoManager for the next page. Download taps,
 * on list rows or on the single-episode header button, pass through startDownload, which checks
 * storage, network and login before AlbumVideoManager.download is called.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.HistoryDBManager;
import com.jalvebex.video.content.HistoryDBManagerAndroidWrapper;
import com.jalvebex.video.engine.AlbumVideoManager;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.engine.OnlineVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.usermanager.LoginManager;

public class AlbumSummary extends ExtendActivitys.List implements AdapterView.OnItemClickListener,
		HttpThumbnailViewDispRunnable.IDispThumbnail, IMsgCallback {
	public static final String				TAG2					= Alog
																			.tag("AlbumSummary");
	/**
	 * Number of rows the adapter reports. While more pages may follow, it includes one extra
	 * loading row, so 100 videos give 101 rows.
	 */
	public int								videoCount				= 0;
	protected Context						context					= this;
	/**
	 * List row whose download icon got the last ACTION_DOWN. Later UP and CANCEL events for that
	 * touch act on this row.
	 */
	private int								downloadPosition		= 0;
	/**
	 * True from the moment a next page is requested until a DB-ready, complete or error message
	 * arrives. While true, onScroll sends no further nextPage calls.
	 */
	protected boolean						loadingMore				= false;
	private View							headerView				= null;
	private TextView						synopsisView			= null;
	private Button							expandButton			= null;
	/**
	 * Whether the synopsis is shown in full (true) or cut to 3 lines. The synopsis text and the
	 * expand button both toggle it.
	 */
	private boolean							expanded				= false;
	private VideoNode						album					= null;
	/**
	 * Created when the activity is constructed, so the thumbnail runnables it receives run on the
	 * main thread. onDestroy sets it to null, and after that onThumbnailLoaded drops any further
	 * results.
	 */
	private Handler							thumbnailHandler		= new Handler();
	protected EfficientAdapter				adapter;
	/**
	 * Id returned by the message pump on registration. onDestroy needs it to unregister.
	 */
	protected String						callbackId				= null;
	private ImageView						emptyImage				= null;
	private TextView						emptyText				= null;
	private ProgressBar						loadingBar				= null;
	/**
	 * Set when the empty image starts a new search. Cleared again when results or DB-ready
	 * messages arrive.
	 */
	private boolean							searching				= false;
	private Button							continueButton			= null;
	private Button							downloadButton			= null;
	/**
	 * Row saved by addDownloadTask while a login is shown. The login reply with request code 105
	 * retries the download for this row.
	 */
	private int								pendingPosition;

	// touch handling of the header download button of a single video album
	View.OnTouchListener					downloadButtonTouchListener	= new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The status is read again for every event, so the action on UP matches the task state
			// at release, not the state when the finger went down. A WAITING task matches no
			// branch, and nothing happens for it.
			OnlineListView.DownloadStatus eStatus = getDownloadStatus(0);
			ITask pTask = null;
			VideoNode node = AlbumVideoManager.getInstance().getNode(0);
			if (node != null) {
				pTask = AlbumVideoManager.getInstance().getTask(
						AndroidUtil.parseIntList(node.videoIds),
						ITask.TASK_TYPE.DOWNLOAD);
			}
			// This listener is only attached to the single-episode header download button, and
			// that button stands for list node 0.
			Button btn = (Button) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE == eStatus) {
					btn.setBackgroundResource(R.drawable.download_album_pre);
					btn.setText(R.string.popmenu_download);
				} else if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == eStatus) {
					btn.setBackgroundResource(R.drawable.download_album_cancel_pre);
					btn.setText(R.string.popmenu_cancel);
				}
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == eStatus) {
					AlbumVideoManager.getInstance().cancelTask(pTask);
					btn.setBackgroundResource(R.drawable.download_album_cancel_nor);
					btn.setText(R.string.popmenu_cancel);
				} else if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE == eStatus) {
					startDownload(0);
				}
			} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
				if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == eStatus) {
					btn.setBackgroundResource(R.drawable.download_album_cancel_nor);
					btn.setText(R.string.popmenu_cancel);
				} else if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE == eStatus) {
					btn.setBackgroundResource(R.drawable.download_album_nor);
					btn.setText(R.string.popmenu_download);
				}
			}
			// Consuming ACTION_DOWN is what makes Android deliver the UP and CANCEL events that
			// follow for this touch. UP and CANCEL return false.
			return event.getAction() == MotionEvent.ACTION_DOWN;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.albumsummary_page);
		// Registered before any search starts, so no search message is missed.
		callbackId = AppEngine.msgPump.registerCallback(this);

		Bundle extras = getIntent().getExtras();
		// Index into OnlineVideoManager's nodes, chosen by the activity that launched this one.
		// The intent must carry extras.
		int position = extras.getInt("videoposition");

		album = OnlineVideoManager.getInstance().getNode(position);
		emptyImage = (ImageView) findViewById(R.id.iv_empty);
		emptyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the device has a local IP address. refresh(1) restarts the
				// album search, and searching turns the loading view on.
				if (AndroidUtil.getLocalIpAddress() != null) {
					// search
					AlbumVideoManager.getInstance().refresh(1);
					searching = true;
					showLoading(true);
				} else {
					Toast.makeText(context,
							getString(R.string.s_no_available_network),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.pv_loading);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		getListView().setEmptyView(findViewById(R.id.rl_empty));
		showEmptyState(true, null);
		// showEmptyState hides the loading bar, so showLoading has to run after it for the spinner
		// to show at start-up.
		showLoading(true);
		initList();
		if (AndroidUtil.getLocalIpAddress() != null) {
			// Searches by the album id as a string, with both extra arguments 0. The results come
			// back as TYPE_ALBUM_VIDEO_SEARCH_* messages.
			AlbumVideoManager.getInstance().search(String.valueOf(album.albumId), 0, 0);
		} else {
			showEmptyState(true, getString(R.string.s_no_available_network));
			videoCount = 0;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the header first, because the header must be added to the ListView before setAdapter.
	 * It then wires clicks and the scroll-driven loading of the next page.
	 */
	private void initList() {
		initHeader();
		getListView().addHeaderView(headerView);
		adapter = new EfficientAdapter(context);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisableItem,
					int visibleItemCount, int totalItemCount) {
				Alog.debug(TAG2, "onScroll firstVisibleItem + visibleItemCount: "
						+ (firstVisableItem + visibleItemCount));
				// Example: 50 videos give videoCount 51, and (51-1) % 50 == 0. Once firstVisible +
				// visibleCount passes 50, the loading row is in view and nextPage is called. A
				// count such as 37 fails the modulo test and means no more pages.
				if ((firstVisableItem + visibleItemCount) > videoCount - 1
						&& videoCount > 1 && videoCount < Integer.MAX_VALUE
						&& (videoCount - 1) % 50 == 0 && !loadingMore) {
					// Set before nextPage so that later onScroll calls do not send duplicate page
					// requests.
					loadingMore = true;
					Alog.debug(TAG2, "=====next page node count:" + videoCount);
					// false will be changed in onMsg if error
					AlbumVideoManager.getInstance().nextPage();
				}
			}
		});
	}

	/**
	 * Shows or hides the empty image and text. strText null keeps the current text. In both cases
	 * the loading bar is hidden, and this is the only place it is hidden.
	 */
	private void showEmptyState(boolean bShow, String strText) {
		if (bShow) {
			emptyImage.setVisibility(View.VISIBLE);
			if (strText != null)
				emptyText.setText(strText);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
		}
		loadingBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only acts when bShow is true: it shows the bar and a loading message. Passing false leaves
	 * every view as it is.
	 */
	private void showLoading(boolean bShow) {
		if (loadingBar == null)
			return;
		if (bShow) {
			emptyImage.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			emptyText.setText(Inst.getInstance().config.context
					.getString(R.string.str_dialog_loading_content));
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the header from album. Single-episode and multi-episode albums differ: multi-episode
	 * shows the episode list sections and a collapsible synopsis, while single-episode shows play
	 * and download buttons in the header.
	 */
	private void initHeader() {
		// The header is inflated once, so calling this again reuses the same view.
		if (headerView == null)
			headerView = LayoutInflater.from(context).inflate(
					R.layout.albumsummary_headview, null);
		// With no album node, the header stays inflated but empty.
		if (album == null)
			Alog.error(TAG2, "=======node is null in MyMoviePage=======");
		else
		{
			synopsisView = (TextView) headerView
					.findViewById(R.id.tv_synopsis);
			if (synopsisView != null) {
				synopsisView.setText(album.synopsis);
				// Only multi-episode albums get the 3-line collapse toggle. getView and
				// configHandler later decide whether the toggle is needed at all.
				if (album.episodeCount > 1) {
					synopsisView.setClickable(true);
					synopsisView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (expanded) {
								expanded = false;
								synopsisView.setMaxLines(3);
								expandButton
										.setText(R.string.online_expand);
							} else {
								expanded = true;
								synopsisView.setMaxLines(Integer.MAX_VALUE);
								expandButton
										.setText(R.string.online_collapse);
							}
						}
					});

				} else {
					// A single-episode synopsis is always shown in full, with no toggle.
					synopsisView.setMaxLines(Integer.MAX_VALUE);
				}
			}
			
			continueButton = (Button) headerView
			.findViewById(R.id.btn_go_on);
			if (continueButton != null) {
				continueButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playOnline(album, AlbumSummary.this,
								true, -1);
					}
				});
			}
			
			HistoryDBManagerAndroidWrapper manager = (HistoryDBManagerAndroidWrapper) HistoryDBManager
					.getInstance();
			HistoryDBManagerAndroidWrapper.AlbumResume albumresume = manager.queryAlbumResume(album);
			// No resume record picks the plain label. A record picks the continue label, which
			// onActivityResult also sets after playback.
			if (albumresume == null) {
				continueButton.setText(R.string.album_play_lastvideo_ex);
			} else {
				continueButton.setText(R.string.album_play_lastvideo);
			}
			
			TextView name = (TextView) headerView
					.findViewById(R.id.tv_synopsis_name);
			if (name != null) {
				name.setText(album.title);
			}
			expandButton = (Button) headerView
					.findViewById(R.id.btn_mymovie_expand);

			// For multi-episode albums the button toggles the same expanded flag as a tap on the
			// synopsis.
			if (album.episodeCount > 1) {
				expandButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (expanded) {
							expanded = false;
							synopsisView.setMaxLines(3); // The max lines
							expandButton.setText(R.string.online_expand);
						} else {
							expanded = true;
							synopsisView.setMaxLines(Integer.MAX_VALUE);
							expandButton
									.setText(R.string.online_collapse);
						}
					}
				});
			} else {
				expandButton.setVisibility(View.GONE);
			}

			HttpThumbnailView thumbnail = (HttpThumbnailView) headerView
					.findViewById(R.id.iv_movie);
			// This activity is passed as the IDispThumbnail callback, so loaded images come back
			// through onThumbnailLoaded.
			thumbnail.setSource(album.thumbnailUrl, album.thumbnailPath, null, (int) album.duration);
			thumbnail.setPlaceholderThumbnail(album.thumbnailUrl,
					(HttpThumbnailViewDispRunnable.IDispThumbnail) context);

			TextView info = (TextView) headerView
					.findViewById(R.id.id_information);
			if (info != null) {
				info.setLineSpacing(5, 1);
				// Builds one line per detail field that is present, joined with newlines. Duration
				// is added as the raw number when it is non-zero.
				String strInformation = new String();
				if (album.actors != null && album.actors.length() != 0) {
					strInformation += getResources().getString(
							R.string.str_album_actor)
							+ album.actors;
				}
				if (album.director != null && album.director.length() != 0) {
					strInformation += "\n"
							+ getResources().getString(
									R.string.str_album_director)
							+ album.director;
				}
				if (album.genre != null && album.genre.length() != 0) {
					strInformation += "\n"
							+ getResources().getString(
									R.string.str_album_type) + album.genre;
				}
				if (album.releaseDate != null && album.releaseDate.length() != 0) {
					strInformation += "\n"
							+ getResources().getString(
									R.string.str_album_release_date)
							+ album.releaseDate;
				}
				if (album.area != null && album.area.length() != 0) {
					strInformation += "\n"
							+ getResources().getString(
									R.string.str_album_area) + album.area;
				}
				if (0 != album.duration) {
					strInformation += "\n"
							+ getResources().getString(
									R.string.str_album_duration)
							+ album.duration;
				}
				info.setText(strInformation);
			}

			RelativeLayout ll = (RelativeLayout) headerView
					.findViewById(R.id.rl_movie_list);
			RelativeLayout rl = (RelativeLayout) headerView
					.findViewById(R.id.rl_order);
			RelativeLayout rlbtn = (RelativeLayout) headerView
					.findViewById(R.id.rl_btn);
			// Multi-episode albums show the episode list and order sections and hide the button
			// row. Single-episode albums do the reverse.
			if (album.episodeCount > 1) {
				if (ll != null) {
					ll.setVisibility(View.VISIBLE);
				}
				if (rl != null) {
					rl.setVisibility(View.VISIBLE);
				}
				if (rlbtn != null) {
					rlbtn.setVisibility(View.GONE);
				}
			} else {
				if (ll != null) {
					ll.setVisibility(View.GONE);
				}
				if (rl != null) {
					rl.setVisibility(View.GONE);
				}
				if (rlbtn != null) {
					rlbtn.setVisibility(View.VISIBLE);
				}

				Button play = (Button) headerView.findViewById(R.id.btn_play);
				if (play != null) {
					play.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							playOnline(album, AlbumSummary.this,
									true, -1);
						}
					});
				}
				
				downloadButton = (Button) headerView
						.findViewById(R.id.btn_download);
				if (downloadButton != null) {

					// downloadButton is only set here, so refreshDownloadButton relies on
					// album.episodeCount <= 1 to find it non-null.
					downloadButton.setOnTouchListener(downloadButtonTouchListener);
				}
			}
		
		}
	}

	/**
	 * Starts playback of node, asking first when only mobile data is up and the prompt setting is
	 * on, and refusing with a message when there is no network. Cancel in the mobile prompt does
	 * nothing.
	 */
	private void playOnline(final VideoNode node, final Context context,
			final boolean bResume, final int resumePos) {
		if (node != null) {
			if (Inst.getInstance().config.promptMobileNetwork
					&& !Inst.getInstance().config.wifiConnected
					&& Inst.getInstance().config.mobileConnected) {
				new AlertDialog.Builder(AlbumSummary.this)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(getString(R.string.app_name))
						.setMessage(
								getString(R.string.str_open_3G_connection))
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Accepting turns the mobile-data prompt off and saves it,
										// so later plays and downloads skip this dialog.
										Inst.getInstance().config.promptMobileNetwork = false;
										SettingConfig.getInstance().save();

										startPlayer(node, context, bResume,
												resumePos);
									}
								})
						.setNegativeButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();
			} else if (!AndroidUtil.isNetworkAvailable()) {
				// Shown only when there is no network at all. Play is not started.
				new AlertDialog.Builder(AlbumSummary.this)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(getString(R.string.app_name))
						.setMessage(
								getString(R.string.str_cannot_online_playback))
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			} else
				startPlayer(node, context, bResume, resumePos);
		}
	}

	/**
	 * Builds the VideoPlayer intent and starts it for result. context must be an Activity, because
	 * it is cast to one.
	 */
	private static void startPlayer(VideoNode node, Context context,
			boolean bResume, int resumePos) {
		if (node != null) {
			// The node's own url is used when non-empty. Otherwise a fixed server address is used.
			String strVideo;
			// get video address in instance
			if (node.url != null && node.url.length() > 0) {
				strVideo = node.url;
			} else
				strVideo = Global.onServer("http://www.videoportal.example/player/");
			Alog.debug(TAG2, "Set Intent data Page play :" + strVideo);
			Uri uri = Uri.parse(strVideo);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri, context,
					VideoPlayer.class);
			long regPosition = 0L;
			// Resume mode reads the album's last-watched record and passes its video and fields to
			// the player. If there is no record, vid 0, null fields and position 0 are sent.
			if (bResume) {
				HistoryDBManagerAndroidWrapper manager = (HistoryDBManagerAndroidWrapper) HistoryDBManager
						.getInstance();
				HistoryDBManagerAndroidWrapper.AlbumResume albumresume = manager.queryAlbumResume(node);
				int vid = 0;
				long pos = 0l;
				String weburl = null;
				String sdi = null;
				String uri1 = null;
				String hd = null;
				String videotitle = null;
				int mid = 0;
				int albumid = 0;
				if (albumresume == null) {
					Alog.error(TAG2, "albumresume is null!");
					pos = 0l;
				} else {
					vid = albumresume.lastViewVid;
					pos = albumresume.lastViewTime;
					weburl = albumresume.webUri;
					sdi = albumresume.sdi;
					uri1 = albumresume.uri;
					hd = albumresume.hd;
					videotitle = albumresume.title;
					mid = albumresume.mid;
					albumid = albumresume.albumId;
				}

				intent.putExtra("com.jalvebex.video.resumevid", vid);
				intent.putExtra("com.jalvebex.video.position", -1);

				intent.putExtra("com.jalvebex.video.sdi", sdi);
				intent.putExtra("com.jalvebex.video.weburi", weburl);
				intent.putExtra("com.jalvebex.video.uri", uri1);
				intent.putExtra("com.jalvebex.video.hd", hd);
				intent.putExtra("com.jalvebex.video.videotitle", videotitle);

				intent.putExtra("com.jalvebex.video.mid", mid);
				intent.putExtra("com.jalvebex.video.albumid", albumid);

				regPosition = pos;
			} else {
				// get the regposistion of video

				HistoryDBManagerAndroidWrapper manager = (HistoryDBManagerAndroidWrapper) HistoryDBManager
						.getInstance();
				// Without resume, the saved position of this particular node is used, and
				// resumePos is passed on as the position extra.
				regPosition = manager.getVideoResumePosition(node);
				intent.putExtra("com.jalvebex.video.position", resumePos);

				intent.putExtra("com.jalvebex.video.videotitle", node.title);
			}
			intent.putExtra("com.jalvebex.video.resumepos", regPosition);

			// Request code 301 is matched by onActivityResult to update the continue button.
			intent.putExtra("com.jalvebex.video.pagenumber", 8);
			// start VideoPlayer
			((Activity) context).startActivityForResult(intent, 301);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 退出，清除资源
	 */
	@Override
	protected void onDestroy() {
		// Unregistering stops the message pump from calling back into a destroyed activity.
		// Clearing the handler and adapter makes the null-checked callbacks do nothing from here
		// on.
		super.onDestroy();
		AppEngine.msgPump.unregisterCallback(callbackId);
		if (thumbnailHandler != null)
			thumbnailHandler = null;
		adapter = null;
	}

	/**
	 * Queues a download of list node position. Returns -1 when a login is started first, and 0
	 * otherwise, including when no node exists. A video that InBoxVideoManager already knows by
	 * its url goes through a confirmation dialog.
	 */
	protected int addDownloadTask(int position) {
		LoginManager lgMan = LoginManager.getInstance();
		// When not logged in, the row is kept and login is started with request code 105.
		// onMessage retries the download after that login succeeds.
		if (lgMan != null && !lgMan.isLoggedIn()) {
			pendingPosition = position;
			lgMan
					.login(false, 105, AlbumSummary.this);
			return -1;
		} else {
			VideoNode node = AlbumVideoManager.getInstance().getNode(position);
			if (node != null) {
				// The new node gets a display site name from its webSite field, or "" when there
				// is none.
				VideoNode wNode = new VideoNode(node);
				wNode.webSiteName = "";
				if (node.webSite != null)
					wNode.webSiteName = AndroidUtil.getWebSiteDisplayName(node.webSite);
				int videoId = InBoxVideoManager.getInstance().queryIdByPath(
						wNode.url);
				// A positive id means a video with this url is already in the box.
				if (videoId > 0) {
					confirmDuplicateDownload(wNode);
				} else
					AlbumVideoManager.getInstance().download(wNode);
			}
		}
		return 0;
	}

	/**
	 * Checks storage, then any network, then the mobile-data prompt, in that order. Each failed
	 * check shows a dialog and returns -1. Only when all pass does it reach addDownloadTask.
	 */
	protected int startDownload(final int position) {
		Alog.debug(TAG2, "download" + position);
		// Without an SD card no download starts. OK only redraws the list so that pressed icons go
		// back to normal.
		if (!Inst.getInstance().config.sdcardAvailable) {
			new AlertDialog.Builder(AlbumSummary.this)
					.setTitle(R.string.str_dialog_warning_title)
					.setMessage(R.string.str_insert_sdcard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (adapter != null)
										adapter.notifyDataSetChanged();
								}
							}).show();
			return -1;
		}
		// Neither wifi nor mobile is connected.
		if (!Inst.getInstance().config.wifiConnected
				&& !Inst.getInstance().config.mobileConnected) {
			new AlertDialog.Builder(context)
					.setTitle(
							context.getText(R.string.str_dialog_warning_title))
					.setMessage(context.getText(R.string.r_e_code_undefined))
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (adapter != null)
										adapter.notifyDataSetChanged();
								}
							}).create().show();
			return -1;
		}
		// On mobile data only, with the prompt enabled, the download waits for the user. OK
		// disables the prompt and then queues the download; Cancel only redraws.
		if (Inst.getInstance().config.promptMobileNetwork
				&& !Inst.getInstance().config.wifiConnected
				&& Inst.getInstance().config.mobileConnected) {
			new AlertDialog.Builder(AlbumSummary.this)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.str_open_3G_connection))
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Inst.getInstance().config.promptMobileNetwork = false;
									SettingConfig.getInstance().save();
									addDownloadTask(position);
								}
							})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (adapter != null)
										adapter.notifyDataSetChanged();
								}
							}).create().show();
			return -1;
		}
		return addDownloadTask(position);
	}

	/**
	 * Asks before downloading a video that is already in the box; OK queues it. The dialog does
	 * not block, so the redraw below runs as soon as it is shown, not after the user's choice.
	 */
	private void confirmDuplicateDownload(final VideoNode node) {
		new AlertDialog.Builder(AlbumSummary.this)
				.setTitle(getText(R.string.str_dialog_warning_title))
				.setMessage(R.string.str_double_download_check)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AlbumVideoManager.getInstance().download(node);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
		// Resets the pressed download icon and header button while the dialog is open.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		refreshDownloadButton();
	}

	/**
	 * IDLE when there is no node or no download task for its video ids. DOWNLOADING when the
	 * task's node has a non-empty downloadPath. WAITING otherwise.
	 */
	private OnlineListView.DownloadStatus getDownloadStatus(int position) {
		OnlineListView.DownloadStatus eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE;
		VideoNode node = AlbumVideoManager.getInstance().getNode(position);
		if (node != null) {
			ITask pTask = AlbumVideoManager.getInstance().getTask(
					AndroidUtil.parseIntList(node.videoIds),
					ITask.TASK_TYPE.DOWNLOAD);

			if (pTask != null) {
				VideoNode taskNode = pTask.getNode();
				if (taskNode.downloadPath != null
						&& taskNode.downloadPath.length() > 0) {

					eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
				} else
					eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_WAITING;
			}
		}
		return eStatus;
	}

	/**
	 * Adapter over AlbumVideoManager's nodes. Row count comes from videoCount, and item and id are
	 * simply the position.
	 */
	final class EfficientAdapter extends BaseAdapter {
		private LayoutInflater	inflater;

		public EfficientAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// May include the extra loading row, as set in onMessage.
			return videoCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared by every row's download icon. The row index comes from the icon's tag, which
		 * getView sets only for rows that have a node.
		 */
		View.OnTouchListener	downloadTouchListener	= new View.OnTouchListener() {
																@Override
																public boolean onTouch(
																		View v,
																		MotionEvent event) {
																	Integer position = (Integer) v
																			.getTag();
																	if (event
																			.getAction() == MotionEvent.ACTION_DOWN) {
																		// A null tag marks a loading row or a row without a
																		// node. The touch is refused, so no later events
																		// arrive for it.
																		if (position == null)
																			return false;
																		downloadPosition = position;
																	}
																	// UP and CANCEL use the row saved at DOWN, because
																	// the tag is only read on DOWN.
																	OnlineListView.DownloadStatus eStatus = getDownloadStatus(downloadPosition);
																	VideoNode node = AlbumVideoManager
																			.getInstance()
																			.getNode(
																					downloadPosition);
																	ITask pTask = null;
																	if (node != null) {
																		pTask = AlbumVideoManager
																				.getInstance()
																				.getTask(
																						AndroidUtil
																								.parseIntList(node.videoIds),
																						ITask.TASK_TYPE.DOWNLOAD);
																	}
																	ImageView img = (ImageView) v;
																	if (event
																			.getAction() == MotionEvent.ACTION_DOWN) {
																		if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE == eStatus) {
																			img
																					.setImageResource(R.drawable.btn_download_pressed);
																		} else if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == eStatus) {
																			img
																					.setImageResource(R.drawable.btn_cancel_download_pressed);
																		}
																	} else if (MotionEvent.ACTION_UP == event
																			.getAction()) {
																		if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == eStatus) {
																			AlbumVideoManager
																					.getInstance()
																					.cancelTask(
																							pTask);
																			img
																					.setImageResource(R.drawable.btn_cancel_download_normal);
																		} else if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE == eStatus) {
																			startDownload(downloadPosition);
																		}
																	} else if (MotionEvent.ACTION_CANCEL == event
																			.getAction()) {
																		if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == eStatus) {
																			img
																					.setImageResource(R.drawable.btn_cancel_download_normal);
																		} else if (OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE == eStatus) {
																			img
																					.setImageResource(R.drawable.btn_download_normal);
																		}
																	} else {
																		// Other actions, such as moves, are not consumed.
																		return false;
																	}
																	return event
																			.getAction() == MotionEvent.ACTION_DOWN;
																}
															};

		/**
		 * Recycles row views through ViewHolder. It chooses the loading row, a normal episode row,
		 * or an empty row for single-episode albums, then sets the download icon from the node's
		 * task.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View newView = convertView;
			if (convertView == null) {
				newView = inflater.inflate(R.layout.albumsummary_list_item,
						null);
				holder = new ViewHolder();
				holder.progressBar = (ProgressBar) newView
						.findViewById(R.id.pb_loading);
				holder.controlText = (TextView) newView
						.findViewById(R.id.tv_ctrl);
				holder.nameText = (TextView) newView
						.findViewById(R.id.tv_album_name);
				holder.nameText.setVisibility(View.INVISIBLE);
				holder.downloadIcon = (ImageView) newView
						.findViewById(R.id.iv_album_download);
				holder.downloadIcon.setVisibility(View.INVISIBLE);
				holder.downloadIcon.setOnTouchListener(downloadTouchListener);
				holder.newIcon = (ImageView) newView.findViewById(R.id.iv_new);
				newView.setTag(holder);
			} else {
				holder = (ViewHolder) newView.getTag();
			}
			VideoNode node = null;
			// Cleared first because a recycled view may still carry an old row's position. Only
			// rows with a node get a tag again below.
			holder.downloadIcon.setTag(null);
			if (album.episodeCount > 1) {
				// last line
				if (position > 0
						&& position == videoCount - 1
						&& position < Integer.MAX_VALUE
						&& (videoCount - 1) % 50 == 0)
				// the extra last row shows the loading indicator for the next page
				{
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.controlText.setVisibility(View.VISIBLE);
					holder.nameText.setVisibility(View.GONE);
					holder.downloadIcon.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.controlText.setVisibility(View.GONE);
					holder.nameText.setVisibility(View.VISIBLE);
					holder.downloadIcon.setVisibility(View.VISIBLE);
					node = AlbumVideoManager.getInstance().getNode(position);
				}
			} else {
				// Single-episode albums keep their play and download controls in the header, so
				// every row part is hidden.
				holder.progressBar.setVisibility(View.GONE);
				holder.controlText.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.GONE);
				holder.downloadIcon.setVisibility(View.GONE);
			}
			if (node != null) {
				holder.nameText.setText(node.title);

				holder.downloadIcon.setImageResource(R.drawable.btn_download);

				ITask pTask = AlbumVideoManager.getInstance().getTask(
						AndroidUtil.parseIntList(node.videoIds),
						ITask.TASK_TYPE.DOWNLOAD);

				if (pTask != null) {
					OnlineListView.DownloadStatus eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE;
					VideoNode taskNode = pTask.getNode();
					if (taskNode.downloadPath != null
							&& taskNode.downloadPath.length() > 0) {

						eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
					} else
						eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_WAITING;
					// The icon shows task state only for tasks owned by the current user, compared
					// ignoring case. Other owners' tasks keep the plain download image.
					if (pTask.getOwner().equalsIgnoreCase(
							SettingConfig.getInstance().getUserName())) {
						if (eStatus == OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE) {
							holder.downloadIcon
									.setImageResource(R.drawable.btn_download_normal);
						} else if (eStatus == OnlineListView.DownloadStatus.DOWNLOAD_STATUS_WAITING) {
							holder.downloadIcon
									.setImageResource(R.drawable.btn_download_pressed);
						} else if (eStatus == OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
							holder.downloadIcon
									.setImageResource(R.drawable.btn_cancel_download_normal);
						}
					}
				}

				// The tag lets downloadTouchListener find this row.
				holder.downloadIcon.setTag(position);
			}
			// The synopsis line count is known only after layout, so it is checked again whenever
			// rows are drawn. 0 means not laid out yet, and with 3 lines or fewer no toggle is
			// needed.
			if (album.episodeCount > 1) {
				if (synopsisView.getLineCount() != 0) {
					if (synopsisView.getLineCount() <= 3) {
						expandButton.setVisibility(View.INVISIBLE);
						synopsisView.setClickable(false);
					} else {
						expandButton.setVisibility(View.VISIBLE);
						synopsisView.setClickable(true);
					}
				}
			}
			return newView;
		}

		// the view holder
		class ViewHolder {
			ProgressBar	progressBar;
			TextView	controlText;
			TextView	nameText;
			ImageView	newIcon;
			ImageView	downloadIcon;
		}
	}

	/**
	 * Dispatches pump messages by type. Search messages set videoCount and the empty/loading
	 * views, task and item messages redraw the list and header button, and login replies resume
	 * the action that asked for the login.
	 */
	@Override
	public void onMessage(IMsg msg) {
		if (msg.getType() == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_START) {
			// arg1 is the count found so far. A positive multiple of 50 gets the extra loading
			// row, as in SEARCH_COMPLETE.
			videoCount = msg.getArg1();
			if (videoCount < Integer.MAX_VALUE && videoCount % 50 == 0
					&& videoCount > 0) {
				videoCount++;
				Alog.info(TAG2, "staRT SEARCH+++++count:" + videoCount);
			}

			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if (msg.getType() == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_DB_READY) {
			int nCount = msg.getArg1();
			// A finished next-page load removes the loading row added for the previous page before
			// the new data is queried.
			if (videoCount > 0 && loadingMore) {
				videoCount--;
			}

			// New rows trigger a query. With none, the list is redrawn if it has rows, and
			// otherwise the no-video message is shown.
			if (nCount > 0) {
				AlbumVideoManager.getInstance().query();
			} else {
				if (videoCount > 0) {
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					showEmptyState(true,
							getString(R.string.s_no_video_found));
				}
			}
			loadingMore = false;
			searching = false;
			// Both flags were just cleared, so this call changes nothing on screen.
			showLoading(searching || loadingMore);
		} else if (msg.getType() == IMsg.TYPE.EVENT_NETWORK_AVALIABLE) {
			// A network that comes back restarts the album search with a null id.
			AlbumVideoManager.getInstance().search(null, 0, 0);
		} else if (msg.getType() == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_COMPLETE) {
			loadingMore = false;
			searching = false;
			showLoading(searching || loadingMore);
			// arg1 is the final count. Example: 100 becomes 101 rows with the loading row, while
			// 73 stays 73 because no more pages follow.
			videoCount = msg.getArg1();
			if (videoCount <= 0) {
				Alog.info(TAG2, "=====no video");
				showEmptyState(true, getString(R.string.s_no_video_found));
			} else {
				showEmptyState(false, null);
				Alog.info(TAG2, "=====count:" + videoCount);

				if (videoCount < Integer.MAX_VALUE && videoCount % 50 == 0
						&& videoCount > 0) {
					videoCount++; // Plus one for a loading line.
					Alog.info(TAG2, "+++++count:" + videoCount);
				}
			}
			Alog.debug(TAG2, "check search, end search");
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_NO_NETWORK) {
			// No network on search clears the list and shows the no-network message.
			videoCount = 0;
			showEmptyState(true, getString(R.string.s_no_available_network));
			adapter.notifyDataSetChanged();
		} else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH) {
			// A non-zero arg1 is an error. With an empty list, 501 to 504 show busy or no-wifi
			// depending on the connection, and any other code shows no video. With rows already
			// present, only the next page failed.
			if (msg.getArg1() != 0) {
				if (videoCount <= 0) {
					if (msg.getArg1() == 504
							|| msg.getArg1() == 503
							|| msg.getArg1() == 501
							|| msg.getArg1() == 502)
					{
						if (Inst.getInstance().config.wifiConnected
								|| Inst.getInstance().config.mobileConnected) {
							showEmptyState(true,
									getString(R.string.s_network_busy));
						} else {
							showEmptyState(true, getString(R.string.s_no_wifi));
						}
					}
					else
						showEmptyState(true, getString(R.string.s_no_video));
				} else {
					Alog.debug(TAG2, "next page time out");
					Toast.makeText(AlbumSummary.this,
							getString(R.string.s_network_busy),
							Toast.LENGTH_SHORT).show();
					// Moves the list up one row so that the loading row leaves the view. Clearing
					// the flags then lets a new scroll request the page again.
					int pos = getListView().getFirstVisiblePosition();
					getListView().setSelection(pos - 1);
					loadingMore = false;
					searching = false;
				}
			}
		} else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_ONLINE) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			refreshDownloadButton();
		} else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_ONLINE_TASK) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			refreshDownloadButton();
		} else if (msg.getType() == IMsg.TYPE.TYPE_ADDITEM) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			refreshDownloadButton();
		} else if (msg.getType() == IMsg.TYPE.TYPE_USERMANAGER_LOGIN) {
			// arg1 0 means success, and arg2 is the request code given to login. 105 comes from
			// addDownloadTask, 104 starts a routine download of config.routineNum videos.
			if (msg.getArg1() == 0) {
				switch (msg.getArg2()) {
				case 104:
					routineDownload(Inst.getInstance().config.routineNum);
					break;
				case 105:
					// Retries the saved row, then posts TYPE_UPDATE_ONLINE so that the list and
					// header button redraw.
					addDownloadTask(pendingPosition);
					AppEngine.msgPump.sendMessage(new Msg(
							IMsg.TYPE.TYPE_UPDATE_ONLINE, 0, 0, null));
					break;
				default:
					break;
				}
			} else {
				Alog.error(TAG2, "login failed");
				// A failed login still posts TYPE_UPDATE_ONLINE, which resets pressed download
				// icons.
				AppEngine.msgPump.sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_ONLINE, 0, 0,
						null));
			}
		}
	}

	/**
	 * Queues downloads for the first count list nodes that are not already in the box, with no
	 * confirmation. Without an SD card it only shows a warning.
	 */
	private void routineDownload(int count) {
		Alog.debug(TAG2, "check routine download, routineDownload");
		if (!Inst.getInstance().config.sdcardAvailable) {
			new AlertDialog.Builder(AlbumSummary.this)
					.setTitle(R.string.str_dialog_warning_title)
					.setMessage(R.string.str_insert_sdcard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (adapter != null)
										adapter.notifyDataSetChanged();
									refreshDownloadButton();
								}
							}).show();
			return;
		}
		Alog.debug(TAG2, "check routine download, count=" + count + ", miCount="
				+ videoCount);
		// The count is clamped to the rows present. Example: count 10 with videoCount 4 tries
		// nodes 0 to 3.
		count = videoCount > count ? count : videoCount;
		for (int i = 0; i < count; ++i) {
			downloadIfNotInBox(i);
		}
	}

	/**
	 * Same node preparation as addDownloadTask, but a video already in the box is skipped silently
	 * instead of asking.
	 */
	private void downloadIfNotInBox(int iIndex) {
		VideoNode node = AlbumVideoManager.getInstance().getNode(iIndex);
		if (node != null) {
			VideoNode wNode = new VideoNode(node);
			wNode.webSiteName = "";
			if (node.webSite != null)
				wNode.webSiteName = AndroidUtil.getWebSiteDisplayName(node.webSite);
			int videoId = InBoxVideoManager.getInstance().queryIdByPath(
					wNode.url);
			// Only ids of 0 or less, meaning not found in the box, start a download.
			if (videoId <= 0) {
				AlbumVideoManager.getInstance().download(wNode);
			}
		}
	}

	@Override
	public void onThumbnailLoaded(HttpThumbnailView tv, String url, int imageSize) {
		// A local copy is used so that the null check and the post act on the same reference even
		// if onDestroy clears the field.
		Handler handler = thumbnailHandler;
		if (handler != null) {
			HttpThumbnailViewDispRunnable r = new HttpThumbnailViewDispRunnable(
					tv, url, imageSize);
			handler.post(r);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List position 0 is the header. Episode index = position - 1, because the header comes
		// first.
		if (arg2 < 1)
			return;
		// While a page loads, a click at or past the loading row does nothing unless the position
		// is Integer.MAX_VALUE - 1. Other rows play as usual.
		if (loadingMore) {
			if (arg2 >= videoCount - 1 || arg2 >= Integer.MAX_VALUE - 1) {
				if (arg2 == Integer.MAX_VALUE - 1)
					AndroidUtil.playVideo(context,
							AlbumVideoManager.getInstance(), arg2 - 1,
							8);
			} else
				AndroidUtil.playVideo(context,
						AlbumVideoManager.getInstance(), arg2 - 1,
						8);
		} else {
			// Attention: the list has a header view, so the item index is position - 1.
			AndroidUtil.playVideo(context, AlbumVideoManager.getInstance(),
					arg2 - 1, 8);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 301:
			// The player returns updatebutton true to switch the continue button to its resume
			// label.
			if (data != null && data.getExtras().getBoolean("updatebutton"))
				continueButton.setText(R.string.album_play_lastvideo);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the single-episode header button from the download task of node 0, using the same
	 * status and owner rules as getView. There is no task means the idle look, and a task owned by
	 * another user leaves the button unchanged.
	 */
	private void refreshDownloadButton() {
		// Multi-episode albums have no header download button, so nothing is done for them.
		if (album.episodeCount <= 1) {
			VideoNode node = AlbumVideoManager.getInstance().getNode(0);
			ITask pTask = null;
			if (node != null)
				pTask = AlbumVideoManager.getInstance().getTask(
						AndroidUtil.parseIntList(node.videoIds), ITask.TASK_TYPE.DOWNLOAD);
			if (pTask != null) {
				OnlineListView.DownloadStatus eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE;
				VideoNode taskNode = pTask.getNode();
				if (taskNode.downloadPath != null
						&& taskNode.downloadPath.length() > 0) {
					eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
				} else
					eStatus = OnlineListView.DownloadStatus.DOWNLOAD_STATUS_WAITING;
				if (pTask.getOwner().equalsIgnoreCase(
						SettingConfig.getInstance().getUserName())) {
					if (eStatus == OnlineListView.DownloadStatus.DOWNLOAD_STATUS_IDLE) {
						downloadButton
								.setBackgroundResource(R.drawable.download_album_nor);
						downloadButton.setText(R.string.popmenu_download);
					} else if (eStatus == OnlineListView.DownloadStatus.DOWNLOAD_STATUS_WAITING) {
						downloadButton
								.setBackgroundResource(R.drawable.download_album_pre);
						downloadButton.setText(R.string.popmenu_download);
					} else if (eStatus == OnlineListView.DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
						downloadButton
								.setBackgroundResource(R.drawable.download_album_cancel_nor);
						downloadButton.setText(R.string.popmenu_cancel);
					}
				}
			} else {
				// With no task the button shows the idle download look.
				downloadButton.setBackgroundResource(R.drawable.download_album_nor);
				downloadButton.setText(R.string.popmenu_download);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Waits 100 ms so the synopsis can lay out again at the new width before its line count is
		// checked.
		configHandler.sendEmptyMessageDelayed(0, 100);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles the delayed check posted by onConfigurationChanged. The check decides whether the
	 * expand toggle is needed, using the same 3-line rule as getView.
	 */
	private Handler	configHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 0:
												// Drops any other pending checks, so several quick
												// configuration changes lead to one check.
												configHandler.removeMessages(0);
												if (album.episodeCount > 1) {
													// 0 lines means layout has not finished. The check
													// is skipped and getView will do it later.
													if (synopsisView
															.getLineCount() == 0)
														return;
													if (synopsisView
															.getLineCount() <= 3) {
														expandButton
																.setVisibility(View.INVISIBLE);
														synopsisView
																.setClickable(false);
													} else {
														expandButton
																.setVisibility(View.VISIBLE);
														synopsisView
																.setClickable(true);
													}
												}
											default:
												break;
											}
										}
									};
}
