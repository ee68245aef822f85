/*
 * Hosts the game in a native-backed activity and passes lifecycle, key and activity-result events
 * to a shared SysFunc helper. onCreate copies sign-in values from the launching intent into
 * SysFunc config and then starts a background version check that fills SysFunc's static server
 * settings. downloadfile queues a file with the system DownloadManager and keeps its id in
 * mDownloadID. While the activity is resumed, a receiver watches for that id to finish and opens
 * the downloaded file as an Android package for installation.
 */
package org.cocos2dx.simplegame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bf.cbdagun2.R;
import com.bf.sysfunc.SysFunc;
import com.bf.sysfunc.UrlUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SimpleGame extends Cocos2dxActivity{
	/**
	 * Id returned by the latest enqueue; the receiver ignores completions for any other id, so a
	 * second download replaces the first as the one that gets installed.
	 */
	public long mDownloadID;
	public DownloadCompleteReceiver receiver;
	public DownloadManager manager;
    public static final int HTTP_REQUEST_SUCCESS = -1;
    public static final int HTTP_REQUEST_ERROR = 0;
    private SysFunc sysfunc;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		sysfunc = new SysFunc(this, this, R.drawable.icon);
		// Resets the in-game sign-in flag to "0" on every launch, before any launcher data is
		// read.
		SysFunc.WriteConfig("KW_HAVE_SIGNIN_IN_GAME", "0", 0);
		Log.e("userdata", "before hasExtra");
		if(getIntent().hasExtra("userdata")){
			Log.e("userdata", "hasExtra");
			Bundle extras = getIntent().getBundleExtra("userdata");
			// Values are copied only when NUMBERID is present; each key gets the id appended, so
			// id "42" stores signin under KW_CB_SIGNIN_42.
			if(extras.containsKey("NUMBERID")){
				String id = extras.getString("NUMBERID");
				String signin = extras.getString("SIGNIN");
				String last_signin = extras.getString("LASTSIGN");
				String wx_q = extras.getString("WXQ");
				String last_wx_q = extras.getString("LASTWXQ");
				
				String wx_y = extras.getString("WXY");
				String last_wx_y = extras.getString("LASTWXY");
				
								
				Log.e("GAMEDATA=", signin + "_" + last_signin + "_" + id + "_" + wx_q + "_" 
						+ last_wx_q + "_" + wx_y + "_" + last_wx_y);
				SysFunc.WriteConfig("KW_CB_SIGNIN_" + id, signin, 0);
				SysFunc.WriteConfig("KW_CB_LAST_SIGNIN_" + id,last_signin, 0);
				
				SysFunc.WriteConfig("KW_CB_WX_Q_" + id, wx_q, 0);
				SysFunc.WriteConfig("KW_CB_LAST_WX_Q_" + id, last_wx_q, 0);
				
				SysFunc.WriteConfig("KW_CB_WX_Y_" + id, wx_y, 0);
				SysFunc.WriteConfig("KW_CB_LAST_WX_Y_" + id, last_wx_y, 0);
			}

		}		

		sysfunc.Register();
		sysfunc.InitBundle();
		
		// manager and receiver must exist before onResume registers the receiver and before
		// downloadfile enqueues.
		PluginWrapper.init(this);
		
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);  
		receiver = new DownloadCompleteReceiver();  
		new CheckVersionTask(this).execute();
		MobclickAgent.updateOnlineConfig(this);
    }
    
    @Override  
    public void onStart() {
        super.onStart();
        
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    public void onDestroy(){
    	if (receiver != null){
    		unregisterReceiver(receiver); 
    	}
    	super.onDestroy();
    }
    
    @Override
    public void OnDrawFrame(){
    	SysFunc.MainThreadRun();
    }
    
    @Override
    protected void onPause() {
		sysfunc.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sysfunc.onResume();
		MobclickAgent.onResume(this);
		// Registration happens on every resume, but the receiver is unregistered only in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sysfunc.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a back press goes to SysFunc; if SysFunc returns true
			// the event is consumed, and otherwise the default handling runs.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if(sysfunc.onKeyDown(event.getKeyCode(), event))
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs the server version query off the UI thread and reports back on the UI thread in
	 * onPostExecute.
	 */
	class CheckVersionTask extends AsyncTask<String, Void, Integer> {
    	private Activity main;
    	private String versionMajor = "";
    	private String versionMinor = "";
    	
    	public CheckVersionTask(Activity main){
    		this.main = main;
    	}
    	
		@Override
		protected Integer doInBackground(String... params) {
			Integer ret = HTTP_REQUEST_ERROR;
			versionMajor = "";
			versionMinor = "";
			// The query runs only when the first element of the network status is non-zero;
			// otherwise the result stays HTTP_REQUEST_ERROR and the SysFunc fields keep their old
			// values.
			if(SysFunc.GetCurNet()[0] != 0){
				String[] versionDatas = UrlUtil.getVersion();
				versionMajor = versionDatas[0];
				versionMinor = versionDatas[1];
				SysFunc.mStrRoomConfig = versionDatas[2];
				SysFunc.mStrDownLoadUrl = versionDatas[3];
				SysFunc.mStrFunction = versionDatas[4];
				SysFunc.mStrRoomID = versionDatas[5];
				// Joins the first two fields with a bar, so a major of "1" and a minor of "0"
				// become "1|0".
				SysFunc.mStrLobbyVersion =  versionDatas[0] + "|" + versionDatas[1];
				SysFunc.mStrUpdateData = versionDatas[7];
                // Success requires both version parts to be non-empty, whatever the other fields
                // hold.
                if(versionMajor.equalsIgnoreCase("") || versionMinor.equalsIgnoreCase("")){
                	ret = HTTP_REQUEST_ERROR;
                }else{
                	ret = HTTP_REQUEST_SUCCESS;
                }
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Sent whatever the result is, so the game side always hears that the check has ended.
			SysFunc.ButtonClickReturn(996, 0);
            switch(result){
            case HTTP_REQUEST_SUCCESS:
            	if(versionMajor.equalsIgnoreCase("1") && versionMinor.equalsIgnoreCase("0")){
            	}else{
            	}
            	break;
            case HTTP_REQUEST_ERROR:
            	break;
            }
		}
    }
	
	class DownloadCompleteReceiver extends BroadcastReceiver  
	{  
	    @Override  
	    public void onReceive(Context context, Intent intent){ 
	    	// The download id is checked against mDownloadID, and -1 is used when the broadcast
	    	// carries no id.
	    	if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))  
	        {           
	    		long downloadid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	            if (downloadid == mDownloadID)  
	            {  
	            	Toast.makeText(context,"下载完成",Toast.LENGTH_SHORT).show();
	            	
	                Intent install = new Intent();  
	                DownloadManager.Query query = new DownloadManager.Query();
	                query.setFilterById(downloadid);
	                Cursor c = manager.query(query);
	                // The install intent starts only when the query returns a row with
	                // STATUS_SUCCESSFUL; in every other case the cursor is just closed.
	                if(c.moveToFirst()){
	                	int statusColumn = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
	                	if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(statusColumn)){
		                	String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		                	Log.e("to install", Uri.parse(filename).getPath());
		                    
		                    install.setAction(Intent.ACTION_VIEW);   
		                	install.setDataAndType(Uri.parse(filename), "application/vnd.android.package-archive"); //settype MIME type 
		                	// A new-task flag is set because the intent is started from broadcast
		                	// handling.
		                	install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                	startActivity(install); 
	                	}
	                }
	                c.close();
	            }  
	        }  
	    }  
	};  
	
	public void downloadfile(String url, String filename){
		Log.e("aaaaaa","downloadfile" + url + filename);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url)); 
		// Either mobile or Wi-Fi may carry the download, because the flags are OR-ed together.
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		down.setShowRunningNotification(true);
		down.setVisibleInDownloadsUi(true);
		down.setTitle("打滚游戏");
	    // Without mounted external storage, no destination is set and DownloadManager picks its
	    // own location.
	    if (existSDcard())
	    {
	    	down.setDestinationInExternalPublicDir("/",filename);       
	    	Log.e("setDestinationInExternalPublicDir",Environment.getExternalStorageDirectory().getPath() + "/" + filename);
	    	File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + filename);
	    	// Removes an earlier file at the target path before the request is queued.
	    	if (f.exists())
	    	{
	    		f.delete();
	    	}
	    }     
 
	    mDownloadID = manager.enqueue(down);
	}
	
	public static boolean existSDcard()
	{
		// Returns true only for a writable mount; a read-only mount reports a different state and
		// yields false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
    static{
    	// Loads the native "game" library when the class is first initialized, before any
    	// instance's onCreate runs.
    	System.loadLibrary("game");
    }

}
