/*
 * Runs a test screen for a native live-stream player. One Activity wires buttons, a URL field and
 * a surface to the a4DLiveLibJNI bridge, and sends control calls through FDRetrofitController.
 * Pressing Connect opens or stops a stream on a worker thread; the UI thread then shows the result
 * and starts a 500 ms poll that prints buffer info while playback lasts. Drags and flings on the
 * activity become swipe or timeshift requests tagged with the RTSP session id held in a text
 * field. A separate path records the screen to an MP4 through MediaProjection, a VirtualDisplay
 * and a MediaRecorder, and a display listener shows a DemoPresentation on a newly added display.
 */
package com.ralnovia.a4dlivelibapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnovia.liveplayerlib.module.FDNetworkService;
import com.ralnovia.liveplayerlib.module.FDRetrofitController;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends Activity implements MediaController.MediaPlayerControl {
	public static String TAG = "4DLiveLibApp";

	/**
	 * Request code passed to startActivityForResult for the capture consent screen and checked in
	 * onActivityResult; onCreate also passes it to the first storage permission request.
	 */
	private static final int SCREEN_CAPTURE_PERMISSION_CODE = 1;
	private static final int EXTERNAL_STORAGE_PERMISSION_CODE = 2;
	/**
	 * Output path given to the recorder; every capture is configured with this same path.
	 */
	private static final String FILENAME = "/mnt/sdcard/movies/presentation.mp4";
	/**
	 * Frame rate given to the recorder each time it is prepared.
	 */
	private static final int FRAMERATE = 30;
	
	//java media projection
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private int mWidth;
	private int mHeight;
	/**
	 * One recorder is created in onCreate and reused for each capture. Stop returns it to its
	 * initial state, so prepareMediaRecorder can configure it again, and onDestroy releases it.
	 */
	private MediaRecorder mMediaRecorder;
	private DisplayManager mDisplayManager;
	private MediaProjection mProjection;
	private MediaProjection.Callback mProjectionCallback;
	private VirtualDisplay mVirtualDisplay;
	/**
	 * Consent result from the capture screen, kept so a later start can build a new projection
	 * without asking again; onActivityResult stores it even when the user denies.
	 */
	private int mResultCode;
	private Intent mResultData;
	private MediaProjectionManager mProjectionManager;

	/**
	 * Set only while a presentation is shown on the tracked display, and cleared when that display
	 * is removed.
	 */
	private DemoPresentation mPresentation = null;

	
	private static final int TOUCH_STATE_SCROLLING = 0;
	private static final int TOUCH_STATE_NORMAL = 1;

	/**
	 * Fling threshold for ACTION_UP, compared with a velocity measured per 50 ms, so 200 means
	 * 4000 pixels per second.
	 */
	private static final int SNAP_VELOCITY = 200;

	private int mCurTouchState;
	private VelocityTracker mVelocityTracker = null;
	
	private int mTouchSlop = 10;
	/**
	 * mLastPoint is the anchor each drag step is measured from, and it moves after each request;
	 * mFirstPoint stays at the ACTION_DOWN position for the vertical-only check.
	 */
	private PointF mLastPoint = null;
	private PointF mFirstPoint = null;
	/**
	 * A single toast is reused for fling messages, so each fling updates its text.
	 */
	private Toast mToast;
	private Button mBtnStartCapture;
	private Button mBtnStopCapture;
	private Switch mTimeshift;

	private String mRestfulURL;
	private Button mBtnURLSelect;

	private CheckBox mCheckTCP;
	InputMethodManager imm;

	/**
	 * One bridge is used by the poll, the connect task, the back press and the GL renderer; the
	 * connect task calls it from a worker thread.
	 */
	a4DLiveLibJNI					m_jni;
	VideoDecoderThread				mVideoDecoder;

	private Button				mBtnConnect;
	private String				mRtspServerIP;

	private String 				mStrLog;
	private TextView 			mTextLog;
	private EditText 			mEditURL;
	private EditText 			mEditRTSPID;
	private CheckBox 			mCheckHW;
	private CheckBox 			mCheckAVSync;
    private RelativeLayout		mRelativeLayout;
	private SurfaceView			mSurfaceView;

	private Surface mSurface;
	private FDNetworkService netService;

	private Button							btn_recv;
	private Button							btn_send;
	private Button mBtnPlayType;
	private Button mBtnDirection;
	private Button mBtnPost;
	
	FDRetrofitController mRestful;
    
	/**
	 * Created on the main thread during construction, so the poll runnable runs on the UI thread
	 * and may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * False in landscape; setTextLog then drops messages instead of appending them.
	 */
	private boolean mIsUIUpdate = true;
	
	/**
	 * Poll step: it prints the native buffer info, then re-posts itself 500 ms later only while
	 * playback is running. The loop therefore ends on its own after a stop, and the connect
	 * callback restarts it.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
            setTextLog(m_jni.avGetBufferInfo());
			if(m_jni.avIsPlaying() == true){
				startTimer();
			}
		}
	};

	private BackPressCloseSystem mBackPressCloseSystem;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Android 6.0 에서는 권한 부여에 대한 확인이 필요함.
		// MediaRecorder 에서 Storage 사용을 위한 권한 부여가 필요함.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SCREEN_CAPTURE_PERMISSION_CODE);
			} else {
				Log.v(TAG,"Permission is granted");
			}
        } else {
			// Below API 23 permissions are granted at install, so only a toast is shown.
			Toast.makeText(this, "External Storage Permission is Grant", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "External Storage Permission is Grant ");
        }

        // This check runs on every SDK level. Below 23 it always reports granted, so the request
        // only happens on 23 and above. Without read permission, the request above already asked
        // for write too, and a second request while that one is pending would be dropped.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Write permissions is not granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CODE);
        }

		mBackPressCloseSystem = new BackPressCloseSystem(this);
		
		// The server address and REST base URL come from string resources, and the default stream
		// URL below is built from the server address.
		mRtspServerIP = getString(R.string.rtsp_server_ip);
        mRestfulURL = getString(R.string.restful_url);

		LinearLayout		layout = findViewById(R.id.LinearLayout1);
		// The playback surface is created in code and added to frameLayout1; setVideoSize later
		// resizes it through FrameLayout params.
		mSurfaceView = new SurfaceView(this);
		mSurface = mSurfaceView.getHolder().getSurface();

		FrameLayout frameLayout = findViewById(R.id.frameLayout1);
		frameLayout.addView(mSurfaceView);

		mVideoDecoder = new VideoDecoderThread();

		m_jni = new a4DLiveLibJNI();

		mRestful = new FDRetrofitController();
        // Started with the REST URL before any listener below can send mode, swipe or timeshift
        // calls.
        mRestful.start(mRestfulURL);

		mCheckTCP = findViewById(R.id.checkTCP);
		// TCP is on by default; the flag is read only when Connect is pressed.
		mCheckTCP.setChecked(true);
		
		mCheckHW = findViewById(R.id.checkHWDecoder);
		mCheckAVSync = findViewById(R.id.checkAVSync);

		mTimeshift = findViewById(R.id.switchTimeshift);
		mTimeshift.setTextOff("Realtime");
		mTimeshift.setTextOn("Timeshift");
		// Set before the change listener is attached further down, so this initial value sends no
		// mode request.
		mTimeshift.setChecked(false);
		
		mEditURL = findViewById(R.id.editURL);
		mEditURL.setText("rtsp://" + mRtspServerIP + "/live1.4ds?type=live&quality=fhd");
		mEditRTSPID = findViewById(R.id.editRTSPID);
		
		mTextLog = findViewById(R.id.textLog);
		mTextLog.setMovementMethod(new ScrollingMovementMethod());
		
		mBtnConnect = findViewById(R.id.btnConnect);
		mBtnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every input is read here on the UI thread into finals, because the worker below
				// must not touch views.
				final String url = mEditURL.getText().toString();
				final boolean isTCP = mCheckTCP.isChecked();
				final boolean isHWDec = mCheckHW.isChecked();
				final boolean isAVSync = mCheckAVSync.isChecked();
				final Surface surfaceMain = mSurfaceView.getHolder().getSurface();

				if(mPresentation != null)
					mPresentation.getSurfaceView().getHolder().getSurface();
				// 재생은 항상 메인 화면의 Surface 로 한다.

				mBtnConnect.setEnabled(false);
				// The button stays disabled until the UI-thread callback re-enables it, so one
				// open or stop finishes before the next starts. Resetting the switch fires its
				// listener only if it was on, which sends a realtime mode request with the current
				// session id.
				mTimeshift.setChecked(false);
				
				// Status text is shown only before an open; a press while playing goes straight to
				// stop.
				if (m_jni.avIsPlaying() == false) {
					setTextLog(">> URL Open.........Wait !!!");
				}

				hideKeyboard();

				// Open and stop run off the UI thread, and the task decides again from the player
				// state which one to run.
				Runnable connectTask = new Runnable() {
					@Override
					public void run() {
						if (m_jni.avIsPlaying() == false) {

							m_jni.open(url, surfaceMain, isTCP, isHWDec, isAVSync);

						} else {
							m_jni.avStop();
						}
						// The outcome is read back from avIsPlaying on the UI thread, not from
						// open's return, so a failed open and a completed stop both land in the
						// else branch.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (m_jni.avIsPlaying() == true) {
									String RTSPSessionID = m_jni.getRtspSessionID();
									Log.i(TAG, "avOpenURL success : " + RTSPSessionID );
									mBtnConnect.setText("Close");
									setTextLog("avOpenURL ok. rtsp session id -> " + RTSPSessionID);
									mEditRTSPID.setText(RTSPSessionID);
									// Restarts the buffer poll, which stopped re-posting itself
									// when playback last ended.
									startTimer();
								} else {
									mEditRTSPID.setText("");
									mBtnConnect.setText("Open");
									setTextLog("avStop");
								}
								mBtnConnect.setEnabled(true);
							}
						});
					}
				};
				new Thread(connectTask).start();
			}
		});
		mBtnURLSelect = findViewById(R.id.btnURLSelect);
		mBtnURLSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
				alertBuilder.setIcon(R.drawable.ic_launcher_foreground);
				alertBuilder.setTitle("URL Select");
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
				adapter.add("rtsp://" + mRtspServerIP + "/live1.4ds?type=live&quality=fhd");
				adapter.add("rtsp://192.168.0.62:1935/vod/1.mp4");

				alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				// Choosing an entry only fills the URL field; Connect must still be pressed to
				// play it.
				alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final String strName = adapter.getItem(id);
						mEditURL.setText(strName);
					}
				});
				alertBuilder.show();
			}
		});

		// Created once here so onTouchEvent can set them in place on every event.
		mLastPoint = new PointF();
		mFirstPoint = new PointF();
		if(mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		
		mBtnStartCapture = findViewById(R.id.button5);
		mBtnStartCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScreenCapture();
			}
		});

		mBtnStopCapture = findViewById(R.id.button6);
		mBtnStopCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopScreenCapture();
			}
		});
		// Uses whatever session id the text field holds at that moment; the connect callback fills
		// it on success and clears it on stop.
		mTimeshift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setTextLog("mode : " + mTimeshift.getTextOn());
					mRestful.setMode(mEditRTSPID.getText().toString(), "timeshift");
				}else{
					setTextLog("mode : " + mTimeshift.getTextOff());
					mRestful.setMode(mEditRTSPID.getText().toString(), "realtime");
				}
			}
		});
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditURL.getWindowToken(),0);
		// This first poll posts once; if nothing is playing, the runnable logs buffer info and
		// does not re-post.
		startTimer();
		// Sizes the surface for the starting orientation; later rotations go through arrangeVideo.
		setVideoSize();
		
		
		mBtnPlayType = findViewById(R.id.btnPlayType);
		mBtnPlayType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
				alertBuilder.setIcon(R.drawable.ic_launcher_foreground);
				alertBuilder.setTitle("URL Select");
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
				adapter.add("pause");
				adapter.add("forward");
				adapter.add("rewind");

				alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				// Picking an entry only relabels the button, and that label is what Post sends as
				// the play type.
				alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final String strName = adapter.getItem(id);
						mBtnPlayType.setText(strName);
					}
				});
				alertBuilder.show();
			}
		});

		mBtnDirection = findViewById(R.id.btnDirection);
		mBtnDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
				alertBuilder.setIcon(R.drawable.ic_launcher_foreground);
				alertBuilder.setTitle("URL Select");
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
				adapter.add("stop");
				adapter.add("left");
				adapter.add("right");

				alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				// Picking an entry only relabels the button, and that label is what Post sends as
				// the direction.
				alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final String strName = adapter.getItem(id);
						mBtnDirection.setText(strName);
					}
				});
				alertBuilder.show();
			}
		});
		mBtnPost = findViewById(R.id.btnPost);
		mBtnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both button labels are sent as they are, so Post uses whatever text those
				// buttons show, including their layout text before any pick.
				String direction = mBtnDirection.getText().toString();
				String playType = mBtnPlayType.getText().toString();
				
				mRestful.setTimeshift(mEditRTSPID.getText().toString(), playType, direction, 1, 1);

			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// densityDpi from these metrics is the density given to the virtual display.
		display.getMetrics(mMetrics);

		// Size of the virtual display in pixels, which the recorder also takes as its video size.
		// The density comes from the default display's metrics read just above.
		mWidth = 1280;
		mHeight = 720;

		// VirtualDisplay listener 등록한다.
		mDisplayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
		// With a null handler, display events arrive on the calling thread's looper (the main
		// thread here), so the listener may create the presentation directly.
		mDisplayManager.registerDisplayListener(mDisplayListener,null);
		
		// VirtualDisplay 생성을 위한 각종 변수 생성한다.
		mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		mMediaRecorder = new MediaRecorder();

		if (mSurfaceView.isHardwareAccelerated()) {
            Log.d(TAG, "m_SurfaceView.isHardwareAccelerated() is true");
        }
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so no display event arrives during teardown. It then stops any capture
		// before releasing the recorder, since nothing may use the recorder after release.
		mDisplayManager.unregisterDisplayListener(mDisplayListener);
		destroyVirtualDisplay();
		mMediaRecorder.release();
		super.onDestroy();
	}

	private void hideKeyboard() {
		// Both fields are cleared, whichever one has focus.
		imm.hideSoftInputFromWindow(mEditURL.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEditRTSPID.getWindowToken(), 0);
	}

	public void startTimer() {
		// Each call posts the runnable once more. Pending posts are not removed first, so
		// overlapping calls run overlapping chains.
		handler.postDelayed(runnable, 500);
	}

	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        Log.d(TAG, "onConfigurationChanged()");  
        // Re-lays out the controls and surface for the new rotation.
        arrangeVideo();  
    } 
	private void arrangeVideo() {  
        Log.d(TAG, "arrangeVideo()");  
        WindowManager wm = getWindowManager();  
        if (wm == null) return;  
        LinearLayout layout = findViewById(R.id.LinearLayout1);  
		ConstraintLayout cl = findViewById(R.id.controlLayout);
        // Rotation 90 or 270 counts as landscape: the controls, URL field and select button are
        // hidden, log updates stop and the window goes fullscreen. Any other rotation undoes each
        // of these.
        if(wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90
            || wm.getDefaultDisplay().getRotation() == Surface.ROTATION_270){  // 가로 모드 
            Log.d(TAG, "landscape"); 
			mIsUIUpdate = false;
			cl.setVisibility(View.GONE);
			mEditURL.setVisibility(View.GONE);
			mBtnURLSelect.setVisibility(View.GONE);
			hideStatusBar();
        }else{  // 세로모드 
            Log.d(TAG, "portrat");  
			mIsUIUpdate = true;
			cl.setVisibility(View.VISIBLE);
			mEditURL.setVisibility(View.VISIBLE);
			mBtnURLSelect.setVisibility(View.VISIBLE);
			showStatusBar();
        }  
		// Runs after the visibility changes so the surface is sized for the current display size.
		setVideoSize();
    }  
	private void hideStatusBar(){
		Log.d(TAG, "hideStatusBar()");
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}
	private void showStatusBar(){
		Log.d(TAG, "showStatusBar()");
		WindowManager.LayoutParams attrs = getWindow().getAttributes(); 
		// Clears only FLAG_FULLSCREEN, leaving the other window flags as they were.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives from the first event until ACTION_UP recycles it. It is created
		// lazily, so each gesture after a recycle gets a new one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}	
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastPoint.set(event.getX(), event.getY());
				mFirstPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				mVelocityTracker.computeCurrentVelocity(1);
				int vx = (int) mVelocityTracker.getXVelocity();

				// A drag step must pass one eleventh of the surface width horizontally or one
				// twenty-first of its height vertically. With integer division on a 1920 by 1080
				// surface, that is 174 and 51 pixels.
				int AreaWidth = mSurfaceView.getWidth()/11;
				int AreaHeight = mSurfaceView.getHeight()/21;
				// Right step: with the switch off it sends a normal swipe. In timeshift, the
				// vertical offset picks rewind for up, forward for down and pause otherwise.
				// Example: with the anchor at (100, 500) and the thresholds above, an event at
				// (280, 430) passes 274 and 449, so it sends rewind right.
				if(mLastPoint.x + AreaWidth < event.getX() ){
					if(mTimeshift.isChecked() == false){
						setTextLog("0 right drag");
						mRestful.setSwipe(mEditRTSPID.getText().toString(), "normal", "right", 1, 1);
					}else if(mLastPoint.y - AreaHeight  > event.getY()  ){
						setTextLog("1 right up drage");
						mRestful.setTimeshift(mEditRTSPID.getText().toString(), "rewind", "right", 1, 1);
        			}else if(mLastPoint.y + AreaHeight  < event.getY()  ){
						setTextLog("1 right down drage");
						mRestful.setTimeshift(mEditRTSPID.getText().toString(), "forward", "right", 1, 1);
        			}else{
						setTextLog("1 right drag");
						mRestful.setTimeshift(mEditRTSPID.getText().toString(), "pause", "right", 1, 1);
					}
					// Moving the anchor means each further step of the same size sends one more
					// request, so a long drag sends a series.
					mLastPoint.set(event.getX(), event.getY());
				}else if(mLastPoint.x - AreaWidth > event.getX() ){
					if(mTimeshift.isChecked() == false){
						setTextLog("0 left drag");
						mRestful.setSwipe(mEditRTSPID.getText().toString(), "normal", "left", 1, 1);
					}else if(mLastPoint.y - AreaHeight  > event.getY()  ){
						setTextLog("1 left up drage");
						mRestful.setTimeshift(mEditRTSPID.getText().toString(), "rewind", "left", 1, 1);
						
        			}else if(mLastPoint.y + AreaHeight  < event.getY()  ){
						setTextLog("1 left down drage");
						mRestful.setTimeshift(mEditRTSPID.getText().toString(), "forward", "left", 1, 1);
						
        			}else{
						setTextLog("1 left drag");
						mRestful.setTimeshift(mEditRTSPID.getText().toString(), "pause", "left", 1, 1);
					}
					
					mLastPoint.set(event.getX(), event.getY());
				}else{
					// With no horizontal step, only in timeshift and only while x stays within
					// half a step of the first touch (87 pixels either side in the example), a
					// vertical move of one step sends rewind for up or forward for down, with
					// direction stop. The anchor moves only when such a request is sent.
					if(mTimeshift.isChecked() == true
						&& (event.getX() > mFirstPoint.x - AreaWidth / 2 )
						&& (event.getX() < mFirstPoint.x + AreaWidth / 2 )){
						if(mLastPoint.y - AreaHeight  > event.getY()  ){
							setTextLog("1 up drage");
							mRestful.setTimeshift(mEditRTSPID.getText().toString(), "rewind", "stop", 1, 1);
							
							mLastPoint.set(event.getX(), event.getY());
						}else if(mLastPoint.y + AreaHeight  < event.getY()  ){
							setTextLog("1 down drage");
							mRestful.setTimeshift(mEditRTSPID.getText().toString(), "forward", "stop", 1, 1);
							
							mLastPoint.set(event.getX(), event.getY());
						}	
					}
				}
				break;
			case MotionEvent.ACTION_UP:   
				// Velocity here is in pixels per 50 ms, to match SNAP_VELOCITY. For example, 300
				// pixels over the last 50 ms gives 300, which is above 200, so a bounce right is
				// sent in either mode.
				mVelocityTracker.computeCurrentVelocity(50);    
				int velocityX = (int) mVelocityTracker.getXVelocity();  
				if (velocityX > SNAP_VELOCITY ) {
					mToast.setText("오른쪽으로 튕겼음");
					mToast.show();
					mRestful.setSwipe(mEditRTSPID.getText().toString(), "bounce", "right", 1, 1);
				} else if (velocityX < -SNAP_VELOCITY) {
					mToast.setText("왼쪽으로 튕겼음");
					mToast.show();
					mRestful.setSwipe(mEditRTSPID.getText().toString(), "bounce", "left", 1, 1);
				}
				// Recycled on every up so the next gesture starts with a new tracker.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
		}
		// Returns false for every action, reporting the event as not consumed.
		return false;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is logged, and nothing is retried or disabled when a permission is
		// refused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 요청이 취소되면 결과 배열이 비어 있다.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
			}
		}
	}
	/**
	 * MediaPlayerControl is met with fixed answers; only isPlaying consults the native player.
	 */
	@Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public int getDuration() {
		return 0;
    }

    @Override
    public int getCurrentPosition() {
		return 0;
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public boolean isPlaying() {
		return m_jni.avIsPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
		return 0;
	}
	// 로그 메시지 출력 함수
	private void setTextLog(String msg)
	{
		// Messages are dropped, not buffered, while in landscape. Callers must be on the UI
		// thread, since this appends to a view.
		if(!mIsUIUpdate) return;
		
		mTextLog.append(">> " + msg + "\n");
		scrollBottom(mTextLog);		
	}

	private void scrollBottom(TextView _tv)
	{
		// Distance from the top of the text to the bottom of the last line, minus the visible
		// height. Example: 30 lines reaching 900 px in a 400 px view scroll to 500; text that fits
		// returns to the top.
		int scrollAffordance = _tv.getLayout().getLineTop(_tv.getLineCount()) - _tv.getHeight();
		if(scrollAffordance > 0) {
			_tv.scrollTo(0, scrollAffordance);
		}
		else{
			_tv.scrollTo(0, 0);
		}		
	}
	
	public void testCallback(String value) {   // Callback method that can be called from native code
		Log.d("JNI", value);
	}
	public void testCallback2(String value) {   // Callback method that can be called from native code
		Log.d("JNI", value);
	}

	@Override
	public void onBackPressed() {
		// The helper decides what a back press does, and a result of 1 stops playback first.
		// super.onBackPressed is not called here, so the default back handling never runs.
		int nResult = mBackPressCloseSystem.onBackPressed();
		if(nResult == 1)
		{
			if(m_jni.avIsPlaying())
				m_jni.avStop();
		}
	}

	private void setVideoSize()
	{
		// The stream is taken to be 1920 by 1080, a 16:9 ratio of about 1.778, whatever is
		// actually playing.
		int videoWidth = 1920;
		int videoHeight = 1080;
		float videoProportion = (float) videoWidth / videoHeight;

		float screenWidth;
		float screenHeight;
		float screenProportion;

		// 스크린 사이즈를 구한다.
		int nScrWidth = getWindowManager().getDefaultDisplay().getWidth();
		int nScrHeight = getWindowManager().getDefaultDisplay().getHeight();

		screenWidth = nScrWidth;
        screenHeight = nScrHeight;
		screenProportion = screenWidth / screenHeight;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		
		// Fits the surface inside the screen and keeps the ratio: a screen narrower than 16:9
		// fills its width, otherwise its height. Portrait 1080 by 1920 (0.5625) gives 1080 by 607;
		// landscape 2340 by 1080 (about 2.17) gives 1920 by 1080.
		if (videoProportion > screenProportion) {
			lp.width = (int) screenWidth;
			lp.height = (int) (screenWidth / videoProportion);
		} else {
			lp.width = (int) (videoProportion * screenHeight);
			lp.height = (int) screenHeight;
		}

		WindowManager wm = getWindowManager();
		// Only landscape gets a centering margin on the short side; portrait leaves the surface at
		// the top left. For 2340 by 1080 the left margin is (2340 - 1920) / 2 = 210; for 2048 by
		// 1536 the surface is 2048 by 1152 with a top margin of 192.
		if(wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90
		|| wm.getDefaultDisplay().getRotation() == Surface.ROTATION_270){
			if (videoProportion > screenProportion) {
				int n = (nScrHeight - lp.height) / 2;
				lp.setMargins(0, n,0,0);
				Log.d(TAG, "1 setMargins : " + n);
			}else {
				int n = (nScrWidth - lp.width) / 2;
				lp.setMargins(n, 0,0,0);
				Log.d(TAG, "2 setMargins : " + n);
			}
		}
		mSurfaceView.setLayoutParams(lp);
	}

	// MediaProjection의 일을 수행하는 핵심 메소드
    @SuppressLint("NewApi")
    private void startScreenCapture() {
        // Three paths. Reuse a live projection, rebuild one from a stored consent result, or ask
        // the user. A cancelled request leaves mResultCode at RESULT_CANCELED, so the next press
        // asks again.
        if (mProjection != null) {
            // 이미 얻어왔을때!
            Log.i(TAG, "The media projection is already gotten");
            // createVirtualDisplay returns early if a display already exists, so repeated presses
            // don't start a second recording.
            createVirtualDisplay();
        } else if (mResultCode != RESULT_CANCELED && mResultData != null) {
            // 허락을 받은 상태
            Log.i(TAG, "Get media projection with the existing permission");
            mProjection = getProjection();
            createVirtualDisplay();
        } else { // 아직 허락 받지 않은 상태
            Log.i(TAG, "Request the permission for media projection");
            startActivityForResult(
                // 클라이언트에게 권한물어보는 창을 띄운다!
                mProjectionManager.createScreenCaptureIntent(),SCREEN_CAPTURE_PERMISSION_CODE);
        }
    }
	/**
	 * Ends the recording but keeps the projection, so the next start reuses it without asking the
	 * user.
	 */
	private void stopScreenCapture(){
		destroyVirtualDisplay();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 사용자가 취소 또는 허락한 시점의 코드를 의미한다!
		mResultCode = resultCode;
		mResultData = data;

		// Both values above are stored for every result, denials included; startScreenCapture
		// tests mResultCode before reusing the data.
		if (requestCode != SCREEN_CAPTURE_PERMISSION_CODE) {
			Toast.makeText(this, "Unknown request code: " + requestCode,
					Toast.LENGTH_SHORT).show();
		} else {
			if (resultCode != RESULT_OK) {
				Toast.makeText(this,
						"Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
			} else {
				Log.i(TAG, "Get media projection with the new permission");
                mProjection = getProjection();
                createVirtualDisplay();
            }
		}
	}
	@SuppressLint("NewApi")
	private MediaProjection getProjection() {
		// Built from the stored consent result. The callback below clears mProjection when the
		// projection stops, so the next start goes through the stored-result path again.
		MediaProjection projection = mProjectionManager.getMediaProjection(mResultCode, mResultData);
		mProjectionCallback = new MediaProjection.Callback() {
			@Override
			public void onStop() {
				Log.d(TAG, "MediaProjection.Callback onStop obj:"+toString());
				// 핵심:여기서 VirtualDisplay 해제를 해두어야 한다.
				destroyVirtualDisplay();
				mProjection = null;
			}
		};
		// A null handler delivers onStop on the calling thread's looper.
		projection.registerCallback(mProjectionCallback, null);
		return projection;
	}

	@SuppressLint("NewApi")
	private void createVirtualDisplay() {
		// Guards: no projection means there is no consent yet, and an existing display means a
		// recording is already running.
		if (mProjection == null) { return;}
		if (mVirtualDisplay != null) { return;}

		Log.d(TAG, "createVirtualDisplay WxH (px): " + mWidth + "x"+ mHeight
					+ ", dpi: " + mMetrics.densityDpi);
		// Mediarecord시 비디오 프레임에 대한 각종 값을 영초기화함.
		boolean bPrepared = prepareMediaRecorder(mWidth, mHeight, FRAMERATE, FILENAME);

		// Preparation has to succeed first, because the recorder's input surface used as the
		// virtual display's output exists only after prepare. On failure no display is created.
		if(!bPrepared){
			Toast.makeText(this, "Can't prepare MediaRecorder",
							Toast.LENGTH_LONG).show();
			return;
		}
		// 이 부분은 첫번째 파라미터는 어플 이름, 콜백, 핸들러 등은 눈여겨 볼만한 부분은 아닙니다.
		// 눈여겨 봐야 할 부분은 width,height,dpi 와 디스플레이 플래그, 출력 서피스 이다.
		mVirtualDisplay = mProjection.createVirtualDisplay("MyVirtualDisplay",
				mWidth, mHeight, mMetrics.densityDpi,DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY|DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,mMediaRecorder.getSurface(),
				null, null);
		
		// Started only after the display is bound to its surface; destroyVirtualDisplay is what
		// stops it.
		mMediaRecorder.start();

	}

	@SuppressLint("NewApi")
	private void destroyVirtualDisplay() {
		Log.d(TAG,"destroyVirtualDisplay");
		// Stop runs only when a display existed, since that is the only case in which
		// createVirtualDisplay started the recorder. Calling this with no display does nothing
		// beyond the log.
		if (mVirtualDisplay != null) {
			Log.d(TAG,"destroyVirtualDisplay release");
			mVirtualDisplay.release();
			mVirtualDisplay = null;
			mMediaRecorder.stop();
		}
	}	

	@SuppressLint("NewApi")
	private boolean prepareMediaRecorder(int width, int height, int framerate, String fileName) {
		Log.d(TAG, "prepareMediaRecorder " + FILENAME);
		Size videoSize = new Size(width, height);

		// The setter order follows MediaRecorder's required sequence: source, output format,
		// encoding options and encoder, output file, then prepare. The bitrate below is 14 Mbit/s.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		mMediaRecorder.setVideoEncodingBitRate(14000000);
		mMediaRecorder.setVideoFrameRate(framerate);
		mMediaRecorder.setVideoSize(width, height);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setOutputFile(fileName);

		try {
			// On IOException the recorder stays unprepared, and the caller shows a toast instead
			// of creating the display.
			mMediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Prepare MediaRecorder is failed");
			return false;
		}
		return true;
	}


	// 디스플레이 추가/제거/변경 이벤트를 위한 리스너
	@SuppressLint("NewApi")
	private final DisplayManager.DisplayListener mDisplayListener = 
		new DisplayManager.DisplayListener() {
		    // 새 디스플레이가 부착된 경우
			private boolean mNewDisplayAdded  = false;
            // 부착된 디스플레이의 id
			private int mCurrentDisplayId  = -1;
			
			// Tracks one display at a time. The first addition is remembered, its first change
			// event shows a DemoPresentation on it, and its removal dismisses that presentation
			// and frees the slot. Additions while a display is tracked are ignored.
			@Override
			public void onDisplayAdded(int displayId) {
				Log.d(TAG, "onDisplayAdded id="+displayId);
				// 아직 기록된 디스플레이가 없을 때만 새 디스플레이를 기록한다.
				if(!mNewDisplayAdded && mCurrentDisplayId == -1)
				{
					mNewDisplayAdded = true;
					mCurrentDisplayId = displayId;
				}
			}
			@Override
			public void onDisplayRemoved(int displayId) {
				Log.d(TAG, "onDisplayRemoved id="+displayId);
                // Removal of any other display is ignored.
                if(mCurrentDisplayId == displayId)
				{
					// 디스플레이제거되었음. 다시 플래그 초기화.
					mNewDisplayAdded = false;
					mCurrentDisplayId = -1;
					// 디스플레이가 제거될경우 dismiss 필요
					if (mPresentation != null) {
						mPresentation.dismiss();
						mPresentation = null;
					}
				}
			}
			@Override
			public void onDisplayChanged(int displayId) {
				Log.d(TAG, "onDisplayChanged id="+displayId);
				// 새로 추가된 디스플레이의 첫 변경 이벤트에서만 Presentation 을 띄운다.
				if(mCurrentDisplayId == displayId && mNewDisplayAdded)
				{
					// The flag is cleared first so later change events on the same display don't
					// create more presentations.
					mNewDisplayAdded = false;
					Display d = mDisplayManager.getDisplay(displayId);
					mPresentation = new DemoPresentation(MainActivity.this,d);
					mPresentation.show();
				}
			}
		};
	/**
	 * Posts one log line to the UI thread and ends; run returns without waiting for that post.
	 */
	private class LogThread extends Thread {
		public LogThread()
		{
			Log.i(TAG, "LogThread()");
		}

		@Override
		public void run() {
			Log.i(TAG, "run() enter");
			runOnUiThread(new Runnable() {
                @Override 
				public void run() {
                	Log.i(TAG, "runOnUiThread run() enter");
					setTextLog("LogThread Create");
                  	
                	Log.i(TAG, "runOnUiThread run() exit");
                }
			});
			Log.i(TAG, "run() exit");
		}
	}
	/**
	 * GLSurfaceView that asks for an OpenGL ES 2.0 context and redraws continuously. The client
	 * version is set before the renderer and the render mode after it, as GLSurfaceView requires.
	 */
	class NdkGLSurf extends GLSurfaceView
	{
		private final Tutorial4Renerer mRenderer;
		public NdkGLSurf(Context context)
		{
			super(context);

			setEGLContextClientVersion(2);
			mRenderer = new Tutorial4Renerer();
			setRenderer(mRenderer); 
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}
	/**
	 * All three callbacks run on the GL thread and forward surface creation, size changes and each
	 * frame to the native side, so those JNI calls run with the GL context current.
	 */
	class Tutorial4Renerer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d(TAG,"onSurfaceCreated");
			m_jni.avGLSurfaceInit();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.d(TAG,"onSurfaceChanged "+width +" " + height);
			m_jni.avGLSurfaceChange(width, height);
		}
			
		@Override
		public void onDrawFrame(GL10 gl){
			m_jni.avGLSurfaceDraw();
		}
	}
}
