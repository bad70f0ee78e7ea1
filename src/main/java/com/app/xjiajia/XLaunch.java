/*
 * Starts the game engine's native libraries in one full-screen activity. onCreate loads the
 * libraries, finds the external storage root and checks the game data. Then it either opens a
 * chain of download and extract dialogs, or builds the GL surface view, restarts the background
 * service and checks for updates. A main handler turns posted strings into managed dialogs, so
 * helper threads and the download callback reach the UI through it. InitOK is set only on the full
 * start path and gates key forwarding, audio start and the pause and resume work that calls native
 * code. Broadcast, sensor and phone-message handlers pass input to native methods, as do the
 * public Java* methods.
 */
package com.app.xjiajia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.fmod.FMODAudioDevice;

public class XLaunch extends Activity {  

	/**
	 * Created in several places: in each early-return branch of onCreate without being shown,
	 * again in InitView when the user confirms a download or extract, and on the full start path,
	 * where it becomes the content view. onPause and onResume touch it only when InitOK is true.
	 */
	private DemoGLSurfaceView mGLView;
	/**
	 * True only after onCreate passes the storage, data and free-space checks. While false, keys
	 * go straight to the framework, and onStart, onPause and onResume skip all native, audio and
	 * sensor work.
	 */
	private boolean InitOK = false;
	public String sdCardPath	=	"";
	/**
	 * Set when the user accepts either the download prompt or the extract prompt.
	 */
	public boolean bClickedDownload = false; 
	public static int IWidth = 0;
	public static int IHeight = 0;
	private XUpdate mUpdateManager;
	public static int ISGameQuit = 0;
	
	/**
	 * Static, so every instance shares it. onCreate fills it from XML resources before anything
	 * reads the storage path, the resolution or the key mapping from it.
	 */
	public static XSystemInfo mSystemInfo = new XSystemInfo();
	/**
	 * Built on the UI thread in onCreate, so messages posted from other threads are handled where
	 * showDialog may be called.
	 */
	public  Handler						mMainHandler;
	public  Handler						mChildLoopHandler;
	ProgressDialog 						mProcDialog;
	ProgressDialog 						dialogdownLoading				= null;
	public ProgressDialog 				dialogDownloadData				= null;
	public ProgressDialog 				dialogExtractZip				= null;
	
	private static final int            DIALOG_SELECT_GAME				= 9;
	private static final int            DIALOG_LOAD_PROGRESS			= 10;
	public static final int            DIALOG_DOWNLOAD_PROGRESS		= 11;
	public static final int            DIALOG_STORAGE_PATH_CHECK		= 12;
	public static final int            DIALOG_SPACE_CHECK				= 13;	
	public static final int            DIALOG_EXTRACT_PROGRESS			= 14;
	public static final int            DIALOG_EXTRACT_FINISH			= 15;
	public static final int            DIALOG_EXTRACT_READY				= 16;
	public static final int            DIALOG_EXTERNAL_ERROR			= 17;
	
	
	private static final String TAG = "X++Launch";
	private static final boolean D = true;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	
	public String mDeviceIndentiy = "";
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
	
	
	private TextView mTitle;
	
	private boolean bLaunchMode = false;
	
	private String mConnectedDeviceName = null;
	private StringBuffer mOutStringBuffer;

	
	private BluetoothService mbtService = null;
	
	private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();
	
	public static final int PHONE_CONNECTED 	= 1;
	public static final int PHONE_DISCONNECTED 	= 2;
	public static final int PHONE_KEYMOTION 	= 3;
	
	private static final int DIALOG_BT_PAIRED_LIST = 	1;
	private static final int DIALOG_BT_START_SERACH = 	2;
	private static final int DIALOG_BT_SERACH_LIST = 	3;
	
	private SensorManager sensorManager	=	null;
	private Sensor accelSensor = null;
	
