/*
 * Builds one full-screen page per camera for a ViewPager and drives its live and recorded
 * playback. Each page shows either a JPEG frame loop or an RTSP video surface, depending on
 * whether the server reports an RTSP port. instantiateItem inflates a page, wires its buttons,
 * starts streaming for the first page created, and asks the server in the background which
 * recording and PTZ controls to reveal. The delay and set-time buttons go through requestURL,
 * which asks for a recorded RTSP address and falls back to recorded JPEG frames; playVideoRTSP
 * then reuses that address with a new start time. Shared fields such as selectedCamera,
 * hourSelected, mUrlFinal, mIsRtsp and timer decide which page's refresh loop keeps running and in
 * which mode, and the Activity passed in must be a CameraZoomActivity, since every page casts to
 * it.
 */
package com.lorvilio.dguard_android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.CameraViewHolder;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;
import com.lorvilio.dguard_android.util.ui.ZoomableVideoView;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages are kept in pageMap by position between instantiateItem and destroyItem, so every public
 * method that takes a position only works while the pager still holds that page.
 */
public class CameraZoomViewPagerAdapter extends PagerAdapter {

	/**
	 * Cast to CameraZoomActivity throughout for video, loading, preset and save actions; also used
	 * for runOnUiThread from background and timer threads.
	 */
	private Activity context;
	private ArrayList<Camera> mCameras;
	/**
	 * Compared by identity in the frame loops and error handler. It starts as a fresh Camera, so
	 * no page's camera matches it until a page, button or setCameraSelected assigns one.
	 */
	private Camera selectedCamera = new Camera();
	/**
	 * Day in dd-MM-yyyy form, sent to getimagem.cgi when recorded frames are loaded.
	 */
	private String dateSelected;
	/**
	 * Time in HH-mm-ss form (HH-mm from showImagesCameraForTimer). Non-null means recorded
	 * playback: the frame loop then follows getproxima.cgi and isPlayingVideoRecorded returns
	 * true. The live button sets it back to null.
	 */
	private String hourSelected;
	/**
	 * Compact yyyyMMdd and HHmmss forms, joined into the starttime parameter of the recorded-RTSP
	 * request.
	 */
	private String dateSelectedRTSP;
	private String hourSelectedRTSP;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Set by the first page built, so only that page starts a stream inside instantiateItem; later
	 * pages wait for setCameraSelected or changeRtspMode.
	 */
	private boolean mInitializedVideo = false;
	/**
	 * Maps a position to its inflated page root so the public helpers can reach a page's views
	 * later.
	 */
	private Map<Integer, View> pageMap = new HashMap<>();
	/**
	 * Refreshed in instantiateItem and forced changeRtspMode; getURL and
	 * getUrlForProximaImageDownload build from it, so it must be set before they run.
	 */
	private Servidor server;
	/**
	 * Preset lists keyed by camera id, filled by the background PTZ query. showPresets receives
	 * null for a camera until that query has stored its list.
	 */
	private HashMap<String, List<Preset>> presets;
	/**
	 * Recomputed on every instantiateItem: a nonzero RTSP port on the server means pages use the
	 * video surface instead of JPEG frames.
	 */
	private boolean mIsRtsp = false;
	/**
	 * Each page's PhotoView is appended and never removed, so stop cancels pending loads for every
	 * page ever built, destroyed ones included.
	 */
	private List<ImageView> imageViews;
	/**
	 * One Snackbar shared by all pages; a successful frame dismisses it and a failed one replaces
	 * it.
	 */
	private Snackbar mSnackBar = null;
	/**
	 * Seek-bar progress shared by all pages, turned into view alpha by setAlphaValue; 70 matches
	 * the preference default.
	 */
	private int mAlphaValue = 70;
	/**
	 * Authenticated recorded-RTSP URL from the last successful request, empty until then.
	 * mUrlFinalCamera records which camera it belongs to, so the delay buttons reuse it only for
	 * that same camera.
	 */
	private String mUrlFinal = "";
	private Camera mUrlFinalCamera = null;

	private RtspPlayer mRtsp = null;
	private ZoomableVideoView surfaceViewRtsp = null;

	/**
	 * The camera list is kept by reference, so getCount and getCamera reflect later changes to it.
	 */
	public CameraZoomViewPagerAdapter(Activity context, ArrayList<Camera> cameras) {
		this.context = context;
		this.mCameras = cameras;
		presets = new HashMap();
		imageViews = new ArrayList<>();
	}

	Integer timeIncremet = 0;
	/**
	 * Single timer shared by all pages that ticks the recorded-playback clock; updateRTSPLabelHour
	 * replaces it and the live button and stop cancel it.
	 */
	Timer timer = null;

	/**
	 * Cancels any previous clock, then after 3 s ticks once a second. Each tick adds one second to
	 * the given calendar and shows it as weekday and time. The calendar is mutated, so the
	 * caller's instance advances too. The task runs on the Timer thread and posts the text to the
	 * UI thread.
	 */
	public void updateRTSPLabelHour(final TextView tView, final Calendar calendar) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
// then set a task to repeatedly execute
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("EEEE, HH:mm:ss");

