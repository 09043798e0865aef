/*
 * Hosts the app's main tabbed screen. onCreate loads fonts and stored counters, then picks a
 * bitmap banner or an ad banner. It then runs an optional second splash, builds the tab list and
 * wires the tab bar, and finally opens the starting tab and any welcome or what's-new alert. Most
 * state lives in public static fields here and in splash's static fields, so other screens and
 * later onCreate calls see it; onDestroy writes counters back and resets the flags onCreate
 * checks. mainMenu is static so other activities can route their options menu through it with
 * their own context, and a back press on any tab leads to an exit confirmation.
 */
package prireto.samsung.galaxy.y;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.sql.Time;
import java.util.ArrayList;

/**
 * Each tab's content is a separate activity launched from an intent in tabs, while the tab bar,
 * footer, banner and splash image belong to this activity's own layout.
 */
public class Drip extends TabActivity implements AdListener {
	
	/**
	 * Passed as the account id whenever a tracker session is started, here in onCreate and in
	 * mainMenu.
	 */
	public static final String google_analytics_id = "YOUR_GA_TRACKING_ID";
	
	/**
	 * The typefaces are created from assets only while still null, so once loaded they are shared
	 * by every later Drip instance in the process.
	 */
	public static Typeface font; 
	public static Typeface fontBold; 
	public static Typeface fontRoundedBold; 
	
	public static GoogleAnalyticsTracker tracker;
	
	/**
	 * Single shared loading dialog; Drip dismisses it in onPause and before a popular-tab click
	 * shows a new one.
	 */
	public static ProgressDialog dialog;
	
	public static final String PRODUCT_ID = "228161";
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * HTML shown by Alerts.showAlert in the what's-new dialog after an upgrade, newest entry
	 * first.
	 */
	public static String priretoNews = "<H1>This Version</H1><p>" +
	"✓ Swipe through Drips for faster navigation<br/>"+
	"✓ Link open bug fix</p>"+
	"<H1>3.64</H1><p>"+
	"✓ New notification design<br/>"+
	"✓ Image caching for faster loading and improved network usage<br/>"+
	"✓ Titles cutoff bug on ICS - fixed</p>"+
	"<H1>3.60</H1><p>"+
	"✓ Screen standby mode is now according to device defaults<br/>"+
	"✓ Menu now also accessible from Drip pages<br/>"+
	"✓ Drip jumps back to top when resuming the app - fixed<br/>"+                       
	"✓ Wrong Drip opens from notification/widget - fixed<br/>"+                          
	"✓ Notification and widget Drips opening in full-screen - fixed</p>"+         
	"<H1>3.57</H1><p>" +                                                 
	"✓ Notification settings - get as many Drips as you'd like (Menu->Settings)<br/>" + 
	"✓ Cool \"Drip\" sound for notifications<br/>" +                        
	"✓ Quick sharing buttons - post Drips directly to Facebook & Twitter</p>" +        
	"<H1>3.53</H1><p>" +      
	"✓ Some force close bug fixes</p>" +
	"<H1>3.52</H1><p>" +
	"✓ Brand new design<br/>" +                          
	"✓ Improved interface<br/>" +                             
	"✓ Indication for improtant Drips<br/>" +                         
	"✓ Bug fixes</p>" +
	"<H1>3.43</H1><p>" +
	"✓ Notifications on trending Drips<br/>" +                      
	"✓ Decreased data consumption<br/>" +                      
	"✓ Faster image loading<br/>" +          
	"✓ Widget opens Drips in-app<br/>" +          
	"✓ New icon<br/>" +          
	"✓ Youtube bug fix<br/>" +          
	"✓ Exit on ICS bug fix</p>" ;                            
	
	public static Time t;
	
	public static final String PHP_URL = "http://newsdrops.example/addview.php";
	public static final String ADD_USER_PHP_URL = "http://newsdrops.example/add-user.php";
	
	/**
	 * Tab indices; they match the order the first four tabs entries are added, the tag set on each
	 * tab view, and the cases of the tab-change listener.
	 */
	public static final int HOME =0;
	public static final int POPULAR = 1;
	public static final int DEALS = 2;
	public static final int SYNC = 3;
	/**
	 * Number of tabs actually built into the bar and the divisor for landscape tab widths; tabs
	 * holds more entries than this, and only indices below it become tabs.
	 */
	public int tab_num = 4;

