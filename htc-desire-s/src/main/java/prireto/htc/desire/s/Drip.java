/*
 * Runs the app's main screen: a four-tab host whose tabs each launch their own activity, with a
 * banner slot, an optional timed splash image and first-run or upgrade alerts. onCreate loads
 * fonts and saved counters into static fields on splash, wires the banner to either a downloaded
 * bitmap or an AdMob view, builds the list of tab intents and adds the first tab_num of them to
 * the TabHost. Tab taps go through tab_clickt, which defers the actual switch, and the tab-change
 * listener repaints every tab background to mark the selected one. Much state is public static so
 * other activities and the static mainMenu can reach it. onDestroy flushes analytics, saves the
 * article counter and resets flags so the next onCreate reloads them.
 */
package prireto.htc.desire.s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.sql.Time;
import java.util.ArrayList;

/**
 * The AdListener callbacks implemented here are empty; the banner's visible behaviour comes from
 * PriretoAdListener, which onCreate attaches to the AdView.
 */
public class Drip extends TabActivity implements AdListener{

	public final static String 				google_analytics_id = "UA-XXXXXXXX-X";
	/**
	 * Tab indices that match the order in which onCreate adds the first four entries to tabs; both
	 * the tab-change switch and tab_clickt compare against them.
	 */
	public final static int					DEALS = 2;
	public final static int					POPULAR = 1;	
	public final static int					HOME = 0;
	public final static int					SYNC = 3;
	/**
	 * Used as the tab count: the onCreate loop builds tabs 0 through 3, and the landscape width
	 * split divides by it.
	 */
	public final static int					TAB_BORDER = 4;
	public final static String 		PHP_URL = "http://app-server.example/addview.php";
	public final static String		ADD_USER_PHP_URL = "http://app-server.example/add-user.php";
	public final static String 		PRODUCT_ID = "20105";
	public static final String		APP_ID	= "YOUR_FACEBOOK_APP_ID";

	/**
	 * Shared analytics tracker. It is null before the first session and again after onDestroy, and
	 * both onCreate and mainMenu start a session when they find it null.
	 */
	public static GoogleAnalyticsTracker 	tracker;

	public int        						tab_num = TAB_BORDER; // TODO: adjust tabs number
	public static TabHost        			tab_host;
	/**
	 * Holds tab names and intents. onCreate fills it with seven entries, but its tab loop reads
	 * only the first tab_num of them.
	 */
	public static ArrayList<NameIntentPair>tabs;
	public static ArrayList<String> 		down;
	public static Context 					ctx;

