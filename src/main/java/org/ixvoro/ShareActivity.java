/*
 * Shows progress while ConvertService renders a video or audio output, then lets the user play it,
 * share it or set it as a ringtone. If a reverse style is passed in, a ReverseManager first writes
 * a reversed clip. onCreate reads the "uri" and "param" extras. A non-empty "uri" shows an
 * existing file as finished; otherwise the reverse runs first or initSave starts the service and
 * registers ConvertReceiver. Reverse callbacks and service broadcasts both feed percentages into
 * progressHandler, where a value above 100 means done. convertWatchdog and onDestroy stop, clean
 * up and return a 304 or 305 result with an "isSaved" extra.
 */
package org.ixvoro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cynefen.mediautils.video.ReverseManager;
import com.cynefen.videoeditor.resouce.InputRes;

import java.io.File;
import java.util.List;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import kada.negativeimage.InvertImage.ad.AppUtils;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.share.SharePackages;
import org.cynefen.lib.filter.gpu.export.PhotoGridFragment;
import org.cynefen.slideshow.application.MVApplication;
import org.cynefen.slideshow.utils.MediaUriUtils;
import org.cynefen.slideshow.utils.ToastUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Save state lives in plain fields shared by click handlers, ConvertReceiver, the reverse listener
 * and posted runnables. The reverse listener reaches the main thread through runOnUiThread or
 * progressHandler, so the handlers that read and change this state run there.
 */
public class ShareActivity extends BMFragmentActivityTemplate {

	AlertDialog saveDialog;
	int outputWidth = 0;
	int outputHeight = 0;
	PhotoGridFragment gpuFilter = null;
	private FrameLayout coverLayout;
	private GifImageView gifView;
	long startTime = 0;
	/**
	 * Set when the user confirms the back dialog during a save. onDestroy then deletes the file at
	 * outputPath and clears the flag.
	 */
	boolean deleteOutputOnDestroy = false;
	/**
	 * Milliseconds that must pass after lastConvertTime before a reverse may start at once. It is
	 * also the delay before reverseRetryTask runs, and the amount onFinished subtracts so the next
	 * reverse is not held back.
	 */
	public final long throttleInterval = 5000;

	/**
	 * Each message carries a percentage in arg1, sent by the reverse listener and by
	 * ConvertReceiver. The handler is created during activity construction, so it handles them on
	 * the main thread and may touch views.
	 */
	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Messages are dropped while isStopped is set.
			if (isStopped)
				return;

			int value = msg.arg1;


			// Any positive value means work has visibly started, so the initial process dialog is
			// hidden; a value of 0 leaves it up.
			if (value > 0) {

				dismissProcessDialog();
			}