	/**
	 * If this is already true when a ThreadStoragePathCheck wakes, that thread posts nothing.
	 */
	public boolean bThreadStoragePathCheck 	=	false;
	public String szBundleParams = null;
	/**
	 * Sends every accelerometer reading straight to native code and logs one sample in 31. times
	 * counts 1 up to 30, resets to 0 on the next event, and the log fires when it reaches 10.
	 * Gyroscope events are ignored. The listener is registered only for the accelerometer, in
	 * onResume, and unregistered in onPause.
	 */
	private SensorEventListener listener =  new SensorEventListener()
											{
											    private int times = 0;
											     
											    @Override
											    public void onAccuracyChanged(Sensor sensor, int accuracy) 
											    {
											    }
											 
											    @Override
											    public void onSensorChanged(SensorEvent event) 
											    {
											        float fx	=	event.values[0];											      
											        float fy	=	event.values[1];
											        float fz	=	event.values[2];
											        
											        switch(event.sensor.getType()){  
											        case Sensor.TYPE_GYROSCOPE:  
											        	break; 
											        case Sensor.TYPE_ACCELEROMETER:
											            nativeOnSensorChanged(fx, fy, fz);
											            if(times == 30)
											            {
											                times = 0;
											            }
											            else
											            {
											                times++;
											            }
											            if(times == 10)
											            {
											            	Log.e(TAG,"Accelerometer Sensor: "+  fx +", " + fy + ", " + fz);
											            }
											 
											            break;
											        }         
											    }
											};
	int m_count = 0;
												