	/**
	 * Loading dialog shared with tab_clickt; onPause dismisses it.
	 */
	public static ProgressDialog			dialog;
	public static ImageView					splash_img;
	public static Animation 				splashScr;
	public static Typeface					font, fontBold, fontRoundedBold;
	public static serverCom					scom = new serverCom();
	public static AdView					ad;
	public static ImageView				alter;
	public static RelativeLayout			banner_place, pop_bar;
	public static Time						t;
	/**
	 * HTML release notes shown in the What's New alert after an upgrade, with the newest section
	 * first.
	 */
	public static String					priretoNews = "<H1>This Version</H1>" +
															"<p>✓ Swipe through Drips for faster navigation<br/>" +
															"✓ Link open bug fix</p>" +
															"<H1>3.64</H1>" +
															"<p>✓ New notification design<br/>" +
															"✓ Image caching for faster loading and improved network usage<br/>" +
															"✓ Titles cutoff bug on ICS - fixed</p>" +
															"<H1>3.60</H1>" +
															"<p>✓ Screen standby mode is now according to device defaults<br/>" +
															"✓ Menu now also accessible from Drip pages<br/>" +
															"✓ Drip jumps back to top when resuming the app - " +
															"fixed<br/>✓ Wrong Drip opens from " +
															"notification/widget - fixed<br/>" +
															"✓ Notification and widget Drips opening in full-screen" +
															" - fixed</p>" +
															"<H1>3.57</H1>" +
															"<p>✓ Notification settings - get as many Drips as you'd" +
															" like (Menu->Settings)<br/>" +
															"✓ Cool \"Drip\" sound for notifications<br/>" +
															"✓ Quick sharing buttons - post Drips directly " +
															"to Facebook & Twitter</p>" + 
															"<H1>3.53</H1>" +
															"<p>✓ Some force close bug fixes</p>" +
															"<H1>3.52</H1>" +
															"<p>✓ Brand new design<br/>" +
															"✓ Improved interface<br/>" +
															"✓ Indication for improtant Drips<br/>" +
															"✓ Bug fixes</p>" +
															"<H1>3.43</H1>" +
															"<p>✓ Notifications on trending Drips<br/>" +
															"✓ Decreased data consumption<br/>" +
															"✓ Faster image loading<br/>" +
															"✓ Widget opens Drips in-app<br/>" +
															"✓ New icon<br/>" +
															"✓ Youtube bug fix<br/>" +
															"✓ Exit on ICS bug fix</p>"+
															"";

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Typefaces are cached in static fields, so they are created from the assets once per
		// process and reused when the activity is recreated.
		if(font == null){
			font = Typeface.createFromAsset(getApplicationContext().getAssets(), "arial.ttf");
		}
		if(fontBold == null){
			fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "arialbd.ttf");
		}
		if(fontRoundedBold == null){
			fontRoundedBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "arlrdbd.ttf");
		}

		// Saved counters are read only while rateFilesLoaded is 0. It is set to 2 below and back
		// to 0 in onDestroy, so the next onCreate after a destroy rereads them.
		if(splash.rateFilesLoaded == 0){
			// Rating App Counter
			String rateReadText;
			Context context = this;
			Settings rateSettings = new Settings("AppRated");
			rateReadText = rateSettings.ReadSettings(context);
			// If the stored text is not a number, the parse fails and rateAction falls back to 99.
			try {
				splash.rateAction = Integer.parseInt(rateReadText);
			}catch(NumberFormatException nfe) {
				nfe.printStackTrace();
				splash.rateAction = 99;		// If value not available
			}

			// Articles Viewed Counter
			String articlesViewedReadText;
			// The viewed-articles count is read only while the in-memory value is 0, so a nonzero
			// count kept in splash is not overwritten by the stored one.
			if(splash.articlesViewed == 0){
				Settings articleViewsSettings = new Settings("ArticlesViewsCounter");

				articlesViewedReadText = articleViewsSettings.ReadSettings(context);
				try {
					splash.articlesViewed = Integer.parseInt(articlesViewedReadText);
				}catch(NumberFormatException nfe) {
					nfe.printStackTrace();
					splash.articlesViewed = 0;		// If value not available
				}
			}
		}

		splash.rateFilesLoaded = 2;
		
		// The title bar must be turned off before setContentView, since window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs);

		pop_bar = (RelativeLayout) findViewById(R.id.popular_bar);


		// Both branches look up the same three views; only the else branch then chooses between
		// the downloaded banner bitmap and the AdMob view.
		if(splash.no_banner_atall){
			banner_place = (RelativeLayout)findViewById(R.id.BannerPlace);
			alter = (ImageView)findViewById(R.id.Alternate);
			ad = (AdView) findViewById(R.id.ad);
		}else{
			banner_place = (RelativeLayout)findViewById(R.id.BannerPlace);
			alter = (ImageView)findViewById(R.id.Alternate);
			ad = (AdView) findViewById(R.id.ad);

			// With a bitmap, the AdView is removed and the image shows the bitmap, opening the
			// configured link on tap. Without one, the image is removed and PriretoAdListener
			// shows or hides the slot as ads arrive or fail.
			if(splash.bMap != null){
				banner_place.removeView(ad);
				alter = (ImageView)findViewById(R.id.Alternate);
				alter.setImageBitmap(splash.bMap);
				alter.setOnClickListener(home_banner_clickt);
									
				banner_place.setVisibility(View.VISIBLE);
			}else{
				ad.setAdListener(new PriretoAdListener());
				banner_place.removeView(alter);
			}
		}


		// Scales from 1 to 1 about the screen centre, so nothing visibly changes; the animation
		// only serves as a timer whose end hides the splash image.
		splashScr = new ScaleAnimation(1, 1, 1, 1, getWindowManager().getDefaultDisplay().getWidth()/2, getWindowManager().getDefaultDisplay().getHeight()/2);
		splashScr.setAnimationListener(splashAnimationListener);          
		splash_img = (ImageView)findViewById(R.id.SplashImg);
		
		// The splash is shown only when splash.sMap is set, and the footer stays hidden until the
		// animation ends.
		if(splash.sMap != null){
			// Retrieve customized splash screen delay
			String data = getSharedPreferences("Prireto", Context.MODE_PRIVATE).getString("Prireto", "bob");
			// When the preference still holds the default "bob", no duration is set here.
			if(!data.equalsIgnoreCase("bob")){
				// The delay is the text between the SECOND_SPLASH_DELAY tags, in seconds. For
				// example "<SECOND_SPLASH_DELAY>4</SECOND_SPLASH_DELAY>" gives "4" and a 4000 ms
				// duration, while empty tags fall to the 6000 ms default.
				String init_second_delay = data.substring(data.indexOf("<SECOND_SPLASH_DELAY>")+"<SECOND_SPLASH_DELAY>".length(), data.indexOf("</SECOND_SPLASH_DELAY>"));
				int second_delay;
				if(init_second_delay.length() > 0){
					second_delay = Integer.valueOf(init_second_delay);
					splashScr.setDuration(second_delay*1000); 
				}else{	//Default delay
					splashScr.setDuration(6000); 
				}
			}
			
			splash_img.setBackgroundDrawable(splash.sMap);
			LinearLayout footer = (LinearLayout) findViewById(R.id.mainFooter);
			footer.setVisibility(View.GONE);
			splash_img.setAnimation(splashScr); 
		}else{
			splash_img.setVisibility(View.GONE);
		}

		// Google analytics
		if(tracker == null ){
			// A session is started only while no tracker exists; onDestroy stops it and nulls the
			// field.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(google_analytics_id, 10, this); 
		}

		ctx = this.getApplicationContext();
		// A new Facebook client is stored on Face each time this activity is created.
		Face.facebook = new Facebook(APP_ID);
		down = new ArrayList<String>();
		tabs = new ArrayList<NameIntentPair>(tab_num);
		// Entry order fixes the tab indices: Home 0, Categories 1, Deals 2 and Get in sync 3,
		// matching HOME, POPULAR, DEALS and SYNC.
		tabs.add(new NameIntentPair("Home", new Intent().setClass(getApplicationContext(), Lead.class).putExtra("site_name", splash.late_site_name))); // current lead feed
		
		Intent temp_int;
		// On first run the Categories tab opens the top period with category 2 (POPULAR+1);
		// otherwise it opens the weekly period with category 0 (POPULAR-1). The same three values
		// mark the Weekly, Monthly and Highlights entries below.
		if(splash.firstRun){
			temp_int = new Intent().setClass(getApplicationContext(), Categories.class);
			temp_int.putExtra("site_name", "http://app-server.example/htc/desire_s/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=top");
			temp_int.putExtra("category", POPULAR+1);
			tabs.add(new NameIntentPair("Categories", temp_int)); // Highlights feed - first time
		}else{
			temp_int = new Intent().setClass(getApplicationContext(), Categories.class);
			temp_int.putExtra("site_name", "http://app-server.example/htc/desire_s/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=weekly");
			temp_int.putExtra("category", POPULAR-1);
			tabs.add(new NameIntentPair("Categories", temp_int)); // Weekly feed
		}			
		tabs.add(new NameIntentPair("Deals", new Intent().setClass(getApplicationContext(), Deals.class).putExtra("site_name", "http://pipes.yahoo.com/pipes/pipe.run?_id=f324ee09387ec2aac1d35b172e73eef3&_render=rss"))); // local deals feed

		tabs.add(new NameIntentPair("Get in sync", new Intent().setClass(getApplicationContext(), Face.class))); // facebook page
		temp_int = new Intent().setClass(getApplicationContext(), Categories.class);
		temp_int.putExtra("site_name", "http://app-server.example/htc/desire_s/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=weekly");
		temp_int.putExtra("category", POPULAR-1);
		tabs.add(new NameIntentPair("Weekly", temp_int)); // Weekly feed

		temp_int = new Intent().setClass(getApplicationContext(), Categories.class);
		temp_int.putExtra("site_name", "http://app-server.example/htc/desire_s/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=monthly");
		temp_int.putExtra("category", POPULAR);
		tabs.add(new NameIntentPair("Monthly", temp_int)); // monthly feed

		temp_int = new Intent().setClass(getApplicationContext(), Categories.class);
		temp_int.putExtra("site_name", "http://app-server.example/htc/desire_s/rss.xml?linkto=source&content=full&posts="+splash.pop_feed_item+"&atts=true&sortby=popular&period=top");
		temp_int.putExtra("category", POPULAR+1);
		tabs.add(new NameIntentPair("Highlights", temp_int)); // Highlights feed


		View tabview;
		LayoutInflater Inflater = LayoutInflater.from(this);
		tab_host=getTabHost();
		// The widget width is forced to the full display width; onConfigurationChanged repeats
		// this after rotation.
		tab_host.getTabWidget().getLayoutParams().width=getWindowManager().getDefaultDisplay().getWidth();
		for(int i=0; i<tab_num; i++){
			switch (i) {
			case HOME:
				tabview=Inflater.inflate(R.layout.latest_tab, null);
				break;
			case POPULAR:
				tabview=Inflater.inflate(R.layout.pop_tab, null);
				break;
			case DEALS:
				tabview=Inflater.inflate(R.layout.deals_tab, null);
				break;
			case SYNC:
				tabview=Inflater.inflate(R.layout.face_tab, null);
				break;
			default:
				tabview=null;
				break;
			}	
			// Each spec is tagged with its entry's name, which setCurrentTabByTag below looks up.
			TabHost.TabSpec spec=tab_host.newTabSpec(tabs.get(i).getName()).setIndicator(tabview).setContent(tabs.get(i).getIntent());
			tab_host.addTab(spec);
			// Each tab view is tagged with its Integer index for tab_clickt. Replacing the view's
			// click listener hands tab switching on tap over to tab_clickt.
			tab_host.getTabWidget().getChildTabViewAt(i).setTag(i);
			tab_host.getTabWidget().getChildTabViewAt(i).setOnClickListener(tab_clickt);

			Configuration config = getResources().getConfiguration();
			splash.orientation = config.orientation;
			// In landscape each tab gets an equal share of splash.scrH; for example, 800 / 4 gives
			// 200 pixels per tab.
			if(splash.orientation == Configuration.ORIENTATION_LANDSCAPE){
				tab_host.getTabWidget().getChildTabViewAt(i).getLayoutParams().width=splash.scrH/tab_num;
			}
		}
		tab_host.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Each case paints the current tab as pressed and gives its neighbours shadowed
				// variants. For example, with POPULAR, tab 1 is pressed, tab 0 gets the right
				// shadow, tab 2 the left shadow and tab 3 stays plain.
				switch (tab_host.getCurrentTab()) {
				case HOME:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed)); 
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg_shadow_left)); 
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg)); 
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg)); 
					break;
				case POPULAR:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg_shadow_right)); 
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed)); 
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg_shadow_left)); 
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg)); 
					break;
				case DEALS:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg)); 
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg_shadow_right)); 
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed)); 
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab4_reg_shadow_left)); 
					break;
				case SYNC:
					tab_host.getTabWidget().getChildTabViewAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab1_reg)); 
					tab_host.getTabWidget().getChildTabViewAt(1).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab2_reg)); 
					tab_host.getTabWidget().getChildTabViewAt(2).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab3_reg_shadow_right)); 
					tab_host.getTabWidget().getChildTabViewAt(3).setBackgroundDrawable(getResources().getDrawable(R.drawable.general_tab_pressed)); 
					break;
				default:
					break;
				}


			}
		}); 

		dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true); // Shows loading dialog

		// Tabs are selected by the tag given to their spec, so these strings must match the entry
		// names above.
		if(splash.firstRun){
			tab_host.setCurrentTabByTag("Categories");
		}else{
			tab_host.setCurrentTabByTag("Home");
		}

		if(splash.firstRun){
			// Show first run message with popup text
			Alerts.showAlert("Welcome!", splash.popupText, this);
			// Stores the first-run time as whole seconds since the epoch; for example, 1,234,567
			// ms becomes "1234".
			String numberIsAdded = String.valueOf(System.currentTimeMillis()/1000);
			tracker.setCustomVar(2, "FirstRun", numberIsAdded, 1);
			// Clearing the flag keeps the welcome alert from repeating when the activity is
			// recreated in the same process.
			splash.firstRun = false;
			
			addVersionCustomVar();
			
			// Records the installed version name under PriretoVersion; any exception from the
			// lookup or the write is swallowed.
			try {
			    PackageManager manager = this.getPackageManager();
			    PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				String current_version = info.versionName;
				Settings versionSettings = new Settings("PriretoVersion");
				versionSettings.WriteSettings(this, current_version);
			} catch (Exception e) {				
			}

			
		}else if(splash.isUpgrade){
			
			Alerts.showAlert("What's New", priretoNews, this); 
			splash.isUpgrade = false;
			
			addVersionCustomVar();
			
			try {
			    PackageManager manager = this.getPackageManager();
			    PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				String current_version = info.versionName;
				Settings versionSettings = new Settings("PriretoVersion");
				versionSettings.WriteSettings(this, current_version);
			} catch (Exception e) {				
			}
			
		}
		
		TextView fp = (TextView) findViewById(R.id.footerProductName);
		fp.setText("HTC Desire S");  //TODO Can be changed
		fp.setTypeface(fontRoundedBold);
		// Selection is needed for a marquee TextView to scroll its text.
		fp.setSelected(true);	// Focus for scrolling text

		// Applies the rounded bold face to the four tab labels and the three period labels in the
		// layout.
		TextView ft = (TextView) findViewById(R.id.iclatestText);
		ft.setTypeface(fontRoundedBold);
		ft = (TextView) findViewById(R.id.icpopularText);
		ft.setTypeface(fontRoundedBold);
		ft = (TextView) findViewById(R.id.icdealsText);
		ft.setTypeface(fontRoundedBold);
		ft = (TextView) findViewById(R.id.icsyncText);
		ft.setTypeface(fontRoundedBold);
		ft = (TextView) findViewById(R.id.weekly);
		ft.setTypeface(fontRoundedBold);
		ft = (TextView) findViewById(R.id.monthly);
		ft.setTypeface(fontRoundedBold);
		ft = (TextView) findViewById(R.id.highlights);
		ft.setTypeface(fontRoundedBold);
	} // On create

	void addVersionCustomVar(){
		// Custom variable slot 1 holds the app version, or "Error" when the package lookup fails.
		tracker.setCustomVar(1, "Version", getAppVersion(getApplicationContext()), 1);
	}
	
	private static String getAppVersion(Context context){
		PackageManager pm = context.getPackageManager();
		// Returned unchanged if getPackageInfo throws, so callers always get a string.
		String current_version = "Error";
		try {
		    PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			current_version = info.versionName;
		} catch (Exception e) {
			
		}
		return current_version;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps splash.orientation current; onCreate also sets it from the configuration while
		// building tabs.
		splash.orientation = newConfig.orientation;
		tab_host.getTabWidget().getLayoutParams().width=getWindowManager().getDefaultDisplay().getWidth();
	}

	public String[]splitter(String in, String delim)
	{
		// delim is a regular expression for String.split, and trailing empty strings are dropped.
		// So splitter("a,b,,", ",") gives ["a", "b"], while splitter("a.b", ".") gives an empty
		// array because "." matches every character.
		return in.split(delim);
	}

	/**
	 * These callbacks do nothing; the AdView gets PriretoAdListener in onCreate instead.
	 */
	@Override
	public void onFailedToReceiveAd(AdView arg0) {
	}
	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {
	}
	@Override
	public void onReceiveAd(AdView arg0) {
	}
	@Override
	public void onReceiveRefreshedAd(AdView arg0) {
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Cleans the cached thumbnails in the app's cache directory, keeping the last one, each
		// time the activity is destroyed.
		downloadMan.deleteThumbnailsKeepLast("/data/data/prireto.htc.desire.s/cache/thumbnails/");

        // Dispatching before stopping sends any queued hits. Nulling the field makes the next
        // onCreate or mainMenu start a fresh session.
        if(tracker != null)
        {
                tracker.dispatch();
                tracker.stopSession();
                tracker = null;
		}
        
        // Resets the in-memory flags so a later onCreate in the same process shows neither alert,
        // and clears the stored C2DM registration id.
        splash.firstRun = false;
        splash.isUpgrade = false;
        splash.C2DMRegistrationId = null;
		// Persists the in-memory article counter under the same ArticlesViewsCounter name that
		// onCreate reads.
		Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
		articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
		
		// For quick run have to read it from files again.
		splash.rateFilesLoaded = 0;
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onRestart(){
		super.onRestart();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();

		// Closes the loading dialog whenever the activity pauses; tab_clickt shows a new one when
		// the Popular tab is chosen.
		if(dialog != null)
			dialog.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false after handling, so normal menu processing may continue.
		mainMenu(item, this);
		return false;
	}
	
	/**
	 * Static so any activity can route its options menu here with its own Context. It starts an
	 * analytics session itself because tracker may be null after onDestroy.
	 */
	public static void mainMenu(MenuItem item, Context context)
	{
        if(tracker == null ){
        	tracker = GoogleAnalyticsTracker.getInstance();
   	     	tracker.startNewSession(google_analytics_id, 10, context); 
        }
		tracker.trackEvent("Menu", "Open", "HTC Desire S" , 1);
		
		// splash.resources is filled from the first caller's context and then reused, for example
		// for the mail address below.
		if(splash.resources == null){
			splash.resources = context.getResources();
		}
		
		switch (item.getItemId()) {
		case R.id.About:
			context.startActivity(new Intent().setClass(context, About.class).putExtra("site_name", "http://app-server.example/mobile-apps/about-us.html"));
			tracker.trackEvent("Menu", "About-us", "HTC Desire S" , 1);
			break;
		case R.id.Contacts: 
			tracker.trackEvent("Menu", "Contact-us", "HTC Desire S" , 1);
			// Opens a view intent on the URI stored in the mailto_address string. The intent
			// carries a subject and a body listing the device model, product, Android release,
			// build and app version.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(splash.resources.getString(R.string.mailto_address)));
			i.putExtra(Intent.EXTRA_SUBJECT, "Prireto HTC Desire S");
			String message_info = "\n\nDevice info:\n" + 
					"Model: " + android.os.Build.MODEL + ", " +  
					"Product Name: " + android.os.Build.PRODUCT + "\n" + 
					"Android Version: " + android.os.Build.VERSION.RELEASE + ", " +
					"Build: " + android.os.Build.DISPLAY + "\n\n" +
					"App Version: " + getAppVersion(context);
			i.putExtra(Intent.EXTRA_TEXT, message_info);
			context.startActivity(i);
			break;
		case R.id.Rate:
			tracker.trackEvent("Menu", "Rate", "HTC Desire S" , 1);
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=prireto.htc.desire.s"));
			context.startActivity(i);
			// Marks the app as rated both in memory and in the AppRated setting that onCreate
			// reads at startup.
			Settings rateSettings = new Settings("AppRated");
			splash.rateAction = 1;
			rateSettings.WriteSettings(context, "1");
			break;
			
		case R.id.Settings:
			context.startActivity(new Intent().setClass(context, SettingsMenu.class));
			tracker.trackEvent("Menu", "Settings", "Open" , 1);
			break;
		default: break;
		}
	}
	
	public void onClickShareApp(View v){
		// appCounter goes into the event label; for example, a count of 7 gives "Visits:7".
		tracker.trackEvent("Share-Footer", "HTC Desire S", "Visits:"+splash.appCounter.toString(), 1);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Prireto keeps me updated on my Android: rumors, apps, games, " +
				"software updates and more! Get it at: \nhttp://short-link.example/get_app";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this great app!");
		// Wrapping the intent in a chooser makes the user pick the sharing app each time.
		startActivity(Intent.createChooser(sharingIntent,"Share this app via:"));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is Drip's on every tab: the tab's own activity would finish itself
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always asks for confirmation: OK finishes the activity and moves the task to the
		// background, and Cancel just closes the dialog. Returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Exit")
			.setMessage("Are you sure you want to leave?")
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					moveTaskToBack(true);                   	
				}
			}).show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows or hides the banner slot as ads arrive or fail, and records the result in
	 * splash.is_admob.
	 */
	static public class PriretoAdListener extends SimpleAdListener {

		@Override
		public void onFailedToReceiveAd(final AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved ad");
			super.onFailedToReceiveAd(adView);
			Drip.banner_place.setVisibility(View.GONE);
			splash.is_admob = false;
			// Only a failed first ad sets no_banner_atall, which makes later onCreate calls skip
			// attaching this listener and removing either banner view. A failed refresh just hides
			// the slot.
			splash.no_banner_atall = true;
		}
		
		@Override
		public void onFailedToReceiveRefreshedAd(final AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved refresh");
			super.onFailedToReceiveRefreshedAd(adView);
			Drip.banner_place.setVisibility(View.GONE);
			splash.is_admob = false;
		}
		
		@Override
		public void onReceiveAd(final AdView adView) {
			Log.i("AdMobSDK", "Recieved ad");
			super.onReceiveAd(adView);
			Drip.banner_place.setVisibility(View.VISIBLE);
			splash.is_admob = true;
		}
		@Override
		public void onReceiveRefreshedAd(final AdView adView) {
			Log.i("AdMobSDK", "Recieved refresh");
			super.onReceiveRefreshedAd(adView);
			Drip.banner_place.setVisibility(View.VISIBLE);
			splash.is_admob = true;
		}
	}

	/**
	 * Does nothing when the tapped tab is already current, which it checks by comparing the
	 * Integer tags set in onCreate.
	 */
	OnClickListener tab_clickt = new OnClickListener() {
		public void onClick(final View v) {
			v.setPressed(true);
			v.setSelected(true);
			v.setFocusable(true);
			Handler handler;
			if(tab_host.getCurrentTabView().getTag()!=v.getTag()){
				// The Popular tab first shows a fresh loading dialog, replacing any open one. It
				// switches 500 ms later so the dialog appears before the tab's content starts
				// loading.
				if((Integer)v.getTag() == POPULAR){
					if(dialog != null)
						dialog.dismiss();
					dialog = ProgressDialog.show(Drip.this, "", "Loading. Please wait...", true); // Shows loading dialog
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							tab_host.setCurrentTab(POPULAR);
						}
					}, 500);
				}else{
					// Other tabs switch on the next pass of the message queue, after this click
					// has been handled.
					handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							tab_host.setCurrentTab((Integer)v.getTag());
						}
					});
				}
			}
		}
	};

	/**
	 * When the splash timer ends, hides the splash image and brings back the footer that onCreate
	 * hid.
	 */
	AnimationListener splashAnimationListener=new AnimationListener()
	{                   
		public void onAnimationEnd(Animation animation)
		{   
			splash_img.setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.mainFooter)).setVisibility(View.VISIBLE);
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {
		}
	};
	/**
	 * Opens the text between the BANNER_LINK_TO tags of splash.online_config in About; for
	 * example, "<BANNER_LINK_TO>page</BANNER_LINK_TO>" yields "page".
	 */
	OnClickListener home_banner_clickt = new OnClickListener() {
		public void onClick(View v) {
			String init_site_name = splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>")+"<BANNER_LINK_TO>".length(), splash.online_config.indexOf("</BANNER_LINK_TO>"));
			startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name", init_site_name));
		}
	};

	
}