	public static TabHost tab_host;
	
	public static ImageView alter;
	public static ImageView splash_img;
	
	public static RelativeLayout pop_bar;
	public static RelativeLayout banner_place;
	
	public static AdView ad;
	
	public static ArrayList<NameIntentPair> tabs;
	public static ArrayList<String> down; 
	
	public static Animation splashScr;
	
	public static Context ctx;
	
	/**
	 * Created once when the class loads and shared by all Drip instances.
	 */
	public static serverCom scom = new serverCom();
	
	/**
	 * Click handler for each tab view, whose tag is its tab index. The popular tab first shows the
	 * loading dialog and switches after 500 ms, so the dialog is on screen before the switch
	 * starts; other tabs switch on the next message-loop pass.
	 */
	View.OnClickListener tab_clickt = new View.OnClickListener() {
		public void onClick(final View v) {
	    	v.setPressed(true);
	    	v.setSelected(true);
	    	v.setFocusable(true);
	    	// Tags are boxed Integers compared by reference, which matches for indices 0-3 because
	    	// Integer.valueOf caches small values; a click on the tab that is already current does
	    	// nothing.
	    	if(Drip.tab_host.getCurrentTabView().getTag()!=v.getTag()){
	        	if ((Integer)v.getTag() == POPULAR){
	    			if(Drip.dialog!=null){
	    				Drip.dialog.dismiss();
	    			}
	    			Drip.dialog = ProgressDialog.show(Drip.this, "", "Loading. Please wait...", true);
	        		Handler han = new Handler();
	        		han.postDelayed(new Runnable() {
	        		public void run() {
	        			Drip.tab_host.setCurrentTab(POPULAR);
	        		} }, 500);
	        	}else{
		    		Handler han = new Handler();
		    		han.post(new Runnable() {
	    			public void run() {
	    				Drip.tab_host.setCurrentTab((Integer)v.getTag());
	    			} });
	        	}
	        }
		}
	};
	