    /**
     * Runs the launch checks in a fixed order and stops at the first that fails. No storage path
     * posts the storage-error dialog, an existing data zip posts the extract prompt, and a missing
     * engine file posts the download prompt. Each of these returns early with InitOK still false
     * and no content view set, leaving the next step to the dialog buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     
    	super.onCreate(savedInstanceState);
        Log.e(TAG, "++ ON CREATE ++");
        
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       
        // Both actions go to the same receiver, which passes the phone address to native code.
        // onDestroy unregisters it.
        registerReceiver(mReceiver, new IntentFilter("jiajiaphoneconnect"));
        registerReceiver(mReceiver, new IntentFilter("jiajiaphonedisconnect"));
        
        // Must run before getExternalStoragePath and getResolutionState are read below, since both
        // come from these settings.
        mSystemInfo.loadXMLSetting(getResources());
        mMainHandler = new Handler()
            {
            @Override
            public void handleMessage(Message msg)
            		{
            		// msg.obj must be one of these exact strings, and it picks the managed dialog
            		// to show. An unknown string shows nothing. Dialogs go through showDialog, so
            		// onCreateDialog builds each id only on first use.
            		if( ((String)msg.obj).equals("StoragePathCheck"))
            			showDialog(DIALOG_STORAGE_PATH_CHECK);
            		else if( ((String)msg.obj).equals("space"))
            			showDialog(DIALOG_SPACE_CHECK);
            		else if( ((String)msg.obj).equals("Downloading"))
            			showDialog(DIALOG_DOWNLOAD_PROGRESS);
            		else if( ((String)msg.obj).equals("Ready to Extract"))
            			showDialog(DIALOG_EXTRACT_READY);
            		else if( ((String)msg.obj).equals("Start Extract"))
        				showDialog(DIALOG_EXTRACT_PROGRESS);
        			else if( ((String)msg.obj).equals("Extracted"))
        				showDialog(DIALOG_EXTRACT_FINISH);
            		else if( ((String)msg.obj).equals("ExtrenalStorageError"))
            			showDialog(DIALOG_EXTERNAL_ERROR);
            		}
            };
        Bundle bundle	=	getIntent().getExtras();
        // The launchParams extra is optional; szBundleParams stays null when the intent has no
        // extras.
        if(bundle != null){
    	szBundleParams	=	bundle.getString("launchParams");
        Log.i(TAG,"LaunchParams"+ szBundleParams);
        }
        // The libraries must be loaded before any native method here or in the view is called. A
        // missing one throws UnsatisfiedLinkError and ends onCreate.
        loadAllLibrary();
        
        sdCardPath = mSystemInfo.getExternalStoragePath();

		String sFileName = sdCardPath + File.separator + XUtility.GamePathRoot+"/jiajia_sports_20120808.zip";
        File fZip	=	new	File(sFileName);
        
		sFileName = sdCardPath + File.separator + XUtility.GamePathRoot+"/GamesData/Engine/Engine.xup";
        File fXup	=	new	File(sFileName);
        
        if(sdCardPath == null)
        {
        	Message msg 	= mMainHandler.obtainMessage(); 
			msg.obj 	= "ExtrenalStorageError";
			mMainHandler.sendMessage(msg);
			return;
        }
        else
        {
		     // An archive already on storage takes priority over the engine-file check, so the
		     // user is asked to extract it even when the engine file exists.
		     if(fZip.exists())
		     {
		          Log.e(TAG,"zip File is existed Entering Extract");
				  {
					Message msg 	= mMainHandler.obtainMessage(); 
					msg.obj 	= "Ready to Extract";
					mMainHandler.sendMessage(msg);
					
					 mGLView = new DemoGLSurfaceView(this,
				                getIntent().getStringExtra("LaunchMode"));
					Log.e(TAG,"Extract gamedata");
					return;
				  }
		     }
		     else 
		     {
			        // With no archive and no engine file the game data are absent, so the user is
			        // offered the download.
			        if(!fXup.exists())
			        {
					     Log.e(TAG,"SDCard path is null");
			        	 Message msg 	= mMainHandler.obtainMessage(); 
			        	 msg.obj 	= "StoragePathCheck";
			        	 mMainHandler.sendMessage(msg);	
			        	 mGLView = new DemoGLSurfaceView(this,
				                getIntent().getStringExtra("LaunchMode"));
			        	 Log.e(TAG,"download gamedata"); 
			        	 return;
			        	 
			        }
		      }
        }
        
        
        XUtility.checkDeviceConfigXML(sdCardPath);
        XUtility.UpdateLanguageFile(sdCardPath);
        
	    // The identity is a fixed prefix followed by the strings returned by XUtility.getMacAddr
	    // and XUtility.getEthMacAddress, joined in that order.
	    mDeviceIndentiy = "XXXXXXXXXXXXXXXX";
	    mDeviceIndentiy += XUtility.getMacAddr(this);
	    mDeviceIndentiy += XUtility.getEthMacAddress();
		
		Log.e(TAG, "Launch Process:" + android.os.Process.myPid());
        String LaunchMode	=	getIntent().getStringExtra("LaunchMode");

        Log.i(TAG,"LaunchMode" + LaunchMode);
    	// A missing LaunchMode counts as the lobby. Only in that case is DeamonService stopped and
    	// started again, so it runs with the current GameDataPath extra.
    	if ((LaunchMode == null) || (LaunchMode.compareToIgnoreCase("Lobby x3 Lobby.map") == 0))
    	{
    		Intent intent = new Intent(this, DeamonService.class);
    		stopService(intent);
    		intent.putExtra("GameDataPath", sdCardPath);
    		startService(intent);
    	}
    	
			 // requestWindowFeature has to come before setContentView, so it stays ahead of it
			 // here.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
		     mGLView = new DemoGLSurfaceView(this,
		                LaunchMode);
		     
		    
		     // A positive value is used as the surface height, and the width is derived for 16:9,
		     // dividing first. 720 gives 720/9=80, times 16 = 1280, so 1280x720; 721 also gives a
		     // width of 1280. Zero or less keeps the view's natural size.
		     int resolutionSize	=	mSystemInfo.getResolutionState();
		     if(resolutionSize > 0)
		     {
			     mGLView.getHolder().setFixedSize(resolutionSize/9*16, resolutionSize);
		     }
			

		     
		     setContentView(mGLView);
			 
			 // The update manager is created only on this path, so StartInstallUpdate,
			 // JavaCopyFilePath and JavaDeleteFilePath need onCreate to have reached here.
			 mUpdateManager	=	new XUpdate(this);
			 mUpdateManager.savePath = sdCardPath + File.separator +  XUtility.GamePathRoot + File.separator + "UserData" + File.separator + "Update" + File.separator;

			 // checkVersion gets the update folder and the game root. A false result is treated as
			 // too little free space: a helper thread shows the space dialog after 200 ms, and
			 // InitOK stays false.
			 if (!mUpdateManager.checkVersion(sdCardPath + File.separator +  XUtility.GamePathRoot + File.separator + "UserData" + File.separator + "Update" + File.separator, sdCardPath + File.separator +  XUtility.GamePathRoot + File.separator))
			 {
				Log.e(TAG, "There is not enough available space");
				ThreadStoragePathCheck msgthread = new ThreadStoragePathCheck();
				msgthread.strobj	=	"space";	
				msgthread.start();
			 }
			 else
			 {
				  	// Only looks up the accelerometer; onResume registers the listener when both
				  	// the manager and the sensor exist.
				  	sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
					if (sensorManager != null) 
					{  
					accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		          }
		         InitOK = true;
			 }
		}
	
    
    /**
     * Replaces the content with a GL view in lobby mode at a fixed 848x480, ignoring the
     * LaunchMode extra and the resolution setting. The download and extract confirm buttons call
     * this before starting their work.
     */
    public void InitView() {
			Log.e(TAG, "InitView");
			mGLView = new DemoGLSurfaceView(this,
	                "Lobby 0 Lobby.map");
			mGLView.getHolder().setFixedSize(848, 480);
			setContentView(mGLView);							
	}

 