			boolean shouldStopReceiver = false;
			// Values above 100 are the completion signal: ConvertReceiver sends 111 on
			// finishedState, while real progress is capped at 99 on both paths, so ordinary
			// progress never lands here.
			if (value > 100) {
				shouldStopReceiver = true;
				// Removes the intermediate reversed clip, whose name is musicPath with
				// "reverse.mp4" appended, once the final output is complete.
				File reverseFile = new File(convertParam.musicPath + "reverse.mp4");
				if (reverseFile.exists()) {
					reverseFile.delete();
				}
				progressText.setText(getResources().getString(R.string.video_save_finish) + "");
				gifView.setImageResource(R.drawable.share_finish_bg);
				// Takes the text after the last '/'. For "/a/b/out.mp4" that gives "out.mp4"; with
				// no slash, lastIndexOf returns -1 and the whole path is used.
				String name = outputPath.substring(outputPath.lastIndexOf('/') + 1);
				String title = getResources().getString(R.string.share_to) + " : " + getResources().getString(R.string.app_name) + "/\n" + name;
				ToastUtils.showToast(ShareActivity.this, title, Toast.LENGTH_LONG);
				progressText.setVisibility(View.VISIBLE);
			} else {
				// For example, value 42 shows "<saving label> : 42%".
				progressText.setText(savingLabel + " : " + (value) + "%");
			}
			// After completion the receiver is unregistered and nulled, so onDestroy does not
			// unregister it a second time; a repeated unregisterReceiver throws
			// IllegalArgumentException. A service still running is then stopped.
			if (shouldStopReceiver) {
				try {
					if (convertReceiver != null) {
						unregisterReceiver(convertReceiver);
						convertReceiver = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isConvertServiceRunning() == true) {
					try {
						Intent intent = new Intent(getApplicationContext(), ConvertService.class);
						stopService(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Asks the platform media scanner to index the file so it shows up in media queries and
	 * galleries. Exceptions are swallowed so a scanner problem does not interrupt the
	 * finished-save flow.
	 */
	private void scanOutputFile(String path) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[]{path},
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String p, Uri u) {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									if (convertParam != null) {
									}

								}
							});
						}
					});

		} catch (Exception e) {

		}
	}

	/**
	 * Path of the file shown and shared. It comes from the "uri" extra when viewing an existing
	 * file; otherwise initSave sets it to convertParam.musicPath.
	 */
	String outputPath;
	/**
	 * Parcelable from the "param" extra. Throughout the class, filterIndex 0, 3 or 4 is treated as
	 * video output and 1 or 2 as audio output.
	 */
	VideoConvertParam convertParam;
	private int retryCount = 0;
	/**
	 * True from the start of a save until a finished or failure broadcast, or a watchdog failure.
	 * It picks the exit dialog text, blocks opening the file, and decides whether exiting stops
	 * the service.
	 */
	boolean isSaving = false;
	private TextView progressText;
	String savingLabel;
	private boolean isStopped = false;
	/**
	 * When true, the share buttons switch to alternative package constants, and the email button
	 * uses a chooser with a file Uri instead of a targeted package.
	 */
	private boolean canShareDirect = false;
	/**
	 * Set when launched with a non-empty "uri". In that case convertParam may be null, so every
	 * check puts isViewingExisting first so that the filterIndex test is skipped by short-circuit
	 * evaluation.
	 */
	boolean isViewingExisting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_share_video);

		initActivityTemplate();

		// Flags are reset for each instance. isAlreadySaved is then restored from the saved state,
		// so a recreated activity whose output file still exists shows it as finished instead of
		// converting again.
		isAlreadySaved = false;
		isExiting = false;
		isExitDialogShown = false;
		deleteOutputOnDestroy = false;

		if (savedInstanceState != null) {
			isAlreadySaved = savedInstanceState.getBoolean("isAlreadySaved", false);
		}

		findViewById(R.id.share_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		// The home button goes through DebouncedClickListener, so taps closer than 1000 ms to the
		// last accepted one are ignored.
		findViewById(R.id.ly_video_share_top_home).setOnClickListener(new DebouncedClickListener() {

			@Override
			public void performAction() {
				final ShareActivity activity = ShareActivity.this;
				final View view = View.inflate(activity, R.layout.dialog_exit_view, null);

				final AlertDialog dialog = new AlertDialog.Builder(activity).create();
				TextView titleView = (TextView) view.findViewById(R.id.dialog_text);
				if (isSaving == true) {
					titleView.setText(R.string.is_saving_are_you_quite);
				} else {
					titleView.setText(R.string.are_you_back);
				}
				view.findViewById(R.id.view_yes).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks the home route; every result set from now on uses code 305 instead
						// of 304.
						activity.isExiting = true;
						if (isSaving == true) {
							// The activity finishes here only if there is no service to stop or
							// stopService throws. Otherwise finishing is left to ConvertReceiver,
							// which handles destroyedState with isExiting set by returning 305.
							if (isServiceRunning(ShareActivity.this, "org.ixvoro.ConvertService")) {
								try {
									Intent intent = new Intent(ShareActivity.this, ConvertService.class);
									stopService(intent);

								} catch (Exception e) {
									e.printStackTrace();
									Intent clickIntent = new Intent();
									clickIntent.putExtra("isSaved", false);
									if (isExiting) {
										setResult(305, clickIntent);
									} else {
										setResult(304, clickIntent);
									}
									finish();
								}
							} else {
								Intent clickIntent = new Intent();
								clickIntent.putExtra("isSaved", false);
								if (isExiting) {
									setResult(305, clickIntent);
								} else {
									setResult(304, clickIntent);
								}
								finish();
							}
						} else {
							// Not saving, so the output is complete: the caller gets share_home
							// and isSaved both true, with code 305 because isExiting was just set.
							Intent clickIntent = new Intent();
							clickIntent.putExtra("share_home", true);
							clickIntent.putExtra("isSaved", true);
							if (isExiting) {
								setResult(305, clickIntent);
							} else {
								setResult(304, clickIntent);
							}
							dialog.dismiss();
							MobclickAgent.onEvent(activity, "ShareActivity", "sharehome");
							finish();
						}
						dialog.dismiss();
					}
				});
				view.findViewById(R.id.view_no).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				// Showing a dialog on a finishing activity would fail to attach its window.
				// setContentView runs after show so the custom view replaces the AlertDialog's
				// default layout, and the transparent window background lets the view's own
				// drawable show.
				if (!activity.isFinishing()) {
					dialog.show();
					dialog.setContentView(view);
				}
			}
		});
		findViewById(R.id.share_instagram).setOnClickListener(new ShareInstagramListener());
		findViewById(R.id.share_facebook).setOnClickListener(new ShareFacebookListener());
		findViewById(R.id.share_whatsapp).setOnClickListener(new ShareWhatsAppListener());
		findViewById(R.id.share_email).setOnClickListener(new ShareEmailListener());
		findViewById(R.id.share_more).setOnClickListener(new ShareMoreListener());

		// The divider spans 85% of the screen width; for example, 1080 px gives (int) 918.0 = 918.
		findViewById(R.id.share_to_bg_line).getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(this) * 0.85f);
		coverLayout = (FrameLayout) findViewById(R.id.share_cover);
		coverLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cover is visible only during a save. Because it has a click listener, it
				// takes taps meant for views beneath it and answers with a video or audio "saving"
				// toast.
				if (isViewingExisting == true ||
						convertParam.filterIndex == 0 ||
						convertParam.filterIndex == 3 ||
						convertParam.filterIndex == 4) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_saving), Toast.LENGTH_LONG);
				} else {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_saving), Toast.LENGTH_LONG);
				}
			}
		});
		gifView = (GifImageView) this.findViewById(R.id.share_gif);
		coverLayout.setVisibility(View.INVISIBLE);

		progressText = (TextView) findViewById(R.id.txt_video_save_progress);

		progressText.setText(getResources().getString(R.string.video_save_finish) + "");

		// While saving, or when there is no convertParam, only an existing file that is not being
		// saved can be opened. Otherwise audio outputs (filterIndex 1 or 2) open the in-app player
		// dialog and video outputs open a viewer chooser.
		gifView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (convertParam == null || isSaving) {
					if (isViewingExisting == true) {
						String path = outputPath;
						if (!isSaving) {
							if (path != null) {
								File file = new File(path);
								if (file.exists()) {
									try {
										Uri uri = getShareUri(file);

										if (uri != null) {
											try {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												intent.setDataAndType(uri, "video/*");
												startActivity(Intent.createChooser(intent, "open video with:"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} catch (Exception e) {
									}

								}
							}
						}
					}
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (convertParam.filterIndex == 1 ||
								convertParam.filterIndex == 2) {
							showAudioPlayDialog();
						} else {

							String path = ShareActivity.this.outputPath;
							if (!isSaving) {
								if (path != null) {
									File file = new File(path);
									if (file.exists()) {
										try {
											Uri uri = getShareUri(file);
											if (uri != null) {
												try {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
													intent.setDataAndType(uri, "video/*");
													startActivity(Intent.createChooser(intent, "open video with:"));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}
				});
			}
		});

		outputPath = getIntent().getStringExtra("uri");
		convertParam = getIntent().getParcelableExtra("param");
		isRhythm = getIntent().getBooleanExtra("rhythm", false);

		// An empty "uri" means a new output must be produced, either by reversing first or by
		// going straight to initSave.
		if (TextUtils.isEmpty(outputPath)) {

			Intent intent = getIntent();

			// The "reverseQualityValue" extra is passed to ReverseManager here and used as the
			// size limit in createInputRes. The "reverStyle" extra decides where initSave puts the
			// reversed clip; -1 for either means no reverse.
			int clipbitrateValue = intent.getIntExtra("reverseQualityValue", -1);
			int reverseStyle = intent.getIntExtra("reverStyle", -1);

			isStopped = false;
			if (convertParam == null || convertParam.filterIndex == 0 ||
					convertParam.filterIndex == 3 ||
					convertParam.filterIndex == 4) {
				savingLabel = getResources().getString(R.string.video_saveing);
			} else {
				savingLabel = getResources().getString(R.string.audio_saveing);
			}
			progressText.setText(savingLabel + " : " + "0%");
			coverLayout.setVisibility(View.VISIBLE);
			isSaving = true;

			showProcessDialog();

			if(reverseStyle!=-1) {
				reverseState = -1;
				// The reversed clip is written to musicPath with "reverse.mp4" appended. For
				// example, "/x/out.mp4" gives "/x/out.mp4reverse.mp4", and initSave reads it back
				// from the same path.
				reverser = new ReverseManager(ShareActivity.this, convertParam.watermarkPath, convertParam.musicPath + "reverse.mp4", convertParam.startOffset, convertParam.endOffset, clipbitrateValue);
				reverser.listener = new ReverseManager.ReverseListener() {

					@Override
					public void onStopped(final int state) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Recording the stop time means a reverse requested within
								// throttleInterval after a failure is deferred rather than started
								// at once.
								lastConvertTime = System.currentTimeMillis();
								// Stop states 2 and 3 share one message; any state other than 1, 2
								// or 3 shows the generic reverse-failure toast.
								if (state == 1) {
									ToastUtils.showToast(ShareActivity.this, "The video is destroyed!", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ToastUtils.showToast(ShareActivity.this, "Not Support Video Format, temporarily!", Toast.LENGTH_SHORT);
								} else if (state == 3) {
									ToastUtils.showToast(ShareActivity.this, "Not Support Video Format, temporarily!", Toast.LENGTH_SHORT);
								} else {
									ToastUtils.showToast(ShareActivity.this, "Reverse Failure!", Toast.LENGTH_SHORT);
								}

								isUsingFallback = false;
								isReversing = false;
								if (reverser != null) {
									reverser.stopReverse();
									reverser = null;
								}

								// The output that was going to be written at musicPath is removed,
								// and the reverser is stopped and released just before.
								if (!TextUtils.isEmpty(convertParam.musicPath)) {
									try {
										File file = new File(convertParam.musicPath);
										if (file.exists()) {
											file.delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});


					}

					@Override
					public void onProgress(int progress) {
						// Reversing fills the first half of the bar. For example, progress 60
						// gives (int) (60 / 100 * 50) = 30, and ConvertReceiver later fills 50 to
						// 99.
						savingLabel = getResources().getString(R.string.video_saveing);
						Message msg = new Message();
						msg.arg1 = (int) (progress / 100.0f * 50.0f);
						progressHandler.sendMessage(msg);
					}

					@Override
					public void onFinished() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Setting the time to now minus throttleInterval makes the gap
								// check treat this finish as already 5000 ms old. For example, a
								// finish at 100000 stores 95000, and a reverse at 100001 sees a
								// gap of 5001, which is at least 5000, so it starts at once.
								lastConvertTime = System.currentTimeMillis() - throttleInterval;
								isUsingFallback = true;
								isReversing = false;
								if (reverser != null) {
									reverser.stopReverse();
									reverser = null;
								}
								// initSave places the reversed clip into convertParam.inputList
								// and starts the conversion, so it must run only after the reverse
								// has finished.
								initSave();


							}
						});

					}
				};
				isUsingFallback = false;
				isReversing = true;
				isReverseStarted = false;
				reverseStartTime = System.currentTimeMillis();
				// a reverse requested too soon after the previous one is started later
				if (System.currentTimeMillis() - lastConvertTime < throttleInterval) {
					// The timestamp is refreshed and any pending retry is removed before posting,
					// so only one deferred start is ever queued. It runs throttleInterval later,
					// regardless of how much of the gap is left.
					lastConvertTime = System.currentTimeMillis();
					reverseHandler.removeCallbacks(reverseRetryTask);
					reverseHandler.postDelayed(reverseRetryTask, throttleInterval);
					return;
				}
				// Both returns skip initSave on the reverse path, because onFinished calls it once
				// the reversed clip exists.
				reverser.startReverse();
				return;
			}
			initSave();
			return;
		}
		// A file passed in through "uri" is already complete, so the finished state is shown
		// without starting any conversion.
		isViewingExisting = true;
		dismissProcessDialog();
		showSaveFinished();
	}
	/**
	 * Deferred start posted by onCreate's throttle check. It does nothing if the reverse is marked
	 * started or the reverser was released; onDestroy removes it from reverseHandler.
	 */
	private Runnable reverseRetryTask = new Runnable() {
		@Override
		public void run() {
			if(!isReverseStarted) {
				if (reverser != null) {
					reverser.startReverse();
				}
			}
		}
	};
	/**
	 * Probes width, height, duration and rotation with MediaMetadataRetriever. It returns null
	 * when the file is missing or any of width, height or duration reads as 0. A
	 * NumberFormatException from non-numeric metadata propagates to the caller.
	 */
	private static InputRes createInputRes(String videoPath, int size) {
		InputRes ir = null;

		File mp = new File(videoPath);
		if (!mp.exists()) {
			return ir;
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);

		String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		int w = 0;
		if (!TextUtils.isEmpty(s)) {
			w = Integer.parseInt(s);
		}
		int h = 0;
		s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		if (!TextUtils.isEmpty(s)) {
			h = Integer.parseInt(s);
		}
		int d = 0;
		s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (!TextUtils.isEmpty(s)) {
			d = Integer.parseInt(s);
		}

		int r = 0;
		s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		if (!TextUtils.isEmpty(s)) {
			r = Integer.parseInt(s);
		}
		// Folds rotation into 0 to 360. For example, -90 becomes 270 and 450 becomes 90.
		while (r < 0) {
			r += 360;
		}
		while (r > 360) {
			r -= 360;
		}

		try {
			retriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (h != 0 && w != 0 && d != 0) {
			ir = new InputRes();
			int l = w;
			int u = h;
			if (l > size || u > size) {
				// When scaling, dimensions are swapped for 90° or 270° so they follow display
				// orientation. For example, 1920x1080 at rotation 90 becomes l=1080, u=1920. No
				// swap happens when both sides already fit within size.
				if (r == 90 || r == 270) {
					int t = l;
					l = u;
					u = t;
				}
				int tl = 0;
				int tu = 0;
				// The longer side is set to size and the other is scaled by the same ratio, then
				// rounded up to even. For example, l=1920, u=1080, size=700 gives tu=(int) 393.75
				// = 393, so tu becomes 394. Another case, l=1080, u=1920, size=1280, gives tl=720.
				if (l > u) {
					tl = size;
					tu = (int) ((u * tl) * 1.0f / l);
					if (tu % 2 != 0) {
						tu++;
					}
				} else {
					tu = size;
					tl = (int) ((l * tu) * 1.0f / u);
					if (tl % 2 != 0) {
						tl++;
					}
				}

				// The fields receive rotation, then width, then height, in that order, under the
				// names shown.
				ir.zoomMode = r;
				ir.fadeDuration = tl;
				ir.rotationAngle = tu;


			} else {
				ir.zoomMode = r;
				ir.fadeDuration = l;
				ir.rotationAngle = u;
			}

			ir.label = videoPath;
			ir.type2 = 0;
			ir.startTime = 0L;
			// endTime and offset both hold the full duration in milliseconds, and startTime is 0,
			// so the whole clip is used.
			ir.endTime = ir.offset = d;

			ir.scaleMode = 1;

			ir.fitSquare = false;
		}
		return ir;
	}

	/**
	 * Builds the conversion input and either starts ConvertService or shows an already-saved
	 * output. registerConvertReceiver runs at the end in every branch, so broadcasts from the
	 * started service are caught.
	 */
	final void initSave() {

		Log.d("SlideShow", "initSave: timess");

		int reverseSwitch = getIntent().getIntExtra("reverseQualityValue", -1);
		int bitrate = getIntent().getIntExtra("reverStyle", -1);
		// For reverStyle 0 the reversed clip replaces the first input, for 1 it is inserted at the
		// front, and for any other value it is appended.
		if(reverseSwitch!=-1)
		{
			if(bitrate== 0)
			{
				InputRes inputRes = createInputRes(convertParam.musicPath + "reverse.mp4",reverseSwitch);

				convertParam.inputList.set(0,inputRes);
			}
			else if (bitrate == 1)
			{
				InputRes inputRes = createInputRes(convertParam.musicPath + "reverse.mp4",reverseSwitch);

				convertParam.inputList.add(0,inputRes);
			}
			else
			{
				InputRes inputRes = createInputRes(convertParam.musicPath + "reverse.mp4",reverseSwitch);

				convertParam.inputList.add(inputRes);
			}
		}
		if (convertParam == null) {
			ToastUtils.showToast(this, "video param is nulll", 1);
			finish();
		} else {
			if (convertParam.filterIndex == 1 ||
					convertParam.filterIndex == 2) {

				findViewById(R.id.instagram_imageview).setSelected(true);

			}

			outputPath = convertParam.musicPath;

			// A saved flag from the intent or from restored state is trusted only if the file at
			// musicPath still exists; otherwise the conversion runs again.
			boolean isSaved = getIntent().getBooleanExtra("isSaved", false);
			if (isAlreadySaved) {
				isSaved = true;
			}
			if (isSaved) {
				try {
					File file = new File(convertParam.musicPath);
					if (!file.exists()) {
						isSaved = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSaved = false;
				}


			}

			if (isSaved == false) {
				isStopped = false;
				if (convertParam.filterIndex == 0 ||
						convertParam.filterIndex == 3 ||
						convertParam.filterIndex == 4) {
					savingLabel = getResources().getString(R.string.video_saveing);
				} else {
					savingLabel = getResources().getString(R.string.audio_saveing);
				}
				progressText.setText(savingLabel + " : " + "0%");
				coverLayout.setVisibility(View.VISIBLE);
				isSaving = true;
				// The start is delayed 100 ms. The runnable arms convertWatchdog at 2000 ms, keeps
				// the screen on until a finished or failure broadcast clears the flag, and passes
				// the current static filter values as extras.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mainHandler.postDelayed(convertWatchdog, 2000);
						Intent intent = new Intent(getApplicationContext(), ConvertService.class);

						// The extras class loader must know VideoConvertParam so the parcelable
						// can be unmarshalled.
						intent.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
						intent.putExtra("param", convertParam);
						Log.d("SlideShow", "startSaveVideo: mIsW" + isWatermark);
						intent.putExtra("mIsW", isWatermark);

						intent.putExtra("bress", brightness);
						intent.putExtra("cons", contrast);
						intent.putExtra("strs", strength);
						intent.putExtra("bw", blackAndWhite);


						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// On API 26+ a background start must use startForegroundService, and the
						// platform then requires the service to call startForeground promptly.
						if (Build.VERSION.SDK_INT >= 26) {
							startForegroundService(intent);
						} else {
							startService(intent);
						}
					}
				}, 100);
			} else {
				isSaving = false;
				isStopped = false;
				dismissProcessDialog();
				showSaveFinished();
				progressText.setVisibility(View.VISIBLE);
			}
		}

		registerConvertReceiver();
	}

	/**
	 * Shows the same finished text, image and name toast as progressHandler's completion branch.
	 * The file is scanned here only for the "rhythm" launch extra.
	 */
	private void showSaveFinished() {
		progressText.setText(getResources().getString(R.string.video_save_finish) + "");
		gifView.setImageResource(R.drawable.share_finish_bg);
		String name = outputPath.substring(outputPath.lastIndexOf('/') + 1);
		String title = getResources().getString(R.string.share_to) + " : " + getResources().getString(R.string.app_name) + "/\n" + name;
		ToastUtils.showToast(this, title, Toast.LENGTH_LONG);
		boolean isRhythm = getIntent().getBooleanExtra("rhythm", false);
		if (isRhythm == true) {
			scanOutputFile(outputPath);
		}
	}

	private ConvertReceiver convertReceiver = null;

	private boolean isConvertServiceRunning() {
		return isServiceRunning(this, "org.ixvoro.ConvertService");
	}

	/**
	 * Linear search of running services by class name, returning false when the list is null or
	 * empty. On API 26+ getRunningServices reports only the caller's own services, which is enough
	 * for ConvertService.
	 */
	private static boolean isServiceRunning(Context context, String className) {
		boolean running = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList != null && serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().toString().equals(className)) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	/**
	 * Each call creates a new receiver and overwrites convertReceiver. Only the receiver stored
	 * last can be unregistered later.
	 */
	private void registerConvertReceiver() {
		IntentFilter filter = new IntentFilter();
		convertReceiver = new ConvertReceiver();
		filter.addAction(ConvertService.broadcastAction);

		registerReceiver(convertReceiver, filter);
	}

	/**
	 * True only after confirming the home dialog; every result then uses code 305.
	 */
	boolean isExiting = false;
	/**
	 * Set when the back dialog is confirmed. convertWatchdog then stands down, and a
	 * destroyedState broadcast finishes the activity instead of reporting a failure.
	 */
	private boolean isExitDialogShown = false;

	/**
	 * The process dialog is dismissed through runOnUiThread, so the back dialog is never shown on
	 * top of it.
	 */
	final void showExitDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProcessDialog();
			}
		});
		// Confirming the exit dialog during a save marks the output for deletion in onDestroy.

		final View view = View.inflate(this, R.layout.dialog_exit_view, null);

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		TextView titleView = (TextView) view.findViewById(R.id.dialog_text);
		if (isSaving == true) {
			titleView.setText(R.string.is_saving_are_you_back);
		} else {
			titleView.setText(R.string.are_you_back);
		}
		view.findViewById(R.id.view_yes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isExitDialogShown = true;
				if (isSaving == true) {
					deleteOutputOnDestroy = true;
					if (isServiceRunning(ShareActivity.this, "org.ixvoro.ConvertService")) {
						try {
							Intent intent = new Intent(ShareActivity.this, ConvertService.class);
							stopService(intent);
						} catch (Exception e) {

							e.printStackTrace();
							Intent clickIntent = new Intent();
							clickIntent.putExtra("isSaved", false);
							if (isExiting) {
								setResult(305, clickIntent);
							} else {
								setResult(304, clickIntent);
							}
							finish();
						}
					} else {
						Intent clickIntent = new Intent();
						clickIntent.putExtra("isSaved", false);
						if (isExiting) {
							setResult(305, clickIntent);
						} else {
							setResult(304, clickIntent);
						}
						finish();
					}
				} else {
					// deleteOutputOnDestroy can already be true from an earlier confirmation made
					// while saving, in which case the caller is told the output was not saved.
					Intent clickIntent = new Intent();
					if (deleteOutputOnDestroy) {
						clickIntent.putExtra("isSaved", false);
					} else {
						clickIntent.putExtra("isSaved", true);
					}
					// The back route always returns 304, unlike the home route's 305.
					setResult(304, clickIntent);
					MobclickAgent.onEvent(ShareActivity.this, "ShareActivity", "shareback");
					finish();
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.view_no).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		if (!isFinishing()) {
			dialog.show();
			dialog.setContentView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return false;
	}

	/**
	 * Maps ConvertService broadcast states to progress updates, completion, or a failure result
	 * that finishes the activity.
	 */
	public class ConvertReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", -1);
			if (state == ConvertService.progressState) {
				// The step is clamped to 0 to 99, so progress alone can never trigger the
				// above-100 completion branch. With a reverse before it, the step maps to 50 to
				// 99: step 40 gives 20 + 50 = 70, and step 99 gives (int) 49.5 + 50 = 99.
				int stepProgress = intent.getIntExtra("step", 0);
				if (stepProgress < 0) {
					stepProgress = 0;
				}
				if(stepProgress >= 100) {
					stepProgress = 99;
				}
				int progress = 0;
				if(getIntent().getIntExtra("reverseQualityValue", -1)!=-1) {
				   progress = (int) (stepProgress / 100.0f * 50.0f) + 50;
				}
				else
				{
					progress = stepProgress;
				}
				Message msg = new Message();
				msg.arg1 = progress;
				progressHandler.sendMessage(msg);
			} else if (state == ConvertService.finishedState) {
				Log.i("Test", "ConvertService.INTENT_RECEIVER_STATE_FINISHED !");
				// A repeated finished broadcast is ignored once isSaving is false.
				if (isSaving == false) {
					return;
				}
				isSaving = false;
				scanOutputFile(outputPath);
				// onSaveInstanceState stores this flag as isAlreadySaved, so a recreated activity
				// skips reconverting an existing file.
				MVApplication.defaultEnabled = true;
				coverLayout.setVisibility(View.INVISIBLE);
				Message msg = new Message();
				msg.arg1 = 111;
				progressHandler.sendMessage(msg);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (state == ConvertService.failedState ||
					state == ConvertService.cancelledState || state == ConvertService.interruptedState ||
					state == ConvertService.timeoutState || state == ConvertService.abortedState) {
				// failedState shows no toast; interrupted and timeout share the same message.
				if (state == ConvertService.cancelledState) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_video_destroy), 1);
				} else if (state == ConvertService.interruptedState) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_destroy), 1);
				} else if (state == ConvertService.timeoutState) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_destroy), 1);
				} else if (state == ConvertService.abortedState) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_no_decodec), 1);
				}
				// The partial output is deleted, and the caller gets isSaved false with 305 or
				// 304, depending on isExiting.
				if (outputPath != null) {
					try {
						File file = new File(outputPath);
						if (file.exists()) file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isSaving = false;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				Intent clickIntent = new Intent();
				clickIntent.putExtra("isSaved", false);
				if (isExiting) {
					ShareActivity.this.setResult(305, clickIntent);
				} else {
					ShareActivity.this.setResult(304, clickIntent);
				}
				finish();
			} else if (state == ConvertService.destroyedState) {
				// After an exit was confirmed, the service going down is expected and simply
				// finishes. When not saving it is ignored. Mid-save it is treated as a failure
				// with a toast.
				if (isExiting || isExitDialogShown) {
					Intent clickIntent = new Intent();
					clickIntent.putExtra("isSaved", false);
					if (isExiting) {
						ShareActivity.this.setResult(305, clickIntent);
					} else {
						ShareActivity.this.setResult(304, clickIntent);
					}
					finish();
				} else if (isSaving == false) {
					// do nothing

				} else {
					isSaving = false;
					if (convertParam.filterIndex == 0 ||
							convertParam.filterIndex == 3 ||
							convertParam.filterIndex == 4) {
						ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_failure), 1);
					} else {
						ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_failure), 1);
					}
					Intent clickIntent = new Intent();
					clickIntent.putExtra("isSaved", false);
					if (isExiting) {
						ShareActivity.this.setResult(305, clickIntent);
					} else {
						ShareActivity.this.setResult(304, clickIntent);
					}
					finish();
				}
			}

		}
	}

	/**
	 * If MediaStore already has a row for outputPath, only the chosen flag is set. Otherwise a new
	 * audio row is inserted with path, size, duration (endOffset minus startOffset) and the mode
	 * flags. A non-null Uri then becomes the default for that mode.
	 */
	private void setRingtone(int mode) {
		Uri url = MediaUriUtils.getMediaUri(this, outputPath);
		if (url != null) {

			ContentValues values = new ContentValues(1);
			switch (mode) {
				case RingtoneManager.TYPE_RINGTONE:
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					break;
				case RingtoneManager.TYPE_ALARM:
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					break;
			}
			getContentResolver().update(url, values, null, null);
		} else {
			File file = new File(outputPath);
			long length = file.length();
			String artist = getResources().getText(R.string.app_name) + "";

			ContentValues values = new ContentValues();
			String filePath = outputPath;
			values.put(MediaStore.Audio.Media.DATA, filePath);
			values.put(MediaStore.Audio.Media.TITLE, file.getName());
			values.put(MediaStore.Audio.Media.SIZE, length);
			values.put(MediaStore.Audio.Media.ARTIST, artist);
			values.put(MediaStore.Audio.Media.DURATION, convertParam.endOffset - convertParam.startOffset);
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, mode == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mode == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, mode == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

			url = getContentResolver().insert(uri, values);
		}
		if (url == null) {
			ToastUtils.showToast(this, "Set failed!", 0);
		} else {
			RingtoneManager.setActualDefaultRingtoneUri(this, mode, url);
			ToastUtils.showToast(this, "Set success!", 0);
		}
	}

	/**
	 * From API 23, changing the default ringtone needs the WRITE_SETTINGS special access, checked
	 * with Settings.System.canWrite. The ringtone type constants 1, 2 and 4 are non-negative, so
	 * they are valid request codes for startActivityForResult.
	 */
	private void applyRingtone(Activity activity, int mode) {
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				if (Settings.System.canWrite(activity)) {
					setRingtone(mode);
					return;
				}
				// the result comes back in onActivityResult with the mode as request code
				pendingWriteSettings = true;
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + activity.getPackageName()));
				activity.startActivityForResult(intent, mode);
				return;
			}
			setRingtone(mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Silently does nothing for an empty package or a missing file, and toasts if the target app
	 * is not installed. A running conversion is stopped first.
	 */
	public void shareToPackage(String pkg) {
		if (pkg == null || pkg.length() <= 0) return;
		String path = outputPath;
		if (path == null) return;
		File file = new File(path);
		if (!file.exists()) return;
		if (!AppUtils.isInstalled(this, pkg)) {
			ToastUtils.showToast(this, getResources().getString(R.string.warning_no_installed), 1);
			return;
		}

		if (isConvertServiceRunning() == true) {
			try {
				Intent intent = new Intent(ShareActivity.this.getApplicationContext(), ConvertService.class);
				ShareActivity.this.stopService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			Uri uri = null;
			// A MediaStore row is inserted for the file to get a content Uri, in the video table
			// for rhythm, existing or video outputs and in the audio table otherwise. If insertion
			// yields null, the media scanner is asked for a Uri instead.
			if (isRhythm || isViewingExisting || convertParam.filterIndex == 0 ||
					convertParam.filterIndex == 3 ||
					convertParam.filterIndex == 4) {
				ContentValues values = new ContentValues(1);
				values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());

				uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				ContentValues values = new ContentValues(1);
				values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());

				uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}

			if (uri != null) {
				sendShareIntent(pkg, uri);
			} else {
				try {
					MediaScannerConnection.scanFile(getApplicationContext(), new String[]{this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							if (uri != null) {
								sendShareIntent(pkg, uri);
							}
						}
					});
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends ACTION_SEND straight to pkg. Audio uses audio/mp3 when loopEnabled is true and
	 * audio/wav otherwise. Request code 10001 gets no special handling in onActivityResult.
	 */
	private void sendShareIntent(String pkg, Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setPackage(pkg);

		if (isViewingExisting == true ||
				convertParam.filterIndex == 0 ||
				convertParam.filterIndex == 3 ||
				convertParam.filterIndex == 4) {
			intent.setType("video/mp4");
			intent.putExtra(Intent.EXTRA_TITLE, "Share Video");
		} else {
			if (convertParam.loopEnabled) {
				intent.setType("audio/mp3");
			} else {
				intent.setType("audio/wav");
			}
			intent.putExtra(Intent.EXTRA_TITLE, "Share Audio");
		}

		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
		startActivityForResult(intent, 10001);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Dialogs are dismissed on pause so they are not left attached to a window that may be
	 * destroyed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (backDialog != null) {
			backDialog.dismiss();
		}
		if (saveDialog != null) {
			saveDialog.dismiss();
		}
	}

	final class ShareInstagramListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ShareActivity.this, "ShareActivity", "share_instagram");
			// For audio outputs this button opens the ringtone dialog instead of sharing.
			// getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither id
			// and so selects TYPE_ALARM.
			if (convertParam != null &&
					(convertParam.filterIndex == 1 || convertParam.filterIndex == 2)) {
				final ShareActivity activity = ShareActivity.this;
				if (activity.isFinishing()) {
					return;
				}
				final View dialogView = View.inflate(activity, R.layout.dialog_ringtone_setting, null);
				final Dialog dialog = new Dialog(activity, R.style.ShareDialogTheme);
				dialog.setContentView(dialogView);
				final RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.rg_ringtone);
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						((RadioButton) dialogView.findViewById(R.id.rb_ringtone)).setTextColor(getResources().getColor(R.color.colorMenuText));
						((RadioButton) dialogView.findViewById(R.id.rb_notification)).setTextColor(getResources().getColor(R.color.colorMenuText));
						((RadioButton) dialogView.findViewById(R.id.rb_alarm)).setTextColor(getResources().getColor(R.color.colorMenuText));
						((RadioButton) dialogView.findViewById(checkedId)).setTextColor(getResources().getColor(R.color.theme_assistant_color));
					}
				});
				dialogView.findViewById(R.id.btn_negative).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialogView.findViewById(R.id.btn_positive).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = group.getCheckedRadioButtonId();
						int mode = id == R.id.rb_ringtone ? RingtoneManager.TYPE_RINGTONE :
								(id == R.id.rb_notification ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM);
						activity.applyRingtone(activity, mode);
						dialog.dismiss();
					}
				});
				if (!activity.isFinishing()) {
					dialog.show();
					Window window = dialog.getWindow();
					window.setBackgroundDrawableResource(R.drawable.radius_bg2);
					WindowManager.LayoutParams params = window.getAttributes();
					params.gravity = Gravity.CENTER;
					params.width = ScreenUtil.dip2px(activity, 300); // 设置宽度
					params.height = ScreenUtil.dip2px(activity, 260); // 设置高度
					dialog.getWindow().setAttributes(params);
				}
			} else {
				// canShareDirect swaps which package constant each share button targets.
				if (canShareDirect) {
					shareToPackage(SharePackages.qqPackage);
				} else {
					shareToPackage(SharePackages.instagramPackage);
				}
			}
		}
	}

	final class ShareFacebookListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ShareActivity.this, "ShareActivity", "share_facebook");
			if (canShareDirect) {
				shareToPackage(SharePackages.instagramPackage);
			} else {
				shareToPackage(SharePackages.facebookPackage);
			}
		}
	}


	final class ShareWhatsAppListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ShareActivity.this, "ShareActivity", "share_whatsapp");
			shareToPackage(SharePackages.whatsappPackage);
		}
	}

	/**
	 * Uses getShareUri first and falls back to a media scan only when it returns null. An
	 * exception from getShareUri ends the attempt without sharing.
	 */
	final class ShareMoreListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ShareActivity.this, "ShareActivity", "share_more");
			String path = ShareActivity.this.outputPath;
			if (path == null) return;
			File file = new File(path);
			if (!file.exists()) return;

			try {
				Uri uri = getShareUri(file);
				Log.e("tag", "" + (uri != null ? uri.toString() : "null"));
				if (uri != null) {
					sendShareIntentDirect(uri);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				MediaScannerConnection.scanFile(getApplicationContext(), new String[]{ShareActivity.this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						if (uri != null) {
							Log.e("tag", uri.toString() + "  2");
							sendShareIntentDirect(uri);
						}
					}
				});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The same MIME rules as sendShareIntent, but with no target package, so the system resolves
	 * the receiving app.
	 */
	private void sendShareIntentDirect(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setPackage(null);

		if (isViewingExisting == true ||
				convertParam.filterIndex == 0 ||
				convertParam.filterIndex == 3 ||
				convertParam.filterIndex == 4) {
			intent.setType("video/mp4");
			intent.putExtra(Intent.EXTRA_TITLE, "Share Video");
		} else {
			boolean isAudio = convertParam.loopEnabled;
			if (isAudio) {
				intent.setType("audio/mp3");
			} else {
				intent.setType("audio/wav");
			}
			intent.putExtra(Intent.EXTRA_TITLE, "Share Audio");
		}

		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
		startActivity(intent);
	}

	final class ShareEmailListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ShareActivity.this, "ShareActivity", "share_email");
			if (canShareDirect) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				if (isViewingExisting == true ||
						convertParam.filterIndex == 0 ||
						convertParam.filterIndex == 3 ||
						convertParam.filterIndex == 4) {
					intent.putExtra(Intent.EXTRA_SUBJECT, "Share Video");
					intent.putExtra(Intent.EXTRA_TEXT, "Video create by " + getResources().getString(R.string.app_name));
				} else {
					intent.putExtra(Intent.EXTRA_SUBJECT, "Share Audio");
					intent.putExtra(Intent.EXTRA_TEXT, "Audio create by " + getResources().getString(R.string.app_name));
				}
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
				intent.setType("plain/text");
				startActivityForResult(Intent.createChooser(intent, "share"), 10001);
			} else {
				if (!AppUtils.isInstalled(ShareActivity.this, SharePackages.youtubePackage)) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.warning_no_installed), 1);
					return;
				}
				shareToPackage(SharePackages.youtubePackage);
			}
		}
	}

	/**
	 * Builds a play/pause dialog for convertParam.musicPath. Any earlier player is released before
	 * a new one is created, and dismissing the dialog pauses and releases it. The time label is
	 * minutes:seconds, so 125000 ms shows "02:05".
	 */
	private void showAudioPlayDialog() {
		Dialog dialog = new Dialog(this, R.style.ShareDialogTheme);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_audio_play_dialog, null);
		dialog.setContentView(view);
		String name = outputPath.substring(outputPath.lastIndexOf('/') + 1);
		String title = getResources().getString(R.string.share_to) + " : " + getResources().getString(R.string.app_name) + "/\n" + name;
		((TextView) view.findViewById(R.id.audioPath)).setText(title);
		playButtonImage = (ImageView) view.findViewById(R.id.audio_paly_img);
		seekBar = (SeekBar) view.findViewById(R.id.timeSeekBar);
		curTimeView = (TextView) view.findViewById(R.id.curTimeView);
		view.findViewById(R.id.audio_paly_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (playButtonImage.isSelected()) {
							playButtonImage.setSelected(false);
							pauseAudio();
							return;
						}
						playButtonImage.setSelected(true);
						playAudio();
						mainHandler.postDelayed(new AudioProgressTask(), 100);
					}
				});
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// isSeeking is true only while the user drags the bar, so setProgress calls from
				// AudioProgressTask do not seek the player back.
				if (isSeeking) {
					seekAudioTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				isSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				isSeeking = false;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				if (audioPlayer != null) {
					try {
						if (audioPlayer.isPlaying()) {
							audioPlayer.pause();
						}
						audioPlayer.release();
						audioPlayer = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		try {
			if (audioPlayer != null) {
				audioPlayer.release();
			}
			audioPlayer = MediaPlayer.create(this, Uri.parse(convertParam.musicPath));
			audioDuration = audioPlayer.getDuration();
			audioPlayer.setVolume(1.0f, 1.0f);
			seekBar.setMax(audioDuration);
			curTimeView.setText(String.format("%02d:%02d", audioDuration / 1000 / 60, audioDuration / 1000 % 60));
			audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							seekBar.setProgress(0);
							playButtonImage.setSelected(false);
							seekAudioTo(0);
						}
					}, 100);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (audioPlayer != null) {
					audioPlayer.release();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		if (!isFinishing()) {
			dialog.show();
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.drawable.radius_bg2);
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			params.width = ScreenUtil.dip2px(this, 300);
			params.height = ScreenUtil.dip2px(this, 170);
			dialog.getWindow().setAttributes(params);
		}
	}

	private void seekAudioTo(int position) {
		if (audioPlayer != null) {
			try {
				audioPlayer.seekTo(position);
				curTimeView.setText(String.format("%02d:%02d", position / 1000 / 60, position / 1000 % 60));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Volume is cut to 0 before pausing, and playAudio restores 1.0. A failure releases the player
	 * and nulls it, so later calls do nothing.
	 */
	private void pauseAudio() {
		if (audioPlayer != null) {
			try {
				if (audioPlayer.isPlaying()) {
					audioPlayer.setVolume(0.0f, 0.0f);
					audioPlayer.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (audioPlayer != null) {
					audioPlayer.release();
					audioPlayer = null;
				}
			}
		}
	}

	private void playAudio() {
		if (audioPlayer != null) {
			try {
				audioPlayer.setVolume(1.0f, 1.0f);
				audioPlayer.start();
				audioPlayer.setLooping(false);
			} catch (Exception e) {
				e.printStackTrace();
				if (audioPlayer != null) {
					audioPlayer.release();
					audioPlayer = null;
				}
			}
		}
	}

	/**
	 * While playing, it re-posts itself every 100 ms and updates the bar and time label. Within
	 * the last 100 ms it stops polling, clears the play button and seeks to the duration. Once
	 * paused, isPlaying is false, so the chain ends.
	 */
	final class AudioProgressTask implements Runnable {
		@Override
		public void run() {
			if (audioPlayer != null) {
				try {
					if (audioPlayer.isPlaying()) {
						int currentPosition = audioPlayer.getCurrentPosition();
						if (currentPosition + 100 < audioDuration) {
							mainHandler.postDelayed(new AudioProgressTask(), 100);
							seekBar.setProgress(currentPosition);
							curTimeView.setText(String.format("%02d:%02d", currentPosition / 1000 / 60, currentPosition / 1000 % 60));
							return;
						}
						playButtonImage.setSelected(false);
						seekAudioTo(audioDuration);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases the thumbnail, deletes an abandoned output, frees the player, unregisters the
	 * receiver and stops the service. It then cancels the pending reverse retry and the reverser.
	 * The watchdog is removed last, so a posted check cannot act on a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		dismissProcessDialog();

		if (thumbnail != null) {
			if (!thumbnail.isRecycled()) {
				thumbnail.recycle();
			}
			thumbnail = null;
		}

		if (deleteOutputOnDestroy) {
			deleteOutputOnDestroy = false;
			if (outputPath != null) {
				try {
					File file = new File(outputPath);
					if (file.exists()) file.delete();
				} catch (Exception e) {

				}
			}
		}
		try {
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
				audioPlayer.release();
				audioPlayer = null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (convertReceiver != null) {
				this.unregisterReceiver(convertReceiver);
				convertReceiver = null;
			}

			if (isConvertServiceRunning() == true) {
				Intent intent = new Intent(getApplicationContext(), ConvertService.class);
				stopService(intent);
			}
		} catch (Throwable ex) {
		}
		reverseHandler.removeCallbacks(reverseRetryTask);
		if (reverser != null) {
			reverser.stopReverse();
			reverser = null;
		}
		super.onDestroy();
		if (mainHandler != null) {
			mainHandler.removeCallbacks(convertWatchdog);
		}
	}

	/**
	 * lastClickTime starts at construction time, so taps within the first 1000 ms after creation
	 * are ignored too. Both branches apply the same gap test. For example, from creation at 0,
	 * taps at 500, 1200, 1900 and 2300 run only at 1200 and 2300.
	 */
	abstract static class DebouncedClickListener implements View.OnClickListener {

		private final int intervalMs = 1000;
		private boolean isFirstClick;
		private long lastClickTime;


		DebouncedClickListener() {
			isFirstClick = true;
			lastClickTime = System.currentTimeMillis();
		}

		public abstract void performAction();


		@Override
		public void onClick(View view) {
			long currentTime = System.currentTimeMillis();
			if (isFirstClick) {

				if (currentTime - lastClickTime >= intervalMs) {
					lastClickTime = currentTime;
					performAction();
				}
				isFirstClick = false;
			} else {
				if (currentTime - lastClickTime >= intervalMs) {
					lastClickTime = currentTime;
					performAction();
				}
			}

		}
	}

	Handler mainHandler = new Handler();

	/**
	 * Every 2000 ms during a save, checks that ConvertService still runs. If it has vanished
	 * without a broadcast, the save counts as failed: a toast is shown, the output is deleted, and
	 * 304 is returned. It stops rescheduling once saving ends or an exit is confirmed.
	 */
	private Runnable convertWatchdog = new Runnable() {
		@Override
		public void run() {
			if (isExiting || isExitDialogShown) return;
			if (isSaving == false) return;
			if (isConvertServiceRunning() == false) {
				isSaving = false;
				if (convertParam.filterIndex == 0 ||
						convertParam.filterIndex == 3 ||
						convertParam.filterIndex == 4) {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_failure), 1);
				} else {
					ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_failure), 1);
				}
				if (outputPath != null) {
					try {
						File file = new File(outputPath);
						if (file.exists()) file.delete();
					} catch (Exception e) {

					}
				}
				Intent clickIntent = new Intent();
				clickIntent.putExtra("isSaved", false);
				setResult(304, clickIntent);
				finish();
			} else {
				mainHandler.postDelayed(convertWatchdog, 2000);
			}
		}
	};

	/**
	 * On API 24+ the authority must match a FileProvider declared for this app, or getUriForFile
	 * throws IllegalArgumentException; older versions use a plain file Uri.
	 */
	public final Uri getShareUri(@NonNull File zipFile) {
		final Uri theUriToShare;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			theUriToShare = FileProvider.getUriForFile(this, "com.vlisee.videobrightness.fx.fileprovider", zipFile);
		} else {
			theUriToShare = Uri.fromFile(zipFile);
		}
		return theUriToShare;
	}

	/**
	 * Static, so it lasts across instances in the same process. The initial -5 makes the first gap
	 * huge, so the first reverse starts at once.
	 */
	public static long lastConvertTime = -5L;
	AlertDialog backDialog;
	ReverseManager reverser;
	Handler reverseHandler = new Handler();

	/**
	 * Public static filter settings; whatever values they hold when initSave's delayed runnable
	 * fires are sent to ConvertService.
	 */
	public static boolean isWatermark = true;
	public static float brightness = 0.0f;
	public static float contrast = 0.0f;
	public static float strength = 1.0f;
	public static float blackAndWhite = 0.0f;
	boolean isReversing = false;
	boolean isReverseStarted = false;
	long reverseStartTime = 0;
	int reverseState = -1;

	Bitmap thumbnail = null;
	MediaPlayer audioPlayer = null;
	int audioDuration = 0;
	ImageView playButtonImage = null;
	SeekBar seekBar = null;
	TextView curTimeView = null;
	boolean isSeeking = false;

	/**
	 * Saves MVApplication.defaultEnabled, which ConvertReceiver sets true on finish, as the
	 * isAlreadySaved flag read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putBoolean("isAlreadySaved", MVApplication.defaultEnabled);
		}
		super.onSaveInstanceState(outState);
	}

	boolean isUsingFallback = false;

	/**
	 * Only the return from the write-settings screen is acted on, and the request code carries the
	 * ringtone mode chosen in the dialog. Share results with code 10001 pass straight to super.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (pendingWriteSettings && Build.VERSION.SDK_INT >= 23) {
			pendingWriteSettings = false;
			if (Settings.System.canWrite(this)) {
				setRingtone(requestCode);
			} else {
				ToastUtils.showToast(this, R.string.permission__never_askagain, Toast.LENGTH_SHORT);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isAlreadySaved; // 已保存
	boolean pendingWriteSettings = false;
	/**
	 * Taken from the "rhythm" extra. It chooses the video MediaStore table in shareToPackage,
	 * while showSaveFinished reads the extra again itself to decide on a scan.
	 */
	private boolean isRhythm = false;
}
