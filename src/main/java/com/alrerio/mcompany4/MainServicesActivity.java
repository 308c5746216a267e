/*
 * Builds a screen of up to six service shortcuts and handles a QQ sign-in whose avatar replaces
 * the login button. onCreate picks a skin layout, reads the service rows from the local database,
 * and binds one row to each icon slot by giving the icon the drawable id as its view id and the
 * row as a tag. onClick switches on that id and turns the row's ITEM_VAL into an email, call,
 * browser, map page or choice dialog. Sign-in starts TAuthView, whose result arrives as a
 * broadcast to AuthReceiver. That receiver chains openid, user-info and share calls, posts the
 * profile to the server, and starts QQThread to download the avatar, which QQHandler decodes on
 * the main thread.
 */
package com.alrerio.mcompany4;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrerio.bean.QQShareBean;
import com.alrerio.common.network.GetDataFromNetWork;
import com.alrerio.common.network.SimpleHttpPost;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;
import com.alrerio.common.util.MD5;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.TDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every service icon, so onClick must tell icons apart by the view
 * ids that initServices assigns.
 */
public class MainServicesActivity extends BaseActivity<Object> implements OnClickListener {
	
	//TextView 图片及文字
	ImageView one_img;
	TextView one_txt;
	ImageView two_img;
	TextView two_txt;
	ImageView three_img;
	TextView three_txt;
	ImageView four_img;
	TextView four_txt;
	ImageView five_img;
	TextView five_txt;
	ImageView six_img;
	TextView six_txt;
	RelativeLayout mTitleBarBg; //顶栏背景
	TextView mTitleBar_Title; //顶栏标题
	LinearLayout mLinearLayoutBg; //背景
	
	Button loginBtn;
	ImageView headBtn;
	
	/**
	 * Rows from the services table, each a map read through the keys ITEM_TITLE, ITEM_MODE and
	 * ITEM_VAL; filled by initData before initServices reads it.
	 */
	List<HashMap<String, Object>> myServicesList;
	public static final int REQUEST_PICK_PICTURE = 1001;
	/** 下载图片 **/
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Checked after each chunk in the download loop; when true the loop stops without sending
	 * DOWN_OVER, so the avatar is not reloaded.
	 */
	private boolean interceptFlag = false;
	
	/**
	 * Dialog id served by onCreateDialog and shown while the sign-in calls are running; QQThread
	 * also uses it as a message code to clear.
	 */
	public static final int PROGRESS = 0;  //dialog提示
	/**
	 * Sent as client_id to the auth view and to every API call, and also used as the file name of
	 * the downloaded avatar under SAVE_PATH.
	 */
	public String mAppid = "YOUR_QQ_APP_ID"; //appID
	public String mAccessToken; //token
	public String mOpenId; //openid
	private static final String CALLBACK = "tencentauth://auth.qq.com";//授权跳转
	/**
	 * Prefixed to the fields hashed into the verify parameter of the profile post.
	 */
	private static final String VERIFY = "YOUR_VERIFY_SALT"; //校验串
	private static final String SAVE_USER_XML = "http://api.vendor.example/v1/user/save_user.xml"; //保存用户信息
	private String scope = "get_user_info,add_share"; //授权参数
	/**
	 * Held so onDestroy can unregister it; it stays null if initQQLogin never ran.
	 */
	private AuthReceiver receiver;//QQ授权广播
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  //父类的方法

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除顶栏，只留一条

		// The three checks are independent, but only one STYLE value can match, so exactly one
		// layout is set for a known skin.
		if (GlobalVariable.STYLE.equals("gray")){
		setContentView(R.layout.main_services_gray);//不同皮肤设置不同layout
		}
		if (GlobalVariable.STYLE.equals("white")){
		setContentView(R.layout.main_services_white);
		}
		if (GlobalVariable.STYLE.equals("red")){
		setContentView(R.layout.main_services_red);
		}
		
		mTitleBarBg = (RelativeLayout)findViewById(R.id.TitleBar); //顶栏背景
		mTitleBar_Title = (TextView)findViewById(R.id.TitleBar_Title); //顶栏标题
		mTitleBar_Title.setText(getString(R.string.controlbar_services));
		initTitieBarStyle(); //设置顶栏背景
		
  		mLinearLayoutBg = (LinearLayout)findViewById(R.id.LinearLayout_Bg); //外围背景
		initBgStyle();
		