    /**
     * Keys that the system-info mapping turns into anything other than -1 go to native code and
     * are consumed. The app-switch result is the exception: it is also passed on so the system can
     * still handle it. Unmapped keys, and every key before InitOK, fall through to the framework.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.e(TAG, "onKeyDown : "+keyCode + "ID:"+event.getDeviceId());
    	if(!InitOK)
    		return super.onKeyDown(keyCode, event);
		 
    	int keyCodeTmp = XUtility.getKeyCodeByKeyEvent(mSystemInfo, keyCode);
    	if(keyCodeTmp != -1)
    	{
    		nativeKeyDown(keyCodeTmp);
    		if (keyCodeTmp == KeyEvent.KEYCODE_APP_SWITCH)
    		{
    			return super.onKeyDown(keyCode, event);
    		}
    		else
    		{
    			return true;
    		}
    	}
			
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Unlike onKeyDown, every mapped key is consumed here, the app-switch result included.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	Log.e(TAG, "onKeyUp : "+keyCode + "ID:"+event.getDeviceId());
    	if(!InitOK)
    		return super.onKeyUp(keyCode, event);

    	int keyCodeTmp = XUtility.getKeyCodeByKeyEvent(mSystemInfo, keyCode);
    	if(keyCodeTmp != -1)
    	{
    		nativeKeyUp(keyCodeTmp);
    		return true;
    	}
			
		return super.onKeyUp(keyCode, event);
	}

    /**
     * Sends the quit broadcast, stops the background service, the native engine and audio, then
     * ends the whole process. Nothing after System.exit runs.
     */
    public void QuitLaunch() {
    	Log.e(TAG, "++ QuitLaunch ++");
    	sendBroadcast(new Intent("JiaJiaQuit"));
    	Intent intent = new Intent(this, DeamonService.class);
		
		this.stopService(intent);
		nativeStop();
    	mFMODAudioDevice.stop();
		finish();
    	System.exit(0);
    }
    
    public void StartInstallUpdate(String strParams){
    	Log.e("glen", "++ StartInstallUpdate ++");
    	mUpdateManager.installApk(strParams);
  	}
    
    /**
     * Matches strParams exactly against four phases; num is used only for PROGRESS and
     * TOTALDOWNLOADSIZE. For example, TOTALDOWNLOADSIZE 5000 then PROGRESS 2500 fills the bar
     * halfway. The dialog fields are set only when onCreateDialog builds those dialogs, so the
     * download and extract dialogs must have been shown before these calls.
     */
    public void GameDataDownloadState(String strParams,int num){
    	
    	if(strParams.compareTo("PROGRESS") == 0)
    	{
    		dialogDownloadData.setProgress(num);
    	}
    	else if(strParams.compareTo("TOTALDOWNLOADSIZE") == 0)
    	{
          	dialogDownloadData.setMax(num);
    	}
    	else if(strParams.compareTo("Download Finish") == 0)
    	{
    			// Closing the bar and posting Start Extract chains straight into the extraction
    			// spinner.
    			dialogDownloadData.cancel();
    		Log.e("XLaunch","download finish callback");
    		{
			Message msg 	= mMainHandler.obtainMessage(); 
			msg.obj 	= "Start Extract";
			mMainHandler.sendMessage(msg);
    		}
    	}
    	else if(strParams.compareTo("Extracted") == 0)
    	{
    		// Posting Extracted opens the final dialog, whose button finishes the activity.
    		dialogExtractZip.cancel();
    		{
    			Message msg 	= mMainHandler.obtainMessage(); 
    			msg.obj 	= "Extracted";
    			mMainHandler.sendMessage(msg);
    		}
    	}
  	}
    /**
     * Copies a path from the update staging folder onto the same relative path under the game
     * root. For example, strParams GamesData/Engine copies <root>/UserData/Update/GamesData/Engine
     * to <root>/GamesData/Engine.
     */
    public void JavaCopyFilePath(String strParams){
    	Log.e("glen", "++ JavaCopyFilePath ++");
    	String newPath = sdCardPath + File.separator +  XUtility.GamePathRoot + File.separator + strParams;
    	String oldPath	= sdCardPath + File.separator +  XUtility.GamePathRoot + File.separator + "UserData/Update/" + strParams;
    	mUpdateManager.copyFolder(oldPath,newPath);
  	}
    
    /**
     * Unlike JavaCopyFilePath, this passes the path on unchanged, with no root prefix added.
     */
    public void JavaDeleteFilePath(String strParams){
    	Log.e("glen", "++ JavaDeleteFilePath ++");  	
    	mUpdateManager.deleteFile(strParams);
  	}
    
