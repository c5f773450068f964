/*
 * Full-screen camera viewer that plays an HLS stream with ExoPlayer on a zoomable texture view. It
 * switches between the live URL and a recording URL that the server returns for a past time, and
 * it can save the current frame as a JPEG. The buttons change mediaURL and call prepareVideoZoom,
 * which loads that URL into the player on the SurfaceTexture kept in st. The texture listener set
 * in prepareVideoPlayer makes the first load happen once the texture exists. A background thread
 * ticks a clock label once a second, and each new clock interrupts the previous thread. The player
 * is released on pause and rebuilt on resume, and a save that needs storage permission waits in
 * savePending for the user's answer.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.ui.ZoomableVideoView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.alexrs.prefs.lib.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the one player, the clock thread and the saved frame; it is also the player's
 * video debug listener and the texture view's surface listener.
 */
@SuppressLint("all")
public class VideoZoomActivity extends AppCompatActivity
		implements VideoRendererEventListener, TextureView.SurfaceTextureListener {
	//region Variables Declarations
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both storage permissions are requested together under REQUEST_EXTERNAL_STORAGE, but
	 * verifyStoragePermissions and onRequestPermissionsResult only check the write permission.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	@BindView(R.id.tv_camera)
	TextView tvCamera;
	@BindView(R.id.icon_recording)
	ImageView iconRecording;
	@BindView(R.id.tv_hour)
	TextView tvHour;
	@BindView(R.id.seekBar)
	SeekBar seekBarTransparency;
	@BindView(R.id.btn_set_time)
	Button setTime;
	@BindView(R.id.btn_previous_5min)
	Button delay5m;
	@BindView(R.id.btn_previous_30min)
	Button delay30m;
	@BindView(R.id.btn_previous_1h)
	Button delay1h;
	@BindView(R.id.btn_live)
	Button live;
	@BindView(R.id.llControllers)
	LinearLayout llControllers;

	/**
	 * Static view references, assigned in onCreate from the inflated layout.
	 */
	public static LinearLayout topBarZoom;
	public static LinearLayout bottomBarZoom;
	/**
	 * Frame faded together with llControllers by setAlphaValue; it is separate from the slider
	 * bound as seekBarTransparency.
	 */
	public static FrameLayout seekBar;
	/**
	 * Created by prepareVideoPlayer and set to null only in onPause, which is what onResume tests
	 * to decide whether to rebuild it.
	 */
	private SimpleExoPlayer player;
	/**
	 * URL that prepareVideoZoom loads: cameraUrl for live, or the "url" field returned by the
	 * recordings request.
	 */
	private String mediaURL;
	private String cameraUrl;
	private String cameraDigest;
	private String cameraId;
	private String cameraName;
	private ZoomableVideoView zoom;
	/**
	 * Clock thread started by getDateTimeFormatted, which interrupts the running one first;
	 * onDestroy interrupts the last one.
	 */
	private Thread cameraTimer;
	/**
	 * Texture kept from onSurfaceTextureAvailable, so that live, recordings and onResume can
	 * reload the player onto the same surface.
	 */
	private SurfaceTexture st;
	/**
	 * True while a save waits for the permission dialog; onRequestPermissionsResult reads it and
	 * then clears it.
	 */
	private boolean savePending;

	//endregion

	@SuppressLint("SetTextI18n")
	@OnClick(R.id.btn_set_time)
	public void setTime(View v) {
		// All buttons are reset first so that only the tapped one keeps the checked look; this
		// also hides tvHour until getDelayedVideoImages shows it again.
		clearButtonsColors();
		v.setBackground(getResources().getDrawable(R.drawable.bg_button_set_time_checked));

		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_datetime_custom, null);
		final SingleDateAndTimePicker singleDateAndTimePicker = (SingleDateAndTimePicker) dialogView.findViewById(R.id.singledatetime);
		// The latest time that can be picked is the moment the dialog opens, so only past times
		// can be requested.
		singleDateAndTimePicker.setMaxDate(Calendar.getInstance().getTime());

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK triggers a request; dismissing the dialog any other way leaves the
				// current playback and the hidden clock as they are.
				Date date = singleDateAndTimePicker.getDate();
				Calendar cld = Calendar.getInstance();
				cld.setTime(date);
				getDelayedVideoImages(cld);
			}
		});
		android.support.v7.app.AlertDialog dialog = builder.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#181818")));
	}


	@SuppressLint({"SetTextI18n", "ResourceAsColor"})
	@OnClick(R.id.btn_previous_1h)
	public void delay1h(final View v) {
		// 3600 * 1000 = 3,600,000 ms, so the request asks for recordings from one hour before now.
		Date date = new Date(System.currentTimeMillis() - 3600 * 1000);
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		// The reset must come before the highlight, because clearButtonsColors also repaints this
		// button.
		clearButtonsColors();
		v.setBackgroundColor(getResources().getColor(R.color.theme_client_primary));

		getDelayedVideoImages(cld);
	}

	@SuppressLint({"SetTextI18n", "ResourceAsColor"})
	@OnClick(R.id.btn_previous_30min)
	public void delay30m(View v) {
		// 30 * 60 * 1000 = 1,800,000 ms, thirty minutes back.
		Date date = new Date(System.currentTimeMillis() - 30 * 60 * 1000);
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		clearButtonsColors();

		v.setBackgroundColor(getResources().getColor(R.color.theme_client_primary));
		getDelayedVideoImages(cld);
	}

	@SuppressLint({"SetTextI18n", "ResourceAsColor"})
	@OnClick(R.id.btn_previous_5min)
	public void delay5m(View v) {
		// 5 * 60 * 1000 = 300,000 ms, five minutes back.
		Date date = new Date(System.currentTimeMillis() - 5 * 60 * 1000);
		Calendar cld = Calendar.getInstance();
		cld.setTime(date);
		clearButtonsColors();

		v.setBackgroundColor(getResources().getColor(R.color.theme_client_primary));
		getDelayedVideoImages(cld);
	}

	@OnClick(R.id.btn_live)
	public void live(View v) {
		// clearButtonsColors hides the clock, so it is shown again for the live clock.
		clearButtonsColors();
		tvHour.setVisibility(View.VISIBLE);
		v.setBackground(getResources().getDrawable(R.drawable.bg_button_live_checked));
		// Going back to cameraUrl and calling prepareVideoZoom replaces the recording source on
		// the existing player rather than creating a new player.
		mediaURL = cameraUrl;
		prepareVideoZoom(st);
		// The clock restarts from the current time to match the live stream.
		getDateTimeFormatted(Calendar.getInstance());
	}

	@OnClick(R.id.btn_download)
	public void saveImage(View v) {
		saveImageOnDisk();
	}

	@OnClick(R.id.btn_exit)
	public void exit(View v) {
		finish();
	}

	@SuppressLint("SetTextI18n")
	private void getDelayedVideoImages(final Calendar cld) {
		// The clock is hidden by clearButtonsColors, so it is shown again before the request
		// starts.
		if (tvHour.getVisibility() == View.GONE)
			tvHour.setVisibility(View.VISIBLE);

		final Activity activity = this;
		// The progress dialog is dismissed in both onFailure and onResponse, on the UI thread.
		MiscUtil.showProgressDialog(getResources().getString(R.string.lbl_action_load), this);

		// The time is sent as epoch milliseconds; for cameraId 7 the path is camera/7/recordings
		// with the digest, timeStamp and p=hls query parameters.
		String url = getResources().getString(R.string.monuv_host)
				+ "camera/" + cameraId + "/recordings?digest=" + cameraDigest +
				"&timeStamp=" + cld.getTimeInMillis() + "&p=hls";

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// set your desired log level
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);

		// A new client with 120-second connect and read timeouts is built for each request.
		OkHttpClient httpClient = new OkHttpClient();
		httpClient.setConnectTimeout(120, TimeUnit.SECONDS);
		httpClient.setReadTimeout(120, TimeUnit.SECONDS);

		httpClient.interceptors().add(logging);

		Request request = new Request.Builder()
				.url(url)
				.build();

		// enqueue runs the callbacks on a background thread, so every view change below goes
		// through runOnUiThread.
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request request, final IOException e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MiscUtil.dismissProgressDialog();
						Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.error_cams_images_empty, Snackbar.LENGTH_LONG);
						snackbar.setAction(R.string.lbl_action_try_again, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The retry sends the same Calendar again, so it asks for the same
								// time.
								getDelayedVideoImages(cld);
							}
						});
						snackbar.show();
					}
				});
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				// The body is read here, off the main thread; a failed read is handled as a failed call.
				final String body;
				try {
					body = response.body().string();
				} catch (IOException e) {
					onFailure(response.request(), e);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MiscUtil.dismissProgressDialog();

						// The HTTP status is not checked: any body that parses drives the result,
						// and any parse failure leaves jsonObj null and shows the retry snackbar.
						JSONObject json = null;
						try {
							json = new JSONObject(body);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray data = null;
						if (json != null) {
							try {
								// optString returns "" when DATA is missing, and new JSONArray("")
								// throws, so data stays null. A DATA value that is an array is
								// turned into its text by optString and then parsed back.
								data = new JSONArray(json.optString("DATA"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						JSONObject jsonObj = null;
						if (data != null) {
							try {
								// An empty DATA array makes getJSONObject(0) throw, so only the
								// first recording is used, and only when there is one.
								jsonObj = data.getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The clock restarts from the requested time even when no recording is
						// found. It runs on a copy, so a retry asks for the time chosen.
						getDateTimeFormatted((Calendar) cld.clone());
						if (jsonObj != null) {
							// A missing "url" gives "", and prepareVideoZoom then returns without
							// loading anything.
							mediaURL = jsonObj.optString("url");
							prepareVideoZoom(st);
						} else {
							Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.error_cams_images_empty, Snackbar.LENGTH_LONG);
							snackbar.setAction(R.string.lbl_action_try_again, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getDelayedVideoImages(cld);
								}
							});
							snackbar.show();
						}
					}
				});
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-screen flags are set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ReloaderSettings.reload(this);
		setContentView(R.layout.activity_video_zoom);
		// Binding must follow setContentView; it fills the @BindView fields and wires the @OnClick
		// methods.
		ButterKnife.bind(this);
		SessionTimeOutUtil.init(this);

		// The launching intent must carry these four string extras; getExtras() returns null when
		// it has none.
		cameraId = getIntent().getExtras().getString("cameraId");
		cameraDigest = getIntent().getExtras().getString("cameraDigest");
		cameraUrl = getIntent().getExtras().getString("cameraUrl");
		cameraName = getIntent().getExtras().getString("cameraName");

		topBarZoom = (LinearLayout) findViewById(R.id.topbar);
		bottomBarZoom = (LinearLayout) findViewById(R.id.bottombar);
		seekBar = (FrameLayout) findViewById(R.id.fl_seek_bar);

		// The default of 70 gives an alpha of 0.79 through setAlphaValue.
		int percent = Prefs.with(this).getInt(getString(R.string.prefs_key_controllers_alpha), 70);
		seekBarTransparency.setProgress(percent);
		setAlphaValue(percent);

		final Context context = this;
		seekBarTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setAlphaValue(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved only when the drag ends, while onProgressChanged updates the
				// alpha on every step.
				Prefs.with(context).save(context.getString(R.string.prefs_key_controllers_alpha), seekBar.getProgress());
			}
		});

		// mediaURL must be set before prepareVideoPlayer, which returns early on an empty URL;
		// playback itself starts later, when the texture becomes available.
		mediaURL = cameraUrl;
		prepareVideoPlayer();
		setupPlayerControl();
	}

	private void setAlphaValue(int percent) {
		// Maps percent linearly from 0.3 to 1.0: 0 gives 0.3, 70 gives 0.79 and 100 gives 1.0, so
		// the controls never become fully invisible.
		float alpha = (float) (percent * 0.007 + 0.3);
		seekBar.setAlpha(alpha);
		llControllers.setAlpha(alpha);
	}

	@SuppressLint("NewApi")
	private void setupPlayerControl(){
		// The first clock starts from the current time, matching the live stream loaded in
		// onCreate.
		getDateTimeFormatted(Calendar.getInstance());
		tvCamera.setSelected(true);
		tvCamera.setText(cameraName);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(this,	R.anim.fade_in);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		iconRecording.startAnimation(fadeInAnimation);
		iconRecording.startAnimation(fadeOutAnimation);
	}

	private void prepareVideoPlayer() {
		// A previous player is stopped and released before a new one replaces it.
		if (player != null) {
			player.stop();
			player.release();
		}

		// With an empty URL no player is created and no texture listener is set, so nothing is
		// prepared.
		if (mediaURL.isEmpty()) return;

		zoom = (ZoomableVideoView) VideoZoomActivity.this.findViewById(R.id.zoom);
		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		// Adaptive track selection picks the HLS variant using the bandwidth meter's estimate.
		TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		DefaultLoadControl loadControl = new DefaultLoadControl();
		player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

		// Registering here makes onSurfaceTextureAvailable call prepareVideoZoom once the texture
		// exists. If the texture already exists, that callback does not come again, which is why
		// onResume prepares the media itself.
		zoom.setSurfaceTextureListener(this);

		// The player starts as soon as prepare has loaded enough media.
		player.setPlayWhenReady(true);

	}

	@Override
	protected void onStop() {
		// The player is released here but the field is kept; onPause normally leaves it null
		// already.
		if (player != null) {
			player.stop();
			player.release();
		}

		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause released the player: a new one plays the same media on the kept texture.
		if (player == null) {
			prepareVideoPlayer();
			if (st != null) prepareVideoZoom(st);
		}
	}

	@Override
	protected void onPause() {
		// Nulling the field is what makes onResume rebuild the player.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release runs only if a player is still held at this point.
		if (player != null) {
			player.release();
		}

		// stop the running clock thread
		if (cameraTimer != null && cameraTimer.isAlive()) {
			cameraTimer.interrupt();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint({"NewApi", "ResourceAsColor"})
	private void clearButtonsColors() {
		// Hides the clock; each caller that needs it shows it again.
		tvHour.setVisibility(View.GONE);
		setTime.setBackground(getResources().getDrawable(R.drawable.bg_button_set_time));
		delay5m.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
		delay30m.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
		delay1h.setBackgroundColor(getResources().getColor(R.color.theme_bg_bar_light));
		live.setBackground(getResources().getDrawable(R.drawable.bg_button_live));
	}

	@SuppressLint("SetTextI18n")
	private void getDateTimeFormatted(final Calendar cld) {
		// Day-first date with 24-hour time.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Interrupting the old thread ends its sleep or its loop, so the clock follows only the
		// Calendar passed in last.
		if (cameraTimer != null && cameraTimer.isAlive()) {
			cameraTimer.interrupt();
		}
		cameraTimer = new Thread() {
			public void run() {
				try {
					while (!Thread.currentThread().isInterrupted()) {
						// The sleep comes before the first update, so the label changes first one
						// second after the start and shows the start time plus one second:
						// starting at 10:00:00, it shows 10:00:01.
						Thread.sleep(1000);

						VideoZoomActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The passed Calendar is advanced in place on the UI thread, one
								// second per tick.
								cld.add(Calendar.SECOND, 1);
								tvHour.setText(simpleDateFormat.format(cld.getTime()));
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};

		cameraTimer.start();
	}

	private void prepareVideoZoom(SurfaceTexture surface) {
		// The Surface wraps the kept texture and is given to the player below.
		Surface s = new Surface(surface);

		// An empty URL leaves the player without a source. While paused there is no player;
		// onResume prepares mediaURL then.
		if (mediaURL.isEmpty() || player == null) return;

		Uri mediaUri = Uri.parse(mediaURL);
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
				Util.getUserAgent(this, "exoplayer2example"), bandwidthMeter);
		// HLS source with a minimum of one loadable retry and no event handler or listener.
		MediaSource videoSource = new HlsMediaSource(mediaUri, dataSourceFactory, 1, null, null);

		// Looping replays the stream from the start when it ends, so a recording repeats instead
		// of stopping.
		final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

		// Preparing with a new source replaces whatever the player was playing before.
		player.prepare(loopingSource);
		ExoPlayer.EventListener evList = new ExoPlayer.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest) {

			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

			}

			@Override
			public void onLoadingChanged(boolean isLoading) {

			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {

			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				// On any playback error the same looping source is loaded again and resumed.
				player.stop();
				player.prepare(loopingSource);
				player.setPlayWhenReady(true);
			}

			@Override
			public void onPositionDiscontinuity() {

			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

			}
		};
		player.addListener(evList);

		// The video is drawn into the kept texture, which the zoomable view displays.
		player.setVideoSurface(s);
		player.setPlayWhenReady(true);

		// Set the debug listener
		player.setVideoDebugListener(this);
	}

	@Override
	public void onVideoEnabled(DecoderCounters counters) {

	}

	@Override
	public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

	}

	@Override
	public void onVideoInputFormatChanged(Format format) {

	}

	@Override
	public void onDroppedFrames(int count, long elapsedMs) {

	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

	}

	@Override
	public void onRenderedFirstFrame(Surface surface) {

	}

	@Override
	public void onVideoDisabled(DecoderCounters counters) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
											int arg2) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		// Returning false tells the TextureView not to release the SurfaceTexture, so the
		// reference in st stays in the activity's hands.
		return false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// st is stored before preparing, so later source changes reuse this texture.
		st = surfaceTexture;
		prepareVideoZoom(surfaceTexture);
	}

	/**
	 * Returns true only if the write permission is already granted. Otherwise it shows the system
	 * request and returns false; the answer comes back in onRequestPermissionsResult under code
	 * REQUEST_EXTERNAL_STORAGE.
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The save that waited for the answer goes ahead once the write permission is granted.
		if (requestCode == REQUEST_EXTERNAL_STORAGE && savePending
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			saveImageOnDisk();
		}
		// The flag is cleared whatever the answer was, so a denied request never saves later.
		savePending = false;
	}

	public void saveImageOnDisk() {
		// requestPermissions returns at once, so without the permission the save waits for the
		// user's answer in onRequestPermissionsResult.
		if (!VideoZoomActivity.verifyStoragePermissions(this)) {
			savePending = true;
			return;
		}

		// Folder named after the app's client name inside the public Pictures directory.
		File externalFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_client_name));
		// Timestamped names keep saves unique: a camera named Door saved at 1000 ms gives
		// Door-1000.jpg.
		final File file = new File(externalFolder, cameraName + "-" + System.currentTimeMillis() + ".jpg");

		try {
			// The mkdirs result is not checked; if the folder cannot be made, FileOutputStream
			// throws IOException, which is handled below.
			externalFolder.mkdirs();

			// getBitmap copies the frame currently shown on the texture view.
			Bitmap finalBitmap = zoom.getBitmap();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The frame is compressed to JPEG at quality 100 in memory before anything touches the
			// file.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			byte[] bitmapdata = bytes.toByteArray();
			InputStream in = new ByteArrayInputStream(bitmapdata);
			OutputStream out = new FileOutputStream(file);
			// For a ByteArrayInputStream, available() is the whole unread length, so the buffer
			// holds the complete JPEG and a single read fills it.
			byte[] buf = new byte[in.available()];
			in.read(buf);
			try {
				out.write(buf);
			} finally {
				// Closing in finally releases the file even when the write fails.
				out.close();
			}
			in.close();

			// Scanning adds the new file to the media store so gallery apps can list it.
			MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});

			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_tip_cams_download_success, Snackbar.LENGTH_LONG);
			snackbar.setAction(R.string.lbl_action_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getAbsolutePath())));
					startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_action_share)));
				}
			});
			snackbar.show();
		} catch (IOException e) {
			// Any IOException from creating or writing the file ends here with an error snackbar;
			// no success message is shown.
			final Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), R.string.error_cams_image_download, Snackbar.LENGTH_LONG);
			snackBar.setAction(R.string.lbl_action_close, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snackBar.dismiss();
				}
			});
			snackBar.show();
		}

	}
}
