/*
 * Hosts a native game in a full-screen activity. When the shared XSystemInfo yields a storage
 * path, onCreate loads the native libraries, sets a GameGLSurfaceView as the content, looks up the
 * accelerometer, registers a broadcast receiver and then sets InitOK; otherwise it starts a thread
 * that keeps asking the main handler to show an exit dialog. Mapped key presses, accelerometer
 * readings, controller connect and disconnect broadcasts, phone packets arriving through mHandler,
 * and menu choices are forwarded to native methods. Lifecycle methods check InitOK before touching
 * the view, sensor, audio device or native code; pausing stops all of these and finishes the
 * activity, and stopping ends the process with System.exit.
 */
package com.app.xjiajia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.fmod.FMODAudioDevice;

public class XGame extends Activity {

	private static final boolean D = true;
	private static final String TAG = "X++Game";
	/**
	 * Set true only at the end of the successful branch of onCreate; key and lifecycle methods
	 * check it so nothing reaches the view, sensor, audio device or native code when the storage
	 * path was missing and none of these were set up.
	 */
	private boolean InitOK = false;

	/**
	 * Shared by all instances; onCreate loads its settings from resources before the storage path
	 * or resolution are read from it.
	 */
	static public XSystemInfo mSystemInfo = new XSystemInfo();
	static public int ISGameQuit = 0;

	public String sdCardPath = "";
	/**
	 * Built in onCreate by joining the Android ID, the MAC address and the Ethernet MAC address
	 * from XUtility, in that order; stays empty when the storage path is null.
	 */
	public String mDeviceIndentiy = "";

	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	private static final int DIALOG_BT_PAIRED_LIST = 1;
	private static final int DIALOG_BT_START_SERACH = 2;
	private static final int DIALOG_BT_SERACH_LIST = 3;
	private static final int DIALOG_SELECT_GAME = 9;
	private static final int DIALOG_LOAD_PROGRESS = 10;
	private static final int DIALOG_DOWNLOAD_PROGRESS = 11;
	public static final int    DIALOG_STORAGE_PATH_CHECK  = 12;

	// Message types handled by mHandler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	public static final int PHONE_CONNECTED = 1;
	public static final int PHONE_DISCONNECTED = 2;
	public static final int PHONE_KEYMOTION = 3;

	// Bundle keys read by mHandler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	private String mConnectedDeviceName = null;
	private StringBuffer mOutStringBuffer;
	private TextView mTitle;	
	/**
	 * Created with the activity but started only in onStart after a successful setup.
	 */
	private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();	
	ProgressDialog mProcDialog ;

	private SensorManager sensorManager = null;
	private Sensor accelSensor = null;
	
	private GameGLSurfaceView mGLView;
	