    /**
     * Pairs with the two registerReceiver calls in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "++ ON DESTROY ++");
        this.unregisterReceiver(mReceiver);       
    }

    /**
     * The framework calls this the first time showDialog is used for an id and then reuses the
     * returned dialog, so each builder runs once per id for this activity. An unknown id returns
     * null. The download and extract progress dialogs also store themselves in fields that
     * GameDataDownloadState updates later.
     */
    @SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null; 
        ProgressDialog	dl	=	null;
        switch(id) {
            case DIALOG_BT_PAIRED_LIST:
            	
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Please select a device to connect")
                    .create();
                break;
            case DIALOG_BT_START_SERACH:
            	
            	dl = new ProgressDialog(this);
            	dialog = dl;
            	dl.setMessage("Please wait while scanning Bluetooth devices...");
            	dl.setCancelable(true);
            	
                break;
            case DIALOG_BT_SERACH_LIST:
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Please select a device to connect")
                    .create();
                break;
                
            case DIALOG_SELECT_GAME:
            	CharSequence[] game_list = {"羽毛球游戏","卡通场景","写实场景","奥运会场景","脑力加加场景"};
            	dialog = new AlertDialog.Builder(this)
            				.setTitle("Please select a game")
            				.setItems(game_list, new DialogInterface.OnClickListener() {
            					public void onClick(DialogInterface dialog, int which) {
            					}
            				})
            				.create();
            	break;    
            case DIALOG_LOAD_PROGRESS:
            	dl = new ProgressDialog(this);
            	dialog = dl;
            	dl.setMessage("Please wait while Game Start...");
            	dl.setCancelable(true);
            	break;
            case DIALOG_DOWNLOAD_PROGRESS:
    				 
				dialogDownloadData = new ProgressDialog(this);
				dialogDownloadData.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				
				// The maximum stays 0 until a TOTALDOWNLOADSIZE update arrives.
				dialogDownloadData.setMax(0);
				dialogDownloadData.setMessage(getString(R.string.downloadStr));
				dialogDownloadData.setCancelable(true);
				dialogDownloadData.show();  
				dialog = dialogDownloadData;
	        	    break;  
	        	    
	        // Confirming swaps in the lobby view and posts Downloading, which opens the download
	        // progress dialog. The message shows the storage path that was checked.
	        case DIALOG_STORAGE_PATH_CHECK:
	        	 dialog = new AlertDialog.Builder(this)
					    	.setTitle(getString(R.string.datanotfoundtitle))
							.setMessage(getString(R.string.datanotfoundmessage)+sdCardPath)		
							 .setPositiveButton(getString(R.string.datanotfoundbutton), new DialogInterface.OnClickListener() {  
						           public void onClick(DialogInterface dialog, int whichButton)
						            {  
						        		InitView();
						        		bClickedDownload	= true;
						        		{
							        	 Message msg 	= mMainHandler.obtainMessage(); 
					    				 msg.obj 	= "Downloading";
					    				 mMainHandler.sendMessage(msg);	
						        		}
						            }
						        }).create();
	        	 
		    	break;
		    // The Exit button finishes only this activity.
		    case DIALOG_SPACE_CHECK:
	        	 dialog = new AlertDialog.Builder(this)
					    	.setTitle("Error")
							.setMessage("There is not enough space!")		
							 .setPositiveButton("Exit", new DialogInterface.OnClickListener() {  
						           public void onClick(DialogInterface dialog, int whichButton)
						            {  
						        		finish();
						            }
						        }).create();  
		    	break;
        	case DIALOG_EXTRACT_PROGRESS:
        		dialogExtractZip = new ProgressDialog(this);
        		dialogExtractZip.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				dialogExtractZip.setTitle(getString(R.string.extracttitle));
				dialogExtractZip.setMessage(getString(R.string.extractmessage));
				dialogExtractZip.setCancelable(true);
				dialogExtractZip.show();  
				dialog = dialogExtractZip;
        		break;
        	case DIALOG_EXTRACT_FINISH:
        		dialog = new AlertDialog.Builder(this)
					    	.setTitle(getString(R.string.extractedtitle))
							.setMessage(getString(R.string.extractedmessage))		
							 .setPositiveButton(getString(R.string.dialogexit), new DialogInterface.OnClickListener() {  
						           public void onClick(DialogInterface dialog, int whichButton)
						            {  
						        		finish();
						            }
						        }).create();  
        		break;
        	// Follows the same flow as the download prompt, but skips the download and goes
        	// straight to the extraction spinner.
        	case DIALOG_EXTRACT_READY:
	        	 dialog = new AlertDialog.Builder(this)
					    	.setTitle(getString(R.string.zipfoundtitle))
							.setMessage(getString(R.string.zipfoundmessage))		
							 .setPositiveButton(getString(R.string.zipfoundbutton), new DialogInterface.OnClickListener() {  
						           public void onClick(DialogInterface dialog, int whichButton)
						            {  
						        		InitView();
						        		bClickedDownload	= true;
						        		{
							        	 Message msg 	= mMainHandler.obtainMessage(); 
					    				 msg.obj 	= "Start Extract";
					    				 mMainHandler.sendMessage(msg);	
						        		}
						            }
						        }).create();
	        	 
		    	break;
	        case DIALOG_EXTERNAL_ERROR:
	        	dialog = new AlertDialog.Builder(this)
			    	.setTitle(getString(R.string.notwriteabletitle))
					.setMessage(getString(R.string.notwriteablemessage))		
					.setPositiveButton(getString(R.string.dialogexit), new DialogInterface.OnClickListener() {  
						           public void onClick(DialogInterface dialog, int whichButton)
						            {  
						        		finish();
						            }
						        }).create();
	        	break;
			default:
				break;
        }
        