		// initQLogin registers the auth receiver, and initData has to run before initServices
		// because initServices reads myServicesList.
		initQQLogin(); //qq登录
		initData(); //数据
		initServices(); //服务
	}
	
	/** qq登录 **/
	private void initQQLogin() {
		// Each skin gets its own button drawable, following the same STYLE checks as the layout.
		loginBtn = (Button)findViewById(R.id.login);
		
		if (GlobalVariable.STYLE.equals("gray")){
			loginBtn.setBackgroundResource(R.drawable.qq_button_gray);
		}
		if (GlobalVariable.STYLE.equals("white")){
			loginBtn.setBackgroundResource(R.drawable.qq_button_white);
		}
		if (GlobalVariable.STYLE.equals("red")){
			loginBtn.setBackgroundResource(R.drawable.qq_button_red);
		}
		
		// If an avatar is already held from an earlier sign-in, it is shown instead of the login
		// button; otherwise the button shows and the avatar view is hidden.
		headBtn = (ImageView)findViewById(R.id.head);
		
		//初始化qq头像
		if(QQ_HEAD == null){
			loginBtn.setVisibility(View.VISIBLE);
			headBtn.setVisibility(View.GONE);
		}else{
			headBtn.setImageBitmap(QQ_HEAD);
			loginBtn.setVisibility(View.GONE);
			headBtn.setVisibility(View.VISIBLE);
		}
		
		// Tapping either the button or the avatar starts the authorization again.
		loginBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				auth(mAppid,"_slef");
			}
		});
		headBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				auth(mAppid,"_slef");
			}
		});
		// Registered here so the broadcast from the auth view can be caught after auth starts it.
		registerIntentReceivers(); // 注册intent接收者
	}
	
    /** 获得 分享，微博等 配置信息 **/
    private void initData(){
		// Loads every configured service row; its order decides which slot each service takes.
		Database db = new DatabaseImpl(this,null,null,0);
		myServicesList = db.getServicesList();
    }
    
    /** 设置 分享，微博 等 图片显示**/
    private void initServices(){
    	
		// Slots one to six are bound in list order; a list of size 0 or above 6 matches none of
		// the size checks below, so no slot is filled.
		one_img = (ImageView) findViewById(R.id.one_img);
		two_img = (ImageView) findViewById(R.id.two_img);
		three_img = (ImageView) findViewById(R.id.three_img);
		four_img = (ImageView) findViewById(R.id.four_img);
		five_img = (ImageView) findViewById(R.id.five_img);
		six_img = (ImageView) findViewById(R.id.six_img);
		
		one_txt = (TextView) findViewById(R.id.one_txt);
		two_txt = (TextView) findViewById(R.id.two_txt);
		three_txt = (TextView) findViewById(R.id.three_txt);
		four_txt = (TextView) findViewById(R.id.four_txt);
		five_txt = (TextView) findViewById(R.id.five_txt);
		six_txt = (TextView) findViewById(R.id.six_txt);
		
		//列表只有三个
		if(myServicesList.size()<=3){
			// With three services or fewer, the second row and its divider are hidden.
			findViewById(R.id.sercices_colum_bar).setVisibility(View.GONE);
			findViewById(R.id.sercices_colum_bar_img).setVisibility(View.GONE);
		}	
		
		// For each filled slot: title into the text, icon chosen from ITEM_MODE, row stored as a
		// tag under the drawable id, and that drawable id set as the view id so onClick can switch
		// on it.
		if(myServicesList.size()==1){	
			//显示文字
			one_txt.setText(myServicesList.get(0).get("ITEM_TITLE").toString());
			//显示图片
			int resource = initImg(one_img, myServicesList.get(0).get("ITEM_MODE").toString());
			//设置标签
			one_img.setTag(resource, myServicesList.get(0));
			// Replaces the layout id; after this the view is found by its drawable id, for example
			// the email drawable id for a mode "2" row.
			one_img.setId(resource);
			one_img.setOnClickListener(this);
			
			one_txt.setVisibility(View.VISIBLE);
			one_img.setVisibility(View.VISIBLE);
		}	
		// Same binding as above, repeated for each slot up to the list size; each size block fills
		// exactly that many slots.
		if(myServicesList.size()==2){		
			one_txt.setText(myServicesList.get(0).get("ITEM_TITLE").toString());
			int one = initImg(one_img, myServicesList.get(0).get("ITEM_MODE").toString());	
			one_img.setTag(one, myServicesList.get(0));
			one_img.setId(one);
			one_img.setOnClickListener(this);
			one_txt.setVisibility(View.VISIBLE);
			one_img.setVisibility(View.VISIBLE);
			
			two_txt.setText(myServicesList.get(1).get("ITEM_TITLE").toString());
			int two = initImg(two_img, myServicesList.get(1).get("ITEM_MODE").toString());
			two_img.setTag(two, myServicesList.get(1));
			two_img.setId(two);
			two_img.setOnClickListener(this);
			two_txt.setVisibility(View.VISIBLE);
			two_img.setVisibility(View.VISIBLE);
		}	
		if(myServicesList.size()==3){		
			one_txt.setText(myServicesList.get(0).get("ITEM_TITLE").toString());
			int one = initImg(one_img, myServicesList.get(0).get("ITEM_MODE").toString());
			one_img.setTag(one, myServicesList.get(0));
			one_img.setId(one);
			one_img.setOnClickListener(this);
			one_txt.setVisibility(View.VISIBLE);
			one_img.setVisibility(View.VISIBLE);
			
			two_txt.setText(myServicesList.get(1).get("ITEM_TITLE").toString());
			int two = initImg(two_img, myServicesList.get(1).get("ITEM_MODE").toString());
			two_img.setTag(two, myServicesList.get(1));
			two_img.setId(two);
			two_img.setOnClickListener(this);
			two_txt.setVisibility(View.VISIBLE);
			two_img.setVisibility(View.VISIBLE);
			
			three_txt.setText(myServicesList.get(2).get("ITEM_TITLE").toString());
			int three = initImg(three_img, myServicesList.get(2).get("ITEM_MODE").toString());
			three_img.setTag(three, myServicesList.get(2));
			three_img.setId(three);
			three_img.setOnClickListener(this);
			three_txt.setVisibility(View.VISIBLE);
			three_img.setVisibility(View.VISIBLE);
		}
		if(myServicesList.size()==4){	
			one_txt.setText(myServicesList.get(0).get("ITEM_TITLE").toString());
			int one = initImg(one_img, myServicesList.get(0).get("ITEM_MODE").toString());
			one_img.setTag(one, myServicesList.get(0));
			one_img.setId(one);
			one_img.setOnClickListener(this);
			one_txt.setVisibility(View.VISIBLE);
			one_img.setVisibility(View.VISIBLE);
			
			two_txt.setText(myServicesList.get(1).get("ITEM_TITLE").toString());
			int two = initImg(two_img, myServicesList.get(1).get("ITEM_MODE").toString());
			two_img.setTag(two, myServicesList.get(1));
			two_img.setId(two);
			two_img.setOnClickListener(this);
			two_txt.setVisibility(View.VISIBLE);
			two_img.setVisibility(View.VISIBLE);
			
			three_txt.setText(myServicesList.get(2).get("ITEM_TITLE").toString());
			int three = initImg(three_img, myServicesList.get(2).get("ITEM_MODE").toString());
			three_img.setTag(three, myServicesList.get(2));
			three_img.setId(three);
			three_img.setOnClickListener(this);
			three_txt.setVisibility(View.VISIBLE);
			three_img.setVisibility(View.VISIBLE);
			
			four_txt.setText(myServicesList.get(3).get("ITEM_TITLE").toString());
			int four=initImg(four_img, myServicesList.get(3).get("ITEM_MODE").toString());
			four_img.setTag(four, myServicesList.get(3));
			four_img.setId(four);
			four_img.setOnClickListener(this);
			four_txt.setVisibility(View.VISIBLE);
			four_img.setVisibility(View.VISIBLE);
		}
		if(myServicesList.size()==5){
			one_txt.setText(myServicesList.get(0).get("ITEM_TITLE").toString());
			int one = initImg(one_img, myServicesList.get(0).get("ITEM_MODE").toString());
			one_img.setTag(one, myServicesList.get(0));
			one_img.setId(one);
			one_img.setOnClickListener(this);
			one_txt.setVisibility(View.VISIBLE);
			one_img.setVisibility(View.VISIBLE);
			
			two_txt.setText(myServicesList.get(1).get("ITEM_TITLE").toString());
			int two = initImg(two_img, myServicesList.get(1).get("ITEM_MODE").toString());
			two_img.setTag(two, myServicesList.get(1));
			two_img.setId(two);
			two_img.setOnClickListener(this);
			two_txt.setVisibility(View.VISIBLE);
			two_img.setVisibility(View.VISIBLE);
			
			three_txt.setText(myServicesList.get(2).get("ITEM_TITLE").toString());
			int three = initImg(three_img, myServicesList.get(2).get("ITEM_MODE").toString());
			three_img.setTag(three, myServicesList.get(2));
			three_img.setId(three);
			three_img.setOnClickListener(this);
			three_txt.setVisibility(View.VISIBLE);
			three_img.setVisibility(View.VISIBLE);
			
			four_txt.setText(myServicesList.get(3).get("ITEM_TITLE").toString());
			int four = initImg(four_img, myServicesList.get(3).get("ITEM_MODE").toString());
			four_img.setTag(four, myServicesList.get(3));
			four_img.setId(four);
			four_img.setOnClickListener(this);
			four_txt.setVisibility(View.VISIBLE);
			four_img.setVisibility(View.VISIBLE);
			
			five_txt.setText(myServicesList.get(4).get("ITEM_TITLE").toString());
			int five = initImg(five_img, myServicesList.get(4).get("ITEM_MODE").toString());
			five_img.setTag(five, myServicesList.get(4));
			five_img.setId(five);
			five_img.setOnClickListener(this);
			five_txt.setVisibility(View.VISIBLE);
			five_img.setVisibility(View.VISIBLE);
		}
		
		// Six rows fill all six slots, the most this screen shows.
		if(myServicesList.size()==6){	
			one_txt.setText(myServicesList.get(0).get("ITEM_TITLE").toString());
			int one = initImg(one_img, myServicesList.get(0).get("ITEM_MODE").toString());
			one_img.setTag(one, myServicesList.get(0));
			one_img.setId(one);
			one_img.setOnClickListener(this);
			one_txt.setVisibility(View.VISIBLE);
			one_img.setVisibility(View.VISIBLE);
			
			two_txt.setText(myServicesList.get(1).get("ITEM_TITLE").toString());
			int two = initImg(two_img, myServicesList.get(1).get("ITEM_MODE").toString());
			two_img.setTag(two, myServicesList.get(1));
			two_img.setId(two);
			two_img.setOnClickListener(this);
			two_txt.setVisibility(View.VISIBLE);
			two_img.setVisibility(View.VISIBLE);
			
			three_txt.setText(myServicesList.get(2).get("ITEM_TITLE").toString());
			int three = initImg(three_img, myServicesList.get(2).get("ITEM_MODE").toString());
			three_img.setTag(three, myServicesList.get(2));
			three_img.setId(three);
			three_img.setOnClickListener(this);
			three_txt.setVisibility(View.VISIBLE);
			three_img.setVisibility(View.VISIBLE);
			
			four_txt.setText(myServicesList.get(3).get("ITEM_TITLE").toString());
			int four=initImg(four_img, myServicesList.get(3).get("ITEM_MODE").toString());
			four_img.setTag(four, myServicesList.get(3));
			four_img.setId(four);
			four_img.setOnClickListener(this);
			four_txt.setVisibility(View.VISIBLE);
			four_img.setVisibility(View.VISIBLE);
			
			five_txt.setText(myServicesList.get(4).get("ITEM_TITLE").toString());
			int five=initImg(five_img, myServicesList.get(4).get("ITEM_MODE").toString());
			five_img.setTag(five, myServicesList.get(4));
			five_img.setId(five);
			five_img.setOnClickListener(this);
			five_txt.setVisibility(View.VISIBLE);
			five_img.setVisibility(View.VISIBLE);
			
			six_txt.setText(myServicesList.get(5).get("ITEM_TITLE").toString());
			int six=initImg(six_img, myServicesList.get(5).get("ITEM_MODE").toString());
			six_img.setTag(six, myServicesList.get(5));
			six_img.setId(six);
			six_img.setOnClickListener(this);
			six_txt.setVisibility(View.VISIBLE);
			six_img.setVisibility(View.VISIBLE);
		}
    }
    
    /**显示图片**/
    int initImg(ImageView iv ,String mode){
    	// Maps the ITEM_MODE digit to an icon: "1" online contact, "2" email, "3" phone, "4" map,
    	// "5" website, "6" microblog; any other value sets no background and returns 0.
    	int resource = 0;
		if(mode.equals("1")){
			iv.setBackgroundResource(R.drawable.icon_onlincontact);
			resource = R.drawable.icon_onlincontact;
		}
		else if(mode.equals("2")){
			iv.setBackgroundResource(R.drawable.icon_email);
			resource = R.drawable.icon_email;
		}
		else if(mode.equals("3")){
			iv.setBackgroundResource(R.drawable.icon_tel);
			resource =R.drawable.icon_tel;
		}
		else if(mode.equals("4")){
			iv.setBackgroundResource(R.drawable.icon_map);
			resource = R.drawable.icon_map;
		}
		else if(mode.equals("5")){
			iv.setBackgroundResource(R.drawable.icon_website);
			resource = R.drawable.icon_website;
		}
		
		else if(mode.equals("6")){
			iv.setBackgroundResource(R.drawable.icon_microblog);
			resource = R.drawable.icon_microblog;
		}
		
		// The returned drawable id is both the tag key and the view id, which is how onClick later
		// matches a case.
		return resource;
    }
    
    /**显示自定义的dialog**/
	public void ShowCustomDialog(int mode,String[] val){
		// Builds a one-off dialog listing one tappable row per entry in val; mode picks how each
		// entry is parsed and what a tap does: 3 calls, 4 opens a map page, 6 opens a browser.
		LayoutInflater inflaterDl = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(this,R.style.Theme_CustomDialog);
		View layout = inflaterDl.inflate(R.layout.custom_dialog, null);
		layout.setFocusable(true);
		
		// Rows are stacked vertically in the dialog's center container.
		LinearLayout mLinearLayouts=(LinearLayout)layout.findViewById(R.id.dialog_center);
		mLinearLayouts.setOrientation(LinearLayout.VERTICAL); 
		mLinearLayouts.setGravity(Gravity.CENTER); 
		
		//关闭样式
		ImageView mImageClose = (ImageView)layout.findViewById(R.id.dialog_close);
		// The close icon cancels this dialog instance, captured as a final local.
		mImageClose.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();	
			}
		});
		
		//电话拨打模式
		if(mode==3){
			// Each entry is "label,number": the label is shown and the number is kept as the tag,
			// for example "Office,12345" shows Office and dials 12345.
			for(int i =0; i<val.length; i++){
				TextView textView = new TextView(getBaseContext());
				textView.setWidth(290);
				textView.setHeight(60);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(18);
				textView.setBackgroundResource(R.drawable.selector_pressed_bg);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pop_up_tel_icon, 0, 0, 0);
				textView.setCompoundDrawablePadding(10);
				textView.setPadding(10, 2, 10, 2);
				textView.setText(val[i].split(",")[0]);
				textView.setTag(val[i].split(",")[1]);
				textView.setGravity(Gravity.CENTER_VERTICAL);	
				textView.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View v) {

						// ACTION_CALL places the call directly instead of opening the dialer,
						// which on Android needs the CALL_PHONE permission.
						Intent telIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + v.getTag().toString()));
						startActivity(telIntent);
					}
				});
				
				// One params object is shared by the row and the divider that follows it, so both
				// get the same margins.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				param.gravity = Gravity.CENTER;
				param.setMargins(40, 4, 50, 4);
				
				mLinearLayouts.addView(textView,param);
				
				
				// A divider goes between rows but not after the last, so three entries get two
				// dividers.
				if(i <val.length-1){
					textView = new TextView(getBaseContext());
					textView.setWidth(290);
					textView.setHeight(2);
					textView.setBackgroundResource(R.drawable.pop_up_blue_line);
					mLinearLayouts.addView(textView,param);
				}
			}
		}
		// Each map entry is shown whole and kept whole as its tag; on tap its first two
		// comma-separated parts form the map query.
		if(mode==4){
			for(int i =0; i<val.length; i++){
				TextView textView = new TextView(getBaseContext());
				textView.setWidth(290);
				textView.setHeight(60);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(18);
				textView.setBackgroundResource(R.drawable.selector_pressed_bg);
				textView.setPadding(10, 2, 10, 2);
				textView.setText(val[i]);
				textView.setTag(val[i]);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View v) {
						String place = v.getTag().toString();
						Intent mainIntent = new Intent(MainServicesActivity.this, MainWebKitActivity.class);
						// An entry with no comma has no second part, so split(",")[1] would throw
						// here.
						mainIntent.putExtra("url", "http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+place.split(",")[0]+","+place.split(",")[1]);
						mainIntent.putExtra("title", place);
						startActivity(mainIntent);
					}
				});
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				param.gravity = Gravity.CENTER;
				param.setMargins(40, 4, 50, 4);
				
				mLinearLayouts.addView(textView,param);
				
				if(i <val.length-1){
					textView = new TextView(getBaseContext());
					textView.setWidth(290);
					textView.setHeight(2);
					textView.setBackgroundResource(R.drawable.pop_up_blue_line);
					mLinearLayouts.addView(textView,param);
				}
			}
		}
		// Each entry is "label,address"; the label is set first, then the tag is set again with a
		// scheme added when the address lacks "://".
		if(mode==6){
			for(int i =0; i<val.length; i++){
				TextView textView = new TextView(getBaseContext());
				textView.setWidth(290);
				textView.setHeight(60);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(18);
				textView.setBackgroundResource(R.drawable.selector_pressed_bg);
				
				textView.setPadding(10, 2, 10, 2);
				textView.setText(val[i].split(",")[0]);
				textView.setTag(val[i].split(",")[1]);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				
				textView.setText(val[i].split(",")[0]);
				if (val[i].split(",")[1].indexOf("://")<0){
					textView.setTag("http://"+val[i].split(",")[1]);
				}else{
					textView.setTag(val[i].split(",")[1]);
				}
				
				textView.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View v) {
						// ACTION_VIEW with the tagged URI lets the system choose the app that
						// opens it.
						Intent i = new Intent("android.intent.action.VIEW",Uri.parse(v.getTag().toString()));
						startActivity(i);	
					}
				});
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				param.gravity = Gravity.CENTER;
				param.setMargins(40, 4, 50, 4);
				
				mLinearLayouts.addView(textView,param);
				
				if(i <val.length-1){
					textView = new TextView(getBaseContext());
					textView.setWidth(290);
					textView.setHeight(2);
					textView.setBackgroundResource(R.drawable.pop_up_blue_line);
					mLinearLayouts.addView(textView,param);
				}
			}
		}
		
		//背景模糊
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// The blur-behind flag is set before the content is attached and the dialog is shown.
		dialog.setContentView(layout);
		dialog.show();
	}
    
    /** 设置顶栏样式**/
    private void  initTitieBarStyle(){
		if ( GlobalVariable.STYLE.equals("gray")){
			mTitleBarBg.setBackgroundResource(R.drawable.titlebar_bg_gray);
		}
		if ( GlobalVariable.STYLE.equals("white")){
			mTitleBarBg.setBackgroundResource(R.drawable.titlebar_bg_white);
		}
		if ( GlobalVariable.STYLE.equals("red")){
			mTitleBarBg.setBackgroundResource(R.drawable.titlebar_bg_red);
		}
	}
    
    /** 设置背景**/
   private void  initBgStyle(){
		if ( GlobalVariable.STYLE.equals("gray")){
		 mLinearLayoutBg.setBackgroundResource(R.drawable.bg_gray);
		}
		if ( GlobalVariable.STYLE.equals("white")){
		 mLinearLayoutBg.setBackgroundResource(R.drawable.bg_white);
		}
		if ( GlobalVariable.STYLE.equals("red")){
		 mLinearLayoutBg.setBackgroundResource(R.drawable.bg_red);
		}
	}
	
   
   /**服务按钮点击事件**/
	@Override
	public void onClick(View v) {
		// The view id here is the drawable id set in initServices, and each case reads the row
		// back from the tag stored under that same id.
		switch(v.getId())
       {      	    
            case R.drawable.icon_email:  //邮箱
            	// ITEM_VAL becomes the single recipient; subject, cc and body are sent empty.
            	HashMap<String, Object> email =(HashMap<String, Object>)v.getTag(R.drawable.icon_email);
  		
        		 String[] reciver = new String[] { email.get("ITEM_VAL").toString() }; 
        		 String[] mySbuject = new String[] {""};  
        		 String  myCc   = "";  
        		 String  mybody = "";   

        		 Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);  

        		 // The chooser lets the user pick which app sends the email.
        		 myIntent.setType("plain/text");  
        		 myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);  
        		 myIntent.putExtra(android.content.Intent.EXTRA_CC,    myCc);  
        		 myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);  
        		 myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);  
        		 startActivity(Intent.createChooser(myIntent, ""));  

            	break;
            case R.drawable.icon_map:   //地图
            	// ITEM_VAL holds one or more locations separated by ";".
            	HashMap<String, Object> map = (HashMap<String, Object>)v.getTag(R.drawable.icon_map);
            	String val = map.get("ITEM_VAL").toString();
 		  	   String[] map_ = val.split(";");
 		  	   // Several locations open the choice dialog in mode 4. Because String.split drops
 		  	   // trailing empty parts, "a,b;" gives one part and goes straight to the map page.
 		  	   if(map_.length>1){
 		  		 ShowCustomDialog(4, map_);
 		  	   }
 		  	   else{
 		  		Intent mainIntent = new Intent();
 		  		 mainIntent.setClass(this, MainWebKitActivity.class);
 		  		 // The first location's two comma parts form the query, and the row title becomes
 		  		 // the page title.
 		  		 mainIntent.putExtra("url", "http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+map_[0].split(",")[0]+","+map_[0].split(",")[1]+"");
 		  		 mainIntent.putExtra("title",map.get("ITEM_TITLE").toString());
 		  		 startActivity(mainIntent);
 		  	   }
            	break;
            case R.drawable.icon_microblog:  //微博
            	HashMap<String, Object> map_microblog=(HashMap<String, Object>)v.getTag(R.drawable.icon_microblog);
        	    // Each ";"-separated part goes to the dialog as a "label,address" entry in mode 6.
        	    String val_microblog = map_microblog.get("ITEM_VAL").toString();
        	    String[] wb = val_microblog.split(";");
        	    ShowCustomDialog(6, wb);
            	break;        	
            case R.drawable.icon_onlincontact: //在线
 	           HashMap<String, Object> map_onlincontact=(HashMap<String, Object>)v.getTag(R.drawable.icon_onlincontact);
        	   // Every ";" is removed and the rest is opened as a URL in the in-app web page.
        	   String val_onlincontact = map_onlincontact.get("ITEM_VAL").toString().replace(";", "");
        	   Intent mainIntent = new Intent();
           	   mainIntent.setClass(this, MainWebKitActivity.class);
           	   mainIntent.putExtra("url", val_onlincontact);
           	   mainIntent.putExtra("title",map_onlincontact.get("ITEM_TITLE").toString());
           	   startActivity(mainIntent);
            	break;
            case R.drawable.icon_tel:  //电话
            	 HashMap<String, Object> map_tel=(HashMap<String, Object>)v.getTag(R.drawable.icon_tel);
         	     // Each ";"-separated part becomes a "label,number" entry in the call dialog.
         	     String val_tel = map_tel.get("ITEM_VAL").toString(); 
         	     String[] tels = val_tel.split(";");
         	     ShowCustomDialog(3 ,tels);
            	break;
            case R.drawable.icon_website: //网址
            	HashMap<String, Object> map_website= (HashMap<String, Object>)v.getTag(R.drawable.icon_website);
         	    String val_website = map_website.get("ITEM_VAL").toString().replace(";","");
                  if (val_website != null && val_website.indexOf("://") < 0){
                	  val_website = "http://" + val_website;
                  }
                  Uri uri = Uri.parse(val_website);
                  Intent i = new Intent();
                  i.setAction(Intent.ACTION_VIEW);
                  i.setData(uri);
                  startActivity(i);
            	break;
            default:     	
            	break;
       }
	}
	
	/**QQ授权登录**/
	private void auth(String clientId, String value){
		// The auth view handles the sign-in; its result comes back as the broadcast that
		// AuthReceiver catches, not as an activity result.
		Intent intent = new Intent(this, TAuthView.class);   //向腾讯发请求
		intent.putExtra("client_id", clientId);
		intent.putExtra("scope", scope);
		intent.putExtra("target", value);
		intent.putExtra("callback", CALLBACK);
		startActivity(intent);
	}
	/** 注销广播接收者**/
	@Override
	protected void onDestroy() {
		// The null check keeps this from unregistering a receiver that was never registered.
		super.onDestroy();
		if (receiver != null)
			unregisterIntentReceivers();//注销接收者
	}
	/** 注册广播接收者
	 *  接受登录界面点击登录所反馈回来的消息 **/
	private void registerIntentReceivers() {
		// Listens only for the action the auth view broadcasts.
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// From Android 13 a runtime receiver needs an export flag; NOT_EXPORTED accepts only
		// broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);//注销接收者
	}
	
	/**
	 * 保存openid
	 * @param txt
	 */
	public void setOpenIdText(String txt) {
		// Stores the openid; it is set on the UI thread by the openid callback.
		mOpenId = txt;
	}
	/**
	 * 判断授权参数是否齐全
	 * @return 返回bolean 
	 */
	public boolean satisfyConditions() {
		// True only when the token, app id and openid are all non-null and non-empty.
		return (mAccessToken != null && mAppid != null && mOpenId != null
				&& !mAccessToken.equals("") && !mAppid.equals("") && !mOpenId
				.equals(""));
	}
	 /*
	  *控制ProdessBar显示 
	  */
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		// Only PROGRESS builds a dialog; any other id returns null.
		switch(id){
		case PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.msg_loading_wait));
			break;
		}
		return dialog;
	}
	/**
	 * 显示提示框
	 * @param title
	 * @param msg
	 */
	public void showMessage(String title, String msg) {
		// The message sits in a ScrollView so long text can scroll inside the dialog.
		Dialog dialog = new Dialog(this);
		ScrollView rootView = new ScrollView(this);
		TextView view = new TextView(this);
		view.setText(msg);
		rootView.addView(view);
		dialog.setContentView(rootView);
		dialog.setTitle(title);
		dialog.show();
	}
	/** 处理qq头像 **/
	class QQHandler extends Handler{
		/**
		 * Built with the main looper in QQThread, so handleMessage runs on the UI thread and can
		 * touch the views.
		 */
		public QQHandler(Looper loop){
			super(loop);
		}
		public QQHandler() {
		}
		/**
		 * Only DOWN_OVER is handled; DOWN_UPDATE messages are ignored.
		 */
		public void handleMessage(Message msg){
			switch(msg.what){
				case DOWN_OVER:
					QQ_HEAD = null;
					// Decodes at full size with ARGB_8888; the purgeable flags let the platform
					// free the pixel data under memory pressure on older Android versions.
					BitmapFactory.Options options = new BitmapFactory.Options(); 
					options.inJustDecodeBounds = false; 
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;     
					options.inInputShareable = true;  
					options.inSampleSize = 1;     
					// Reads the file QQThread just wrote, named after mAppid under SAVE_PATH.
					QQ_HEAD = BitmapFactory.decodeFile(GlobalVariable.SAVE_PATH+"/"+mAppid,options);//解析成bitmap对象 
					// Scales against a 320x480 base, for example a 480x800 screen gives 30*480/320
					// = 45 by 30*800/480 = 50 pixels.
					if(QQ_HEAD!=null)
					QQ_HEAD = Bitmap.createScaledBitmap(QQ_HEAD, 30*screenWidth/320, 30*screenHeight/480, false);
					// A failed decode leaves QQ_HEAD null, so the login button returns; a good one
					// replaces the button with the avatar.
					if(QQ_HEAD == null){
						loginBtn.setVisibility(View.VISIBLE);
						headBtn.setVisibility(View.GONE);
					}else{
						headBtn.setImageBitmap(QQ_HEAD);
						loginBtn.setVisibility(View.GONE);
						headBtn.setVisibility(View.VISIBLE);
					}
				break;
			}
		}
	}
   /** 下载QQ头像 **/
   class QQThread extends Thread {
	   /**
	    * Made in run, on the download thread.
	    */
	   private QQHandler qQHandler;
	   private String imgurl;
	   private QQThread(String imgurl){
		   this.imgurl = imgurl;
	   }
	  /**
	   * Downloads the avatar at imgurl into SAVE_PATH/mAppid and then signals QQHandler to load
	   * it.
	   */
	  public void run() {
			// A plain Thread has no looper of its own, so this normally falls back to the main
			// looper.
			if (Looper.myLooper() != null)
				qQHandler = new QQHandler(Looper.myLooper());
			else
				qQHandler = new QQHandler(Looper.getMainLooper());
			qQHandler.removeMessages(PROGRESS);
			Message msg;

			try {
				// Any URL or I/O error is caught and printed below, and no DOWN_OVER is sent, so
				// the screen stays as it was.
				URL url = new URL(imgurl); 
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection(); 
				conn.connect(); 
				InputStream is = conn.getInputStream(); 
				// mkdir creates only the last directory level, not missing parents.
				File file = new File(GlobalVariable.SAVE_PATH);
				if (! file.exists()){  
					file.mkdir();
				}
				// Writing over the same file each time keeps one avatar per app id.
				String ImgFilePath =  GlobalVariable.SAVE_PATH+"/"+mAppid;
				File ImgFile = new File(ImgFilePath);
				FileOutputStream fos = new FileOutputStream(ImgFile); 
				int count = 0; 
				byte[] buf = new byte[1024]; 

				// Copies the stream in chunks of up to 1024 bytes until read signals end of
				// stream.
				while (true) {
					int numread = is.read(buf);
					count += numread;
					
					// read returns -1 at end of stream, so this sends DOWN_OVER and leaves the
					// loop before writing.
					if (numread <= 0) {
						msg = qQHandler.obtainMessage(DOWN_OVER, 0, 0, null);
		 	        	qQHandler.sendMessage(msg);	  
		 	        	
						break;
					}
					// A DOWN_UPDATE is sent for each chunk, ahead of writing it.
					msg = qQHandler.obtainMessage(DOWN_UPDATE, 0, 0, null);
	 	        	qQHandler.sendMessage(msg);
					fos.write(buf, 0, numread);
					
					// Checked after the write, so at most one more chunk lands after the flag is
					// set.
					if(interceptFlag){
						break;
					}
				}
				// Both streams are closed once the loop exits, whether by end of stream or by
				// interceptFlag.
				fos.close(); 
				is.close(); 
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	        
		}
        
	}
	
	/**
	 * 接收qq登录
	 *
	 */
	public class AuthReceiver extends BroadcastReceiver {

		/**
		 * Handles the sign-in result: with a token it fetches the openid, then the user info and
		 * the share content.
		 */
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// error and error_description are read from the same extras but not acted on; only a
			// non-null token starts the chain.
			Bundle exts = intent.getExtras();
			String raw = exts.getString("raw");
			String access_token = exts.getString("access_token");
			String expires_in = exts.getString("expires_in");
			String error = exts.getString("error");
			String error_description = exts.getString("error_description");

			// The token is kept for later and the progress dialog stays up until a callback
			// dismisses it.
			if (access_token != null) {
				mAccessToken = access_token;
				showDialog(PROGRESS);
				TencentOpenAPI.openid(access_token,
						new com.tencent.tauth.http.Callback() {
							public void onSuccess(final Object obj) {
								// UI work is moved to the main thread; this runnable sets mOpenId,
								// which the user-info handler below reads.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog(PROGRESS);
										setOpenIdText(((OpenId) obj).getOpenId());
									}
								});
								// the user info, and the share below, once the open id that they ask for has come
								TencentOpenAPI.userInfo(access_token, mAppid, ((OpenId) obj).getOpenId(),
										new com.tencent.tauth.http.Callback() {
											// This runnable is queued after the one that set
											// mOpenId, so mOpenId is set by the time it runs.
											public void onSuccess(final Object obj) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissDialog(PROGRESS);
														String str = obj.toString();
														// Cuts fields out of the result's text form between
														// its labels, for example "nickname:Tom icon_30:U
														// icon_50:" gives "Tom " and "U "; spaces are kept.
														String nickname = str.substring(str.indexOf("nickname:")+9, str.indexOf("icon_30:"));
														String figureurl = str.substring(str.indexOf("icon_30:")+8, str.indexOf("icon_50:"));
														// Any "null" text in the avatar URL is replaced with
														// the openid.
														if(mOpenId!= null)
															figureurl = figureurl.replace("null", mOpenId);
										
														// gender, vip and level are sent as fixed values,
														// not taken from the reply.
														String gender = "1"; 
														Map<String, String> parmas = new HashMap<String, String>();
														parmas.put("openid", mOpenId);
														parmas.put("nickname", nickname);
														parmas.put("figureurl", figureurl);
														parmas.put("gender", gender);
														parmas.put("vip", "1");
														parmas.put("level", "1");
														parmas.put("product_id", product_id);
														parmas.put("os", "android");
														parmas.put("verify", MD5.toMD5(VERIFY+mOpenId+figureurl+"11"+product_id+"android"));
														// posted off the UI thread, where no network call may run
														new Thread() {
															public void run() {
																// The profile is posted once in the background; its
																// result is not checked.
																SimpleHttpPost.doPost(SAVE_USER_XML, parmas, "utf-8");
															}
														}.start();
														// Starts the avatar download, which ends in
														// QQHandler updating the login area.
														new QQThread(figureurl).start();
													}
												});
											}
											// On failure the dialog is dismissed and the message
											// shown; no post or download starts.
											public void onFail(int ret, final String msg) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissDialog(PROGRESS);
														TDebug.msg(msg, getApplicationContext());
													}
												});
											}
										});
				
								//分享信息
								GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
								// The share content comes from the server; any error leaves bean
								// null and skips sharing.
								QQShareBean bean = null;
								try {
									bean = getDataFromNetWork.getQQShareInfo();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (bean != null) {
									Bundle bundle = new Bundle();
									bundle.putString("title", bean.getTitle());
									bundle.putString("url", bean.getUrl());
									bundle.putString("comment", bean.getComment());
									bundle.putString("summary", bean.getSummary());
									bundle.putString("images", bean.getImages());
									// The share request uses the openid from this callback and
									// runs regardless of how the user-info call ends.
									TencentOpenAPI.addShare(access_token, mAppid, ((OpenId) obj).getOpenId(), bundle,
											new com.tencent.tauth.http.Callback() {
												public void onSuccess(final Object obj) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dismissDialog(PROGRESS);
														}
													});
												}

												public void onFail(int ret, final String msg) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dismissDialog(PROGRESS);
														}
													});
												}
											});
								}
							}

							// If the openid cannot be fetched, neither user info nor sharing is
							// tried.
							public void onFail(int ret, final String msg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog(PROGRESS);
										TDebug.msg(msg, getApplicationContext());
									}
								});
							}
						});
			}
		}
	}   
}