	/**
	 * Stop flag for ThreadStoragePathCheck, which keeps posting messages while this stays false.
	 */
	public boolean bThreadStoragePathCheck = false;
	/**
	 * Created in onCreate on the main thread, so the no-argument Handler binds to the main looper
	 * and messages from ThreadStoragePathCheck are handled there.
	 */
	public Handler mMainHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(TAG, "++ ON CREATE ++");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Settings must be loaded first because the storage path and resolution below are read
		// from mSystemInfo.
		mSystemInfo.loadXMLSetting(this.getResources());

		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				String arg = (String) msg.obj;
				// Only the tag posted by ThreadStoragePathCheck leads to the storage-path error
				// dialog; other messages are ignored.
				if (arg == "StoragePathCheck") {
					showDialog(DIALOG_STORAGE_PATH_CHECK);
				} 
			}			
		};
		
		
		sdCardPath = mSystemInfo.getExternalStoragePath();

		// Without a storage path none of the game setup runs and InitOK stays false; the
		// background thread makes the main handler show the exit dialog instead.
		if( null == sdCardPath ){
			Log.e(TAG, "SDCard path is null");
			new ThreadStoragePathCheck().start();
		}
		else
		{
			XUtility.checkDeviceConfigXML(sdCardPath);
			mDeviceIndentiy = XUtility.getAndroidId(this);
			mDeviceIndentiy += XUtility.getMacAddr(this);
			mDeviceIndentiy += XUtility.getEthMacAddress();
			
			Log.e(TAG, "XGame Process:" + Process.myPid());

			// Libraries are loaded before the surface view is built and before any native method
			// of this class can be called.
			loadAllLibrary();

			// Android requires window features to be requested before setContentView, which is why
			// this comes before the view is attached.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			String strParams = getIntent().getStringExtra("Params");
			
			// The Params extra from the launching intent is passed on unchanged and is null when
			// the intent lacks it.
			mGLView = new GameGLSurfaceView(this, strParams);
			
			// 设置分辩率
			int resolutionSize = mSystemInfo.getResolutionState();
			// A positive resolution state is the surface height, and the width follows 16:9 with
			// the division done first: 720 gives 720 / 9 * 16 = 1280, while 1000 gives 111 * 16 =
			// 1776; zero or less keeps the default size.
			if (resolutionSize > 0) {
				SurfaceHolder holder = mGLView.getHolder();
				holder.setFixedSize(resolutionSize / 9 * 16, resolutionSize);
			}
			
			setContentView(mGLView);
	
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	
			if (sensorManager != null) {
				// accelSensor stays null on a device without an accelerometer; onResume and
				// onPause check it before registering or unregistering the listener.
				accelSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
	
			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			// The same receiver is registered for four actions, but its onReceive acts only on the
			// two controller actions, so discovery broadcasts only produce a log line.
			this.registerReceiver(mReceiver, filter);
	
			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			this.registerReceiver(mReceiver, filter);

			// Register controller service listener
			this.registerReceiver(mReceiver, new IntentFilter("jiajiaphoneconnect"));
			this.registerReceiver(mReceiver, new IntentFilter("jiajiaphonedisconnect"));
	
			InitOK = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyDown : " + keyCode);
		if (!InitOK) {
			return super.onKeyDown(keyCode, event);
		}

		// XUtility maps the platform key code through the system settings; -1 means unmapped, and
		// the event then gets the default handling.
		int keyCodeTmp = XUtility.getKeyCodeByKeyEvent(mSystemInfo, keyCode);
		if (keyCodeTmp != -1) {
			nativeKeyDown(keyCodeTmp);

			// App switch is forwarded to the game and also passed on so the system still handles
			// it.
			if (keyCodeTmp == KeyEvent.KEYCODE_APP_SWITCH) {
				return super.onKeyDown(keyCode, event);
			}

			// Returning true consumes the key so the activity does not act on it as well.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyUp : " + keyCode);
		if (!InitOK) {
			return super.onKeyUp(keyCode, event);
		}

		int keyCodeTmp = XUtility.getKeyCodeByKeyEvent(mSystemInfo, keyCode);
		if (keyCodeTmp != -1) {
			nativeKeyUp(keyCodeTmp);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "++ ON DESTROY ++");

		this.unregisterReceiver(mReceiver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final CharSequence[] game_list = { "羽毛球游戏", "卡通场景", "写实场景", "奥运会场景",
				"脑力加加场景" };

		// Android calls this once per id the first time showDialog uses it and reuses the dialog
		// afterwards, so the repeated requests from ThreadStoragePathCheck redisplay a single
		// dialog; unknown ids return null.
		switch (id) {
		case DIALOG_BT_PAIRED_LIST:
			return new AlertDialog.Builder(this)
					.setTitle("Please select a device to connect").create();
		case DIALOG_BT_START_SERACH:
			ProgressDialog pdlg = new ProgressDialog(this);
			pdlg.setMessage("Please wait while scanning Bluetooth devices...");
			pdlg.setCancelable(true);
			return pdlg;

		case DIALOG_BT_SERACH_LIST:
			return new AlertDialog.Builder(this)
					.setTitle("Please select a device to connect").create();

		case DIALOG_LOAD_PROGRESS:
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage("Please wait while Game Start...");
			dlg.setCancelable(true);
			return dlg;
			
		case DIALOG_SELECT_GAME:
			return new AlertDialog.Builder(this)
					.setTitle("Please select a game")
					.setItems(game_list,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		case DIALOG_DOWNLOAD_PROGRESS:
			XSpecialSetting.displayCursor(this, true);
			return new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage("Game's Data Not Found!")
					.setPositiveButton("Exit",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Exit finishes the activity, and onStop then ends the
									// process.
									finish();
								}
							}).create();
		case DIALOG_STORAGE_PATH_CHECK:
			return new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage("Game's Data Not Found!")
			.setPositiveButton("Exit",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							finish();
						}
					}).create();
		default:
			break;
		}
		return null;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.e(TAG, "------------ xgame broadcast ------------");

			if (action.equals("jiajiaphonedisconnect")) {
				Log.e(TAG, "recv broadcast jiajiaphonedisconnect");
				// Disconnect reports the phone's IP with state 0 and connect with state 1; the IP
				// comes from the phoneIp extra and is null if the sender omitted it.
				nativeGetControllerServiceInfo(
						intent.getStringExtra("phoneIp"), 0);
			} else if (action.equals("jiajiaphoneconnect")) {
				Log.e(TAG, "recv broadcast jiajiaphoneconnect");
				nativeGetControllerServiceInfo(
						intent.getStringExtra("phoneIp"), 1);
			}
		}
	};

	public void connetPairedDevice(int deviceID) {
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "++ ON START ++");
		// Audio starts only after a successful onCreate; onPause and QuitLaunch stop it.
		if (InitOK) {
			mFMODAudioDevice.start();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning true without starting a search swallows the search key.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "++ ON PAUSE ++");

		// Tear-down mirrors onResume: the listener is removed, the view paused, audio and the
		// native game stopped, and the activity finished, so after a successful setup leaving the
		// foreground ends the game instead of suspending it.
		if (InitOK) {
			if (sensorManager != null && accelSensor != null) {
				sensorManager.unregisterListener(listener, accelSensor);
			}
			XSpecialSetting.displayCursor(this, true);
			XSpecialSetting.setDefaultMode(this);
			this.mGLView.onPause();
			mFMODAudioDevice.stop();
			
			nativeStop();
			this.finish();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		Log.e(TAG, "++ ON STOP ++");
		// Runs whether or not InitOK is set, so a failed setup also ends here; System.exit ends
		// the whole process, including ThreadStoragePathCheck and all native state.
		this.finish();
		
		Log.e(TAG, "++ XGame Exit ++");
		System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "++ ON RESUME ++");

		if (InitOK) {
			// SENSOR_DELAY_GAME sets the accelerometer event rate; listener forwards every reading
			// to native code.
			if (sensorManager != null && accelSensor != null) {
				sensorManager.registerListener(listener, accelSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
			XSpecialSetting.displayCursor(this, false);
			XSpecialSetting.setRcSensorAirMouse(this);
			this.mGLView.onResume();
		}
	}

	/**
	 * Stops DeamonService, then the native game before the audio device, then finishes the
	 * activity and exits the process.
	 */
	public void QuitLaunch() {
		Log.e(TAG, "++ QuitLaunch ++");

		Intent intent = new Intent(this, DeamonService.class);
		this.stopService(intent);

		nativeStop();
		mFMODAudioDevice.stop();

		this.finish();
		System.exit(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates option_menu, whose MiniStats and quitgame items are handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}
	
	private SensorEventListener listener = new SensorEventListener() {
		// Counts accelerometer events from 0 up to 30 and then wraps to 0, so the log line fires
		// once every 31 events: first at event 10, next at event 41.
		private int times = 0;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values 0 to 2 are the x, y and z acceleration; they reach native code on every
			// event, and only the log line is throttled.
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				nativeOnSensorChanged(x, y, z);
				if (times == 30)
					times = 0;
				else
					times++;
				if (times == 10)
					Log.e(TAG, "Accelerometer Sensor: " + x + ", " + y + ", "
							+ z);
				break;
			default:
				break;
			}
		}
	};

	// Handles connection state changes and controller data messages
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// An arg1 of 3 is treated as connected and reported with all seven data bytes
				// zero; other states are only logged.
				switch (msg.arg1) {
				case 3: {
					// connected
					nativeBluetoothPhoneMessage(PHONE_CONNECTED, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 
							(byte) 0, (byte) 0, (byte) 0);
					break;
				}
				default:
					break;
				}
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// A key-motion packet is exactly 19 bytes starting with '+', '+', 6, 0; bytes 10
				// to 16 are passed on in order, and byte 10 is logged as the pressed key when it
				// is nonzero.
				if (msg.arg1 == 19 && readBuf[0] == '+'
						&& readBuf[1] == '+' && readBuf[2] == 6
						&& readBuf[3] == 0) {
					if (readBuf[10] != 0) {
						Log.e(TAG, " key pressed " + readBuf[10]);
					}

					nativeBluetoothPhoneMessage(PHONE_KEYMOTION, readBuf[10],	readBuf[11], readBuf[12], readBuf[13], 
							readBuf[14], readBuf[15], readBuf[16]);	
					
				} else if (readBuf[0] == '+' && readBuf[1] == '+'
						&& readBuf[2] == 13 && readBuf[3] == 0) {
					byte gamestate = readBuf[14];
				} 
				
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private void ensureDiscoverable() {
		if (D)
			Log.d(TAG, "ensure discoverable");
	}

	private void connetPairedDevice() {
	}

	private void setupbtService() {
		Log.d(TAG, "setupChat()");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);

		// For REQUEST_ENABLE_BT, success calls setupbtService, while refusal or an error shows a
		// toast and finishes the activity.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				setupbtService();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Both handled items report true, MiniStats through the return after the switch; other
		// items return false so the framework goes on with its normal menu handling.
		case R.id.MiniStats:
			nativeShowMiniStats();
			break;
		case R.id.quitgame:
			// Quitting is left to native code; this method does not finish the activity itself.
			nativeExitGame();
			return true;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Each System.loadLibrary call throws UnsatisfiedLinkError if its library is missing, which
	 * aborts onCreate; the list runs from third-party libraries through the engine and gdk
	 * libraries to Launch last, so add any new library after the ones it links against.
	 */
	private void loadAllLibrary() {
		Log.e(TAG, "++ start loadLibrary ++");

		System.loadLibrary("lua");
		System.loadLibrary("ft2");
		System.loadLibrary("tinyxml");
		System.loadLibrary("minizip");

		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");

		System.loadLibrary("Engine");
		System.loadLibrary("RenderDriver");
		System.loadLibrary("GUISystem");
		System.loadLibrary("PhysicsSystem");
		System.loadLibrary("FModAudio");
		System.loadLibrary("input_client");
		System.loadLibrary("InputManager");

		System.loadLibrary("gdk_core");
		System.loadLibrary("gdk_net");
		System.loadLibrary("utility");
		System.loadLibrary("curl");
		System.loadLibrary("filesynmgr");

		System.loadLibrary("gdk_common");
		System.loadLibrary("gdk_jiajia");

		System.loadLibrary("GameCommon");
		System.loadLibrary("Launch");

		Log.e(TAG, "++ loadLibrary success ++");
	}

	/**
	 * Implemented in the libraries loaded by loadAllLibrary; calling any of these before that load
	 * throws UnsatisfiedLinkError.
	 */
	public native int nativeInit(String params, String gameRootPath,
			String deviceIdentity, String filesDir);

	public native int nativeIsDownloadingGamesData();

	public native void nativeSetSystemInfo(XSystemInfo info);

	private static native void nativeOnSensorChanged(float x, float y, float z);

	private static native void nativeKeyDown(int keyCode);

	private static native void nativeKeyUp(int keyCode);

	public native void nativeTouchEvent(int action, float x, float y);

	private native void nativePause();

	private native void nativeResume();

	public native void nativeStop();

	private native void nativeExitGame();

	public native void nativeShowMiniStats();

	/**
	 * In this class msgType is either PHONE_CONNECTED with all bytes zero or PHONE_KEYMOTION with
	 * packet bytes 10 to 16.
	 */
	private native void nativeBluetoothPhoneMessage(int msgType, byte data1,
			byte data2, byte data3, byte data4, byte data5, byte data6,
			byte data7);

	public native void nativeGetControllerServiceInfo(String ip, int state);
	
	/**
	 * Runs off the main thread and posts a StoragePathCheck message to mMainHandler every 200 ms
	 * while bThreadStoragePathCheck is false, so the dialog is shown on the main thread; an
	 * interrupt prints the stack trace and ends the loop.
	 */
	class ThreadStoragePathCheck extends Thread{  
		      
	    @Override  
	    public void run() {  
	    	try {
	    		while(false == bThreadStoragePathCheck){
	    			Message m = mMainHandler.obtainMessage();  
		            m.obj = "StoragePathCheck";
		            mMainHandler.sendMessage(m);
	    			Thread.sleep(200);
	    		}
	    	} catch (InterruptedException e) {
	    		e.printStackTrace();
	    	}	          
	    }  
	}
}