        return dialog;
    }

    public void connetPairedDevice(int deviceID)
    {
    }
    
    public void connetNewDevice(int deviceID)
    {
    }
    
    /**
     * Audio starts only on the full start path; before that the FMOD device is left idle.
     */
    public void onStart() {
    	
        super.onStart();
        Log.e(TAG, "++ ON START ++");


        if(InitOK) 
        mFMODAudioDevice.start();
    	
    }
    
    /**
     * Reports the search request as handled without opening any search UI.
     */
    public boolean onSearchRequested() {
    	
    	return true;
    }
    
    /**
     * When started fully, this restores the cursor and default mode, detaches the sensor, pauses
     * the GL view, stops native code and audio, then finishes. Leaving the foreground therefore
     * ends the activity instead of pausing it.
     */
    protected void onPause()
    {
		super.onPause();
		Log.e(TAG, "++ ON PAUSE ++");
		if(InitOK)
		{
			XSpecialSetting.displayCursor(this,true);
			XSpecialSetting.setDefaultMode(this);
			if(sensorManager != null && accelSensor != null){ 
			    sensorManager.unregisterListener(listener, accelSensor);
		    }
			mGLView.onPause();

			nativeStop();
			mFMODAudioDevice.stop();
			finish();
		}
		
    }

    /**
     * Runs on every stop, whatever InitOK says, and ends the process, so the launcher never comes
     * back from the background.
     */
    public void onStop() {
    	
    	super.onStop();
    	Log.e(TAG, "++ ON STOP ++");
    	this.finish();
       	Log.e(TAG, "++ XLaunch Exit ++");
    	System.exit(0);
    }
    
    
    /**
     * Sets the remote-control input mode and hides the cursor before attaching the accelerometer
     * at the fastest rate and resuming the GL view.
     */
    protected void onResume()
    {
    	super.onResume();
    	Log.e(TAG, "++ ON RESUME ++");
		if(InitOK)
		{
				XSpecialSetting.setRcSensorAirMouse(this);
				XSpecialSetting.displayCursor(this,false);
				if(sensorManager != null && accelSensor != null ){ 
					sensorManager.registerListener(listener, accelSensor,   
	                 SensorManager.SENSOR_DELAY_FASTEST);
			}
		
			mGLView.onResume();
		}
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    
    
    private void ensureDiscoverable() {
        if(D) Log.d(TAG, "ensure discoverable");
    }
    
    
    private void connetPairedDevice() 
    {
    }

       private void setupbtService() {
    	
        Log.d(TAG, "setupChat()");
    }
   
       /**
        * If the user refuses REQUEST_ENABLE_BT, a toast is shown and the activity finishes.
        */
       @Override
       public void onActivityResult(int requestCode, int resultCode, Intent data) {
           if(D) Log.d(TAG, "onActivityResult " + resultCode);
           switch (requestCode) {
           case REQUEST_CONNECT_DEVICE:
               if (resultCode == Activity.RESULT_OK) {
                   String address = data.getExtras()
                                        .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
               }
               break;
           case REQUEST_ENABLE_BT:
               if (resultCode == Activity.RESULT_OK) {
                   setupbtService();
               } else {
                   Log.d(TAG, "BT not enabled");
                   Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                   finish();
               }
           }
       }
       
       /**
        * Each scene item starts XGame in a new task with a Params string made of a name, 0 and a
        * map file. MiniStats goes to native code and quitgame to QuitLaunch. Other items return
        * false so the framework can handle them.
        */
       @Override
       public boolean onOptionsItemSelected(MenuItem item) {
           switch (item.getItemId()) {
           case R.id.MiniStats:
               nativeShowMiniStats();
               return true;
           case R.id.Olympic:
           {
               Intent intent = new Intent(this, XGame.class);
               intent.putExtra("Params", "Olympic 0 Olympic.map");
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
               return true;
           }
           case R.id.Tooncountry:
           {
               Intent intent = new Intent(this, XGame.class);
               intent.putExtra("Params", "Tooncountry 0 tooncountry.map");
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
               return true;
           }
           case R.id.A8:
           {
               Intent intent = new Intent(this, XGame.class);
               intent.putExtra("Params", "A8 0 A8.map");
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
               return true;
           }
           case R.id.quitgame:
               QuitLaunch();
               return true;
           }
           return false;
       }
       
       
       /**
        * Handles messages keyed by the MESSAGE_* constants; msg.obj carries the byte buffer for
        * reads.
        */
       private final Handler mHandler = new Handler() {
           @Override
           public void handleMessage(Message msg) {
               switch (msg.what) {
               case MESSAGE_STATE_CHANGE:
                   if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                   switch (msg.arg1) {
                   case 3: // connected: send the handshake packets to the phone
                   {
                       byte[] strHeader={0x2B,0x2B,0x00,0x00,0x00,0x00,0x0D,0x0A}; 
                       mbtService.write(strHeader);
                      
                      byte[] strPkgRsp={0x2B,0x2B,0x05,0x00,0x00,0x01,0x01,0x0D,0x0A}; 
                       mbtService.write(strPkgRsp);  
                      
                     // After both writes, native code is told the phone connected, with all seven
                     // byte arguments sent as zero.
                     nativeBluetoothPhoneMessage(PHONE_CONNECTED,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0);
                       break;
                   }
                   }
                   break;
                   
               case MESSAGE_WRITE:
                   break;
                   
               case MESSAGE_READ:
                   byte[] readBuf = (byte[]) msg.obj;
                   // A key-motion packet needs arg1 equal to 19 and these four leading bytes, so
                   // readBuf must hold at least 17 bytes. Bytes 10 through 16 go to native code as
                   // the seven arguments, and a nonzero byte 10 is also logged.
                   if((msg.arg1 == 19) && (readBuf[0] == 0x2B)&&( readBuf[1]==0x2B) && (readBuf[2] == 0x06) && (readBuf[3]==0x00))
                   {
                	if(readBuf[10] != 0)
                	{
                		 Log.e(TAG, " key pressed "+readBuf[10]);
                	}
                    nativeBluetoothPhoneMessage(PHONE_KEYMOTION, readBuf[10],readBuf[11],readBuf[12],readBuf[13],readBuf[14],readBuf[15],readBuf[16]);
                   }
                   else if((readBuf[0] == 0x2B)&&(readBuf[1] == 0x2B) && (readBuf[2] == 0x0D) && (readBuf[3]==0x00))
                   {
                	   byte startOK = readBuf[14];
                   }
                   break;
                   
               case MESSAGE_DEVICE_NAME:
                   // The name comes from the DEVICE_NAME entry of the message's data bundle and is
                   // shown in a short toast.
                   mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                   Toast.makeText(getApplicationContext(), "Connected to "
                                  + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                   break;
                   
              case MESSAGE_TOAST:
                   Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),Toast.LENGTH_SHORT).show();
                   break;
              default:
            	  break;
               }
           }
       };
       
       
  /**
   * Posts strobj to the main handler after 200 ms unless bThreadStoragePathCheck is already true.
   * Set strobj before start(), to one of the strings the main handler knows. An interrupt during
   * the sleep skips the post.
   */
  class ThreadStoragePathCheck extends Thread {		  
		String strobj;
         @Override
         public void run() {
         		try {
						if (!bThreadStoragePathCheck)
						{
	         					Thread.sleep(200);						
                                {
                                	 Message msg 	= mMainHandler.obtainMessage(); 

                      				 msg.obj 	= strobj;
                      				 mMainHandler.sendMessage(msg);	
                                }
                          }
						}
						
         		 catch (InterruptedException e) {
 					e.printStackTrace();
         		  }
         }
 }
  
     
     /**
      * Loads each library in the listed order with System.loadLibrary. If any one is missing, an
      * UnsatisfiedLinkError stops the list there.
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
      * Reports whether the controller-service package is installed, under the CheckService tag.
      * State 1 is sent when createPackageContext succeeds, state 0 when it throws
      * NameNotFoundException.
      */
     public void JavaCheckControllerService(){
  			try{
  				createPackageContext("com.app.controllerservice",0);
  				Log.e("JavaGetControllerServiceInfo", " TVControllerService Is Found");
   	 			nativeGetControllerServiceInfo("CheckService",1);
  				}catch(PackageManager.NameNotFoundException e){
  					Log.e("JavaGetControllerServiceInfo", " TVControllerService Not Found");
   	 				nativeGetControllerServiceInfo("CheckService",0);
  				e.printStackTrace();
  			}
     }
     /**
      * If the package is missing, nothing is sent to native code. Otherwise it reads two keys from
      * that package's shared preferences and sends each in its own call with state 1: first the
      * mobileIp1 value, then mobileIp2, with an empty string for a missing key.
      */
     public void JavaGetControllerServiceInfo(){
   	 			Context shareContext = null;
   				
   				try{
   					shareContext = createPackageContext("com.app.controllerservice",0);
   				}
   				catch(PackageManager.NameNotFoundException e)
    				{
   					Log.e("JavaGetControllerServiceInfo", " TVControllerService Not Found");
   					e.printStackTrace();
    				}
   				String strParams="";
   				if(shareContext != null)
   				{
   	 			SharedPreferences shareSP = shareContext.getSharedPreferences("myclover", Context.MODE_WORLD_READABLE);
   	 			
   	 			if(shareSP.contains("mobileIp1"))
   	 			{
   	 				strParams	=	shareSP.getString("mobileIp1",null);
   	 				Log.e("JavaGetControllerServiceInfo", shareSP.getString("mobileIp1",null));
   	 			}
   	 			else
   	 			{
   	 				Log.e("JavaGetControllerServiceInfo", " 1p no record");
   	 				strParams="";
   	 			}
  
   	 			nativeGetControllerServiceInfo(strParams,1);
   	 			
   	 		if(shareSP.contains("mobileIp2"))
   	 			{
   	 				strParams	=	shareSP.getString("mobileIp2",null);
   	 				Log.e("JavaGetControllerServiceInfo", shareSP.getString("mobileIp2",null));
   	 			}
   	 			else
   	 			{
   	 				Log.e("JavaGetControllerServiceInfo", " 2p no record");
   	 				strParams="";
   	 			}
 
   	 			nativeGetControllerServiceInfo(strParams,1);
   	 			}
      }
     /**
      * Implemented in the libraries loaded by loadAllLibrary; calling any of them before that
      * throws UnsatisfiedLinkError.
      */
     public native void nativeStop();
     public native void nativeSetSystemInfo(XSystemInfo mSystemInfo);
     public native void nativeGetControllerServiceInfo(String strParams,int state);
     public native int nativeInit(String strLaunchMode, String strGameRootPath, String szDeviceIdentity, String strFilesDir);
     public native void nativeShowMiniStats();
	 public native float nativeQueryDownloadState();
	 public native int nativeIsDownloadingGamesData();
     private native void nativeResume();
     private native void nativePause();
     private static native void nativeDone();
     private static native void nativeResize(int w, int h, int format, int rate);
     private static native void nativeKeyDown(int keyCode);
     private static native void nativeKeyUp(int keyCode);
     private static native void nativeOnSensorChanged(float fx,float fy,float fz);
     private native void nativeBluetoothPhoneMessage(int state,byte a0,byte a1,byte a2,byte a3,byte a4,byte a5,byte a6);
     public native void nativeTouchEvent(int keyCode,float Px,float Py);
    
    /**
     * On connect it sends phoneIp with state 1, and on disconnect with state 0, through the same
     * native call the controller-service methods use. A missing phoneIp extra is passed on as
     * null.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG,"------------ xlaunch broadcast ------------");   
            if (action.equals("jiajiaphonedisconnect")) {           	
            	Log.e(TAG,"recv broadcast jiajiaphonedisconnect");
            	nativeGetControllerServiceInfo(intent.getStringExtra("phoneIp"),0);
            }
            else if (action.equals("jiajiaphoneconnect")) {   
            	Log.e(TAG,"recv broadcast jiajiaphoneconnect");
            nativeGetControllerServiceInfo(intent.getStringExtra("phoneIp"),1);
            
            }

        } 
    };

}