				calendar.add(Calendar.SECOND, 1);
				String timeString= df.format(calendar.getTime());
				// Capitalises only the first letter and lowercases the rest; for example, "monday,
				// 14:03:07" becomes "Monday, 14:03:07".
				final String timeStringFinal= timeString.substring(0, 1).toUpperCase() + timeString.substring(1).toLowerCase();
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tView.setText(timeStringFinal);
					}
				});

			}
		}, 3000, 1000);
	}

	@Override
	public int getCount() {
		return mCameras.size();
	}

	public Camera getCamera(int position) {
		return this.mCameras.get(position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent; it is attached to the container only at the end of this
		// method.
		final View convertView = context.getLayoutInflater().inflate(R.layout.fragment_camera_fullscreen, null);

		final ServidorBusiness mServidorBusiness = ServidorBusiness.getCurrentInstance(context);
		server = mServidorBusiness.getServidor();
		final CameraBusiness cameraBusiness = new CameraBusiness(mServidorBusiness.getServidor(), context);

		final Button buttonSetTime;
		final Button buttonDelay1h;
		final Button buttonDelay30m;
		final Button buttonDelay5m;
		final Button buttonLive;
		final Calendar calendar = Calendar.getInstance();

		final Camera camera = mCameras.get(position);
		final TextView hourCamera = (TextView) convertView.findViewById(R.id.tv_hour);


		final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.seek_bar_transparency);
		final LinearLayout llCentralControls = (LinearLayout) convertView.findViewById(R.id.ll_central_controllers);
		final FrameLayout flSeekBar = (FrameLayout) convertView.findViewById(R.id.fl_seek_bar);

		final FrameLayout directionsBar = (FrameLayout) convertView.findViewById(R.id.directions);
		final LinearLayout zoomBar = (LinearLayout) convertView.findViewById(R.id.zoom);
		final VideoView videoWidget = (VideoView) convertView.findViewById(R.id.videoView);
		final PhotoView imageViewPhoto = (PhotoView) convertView.findViewById(R.id.iv_photo);
		final ZoomableVideoView surfaceView = (ZoomableVideoView) convertView.findViewById(R.id.textureView);

		final LinearLayout layoutButtons = (LinearLayout) convertView.findViewById(R.id.ll_buttons);

		// Every page asks the same server, so all pages end up in the same mode; the last page
		// built sets the shared flag.
		mIsRtsp = server.getPorta_rtsp() != 0;

		imageViewPhoto.setVisibility(mIsRtsp ? View.GONE : View.VISIBLE);
		surfaceView.setVisibility(mIsRtsp ? View.VISIBLE : View.GONE);

		adjustIconStreamMode(mIsRtsp, convertView);

		// Restores the saved transparency so the controls open with the last chosen alpha.
		mAlphaValue = Prefs.with(context).getInt(context.getString(R.string.prefs_key_controllers_alpha), 70);
		seekBar.setProgress(mAlphaValue);
		setAlphaValue(flSeekBar, llCentralControls, directionsBar, zoomBar);

		// Only the first page built starts a stream here; its camera becomes selectedCamera so its
		// loop is the one that keeps running.
		if (mIsRtsp && !mInitializedVideo) {
			mInitializedVideo = true;
			selectedCamera = camera;
			// Posting defers initializeVideo to a later UI-thread pass, after this page has been
			// added to the container below.
			surfaceView.post(new Runnable() {
				@Override
				public void run() {
					((CameraZoomActivity) context).initializeVideo(surfaceView, camera, null);
				}
			});
		} else if (!mInitializedVideo) {
			mInitializedVideo = true;
			selectedCamera = camera;

			Map<String, String> headers = mServidorBusiness.getHeaders();
			String url = cameraBusiness.getURL(camera);
			// Starts the JPEG refresh loop for the first page; it repeats every 30 ms while the
			// frame stays on screen and this camera stays selected.
			downloadImageIntoImageView(headers, url, imageViewPhoto, hourCamera, 30, camera);
		}
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVisibilityTopBar(convertView);
				return;
			}
		});

		// Single taps toggle the overlay bars like a tap on the video surface. A double tap adds
		// 0.5 to the current scale, centred on the touch point.
		imageViewPhoto.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				changeVisibilityTopBar(convertView);
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				imageViewPhoto.setScale(imageViewPhoto.getScale() + 0.5f, e.getX(), e.getY(), true);
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {

				return true;
			}
		});

		videoWidget.setVisibility(View.GONE);

		imageViews.add(imageViewPhoto);

		setCameraName(convertView, camera);

		buttonSetTime = (Button) convertView.findViewById(R.id.set_time);
		buttonDelay1h = (Button) convertView.findViewById(R.id.delay_1h);
		buttonDelay30m = (Button) convertView.findViewById(R.id.delay_30m);
		buttonDelay5m = (Button) convertView.findViewById(R.id.delay_5m);
		buttonLive = (Button) convertView.findViewById(R.id.live);
		// The tag records that live mode is active. changeVisibilityTopBar reads it to decide
		// whether to show the direction pad again, and clearButtonsColors resets it.
		buttonLive.setTag(R.drawable.bg_button_live_checked);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Alpha follows the drag at once, but the preference is written only when the drag
				// ends.
				mAlphaValue = progress;

				setAlphaValue(flSeekBar, llCentralControls, directionsBar, zoomBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Prefs.with(context).save(context.getString(R.string.prefs_key_controllers_alpha), seekBar.getProgress());
			}
		});

		buttonSetTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets every time button and the live tag first, so only the pressed button
				// shows as selected.
				clearButtonsColors(convertView);
				v.setBackground(context.getResources().getDrawable(R.drawable.bg_button_set_time_checked));

				MiscUtil.makeAnimationImageView(v,context);
				CameraZoomViewPagerAdapter.this.showDateTimerPicker(camera, mServidorBusiness, convertView, hourCamera, calendar, position);
			}
		});

		// Asks for recorded video from one hour ago; the 30 m and 5 m buttons below do the same
		// with -30 and -5 minutes.
		buttonDelay1h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					clearButtonsColors(convertView);
					v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
					MiscUtil.makeAnimationImageView(v,context);

					selectedCamera = camera;
					hourCamera.setVisibility(View.VISIBLE);

					// mUrlFinal stays empty until a recorded-RTSP request has succeeded once.
					// After that, the delay buttons of the same camera only rewrite its starttime
					// instead of asking the server again.
					if (!mUrlFinal.isEmpty() && mUrlFinalCamera == camera)
						playVideoRTSP(convertView, camera, -60, hourCamera);
					else
						requestURL(camera, mServidorBusiness, convertView, hourCamera, calendar, position, null, true, -60);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		buttonDelay30m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					clearButtonsColors(convertView);
					v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));

					MiscUtil.makeAnimationImageView(v,context);

					selectedCamera = camera;
					hourCamera.setVisibility(View.VISIBLE);

					if (!mUrlFinal.isEmpty() && mUrlFinalCamera == camera)
						playVideoRTSP(convertView, camera, -30, hourCamera);
					else {
						// Clears any stored URL before asking the server, so a URL from another
						// camera is not reused if the request fails.
						mUrlFinal = "";
						requestURL(camera, mServidorBusiness, convertView, hourCamera, calendar, position, null, true, -30);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		buttonDelay5m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					clearButtonsColors(convertView);
					v.setBackgroundColor(context.getResources().getColor(R.color.theme_client_primary));
					MiscUtil.makeAnimationImageView(v,context);

					selectedCamera = camera;
					hourCamera.setVisibility(View.VISIBLE);

					if (!mUrlFinal.isEmpty() && mUrlFinalCamera == camera)
						playVideoRTSP(convertView, camera, -5, hourCamera);
					else {
						mUrlFinal = "";
						requestURL(camera, mServidorBusiness, convertView, hourCamera, calendar, position, null, true, -5);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		buttonLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the page to live mode: PTZ bars come back and the recorded-playback
				// state is cleared.
				zoomBar.setVisibility(View.VISIBLE);
				directionsBar.setVisibility(View.VISIBLE);

				clearButtonsColors(convertView);
				v.setBackground(context.getResources().getDrawable(R.drawable.bg_button_live_checked));
				v.setTag(R.drawable.bg_button_live_checked);
				MiscUtil.makeAnimationImageView(v,context);

				// Clearing this ends a running recorded-frame loop. With hourSelected null the
				// loop only repeats URLs that do not contain "player/", and recorded frame URLs go
				// through player CGIs.
				hourSelected = null;
				// The clock of a recorded RTSP playback stops with it.
				if (timer != null) {
					timer.cancel();
				}
				((CameraZoomActivity) context).onStartLoading();

				// Cloud servers stream the camera URL through the VideoView. Returning true from
				// the error listener marks errors as handled, so the VideoView shows no error
				// dialog.
				if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), context)) {
					videoWidget.setVideoURI(Uri.parse(camera.getUrl()));
					videoWidget.start();
					videoWidget.requestFocus();
					videoWidget.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
						                       int extra) {
							return true;
						}
					});
					videoWidget.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							((CameraZoomActivity) context).onFinishLoading();
						}
					});
					Calendar calendar = Calendar.getInstance();
					// Writes the current time plus one second once; no timer keeps it running for
					// cloud playback.
					getDatetimeVideo(hourCamera, calendar);
				} else {
					// Local servers restart either the live JPEG loop or, in RTSP mode, the live
					// video through a forced changeRtspMode.
					if (!mIsRtsp) {
						hourCamera.setVisibility(View.VISIBLE);
						downloadImageIntoImageView(mServidorBusiness.getHeaders(), cameraBusiness.getURL(camera), imageViewPhoto, hourCamera, 30, camera);
					} else {
						hourCamera.setVisibility(View.GONE);
						hourCamera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						((CameraZoomActivity) context).onFinishLoading();
						changeRtspMode(position, true, true);
					}
				}
			}
		});

		final LinearLayout linearResolution = (LinearLayout) convertView.findViewById(R.id.linear_resolution);
		// Resolution only affects JPEG frames, so it is hidden for RTSP pages.
		linearResolution.setVisibility(mIsRtsp ? View.GONE : View.VISIBLE);

		linearResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiscUtil.makeAnimationImageView(v.findViewById(R.id.button),context);
				((CameraZoomActivity) context).showFilterPopup(v, imageViewPhoto);
			}
		});

		final Button buttonFilter = (Button) convertView.findViewById(R.id.button);
		buttonFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiscUtil.makeAnimationImageView(v,context);
				((CameraZoomActivity) context).showFilterPopup(v, imageViewPhoto);
			}
		});

		Button buttonExit = (Button) convertView.findViewById(R.id.button_exit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels pending image loads and the clock before leaving, so no callbacks touch
				// this page afterwards.
				CameraZoomViewPagerAdapter.this.stop();
				MiscUtil.makeAnimationImageView(v,context);
				context.onBackPressed();

			}
		});

		final LinearLayout linearExit = (LinearLayout) convertView.findViewById(R.id.linear_exit);
		linearExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraZoomViewPagerAdapter.this.stop();
				MiscUtil.makeAnimationImageView(v.findViewById(R.id.button_exit),context);

				context.onBackPressed();
			}
		});

		//Recording icon
		startCircleRecordAnim(convertView);

		//PTZ Buttons
		final ImageButton btnUp = ((ImageButton) convertView.findViewById(R.id.button_up));
		// Each direction and zoom button gets a touch listener bound to one PTZ action and this
		// page's camera. The background query below only ever makes these buttons visible.
		btnUp.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.UP, context, camera));

		final ImageButton btnDown = ((ImageButton) convertView.findViewById(R.id.button_down));
		btnDown.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.DOWN, context, camera));

		final ImageButton btnLeft = ((ImageButton) convertView.findViewById(R.id.button_left));
		btnLeft.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.LEFT, context, camera));

		final ImageButton btnRight = ((ImageButton) convertView.findViewById(R.id.button_right));
		btnRight.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.RIGHT, context, camera));

		final ImageButton btnZoomIn = ((ImageButton) convertView.findViewById(R.id.button_plus));
		btnZoomIn.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.ZOOM_IN, context, camera));

		final ImageButton btnZoomOut = ((ImageButton) convertView.findViewById(R.id.button_minus));
		btnZoomOut.setOnTouchListener(new MoveListener(PTZBusiness.PTZAction.ZOOM_OUT, context, camera));

		final LinearLayout linearPreset = (LinearLayout) convertView.findViewById(R.id.linear_preset);
		linearPreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiscUtil.makeAnimationImageView(view.findViewById(R.id.button_preset),context);
				((CameraZoomActivity) context).showPresets(view, camera, presets.get(camera.getId()));
			}
		});

		final Button buttonPreset = (Button) convertView.findViewById(R.id.button_preset);
		buttonPreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiscUtil.makeAnimationImageView(view,context);
				((CameraZoomActivity) context).showPresets(view, camera, presets.get(camera.getId()));
			}
		});

		final LinearLayout linearSaveImage = (LinearLayout) convertView.findViewById(R.id.linear_save_image);
		linearSaveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiscUtil.makeAnimationImageView(view.findViewById(R.id.button_save_image),context);
				((CameraZoomActivity) context).saveImageOnDisk(imageViewPhoto, camera);
			}
		});

		final Button btnSaveImage = (Button) convertView.findViewById(R.id.button_save_image);
		btnSaveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MiscUtil.makeAnimationImageView(view,context);
				((CameraZoomActivity) context).saveImageOnDisk(imageViewPhoto, camera);
			}
		});

		/** Request camera information **/
		if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), context)) {
			linearResolution.setVisibility(View.GONE);
			linearSaveImage.setVisibility(View.GONE);
		} else {
			// Recording support is queried off the UI thread; the recording buttons are shown only
			// when the server confirms it.
			BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
				@Override
				public void execute() {
					final ServidorBusiness mServidorBusiness = ServidorBusiness.getCurrentInstance(context);
					final Boolean recordingEnabled;
					try {
						CameraBusiness business = new CameraBusiness(mServidorBusiness.getServidor(), context);
						recordingEnabled = business.hasRecording(camera);

						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (recordingEnabled) {
									layoutButtons.setVisibility(View.VISIBLE);
								}
							}
						});
					} catch (Throwable e) {
						// recording buttons stay hidden
					}
				}
			});
			BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
				@Override
				public void execute() {
					try {
						PTZBusiness business = new PTZBusiness(ServidorBusiness.getCurrentInstance(context).getServidor(), context);

						final List<View> visibleElements = new ArrayList<View>();
						// Each action name reported for the camera reveals a pair of controls.
						// Presets are fetched only when "preset" is listed, and unknown names are
						// ignored.
						Iterable<String> acaoPtz = business.listPtz(Camera.getNormalInstance(camera));
						for (String acao : acaoPtz) {
							switch (acao) {
								case "zoom":
									visibleElements.add(btnZoomIn);
									visibleElements.add(btnZoomOut);
									break;
								case "tilt":
									visibleElements.add(btnUp);
									visibleElements.add(btnDown);
									break;
								case "pan":
									visibleElements.add(btnLeft);
									visibleElements.add(btnRight);
									break;
								case "preset":
									visibleElements.add(linearPreset);
									List<Preset> presetList = business.listPresets(Camera.getNormalInstance(camera));
									presets.put(camera.getId(), presetList);
									break;
							}
						}

						// Visibility changes are collected first and applied in one UI-thread
						// pass, since views may only be touched on that thread.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (View visibleView : visibleElements) {
									visibleView.setVisibility(View.VISIBLE);
								}
							}
						});
					} catch (Throwable e) {
						// PTZ controls stay hidden
					}
				}
			});
			// In JPEG mode each page starts its own refresh loop; loops of pages whose camera is
			// not selectedCamera end after their first frame.
			if (!mIsRtsp)
				downloadImageIntoImageView(mServidorBusiness.getHeaders(), cameraBusiness.getURL(camera), imageViewPhoto, hourCamera, 30, camera);
		}
		container.addView(convertView);

		/**
		 * set view for destroy item
		 */
		pageMap.put(position, convertView);
		return convertView;
	}

	/**
	 * Restarts recorded playback from the stored URL at now plus minutes, without asking the
	 * server again. It does nothing while no URL is stored.
	 */
	private void playVideoRTSP(View convertView, final Camera camera, int minutes, final TextView hourCamera) {
		if (mUrlFinal.isEmpty())
			return;

		((PhotoView)  convertView.findViewById(R.id.iv_photo)).setImageDrawable(null);
		((LinearLayout) convertView.findViewById(R.id.zoom)).setVisibility(View.GONE);
		((FrameLayout) convertView.findViewById(R.id.directions)).setVisibility(View.GONE);

		// Keeps only the text before the first "starttime=", so anything that followed it in the
		// stored URL is dropped before the new time is appended.
		String newUrl = mUrlFinal.split("starttime=")[0];
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, minutes);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);


			// starttime is formatted as YYYY_MM_DD_HH_mm_ss. For example, minutes = -5 at 14:03:07 gives
			// ..._13_58_07.
			final String urlTime = newUrl + "starttime=" + String.format("%04d", year) + "_" +
					String.format("%02d", month) + "_" +  String.format("%02d", date) + "_" +
					String.format("%02d", hour) + "_" +  String.format("%02d", minute) + "_" +
					String.format("%02d", second);

			final ZoomableVideoView surfaceView = (ZoomableVideoView) convertView.findViewById(R.id.textureView);
			if (!mUrlFinal.isEmpty()) {
				surfaceView.post(new Runnable() {
					@Override
					public void run() {
						((CameraZoomActivity) context).initializeVideo(surfaceView, camera, urlTime);
					}
				});
			}

			// The clock starts from the same calendar used for starttime, so the label matches the
			// requested moment and then advances with playback.
			updateRTSPLabelHour(hourCamera, calendar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps progress linearly onto alpha: 0 gives 0.3, 70 gives 0.79 and 100 gives 1.0, so the
	 * controls never become fully invisible.
	 */
	private void setAlphaValue(FrameLayout flSeekBar, LinearLayout llCentralControls, FrameLayout directionsBar, LinearLayout zoomBar) {
		float alpha = (float) (mAlphaValue * 0.007 + 0.3);

		flSeekBar.setAlpha(alpha);
		llCentralControls.setAlpha(alpha);
		directionsBar.setAlpha(alpha);
		zoomBar.setAlpha(alpha);
	}

	/**
	 * Toggles the overlay based on the top bar's state. The direction pad is restored only while
	 * the live tag is set, so it stays hidden during recorded playback.
	 */
	private void changeVisibilityTopBar(View convertView) {
		LinearLayout topBarLayout = (LinearLayout) convertView.findViewById(R.id.topbar);
		LinearLayout layoutBottomBar = (LinearLayout) convertView.findViewById(R.id.bottombar);
		FrameLayout layoutDirections = (FrameLayout) convertView.findViewById(R.id.directions);
		FrameLayout seekbarTransparency = (FrameLayout) convertView.findViewById(R.id.fl_seek_bar);

		if (topBarLayout.getVisibility() == View.VISIBLE) {
			topBarLayout.setVisibility(View.GONE);
			layoutBottomBar.setVisibility(View.GONE);
			layoutDirections.setVisibility(View.GONE);
			layoutDirections.setVisibility(View.GONE);
			seekbarTransparency.setVisibility(View.GONE);
		} else {
			topBarLayout.setVisibility(View.VISIBLE);
			layoutBottomBar.setVisibility(View.VISIBLE);
			seekbarTransparency.setVisibility(View.VISIBLE);
			Button btn = (Button) convertView.findViewById(R.id.live);
			// The tag is always set in instantiateItem before any tap can reach this line.
			int liveTag = (int) btn.getTag();
			if (liveTag == R.drawable.bg_button_live_checked)
				layoutDirections.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Valid only for positions currently in pageMap; a destroyed page's position returns null
	 * here.
	 */
	public TextureView getSurfaceView(int position) {
		return (TextureView) pageMap.get(position).findViewById(R.id.textureView);
	}

	/**
	 * Brings a page's seek bar and control alpha in line with the shared value, since a change on
	 * one page only updates that page's views. Positions without a page are ignored.
	 */
	public void checkSeekbar(int position){
		View view = null;
		try {
			if (pageMap != null) {
				view = pageMap.get(position);
			}
		}catch(Exception e){

			return;
		}
		if(view == null)
			return;

		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar_transparency);
		int progress = seekBar.getProgress();
		if(progress != mAlphaValue){
            seekBar.setProgress(mAlphaValue);
            LinearLayout llCentralControls = (LinearLayout) view.findViewById(R.id.ll_central_controllers);
            FrameLayout flSeekBar = (FrameLayout) view.findViewById(R.id.fl_seek_bar);
            FrameLayout directionsBar = (FrameLayout) view.findViewById(R.id.directions);
            LinearLayout zoomBar = (LinearLayout) view.findViewById(R.id.zoom);
            setAlphaValue(flSeekBar, llCentralControls, directionsBar, zoomBar);
        }
	}

	public LinearLayout getBarBottons(int position, int id) {
		View view = pageMap.get(position);
		return (LinearLayout) view.findViewById(id);
	}

	public FrameLayout getSeekBar(int position, int id) {
		View view = pageMap.get(position);
		return (FrameLayout) view.findViewById(id);
	}

	/**
	 * Same as the four-argument form with toWait false.
	 */
	public void changeRtspMode(int position, boolean isRtsp, boolean isToForce) {
		changeRtspMode(position, isRtsp, isToForce, false);
	}

	/**
	 * Switches a page between video and JPEG mode. With toWait set in JPEG mode, the video surface
	 * stays visible and the player is not released. isToForce restarts the live JPEG loop;
	 * otherwise the caller loads its own image.
	 */
	public void changeRtspMode(int position, boolean isRtsp, boolean isToForce, boolean toWait) {
		View currentPage = pageMap.get(position);
		PhotoView imageViewPhoto;
		ZoomableVideoView surfaceView;

		adjustIconStreamMode(isRtsp, currentPage);
		imageViewPhoto = (PhotoView) currentPage.findViewById(R.id.iv_photo);
		surfaceView = (ZoomableVideoView) currentPage.findViewById(R.id.textureView);
		final TextView hourCamera = (TextView) currentPage.findViewById(R.id.tv_hour);
		final View resolution = currentPage.findViewById(R.id.linear_resolution);

		/** UI adjustments **/
		imageViewPhoto.setVisibility(isRtsp ? View.GONE : View.VISIBLE);
		// For example, isRtsp false and toWait true keeps the surface visible while the photo is
		// shown as well.
		surfaceView.setVisibility(toWait || isRtsp ? View.VISIBLE : View.GONE);
		resolution.setVisibility(isRtsp ? View.GONE : View.VISIBLE);

		Camera camera = mCameras.get(position);
		this.selectedCamera = camera;
		if (!isRtsp) {
			if (!toWait) {
				((CameraZoomActivity) context).releasePlayer();
			}
			if (isToForce) {
				/** Request camera image **/
				ServidorBusiness businessServidor = ServidorBusiness.getCurrentInstance(context);
				server = businessServidor.getServidor();
				CameraBusiness business = new CameraBusiness(businessServidor.getServidor(), context);

				downloadImageIntoImageView(businessServidor.getHeaders(), business.getURL(camera), imageViewPhoto, hourCamera, 30, camera);

			}
		} else {
			((CameraZoomActivity) context).initializeVideo(surfaceView, camera, null);
		}
	}

	private void adjustIconStreamMode(boolean rtsp, View currentPage) {
		TextView tvStreamMode = (TextView) currentPage.findViewById(R.id.tv_stream_mode);
		tvStreamMode.setText(rtsp ? "RTSP" : "JPG");
	}

	/**
	 * Shows recorded JPEG frames from the given moment, switching an RTSP page to image mode first
	 * without starting a live loop. The no-signal drawable stays on screen until the first frame
	 * arrives.
	 */
	private void showImagesCameraForTimer(Date date, Camera camera, ServidorBusiness servidorBusiness, View convertView, TextView hourCamera, int position) {
		// Stop RTSP streaming.
		if (mIsRtsp) {
			changeRtspMode(position,false,false);
			((CameraZoomActivity) context).onStartLoading();
		}

		this.selectedCamera = camera;
		dateSelected = dateFormatter.format(date.getTime()).replace("/","-");
		hourCamera.setVisibility(View.VISIBLE);
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// Unlike requestURL, the hour here has no seconds, as in 14-03.
		hourSelected = hhmm.format(date.getTime()).replace(":","-");
		final String BASE_URL = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);
		((LinearLayout) convertView.findViewById(R.id.zoom)).setVisibility(View.GONE);
		((FrameLayout) convertView.findViewById(R.id.directions)).setVisibility(View.GONE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		PhotoView imageViewPhoto = (PhotoView) convertView.findViewById(R.id.iv_photo);

		imageViewPhoto.setImageDrawable(context.getResources().getDrawable(mIsRtsp ? R.drawable.no_signal_error : R.drawable.no_signal));

		downloadImageIntoImageView(servidorBusiness.getHeaders(), BASE_URL, convertView, hourCamera, 30, camera);

	}

	/**
	 * Shows the given calendar plus one second once; the calendar passed in is advanced by that
	 * second.
	 */
	private void getDatetimeVideo(TextView hourCamera, Calendar calendar) {
		String dateStr;
		SimpleDateFormat sdf =
				new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		calendar.add(Calendar.SECOND, 1);
		dateStr= sdf.format(calendar.getTime());
		hourCamera.setText(dateStr);
	}

	/**
	 * Makes this position's camera the one whose loop continues, then restarts its live JPEG loop.
	 * Loops of other pages stop at their next frame because the identity check fails. The page
	 * must be in pageMap.
	 */
	public void setCameraSelected(int positionSelected) {
		selectedCamera = getCamera(positionSelected);

		View v = pageMap.get(positionSelected);
		final ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(context);
		CameraBusiness business = new CameraBusiness(servidorBusiness.getServidor(), context);
		downloadImageIntoImageView(servidorBusiness.getHeaders(), business.getURL(selectedCamera), v.findViewById(R.id.iv_photo), (TextView) v.findViewById(R.id.tv_hour), 30, selectedCamera);
	}

	/**
	 * Lets the user choose a past moment, with the picker capped at the current time. OK hands the
	 * picker to requestURL, which reads the chosen date from it.
	 */
	private void showDateTimerPicker(final Camera camera, final ServidorBusiness servidorBusiness, final View convertView, final TextView hourCamera, final Calendar calendar, final int position) {
		selectedCamera = camera;
		hourCamera.setVisibility(View.VISIBLE);

		final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_datetime_custom, null);

		final SingleDateAndTimePicker singleDateAndTimePicker = (SingleDateAndTimePicker) dialogView.findViewById(R.id.singledatetime);
		singleDateAndTimePicker.setMaxDate(Calendar.getInstance().getTime());

		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setView(dialogView);

		build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestURL(camera, servidorBusiness, convertView, hourCamera, calendar, position, singleDateAndTimePicker,false, 0);
			}
		});

		AlertDialog alert = build.show();

		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#181818")));
	}

	/**
	 * Works out the playback moment, either the picker's date or now plus advance minutes, and
	 * stores it in both the image and RTSP formats. It then asks the server for a recorded RTSP
	 * address asynchronously. Any failure falls back to recorded JPEG frames from the same moment.
	 */
	private void requestURL(final Camera camera, final ServidorBusiness servidorBusiness, final View convertView, final TextView hourCamera,
	                        Calendar calendar, final int position, SingleDateAndTimePicker singleDateAndTimePicker, Boolean isAtual, int advance) {
		PhotoView imageViewPhoto = (PhotoView) convertView.findViewById(R.id.iv_photo);
		// The old frame is cleared so the previous image is not shown while the request is
		// pending.
		imageViewPhoto.setImageDrawable(null);

		final Calendar cal = Calendar.getInstance();
		if (!isAtual) {
			cal.setTime(singleDateAndTimePicker.getDate());
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int date = cal.get(Calendar.DATE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			dateSelected = String.format("%02d", date) +
					"-" + String.format("%02d", month) +
					"-" + String.format("%04d", year);
			hourSelected = String.format("%02d", hour) + "-" +
					String.format("%02d", minute) + "-" +
					String.format("%02d", second);
			dateSelectedRTSP= String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", date);
			hourSelectedRTSP= String.format("%02d", hour) + String.format("%02d", minute)+  String.format("%02d", second);
		} else {
			// For example, at 14:03:07 an advance of -60 gives hourSelected "13-03-07" and
			// hourSelectedRTSP "130307", with the date rolling back too if the hour crosses
			// midnight.
			cal.add(Calendar.MINUTE, advance);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int date = cal.get(Calendar.DATE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			dateSelected = String.format("%02d", date) +
					"-" + String.format("%02d", month) +
					"-" + String.format("%04d", year);
			hourSelected = String.format("%02d", hour) + "-" +
					String.format("%02d", minute) + "-" +
					String.format("%02d", second);
			dateSelectedRTSP= String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", date);
			hourSelectedRTSP= String.format("%02d", hour) + String.format("%02d", minute)+  String.format("%02d", second);
		}

		((LinearLayout) convertView.findViewById(R.id.zoom)).setVisibility(View.GONE);
		((FrameLayout) convertView.findViewById(R.id.directions)).setVisibility(View.GONE);

		// Builds a Basic Authorization value from the server's login and password for this one
		// request.
		String authenticationString = Credentials.basic(servidorBusiness.getServidor().getLogin(), servidorBusiness.getServidor().getSenha());

		// BASIC keeps the Authorization header and the returned credentials out of the log
		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		final OkHttpClient client = new OkHttpClient();
		client.interceptors().add(logging);
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("camera", camera.getId());

		// Sent as the compact date, a T, the compact time and a trailing Z, as in ...T130307Z.
		params.put("starttime", dateSelectedRTSP + "T" + hourSelectedRTSP +"Z");
		String url = NetworkUtils.getUrl(servidorBusiness.getServidor(), "/remoterecordings/getrtspedgerecording.cgi", params);

		com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
				.url(url)
				.addHeader("GET /servidor.cgi", "HTTP/1.1")
				.addHeader("Pragma", "no-cache")
				.addHeader("Authorization", authenticationString)
				.build();

		// OkHttp runs both callbacks on a worker thread, so every view change is posted to the UI
		// thread.
		client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(com.squareup.okhttp.Request request, IOException e) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final String BASE_URL = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);
						if (mIsRtsp) {
							((CameraZoomActivity) context).onStartLoading();
							changeRtspMode(position, false, false);
						}

						downloadImageIntoImageView(servidorBusiness.getHeaders(), BASE_URL, convertView, hourCamera, 30, camera);
					}
				});
			}

			@Override
			public void onResponse(final com.squareup.okhttp.Response response) throws IOException {
				// The body is read, and so closed, here on OkHttp's worker thread, since the UI
				// thread may not read from the network. A failed read falls back as a failed call.
				final String jsonData;
				try {
					jsonData = response.body().string();
				} catch (IOException e) {
					onFailure(response.request(), e);
					return;
				}

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// In JPEG mode the RTSP answer is ignored and recorded frames from the
						// same moment are loaded instead.
						if (response == null || !mIsRtsp) {
							final String BASE_URL = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);
							if (mIsRtsp) {
								((CameraZoomActivity) context).onStartLoading();
								changeRtspMode(position, false, false);
							}

							downloadImageIntoImageView(servidorBusiness.getHeaders(), BASE_URL, convertView, hourCamera, 30, camera);
						} else {
							try {
								// These replies are plain JSON strings, not objects, so the
								// JSONObject parse below throws. They therefore end in the JPEG
								// fallback of the catch block after being printed.
								if (jsonData.equals("\"CAMERAINDISPONIVEL\"") || jsonData.equals("\"ACESSONEGADO\"") || jsonData.equals("\"NAOSUPORTADO\"")) {
									System.out.println("response from server = " + jsonData);
								}

								JSONObject jObject = new JSONObject(jsonData);
								String rtspAddress = jObject.optString("url").replace("\\/", "/").replace("rtsp://", "");
								String user = jObject.optString("user");
								String password = jObject.optString("password");

								// It is kept in a field so that later delay buttons of this
								// camera reuse this URL.
								mUrlFinal = "rtsp://" + user + ":" + password + "@" + rtspAddress;
								mUrlFinalCamera = camera;

								final ZoomableVideoView surfaceView = (ZoomableVideoView) convertView.findViewById(R.id.textureView);
								if (!mUrlFinal.isEmpty()) {
									surfaceView.post(new Runnable() {
										@Override
										public void run() {
											((CameraZoomActivity) context).initializeVideo(surfaceView, camera, mUrlFinal);
										}
									});
								}

								// Starts the clock from the requested moment held in cal.
								updateRTSPLabelHour(hourCamera, cal);
							} catch (JSONException e) {
								e.printStackTrace();
								final String BASE_URL = getUrlForImageDownload(camera, dateSelected, "100", hourSelected);
								if (mIsRtsp) {
									((CameraZoomActivity) context).onStartLoading();
									changeRtspMode(position, false, false);
								}

								downloadImageIntoImageView(servidorBusiness.getHeaders(), BASE_URL, convertView, hourCamera, 30, camera);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the fade-in and fade-out animations and starts both, in that order, on the recording
	 * dot.
	 */
	private void startCircleRecordAnim(View convertView) {
		ImageView circleRecord = (ImageView)convertView.findViewById(R.id.circle_record);

		Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		Animation endAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

		circleRecord.startAnimation(startAnimation);
		circleRecord.startAnimation(endAnimation);
	}

	/**
	 * Recorded still frame at a given day and hour; quality is passed as a percent-style string
	 * such as "100".
	 */
	public String getUrlForImageDownload(Camera camera, String date, String quality, String hour) {
		return getURL(camera, date, quality, hour,"player/getimagem.cgi");
	}

	/**
	 * Percent signs, slashes and colons are stripped or turned into dashes, so both "dd/MM/yyyy"
	 * and "dd-MM-yyyy" inputs give the same parameter. The server field must already be set.
	 */
	private String getURL(Camera camera, String date, String qualidade, String hour, String cgi) {
		HashMap<String, String> newParams = new HashMap<String, String>();

		newParams.put("camera", camera.getId());
		newParams.put("qualidade", qualidade.replace("%",""));
		newParams.put("data", date.replace("/","-"));
		newParams.put("hora", hour.replace(":","-"));
		String url = NetworkUtils.getCgiNameWithServidor(server, cgi);
		return NetworkUtils.getUrl(server, url, newParams);
	}

	/**
	 * Carries only camera and quality, with no date or hour; the recorded loop calls it after each
	 * frame to get the next one.
	 */
	public String getUrlForProximaImageDownload(Camera camera, String quality) {
		HashMap<String, String> newParams = new HashMap<String, String>();

		newParams.put("camera", camera.getId());
		newParams.put("qualidade", quality.replace("%",""));
		String url = NetworkUtils.getCgiNameWithServidor(server, "player/getproxima.cgi");
		return NetworkUtils.getUrl(server, url, newParams);
	}

	/**
	 * Also hides the hour label and moves the live tag to the unchecked drawable, so the direction
	 * pad stays hidden until live is chosen again.
	 */
	private void clearButtonsColors(View convertView) {
		((TextView) convertView.findViewById(R.id.tv_hour)).setVisibility(View.GONE);
		((Button) convertView.findViewById(R.id.set_time)).setBackground(context.getResources().getDrawable(R.drawable.bg_button_set_time));

		((Button) convertView.findViewById(R.id.delay_5m)).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
		((Button) convertView.findViewById(R.id.delay_30m)).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));
		((Button) convertView.findViewById(R.id.delay_1h)).setBackgroundColor(context.getResources().getColor(R.color.theme_bg_bar_light));

		final Button buttonLive = (Button) convertView.findViewById(R.id.live);
		buttonLive.setBackground(context.getResources().getDrawable(R.drawable.bg_button_live));
		buttonLive.setTag(R.drawable.bg_button_live);
	}

	private void setCameraName(View convertView, Camera camera) {
		TextView tvCamera = (TextView) convertView.findViewById(R.id.tvCamera);
		tvCamera.setSelected(true);
		tvCamera.setText(camera.getName());
	}

	/**
	 * The timer is cancelled but not cleared; updateRTSPLabelHour replaces it anyway when playback
	 * restarts.
	 */
	public void stop() {
		for(ImageView imageView : imageViews){
			PabloPicasso.with(context, null).cancelRequest(imageView);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Loads one frame into the page's PhotoView. After each success it schedules the next load,
	 * recorded or live, so calling it once starts a loop that runs until the frame leaves the
	 * screen or another camera becomes selected.
	 */
	void downloadImageIntoImageView(final Map<String, String> headers, final String url, final View convertView, final TextView tView, final int time, final Camera camera){
		// In RTSP mode a player that is not playing is released before frames are shown over it.
		if (mIsRtsp && camera.getStream_rtsp() != null) {
			if (!((CameraZoomActivity)context).isPlaying())
				((CameraZoomActivity) context).releasePlayer();
		}

		// View.findViewById also matches the view itself, so callers may pass either the page root
		// or the PhotoView.
		final PhotoView photoView = (PhotoView) convertView.findViewById(R.id.iv_photo);
		// Saved index into CameraViewHolder.RESOLUTIONS, default 1. It is appended with "&", so
		// url must already carry a query string.
		Integer resolution = Prefs.with(context.getApplicationContext()).getInt("camera_resolution", 1);

		final String urlWithResolution = url + "&resolucao=" + CameraViewHolder.RESOLUTIONS[resolution];
		// Skipping the memory cache makes each pass fetch a fresh frame instead of reusing the
		// last image for the same URL.
		PabloPicasso.with(context, headers)
				.load(urlWithResolution)
				.skipMemoryCache()
				.noPlaceholder()
				.noFade()
				.into(photoView, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
						// responseData is looked up by the full URL, including the resolution
						// suffix, so the key must be urlWithResolution and not url.
						DataResponse response = PabloPicasso.responseData.get(urlWithResolution);

						if (CameraZoomViewPagerAdapter.this.mSnackBar != null && CameraZoomViewPagerAdapter.this.mSnackBar.isShown()) {
							CameraZoomViewPagerAdapter.this.mSnackBar.dismiss();
						}

						// A hidden photo clears the label. Otherwise it shows the server's weekday
						// and hour for this frame, or a loading text when none was recorded.
						if (!photoView.isShown()) {
							tView.setText("");
						} else {
							if (response != null) {
								tView.setText(response.getWeekDayAndHour());
							} else {
								tView.setText(R.string.lbl_action_load);
							}
						}

						final int waitTime = time;
						// The callback runs on the UI thread, so this Handler posts the next pass
						// there as well.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// An off-screen frame ends the loop, so pages the pager has
								// scrolled away stop refreshing.
								if (photoView.getGlobalVisibleRect(new Rect())) {
									// A non-null hourSelected means recorded playback, so the next
									// frame comes from getproxima. Otherwise the same live URL is
									// fetched again, while a loop of recorded frames ends, since
									// the live button starts its own. The identity check against
									// selectedCamera stops the loops of pages that are no longer
									// selected.
									if (hourSelected != null && camera == selectedCamera) {
										((CameraZoomActivity) context).onFinishLoading();

										String urlRequest = getUrlForProximaImageDownload(camera, "100");
										downloadImageIntoImageView(headers, urlRequest, convertView, tView, waitTime, camera);
									} else if (camera == selectedCamera && !url.contains("player/")) {
										((CameraZoomActivity) context).onFinishLoading();
										// Each pass shortens a delay above 30 ms by 10, until it is
										// 30 or less. For example, 45 becomes 35, then 25, and
										// then stays at 25. Callers here always pass 30, so the
										// delay stays at 30 ms.
										int minTimer = waitTime > 30 ? waitTime - 10 : waitTime;
										downloadImageIntoImageView(headers, url, convertView, tView, minTimer, camera);
									}
								}
							}
						}, waitTime);
					}

					@Override
					public void onError() {
						// Only the selected camera reports errors; other pages fail silently and
						// their loops end.
						if (camera == selectedCamera) {
							if(mIsRtsp) {
								((CameraZoomActivity) context).onFinishLoading();
							}

							photoView.setImageDrawable(null);
							// The Snackbar stays until dismissed. Its retry action waits time
							// milliseconds, then reloads the same URL if the photo is still shown.
							mSnackBar = Snackbar
									.make(context.findViewById(android.R.id.content), R.string.error_cams_images_empty, Snackbar.LENGTH_INDEFINITE);

							mSnackBar.setAction(R.string.lbl_action_try_again, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											((PhotoViewAttacher) photoView.getIPhotoViewImplementation()).update();
											if (photoView.isShown()) {
												downloadImageIntoImageView(headers, url, convertView, tView, time, camera);
											}
										}
									}, time);
								}
							});
							mSnackBar.show();
						}
					}
				});
	}

	/**
	 * True while recorded playback is active, that is, after a recorded request set hourSelected
	 * and until live clears it.
	 */
	public boolean isPlayingVideoRecorded(){
		return hourSelected != null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		pageMap.remove(position);
	}

	public void closeSnackBar() {
		if(mSnackBar != null && mSnackBar.isShown()){
			mSnackBar.dismiss();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
