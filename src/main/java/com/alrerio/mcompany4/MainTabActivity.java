/*
 * Hosts the channel, services and more screens as tabs of a TabActivity, switched by a custom
 * radio bar; a separate home button leaves for MainViewPagerActivity. onCreate fixes the colour
 * style first, because the layout, the page background and the bar background are all chosen from
 * GlobalVariable.STYLE. It then builds the tab intents, wires the bar in initRadios and adds the
 * tabs. The url and title extras of the launching intent go to the channel tab. onCheckedChanged
 * swaps the bar icons and selects a tab, and selecting the channel again adds a fresh channel tab.
 */
package com.alrerio.mcompany4;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;
import com.alrerio.common.util.RandomChar;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so it is shared by every instance in the process: once the channel button has added
     * a Channel tab, later selections use tags with random suffixes.
     */
    private static boolean first = false;
    private Intent mainChannelIntent;
    private Intent mainServicesIntent;
    private Intent mainMoreIntent;    
    private RadioButton rbtn_channel;
    private Button rbtn_homepage;
    private RadioButton rbtn_services;   
    private RadioButton rbtn_more;
    public TabHost mHost;
    LinearLayout mLinearLayoutBg;
    static PopupWindow mPopupWindow;
    View mPopupMenu;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are null unless the launching intent supplied them.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        
        // When no style is set, the one stored by the last sync is used.
        if(GlobalVariable.STYLE==null || GlobalVariable.STYLE.equals("")){
        	Database db = new DatabaseImpl(getApplicationContext(), null,null,0);
        	BaseInfoBean curBaseInfoBean = db.getBaseInfo();
        	GlobalVariable.STYLE = curBaseInfoBean.getStyle();
        }         
        // requestWindowFeature has to come before any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any style but white and red means gray, so that a layout is always set.
        if(!GlobalVariable.STYLE.equals("white") && !GlobalVariable.STYLE.equals("red")){
        	GlobalVariable.STYLE = "gray";
        }
        // After the normalising above, exactly one of these three layouts is set, and
        // R.id.LinearLayout_Bg is then looked up in it.
        if(GlobalVariable.STYLE.equals("gray")){
            setContentView(R.layout.main_tab_gray);
        }
        if(GlobalVariable.STYLE.equals("white")){
            setContentView(R.layout.main_tab_white);
        }
        if(GlobalVariable.STYLE.equals("red")){
            setContentView(R.layout.main_tab_red);
        }
        mLinearLayoutBg=(LinearLayout)findViewById(R.id.LinearLayout_Bg);
        if(GlobalVariable.STYLE.equals("gray")){
        	mLinearLayoutBg.setBackgroundResource(R.drawable.bg_gray);
        }
        if(GlobalVariable.STYLE.equals("white")){
        	mLinearLayoutBg.setBackgroundResource(R.drawable.bg_white);
        }
        if(GlobalVariable.STYLE.equals("red")){
        	mLinearLayoutBg.setBackgroundResource(R.drawable.bg_red);
        }

        mainServicesIntent = new Intent(this, MainServicesActivity.class);
        mainChannelIntent = new Intent(this, MainChannelActivity.class);
        // With a url extra the channel tab receives that url and title; without one it receives
        // the marker "channel".
        if(url != null){
            mainChannelIntent.putExtra("url", url);
            mainChannelIntent.putExtra("title", title);
        }else{
            mainChannelIntent.putExtra("url", "channel");
        }
        mainMoreIntent = new Intent(this,MainMoreActivity.class);
        
	    // initRadios runs before the tabs exist; it only sets backgrounds and listeners and does
	    // not use mHost.
	    initRadios();

        mHost = getTabHost();
        mHost.addTab(buildTabSpec("Channel", R.string.controlbar_channel,
                R.drawable.blank, mainChannelIntent));
        mHost.addTab(buildTabSpec("Services", R.string.controlbar_services,
                R.drawable.blank, mainServicesIntent));
        mHost.addTab(buildTabSpec("More", R.string.controlbar_more,
                R.drawable.blank, mainMoreIntent));

        // Checking the channel button fires onCheckedChanged when its state changes, which sets
        // the hover icons. With first still false, that call also adds a Channel tab and sets
        // first.
        RadioButton myButton;
        myButton = (RadioButton) findViewById(R.id.ControlBar_Channel);
        myButton.setChecked(true);
        mHost.setCurrentTabByTag("Channel");

    }
    

    /**
     * Colours the bar by style and hooks the listeners. The home button is a plain Button, outside
     * the radio group's selection.
     */
    private void initRadios() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        if(GlobalVariable.STYLE.equals("gray")){
        	radioGroup.setBackgroundResource(R.drawable.controlbar_bg_gray);
        }    
        if(GlobalVariable.STYLE.equals("white")){
        	radioGroup.setBackgroundResource(R.drawable.controlbar_bg_white);
        } 
        if(GlobalVariable.STYLE.equals("red")){
        	radioGroup.setBackgroundResource(R.drawable.controlbar_bg_red);
        }   
        
        rbtn_homepage = (Button) findViewById(R.id.ControlBar_HomePage);
        rbtn_homepage.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {

				// The home icon shows its hover state until this screen finishes.
				rbtn_homepage.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.controlbar_home_hover,0,0);
				
				Intent mainIntent = new Intent();
				// CLEAR_TOP returns to a MainViewPagerActivity already in the task if there is
				// one, and this screen then finishes.
				mainIntent.setClass(MainTabActivity.this,MainViewPagerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainTabActivity.this.startActivity(mainIntent);
				MainTabActivity.this.finish();
				
			}

        });

        rbtn_channel = (RadioButton) findViewById(R.id.ControlBar_Channel);
        rbtn_channel.setOnCheckedChangeListener(this);
        rbtn_services = (RadioButton) findViewById(R.id.ControlBar_Services);
        rbtn_services.setOnCheckedChangeListener(this);
        rbtn_more = (RadioButton) findViewById(R.id.ControlBar_More);
        rbtn_more.setOnCheckedChangeListener(this);     
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking a button also calls here, so only the newly checked button acts. Each case
        // sets the hover icon on its own button and the normal icon on the other three.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.ControlBar_Channel:

                    rbtn_homepage.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_home, 0, 0);
                        
                    rbtn_channel.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_channel_hover, 0, 0);
                    rbtn_services.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_services, 0, 0);
                    rbtn_more.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_more, 0, 0);

                    // After the first time, a tag such as "Channel" plus the four characters from
                    // RandomChar.getNum(4) is new to the TabHost. A new tab is therefore built
                    // from the intent, now with url "channel", instead of returning to the
                    // existing tab, which may still hold a url passed in.
                    if(first){
                        String s = RandomChar.getNum(4);
                        mainChannelIntent.putExtra("url", "channel");
                        mHost.addTab(buildTabSpec("Channel"+s, R.string.controlbar_channel,
                                R.drawable.blank, mainChannelIntent));
                        mHost.setCurrentTabByTag("Channel"+s);
                    }else{
                        mainChannelIntent.putExtra("url", "channel");
                        mHost.addTab(buildTabSpec("Channel", R.string.controlbar_channel,
                                R.drawable.blank, mainChannelIntent));
                        mHost.setCurrentTabByTag("Channel");
                        first = true;
                    }

                    break;
                case R.id.ControlBar_Services:
        
                    rbtn_homepage.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_home, 0, 0);          
                    rbtn_channel.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_channel, 0, 0);
                    rbtn_services.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_services_hover, 0, 0);
                    rbtn_more.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_more, 0, 0);
                    mHost.setCurrentTabByTag("Services");

                    break;
                case R.id.ControlBar_More:

                    rbtn_homepage.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_home, 0, 0);                    
                    rbtn_channel.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_channel, 0, 0);
                    rbtn_services.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_services, 0, 0);
                    rbtn_more.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.controlbar_more_hover, 0, 0);
                    mHost.setCurrentTabByTag("More");

                    break;
                default:
                    break;
            }

        }
    }
    
    /**
     * Repeats the style fallback from onCreate; the layout already set is not changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if(GlobalVariable.STYLE==null || GlobalVariable.STYLE.equals("")){
        	Database db = new DatabaseImpl(getApplicationContext(), null,null,0);
        	BaseInfoBean curBaseInfoBean = db.getBaseInfo();
        	GlobalVariable.STYLE = curBaseInfoBean.getStyle();
        }
    }
    

    /**
     * Each tab shows a string label and a drawable icon, and its content is the given activity
     * intent. The tag is what setCurrentTabByTag looks up.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         Intent content) {
        return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),
                getResources().getDrawable(resIcon)).setContent(content);
    }

}
