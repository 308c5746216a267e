/*
 * Shows a full-screen splash while a background thread syncs the app's catalogue from the network
 * into the local database, then opens the view-pager screen. onCreate records the screen size and
 * device id and starts MeThread. The thread reads the stored base info and downloads base info,
 * channels, home items and services when nothing is stored or the server's data version is newer.
 * It also sets the shared GlobalVariable.STYLE. Every outcome except the offline first launch is
 * posted as one MSG_TAG message to MeHandler on the main looper, with arg1 as a result code and
 * arg2 as a detail; the handler updates the status text and, on success, moves on after three
 * seconds.
 */
package com.alrerio.mcompany4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerio.common.network.GetDataFromNetWork;
import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.ChannelBean;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.sqlite.HomeBean;
import com.alrerio.common.sqlite.ServicesBean;
import com.alrerio.common.util.GlobalVariable;
import com.parse.Parse;
import com.parse.PushService;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class MainSplashActivity extends BaseActivity<Object> {
    /**
     * The what value of the only message MeThread sends; MeHandler ignores any other value.
     */
    private final int MSG_TAG = 1;
    TextView info;
    /**
     * Screen size in pixels, taken once in onCreate and passed to getHomeList whenever home items
     * are downloaded.
     */
    private int mWidth, mHeight;
    /**
     * Device id from TelephonyManager, sent only with the first base-info request, when the
     * database holds none.
     */
    private String imei;
    
    /**
     * Window flags are set before setContentView. Screen size and device id are read before the
     * thread starts because MeThread uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_splash);
        info = (TextView) this.findViewById(R.id.MainSplashActivity_Info);
        //create application directory by judging it already exists or not
        File file = new File(GlobalVariable.SAVE_PATH);
        if (!file.exists()) {
            file.mkdir();
        }

        info.setText(getString(R.string.msg_check_network));
        // size of screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        //get IMEI
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        //start thread
        new MeThread().start();
    }

    /**
     * Runs on the looper it is built with; MeThread gives it the main looper, so handleMessage may
     * update the views.
     */
    class MeHandler extends Handler {
        public MeHandler(Looper looper) {
            super(looper);
        }

        public MeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAG:
                    // arg1 picks the outcome: CODE_SUCCESS passes, 0 means a timeout, 1 an unknown
                    // host, and CODE_EXCEPTION any other failure. Only success leads on to the
                    // next screen.
                    boolean pass = false;
                    if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
                        // arg2 2 marks success without network, when stored data is used as it is,
                        // and a toast tells the user. Runs that synced send arg2 1.
                        if (msg.arg2 == 2){
                            Toast.makeText(getApplicationContext(), getString(R.string.NetworkExption2),Toast.LENGTH_SHORT).show();
                        }
                        info.setText(getString(R.string.msg_app_start));
                        pass = true;
                    }
                    if (msg.arg1 == 0){
                        info.setText(getString(R.string.msg_connection_time_out));
                        pass = false;
                    }
                    if (msg.arg1 == 1){
                        info.setText(getString(R.string.msg_unknow_host));
                        pass = false;
                    }
                    if (msg.arg1 == GlobalVariable.CODE_EXCEPTION){
                        pass = false;
                        info.setText(getString(R.string.msg_exceptipn));
                    }
                    //go in main activity
                    if(pass)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent();
                                // Finishing the splash right after the start keeps Back from
                                // returning to it.
                                mainIntent.setClass(MainSplashActivity.this,MainViewPagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainIntent);
                                MainSplashActivity.this.finish();
                            }
                        }, 3000);
            }
        }
    }

    /**
     * Does the whole sync off the main thread because it makes network calls, and reports only by
     * messages to meHandler.
     */
    class MeThread extends Thread {
        private MeHandler meHandler;

        private MeThread() {
        }

        @Override
        public void run() {
            // A plain Thread has no Looper unless one is prepared, so myLooper() is null here and
            // the handler takes the main looper.
            if (Looper.myLooper() != null) {
                meHandler = new MeHandler(Looper.myLooper());
            } else {
                meHandler = new MeHandler(Looper.getMainLooper());
            }
            meHandler.removeMessages(0);
            try{
                SharedPreferences sp = getSharedPreferences("QUIT_NUM", Context.MODE_PRIVATE);
                // The flag defaults to true, so the first launch after install, or after app data
                // is cleared, wipes the database once and then stores false.
                boolean firstApp = sp.getBoolean("IS_FIRST_APP", true);
                if(firstApp){
                    deleteDatabase(DatabaseImpl.DB_NAME);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("IS_FIRST_APP", false);
                    editor.commit();
                }
                // Push setup errors are swallowed so they never stop the data sync.
                try {
                    Parse.initialize(getApplicationContext(), getString(R.string.parse_application_id), getString(R.string.parse_client_key));
                    PushService.subscribe(getApplicationContext(), "alrerio", MainSplashActivity.class);
                } catch (Exception e) {
                }
                
            	Database db = new DatabaseImpl(getApplicationContext(), null,null,0);
            	// A null result selects the full download below; a stored bean selects the version
            	// check.
            	BaseInfoBean curBaseInfoBean = db.getBaseInfo();
            	// no stored base info yet
            	if (curBaseInfoBean == null){
            		// exists network
	            	if (isNetworkAvailable(getApplicationContext())){

						// get data from Internet
						GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
						
						// Only this first request sends the device id; later checks call
						// getBaseInfo() with no argument.
						BaseInfoBean baseInfoBean = getDataFromNetWork.getBaseInfo(imei);

						Database db0 = new DatabaseImpl(getApplicationContext(), null,null,0);
						// Favourites are emptied on each full download, before the new lists are
						// stored.
						db0.emptyFavorite();
						
						List<ChannelBean> channelBeanList = getDataFromNetWork.getChannelList();
						Database db2 = new DatabaseImpl(getApplicationContext(), null,null,0);
						db2.addToChannel(channelBeanList);
						
						List<HomeBean> homeList = getDataFromNetWork.getHomeList(mWidth,mHeight);
						Database db3 = new DatabaseImpl(getApplicationContext(), null,null,0);
						db3.addToHome(homeList);
						
						List<ServicesBean> servicesBeanList = getDataFromNetWork.getServicesList();
						Database db4 = new DatabaseImpl(getApplicationContext(), null,null,0);					
						db4.addToServices(servicesBeanList);
						// base info, with its data version, is stored last: a sync that fails
						// before it is done again on the next launch
						Database db1 = new DatabaseImpl(getApplicationContext(), null,null,0);
						db1.addToBaseInfo(baseInfoBean);
					//gray.white.red	
					if(baseInfoBean.getStyle().equals("gray") || baseInfoBean.getStyle().equals("white") || baseInfoBean.getStyle().equals("red")){
						GlobalVariable.STYLE = baseInfoBean.getStyle();
					}else{
						GlobalVariable.STYLE = "gray";
					}	
						
						// arg2 1 marks a sync done over the network.
						Message msg = meHandler.obtainMessage(MSG_TAG, GlobalVariable.CODE_SUCCESS, 1, null);
						meHandler.sendMessage(msg);
						
	            	}else{
	            		// Toast is shown on the main thread. No message follows, so the splash stays.
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				Toast.makeText(getApplicationContext(), getString(R.string.NetworkExption),Toast.LENGTH_SHORT).show();
	            			}
	            		});
	            	}
           
            	} else{
            		// exists network
	            	if (isNetworkAvailable(getApplicationContext())){
	
						GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
						BaseInfoBean baseInfoBean = getDataFromNetWork.getBaseInfo();
						
						//gray.white.red	
						if(baseInfoBean.getStyle().equals("gray") || baseInfoBean.getStyle().equals("white") || baseInfoBean.getStyle().equals("red")){
							GlobalVariable.STYLE = baseInfoBean.getStyle();
						}else{
							GlobalVariable.STYLE = "gray";
						}							
	            		
						// compare dataVersion . update database			
	            		if (Long.parseLong(curBaseInfoBean.getDataVersion()) < Long.parseLong(baseInfoBean.getDataVersion())){
	    					Database db0 = new DatabaseImpl(getApplicationContext(), null,null,0);
	    					db0.emptyFavorite();
	            			
	    					List<ChannelBean> channelBeanList = getDataFromNetWork.getChannelList();
	    					Database db1 = new DatabaseImpl(getApplicationContext(), null,null,0);
	    					db1.addToChannel(channelBeanList);
	    					
	    					List<HomeBean> homeList = getDataFromNetWork.getHomeList(mWidth,mHeight);
	    					Database db2 = new DatabaseImpl(getApplicationContext(), null,null,0);
	    					db2.addToHome(homeList);
	    					
	    					List<ServicesBean> servicesBeanList = getDataFromNetWork.getServicesList();
	    					Database db3 = new DatabaseImpl(getApplicationContext(), null,null,0);
	    					db3.addToServices(servicesBeanList);
	    					
	    					Database db4 = new DatabaseImpl(getApplicationContext(), null,null,0);
	    					
	    					// The stored bean is updated field by field rather than replaced, so
	    					// any field not copied here keeps its stored value.
	    					curBaseInfoBean.setDataVersion(baseInfoBean.getDataVersion());
	    					curBaseInfoBean.setProName(baseInfoBean.getProName());
	    					curBaseInfoBean.setLogo(baseInfoBean.getLogo());
	    					curBaseInfoBean.setStyle(baseInfoBean.getStyle());
	    					curBaseInfoBean.setUpdateUrl(baseInfoBean.getUpdateUrl());
	    					curBaseInfoBean.setBussname(baseInfoBean.getBussname());
	    					
	    					db4.addToBaseInfo(curBaseInfoBean);
	            		}
						// Sent whether or not the version was newer.
						Message msg = meHandler.obtainMessage(MSG_TAG, GlobalVariable.CODE_SUCCESS, 1, null);
						meHandler.sendMessage(msg);
	            	} else{
	            		// no network: use the stored style
	            		GlobalVariable.STYLE = curBaseInfoBean.getStyle();
	            		Message msg = meHandler.obtainMessage(MSG_TAG, GlobalVariable.CODE_SUCCESS, 2, null);
	            		meHandler.sendMessage(msg);
	            	}
            	}
            	
            }catch(SocketTimeoutException e){
                // Both timeout kinds share arg1 0, so the handler shows one time-out text. None of
                // the failure messages start the next screen.
                Message msg = meHandler.obtainMessage(MSG_TAG, 0, 0, null);
                meHandler.sendMessage(msg);

            }catch(TimeoutException e){
                Message msg = meHandler.obtainMessage(MSG_TAG, 0, 0, null);
                meHandler.sendMessage(msg);
            	
            }catch(UnknownHostException e){
                Message msg = meHandler.obtainMessage(MSG_TAG, 1, 0, null);
                meHandler.sendMessage(msg);

            }catch(Exception e){
                // Every other failure, including the NumberFormatException and null-style cases
                // above, maps to CODE_EXCEPTION.
                Message msg = meHandler.obtainMessage(MSG_TAG, GlobalVariable.CODE_EXCEPTION, 0, null);
                meHandler.sendMessage(msg);              
            }
        }
    }

}