	/**
	 * Ends the second splash: hides the splash image and shows the footer that onCreate hid while
	 * the splash was up.
	 */
	Animation.AnimationListener splashAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationEnd(Animation animation) {
			splash_img.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.mainFooter);
    		ll.setVisibility(View.VISIBLE);
		}
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(font==null){
			font= Typeface.createFromAsset(getApplicationContext().getAssets(), "arial.ttf");
		}
        if(fontBold==null){
			fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "arialbd.ttf");
        }
        if(fontRoundedBold==null){
			fontRoundedBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "arlrdbd.ttf");
        }
        // rateFilesLoaded 0 means the stored counters have not been read since the process started
        // or since the last onDestroy; setting it to 2 afterwards makes later onCreate calls skip
        // the reads.
        if(splash.rateFilesLoaded==0){
        	Settings set = new Settings("AppRated");
        	String ret = set.ReadSettings(this);
        	try {
        		// A non-numeric stored value (parseInt also throws NumberFormatException on null)
        		// leaves rateAction at 99.
        		splash.rateAction = Integer.parseInt(ret);
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    			splash.rateAction = 99;
    		}  
        	// The view counter is read only while it is 0, so a count already held in memory is
        	// not replaced by the stored one.
        	if(splash.articlesViewed==0){
            	Settings set2 = new Settings("ArticlesViewsCounter");
            	String ret2 = set2.ReadSettings(this);
            	try {
            		splash.articlesViewed = Integer.parseInt(ret2);
        		} catch (NumberFormatException e) {
        			e.printStackTrace();
        			splash.articlesViewed = 0;
        		} 
        	}
        }
        splash.rateFilesLoaded=2;
    	
    	
    	// requestWindowFeature must run before setContentView, or the platform throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.tabs);
    	
    	 pop_bar = (RelativeLayout) findViewById(R.id.popular_bar);
    	// Both branches look up the same three views. With no_banner_atall set nothing more is
    	// configured; otherwise either the banner bitmap replaces the ad, or the ad gets its
    	// listener and the alternate image is removed.
    	if(splash.no_banner_atall){
    		banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
    		alter = (ImageView) findViewById(R.id.Alternate);
    		ad = (AdView) findViewById(R.id.ad);
    	}else{
    		banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
    		alter = (ImageView) findViewById(R.id.Alternate);
    		ad = (AdView) findViewById(R.id.ad);
    		// A banner bitmap from splash takes the banner slot instead of the ad: the AdView is
    		// removed, and tapping the image opens the link found in the online config.
    		if(splash.bMap!=null){
    			banner_place.removeView(ad);
    			alter = (ImageView) findViewById(R.id.Alternate);
    			alter.setImageBitmap(splash.bMap);
    			alter.setOnClickListener(home_banner_clickt);
    			banner_place.setVisibility(View.VISIBLE);
    		}else{
    			// PriretoAdListener shows or hides banner_place as ads arrive or fail.
    			ad.setAdListener(new PriretoAdListener());
    			banner_place.removeView(alter);
    		}
    	}

    	
    	
    	// identity scale: only serves as a timer for how long the second splash stays up
    	splashScr = new ScaleAnimation(
				1.00f, 1.00f, 1.00f, 1.00f,
				getWindowManager().getDefaultDisplay().getWidth()/2,
				getWindowManager().getDefaultDisplay().getHeight()/2
				);
    	splashScr.setAnimationListener(splashAnimationListener);
    	splash_img = (ImageView) findViewById(R.id.SplashImg);
    	// The second splash shows only when a splash bitmap exists. The footer is hidden until the
    	// animation ends, and splashAnimationListener brings it back.
    	if(splash.sMap!=null){
    		// "bob" is the default returned when nothing is stored under Prireto; in that case
    		// setDuration is skipped and the animation keeps whatever duration it already has.
    		SharedPreferences config_sp = getSharedPreferences("Prireto", MODE_PRIVATE);
    		String configSt = config_sp.getString("Prireto", "bob");
    		if(!configSt.equalsIgnoreCase("bob")){
        		String segment = "";
        		// Takes the text between the SECOND_SPLASH_DELAY tags; the end check also rejects
        		// a closing tag placed before the opening one. Example: "<SECOND_SPLASH_DELAY> 3
        		// </SECOND_SPLASH_DELAY>" gives " 3 ", which trims to 3 for a 3000 ms splash,
        		// while a missing tag, a negative number or a non-number keeps 6000 ms.
        		int start = configSt.indexOf("<SECOND_SPLASH_DELAY>");
        		int end = configSt.indexOf("</SECOND_SPLASH_DELAY>");
        		if(start>=0 && end>=start+"<SECOND_SPLASH_DELAY>".length()){
        			segment = configSt.substring(start+"<SECOND_SPLASH_DELAY>".length(), end);
        		}
        		long duration = 6000;
        		if(segment.length()>0){
        			try {
        				int seconds = Integer.valueOf(segment.trim());
        				if(seconds>=0){
        					// The 1000L factor makes the product a long, so large second counts
        					// cannot overflow int.
        					duration = seconds*1000L;
        				}
        			} catch (NumberFormatException e) {
        				e.printStackTrace();
        			}
        		}
        		splashScr.setDuration(duration);
        	}
	    	splash_img.setBackgroundDrawable(splash.sMap);
	    	LinearLayout ll = (LinearLayout) findViewById(R.id.mainFooter);
	    	ll.setVisibility(View.GONE);
	    	splash_img.setAnimation(splashScr);
    	}else{
    		splash_img.setVisibility(View.GONE);
    	}
    	
    	if(tracker==null){
    		tracker = GoogleAnalyticsTracker.getInstance();
    		tracker.startNewSession(google_analytics_id, 10, this);
    	}
		
    	ctx = getApplicationContext();

    	// Each onCreate replaces Face's static Facebook object with a new one built from APP_ID.
    	Face.facebook = new Facebook(APP_ID);
    	
    	down = new ArrayList<String>();

    	// Entries 0-3 are the tab contents in HOME, POPULAR, DEALS, SYNC order. The Weekly,
    	// Monthly and Highlights intents appended after them sit at indices 4-6, beyond tab_num,
    	// so the loop below does not make tabs of them.
    	tabs = new ArrayList<NameIntentPair>(tab_num);
		tabs.add((new NameIntentPair("Home", new Intent().setClass(getApplicationContext(), Lead.class).putExtra("site_name", splash.late_site_name))));
		// On first run the second tab opens the all-time "top" popular feed as category 2,
		// otherwise the weekly feed as category 0; pop_feed_item fills the posts count in the
		// query.
		if(splash.firstRun){
			Intent newIntent2 = new Intent().setClass(getApplicationContext(), Categories.class);
			newIntent2.putExtra("site_name", "http://newsdrops.example/samsung/galaxy_y/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=top");
			newIntent2.putExtra("category", 2);
			tabs.add((new NameIntentPair("Categories", newIntent2)));
		}else{
			Intent newIntent = new Intent().setClass(getApplicationContext(), Categories.class);
			newIntent.putExtra("site_name", "http://newsdrops.example/samsung/galaxy_y/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=weekly");
			newIntent.putExtra("category", 0);
			tabs.add((new NameIntentPair("Categories", newIntent)));
		}
		tabs.add((new NameIntentPair("Deals", new Intent().setClass(getApplicationContext(), Deals.class).putExtra("site_name", "http://pipes.yahoo.com/pipes/pipe.run?_id=f324ee09387ec2aac1d35b172e73eef3&_render=rss"))));
		tabs.add((new NameIntentPair("Get in sync", new Intent().setClass(getApplicationContext(), Face.class))));
		
		Intent newIntent2 = new Intent().setClass(getApplicationContext(), Categories.class);
		newIntent2.putExtra("site_name", "http://newsdrops.example/samsung/galaxy_y/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=weekly");
		newIntent2.putExtra("category", 0);
		tabs.add((new NameIntentPair("Weekly", newIntent2)));
		Intent newIntent3 = new Intent().setClass(getApplicationContext(), Categories.class);
		newIntent3.putExtra("site_name", "http://newsdrops.example/samsung/galaxy_y/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=monthly");
		newIntent3.putExtra("category", 1);
		tabs.add((new NameIntentPair("Monthly", newIntent3)));
		Intent newIntent4 = new Intent().setClass(getApplicationContext(), Categories.class);
		newIntent4.putExtra("site_name", "http://newsdrops.example/samsung/galaxy_y/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=top");
		newIntent4.putExtra("category", 2);
		tabs.add((new NameIntentPair("Highlights", newIntent4)));
		
		tab_host = getTabHost();
		
		// Stretches the tab bar to the current display width; onConfigurationChanged repeats this
		// after a configuration change.
		tab_host.getTabWidget().getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth();
    	
		View view = null;
    	LayoutInflater inflaterx = LayoutInflater.from(this);
		// For each index the switch picks the indicator layout, the tab takes its content intent
		// from the matching tabs entry, and the view is tagged with the index that tab_clickt
		// compares.
		for(int i=0;i<tab_num;i++){
			switch(i){
			case HOME:
				view=inflaterx.inflate(R.layout.latest_tab,null);
				break;
			case POPULAR:
				view=inflaterx.inflate(R.layout.pop_tab,null);
				break;
			case DEALS:
				view=inflaterx.inflate(R.layout.deals_tab,null);
				break;
			case SYNC:
				view=inflaterx.inflate(R.layout.face_tab,null);
				break;
			}
			// The name from tabs becomes the tab's tag, which setCurrentTabByTag looks up below.
			final android.widget.TabHost.TabSpec tab = tab_host.newTabSpec(tabs.get(i).getName()).setIndicator(view).setContent(tabs.get(i).getIntent());
			tab_host.addTab(tab);
			tab_host.getTabWidget().getChildTabViewAt(i).setTag(i);
			tab_host.getTabWidget().getChildTabViewAt(i).setOnClickListener(tab_clickt);
			Configuration config = this.getResources().getConfiguration();
			splash.orientation = config.orientation; 
			// In landscape each tab gets an equal integer share of splash.scrH, e.g. 800 / 4 = 200
			// px.
			if(splash.orientation==Configuration.ORIENTATION_LANDSCAPE)tab_host.getTabWidget().getChildTabViewAt(i).getLayoutParams().width = splash.scrH / tab_num;
		}
		
		// Repaints all four tab backgrounds on every change. The selected tab gets the pressed
		// drawable and its direct neighbours get a shadow facing it, e.g. selecting DEALS gives
		// tab 1 a right shadow and tab 3 a left shadow.
		tab_host.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
		        public void onTabChanged(String tabId){
		                int tabSelected = tab_host.getCurrentTab();
		                switch(tabSelected){
		                case HOME:
		                	//change color
		                	tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
		                	tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg_shadow_left));
		                	tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg));
		                	tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg));
		                	
		                	break;
		                case POPULAR:
		                	//change color
		                	tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg_shadow_right));
		                	tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
		                	tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg_shadow_left));
		                	tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg));
		                	break;
		                case DEALS:
		                	//change color
		                	tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg));
		                	tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg_shadow_right));
		                	tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
		                	tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg_shadow_left));
		                	break;
		                case SYNC:
		                	//change color
		                	tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg));
		                	tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg));
		                	tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg_shadow_right));
		                	tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed));
		                	break;
		                }
		        } });
		
    	// Shown before the starting tab opens; within Drip it is dismissed only in onPause or when
    	// a popular-tab click replaces it.
    	Drip.dialog = ProgressDialog.show(Drip.this, "", "Loading. Please wait...", true);
		
		// The strings must equal the names given to tabs entries 0 and 1, since those names are
		// the tab tags.
		if(splash.firstRun){
			tab_host.setCurrentTabByTag("Categories");
		}else{
			tab_host.setCurrentTabByTag("Home");
		}
		
		// First run and upgrade are handled one or the other. Each shows its alert and clears its
		// flag so a later onCreate in the process does not repeat it. Each also records the app
		// version as custom variable 1 and stores versionName under PriretoVersion, ignoring any
		// failure.
		if(splash.firstRun){
			Alerts.showAlert("Welcome!",splash.popupText,this);
			
			// Install time in whole seconds since the epoch, sent as custom variable 2.
			String currInstallTime = String.valueOf(System.currentTimeMillis()/1000);
			Drip.tracker.setCustomVar(2, "FirstRun", currInstallTime, 1);
			splash.firstRun = false;
			
			addVersionCustomVar();
			
			try {
				 PackageManager manager = this.getPackageManager();
				 PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				 String versionName = info.versionName;
				 Settings settings = new Settings("PriretoVersion");
		     	 settings.WriteSettings(this, versionName);
		     	
			} catch (Exception e){
				
			}
			
		}else if(splash.isUpgrade){
			Alerts.showAlert("What's New",priretoNews,this);
			splash.isUpgrade = false;
			
			addVersionCustomVar();
			
			try {
				PackageManager manager = this.getPackageManager();
			 	PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			 	String versionName = info.versionName;
			 	Settings settings = new Settings("PriretoVersion");
	     		settings.WriteSettings(this, versionName);
	     	
			} catch (Exception e){
			
			}
		}
		
		
		
		TextView tv = (TextView) findViewById(R.id.footerProductName);
	    tv.setText("Samsung Galaxy Y");
	    tv.setTypeface(fontRoundedBold);
	    // A TextView must be selected for marquee scrolling to run, if its layout asks for it.
	    tv.setSelected(true);
	    
	    
	    TextView tv2 = (TextView) findViewById(R.id.iclatestText);
	    tv2.setTypeface(fontRoundedBold);
	    
	    TextView tv3 = (TextView) findViewById(R.id.icpopularText);
	    tv3.setTypeface(fontRoundedBold);
	    
	    TextView tv4 = (TextView) findViewById(R.id.icdealsText);
	    tv4.setTypeface(fontRoundedBold);
	    
	    TextView tv5 = (TextView) findViewById(R.id.icsyncText);
	    tv5.setTypeface(fontRoundedBold);
	    
	    TextView tv23 = (TextView) findViewById(R.id.weekly);
	    tv23.setTypeface(fontRoundedBold);
	    
	    TextView tv33 = (TextView) findViewById(R.id.monthly);
	    tv33.setTypeface(fontRoundedBold);
	    
	    TextView tv43 = (TextView) findViewById(R.id.highlights);
	    tv43.setTypeface(fontRoundedBold);
    }
    
    /**
     * Opens About with the URL found between the BANNER_LINK_TO tags of splash.online_config.
     */
    View.OnClickListener home_banner_clickt = new View.OnClickListener() {
		 public void onClick(View v) {
			 String segment = null;
			 segment = splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>")+"<BANNER_LINK_TO>".length(), splash.online_config.indexOf("</BANNER_LINK_TO>"));
			 startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name", segment));
	    } };
	    
	    /**
	     * Sends the installed versionName, or "Error" when it cannot be read, as custom variable
	     * 1.
	     */
	    void addVersionCustomVar(){
	    	tracker.setCustomVar(1, "Version", getAppVersion(getApplicationContext()), 1);
    	}
	    
    /**
     * Any exception while reading the package info leaves the "Error" default as the result.
     */
    private static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "Error";
		try {
		 	PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		 	versionName = info.versionName;
		} catch (Exception e){
		}
		return versionName;
    }
    
	/**
	 * Updates only the stored orientation and the tab bar width; the per-tab landscape widths set
	 * in onCreate are left as they were.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
			
		splash.orientation = configuration.orientation;
			
		tab_host.getTabWidget().getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth();
	}
    
	/**
	 * String.split takes a regular expression, so a delimiter such as "." or "|" needs escaping,
	 * and trailing empty strings are dropped, e.g. "a,b,," split on "," gives [a, b].
	 */
	public String[] splitter(String str, String delimiter) {
        return str.split(delimiter);
    }

	/**
	 * Drip's own AdListener callbacks do nothing; the listener onCreate attaches to the AdView is
	 * a PriretoAdListener.
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
	}

	@Override
	public void onReceiveAd(AdView adView) {
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView) {
	}
	
    /**
     * Keeps banner_place visibility and splash.is_admob in step with ad results. A failed first ad
     * also sets no_banner_atall, which makes later onCreate calls skip attaching this listener; a
     * failed refresh only hides the banner.
     */
    public static class PriretoAdListener extends SimpleAdListener {
        @Override
        public void onFailedToReceiveAd(AdView adView) {
            Log.i("AdMobSDK", "NOT Recieved ad");
            super.onFailedToReceiveAd(adView);
            Drip.banner_place.setVisibility(View.GONE);
            splash.is_admob = false;
            splash.no_banner_atall = true;
        }

        @Override
        public void onFailedToReceiveRefreshedAd(AdView adView) {
            Log.i("AdMobSDK", "NOT Recieved refresh");
            super.onFailedToReceiveRefreshedAd(adView);
            Drip.banner_place.setVisibility(View.GONE);
            splash.is_admob = false;
        }

        @Override
        public void onReceiveAd(AdView adView) {
            Log.i("AdMobSDK", "Recieved ad");
            super.onReceiveAd(adView);
            Drip.banner_place.setVisibility(View.VISIBLE);
            splash.is_admob = true;
        }

        @Override
        public void onReceiveRefreshedAd(AdView adView) {
            Log.i("AdMobSDK", "Recieved refresh");
            super.onReceiveRefreshedAd(adView);
            Drip.banner_place.setVisibility(View.VISIBLE);
            splash.is_admob = true;
        }
    }
    
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        downloadMan.deleteThumbnailsKeepLast("/data/data/prireto.samsung.galaxy.y/cache/thumbnails/");
        
        // Sends queued hits and ends the session; nulling the tracker makes the next onCreate or
        // mainMenu start a new one.
        if (tracker!=null) {
    		tracker.dispatch();
    		tracker.stopSession();
    		tracker = null;
    	}
        // Clearing these flags keeps the next onCreate from showing the first-run or upgrade
        // alert. The in-memory view count is saved to ArticlesViewsCounter first, and
        // rateFilesLoaded 0 makes onCreate read it back.
        splash.firstRun=false;
        splash.isUpgrade=false;
        
        splash.C2DMRegistrationId=null;
        
        
        Settings set = new Settings("ArticlesViewsCounter");
    	set.WriteSettings(this, splash.articlesViewed.toString());
        
        splash.rateFilesLoaded=0;
    }
	
	@Override
    public void onStop() {
        super.onStop();
	}
	@Override
    public void onStart() {
        super.onStart();
    }
	@Override
    public void onRestart() {
        super.onRestart();
    }
	@Override
    public void onResume() {
        super.onResume();
    }
	@Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the shared dialog from staying up after the activity leaves the
        // foreground.
        if(Drip.dialog!=null)Drip.dialog.dismiss();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// mainMenu has already acted on the item; false is returned whatever item was chosen.
    	Drip.mainMenu(item, this);
        return false;
    }
	/**
	 * Static so any activity can pass its own menu item and context. It restarts the tracker if
	 * onDestroy cleared it, logs every menu opening, caches resources for the mail address, then
	 * handles the chosen item.
	 */
	public static void mainMenu(MenuItem item, final Context context){
    	if (tracker==null) {
    		tracker = GoogleAnalyticsTracker.getInstance();
    		tracker.startNewSession(Drip.google_analytics_id, 10, context);
	    }
    	tracker.trackEvent( 
                "Menu",  // Category
                "Open",  // Action
                "Samsung Galaxy Y",  // Label
                1);       // Value
    	if(splash.resources==null)splash.resources = context.getResources();
	    switch (item.getItemId()) {
	    case R.id.About:
	    	context.startActivity(new Intent().setClass(context, About.class).putExtra("site_name", "http://newsdrops.example/mobile-apps/about-us.html"));
	    	tracker.trackEvent( 
	                "Menu",  // Category
	                "About-us",  // Action
	                "Samsung Galaxy Y",  // Label
	                1);       // Value
	    	break;
	    case R.id.Contacts:
	    	tracker.trackEvent( 
	                "Menu",  // Category
	                "Contact-us",  // Action
	                "Samsung Galaxy Y",  // Label
	                1);       // Value
	    	// Builds a view intent for the mailto address from resources, with the device model,
	    	// Android release, build and app version appended to the body.
	    	Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(splash.resources.getString(R.string.mailto_address)));
		    i.putExtra(Intent.EXTRA_SUBJECT, "Newsdrops Samsung Galaxy Y");
		    String message_info = "\n\nDevice info:"
			    +"\nModel: " + android.os.Build.MODEL
			    + ", Product Name: " + android.os.Build.PRODUCT 
			    +"\nAndroid Version: " + android.os.Build.VERSION.RELEASE 
			    + ", Build: " + android.os.Build.DISPLAY
			    +"\n\nApp Version: "+getAppVersion(context);
		    i.putExtra(Intent.EXTRA_TEXT, message_info);
		    context.startActivity(i);
		    break;
	    case R.id.Rate:
	    	tracker.trackEvent( 
	                "Menu",  // Category
	                "Rate",  // Action
	                "Samsung Galaxy Y",  // Label
	                1);       // Value
	    	// Opens this package's store page through its market URI.
	    	Intent k = new Intent(Intent.ACTION_VIEW);
	    	k.setData(Uri.parse("market://details?id=prireto.samsung.galaxy.y"));
		    context.startActivity(k);
		    Settings set = new Settings("AppRated");
	    	// Choosing Rate records rateAction 1 and stores it under AppRated, the same key
	    	// onCreate parses.
	    	splash.rateAction = 1;
    		set.WriteSettings(context,"1");
		    break;
	    case R.id.Settings:
	    	context.startActivity(new Intent().setClass(context, SettingsMenu.class));
	    	tracker.trackEvent( 
	                "Menu",  // Category
	                "Settings",  // Action
	                "Open",  // Label
	                1);       // Value
	    	break;
	    }
	}
	
	/**
	 * Public with a single View parameter, the form android:onClick handlers need. It logs the
	 * share with the visit count as label, then opens the system chooser for a plain-text message.
	 */
	public void onClickShareApp(View v){
		tracker.trackEvent( 
                "Share-Footer",  // Category
                "Samsung Galaxy Y",  // Action
                "Visits:"+splash.appCounter.toString(),  // Label
                1);       // Value
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Newsdrops keeps me updated on my Android: rumors, apps, games, software updates and more! Get it at: \nhttp://newsdrops.example/get";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this great app!");
        startActivity(Intent.createChooser(sharingIntent, "Share this app via:"));
	}
	
	/**
	 * A back ACTION_DOWN goes to onKeyDown and returns its result, while any other back action is
	 * reported as handled, so no back event passes on to the tab's own activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is Drip's on every tab: the tab's own activity would finish itself
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		return super.dispatchKeyEvent(event);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            // Cancel only closes the dialog; OK closes Drip.
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Exit")
            .setMessage("Are you sure you want to leave?")
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// finish ends Drip, and moveTaskToBack sends its task behind other apps at
                	// once.
                	Drip.this.finish();
    				Drip.this.moveTaskToBack(true);
                }
            })
            .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
