/*
 * Base screen for the app: it lays the window out edge to edge, builds the navigation drawer with
 * a looping menu video, and routes drawer items to other screens, web pages or result-returning
 * activities. Subclasses call setup() once their layout with the drawer is set, and refresh
 * themselves by overriding updateData(), which onActivityResult and the selection-dialog listener
 * call. The video plays while the drawer opens and pauses once it rests closed; it is dropped for
 * good when a top-level screen replaces this one. A static flag shared by every instance detects a
 * return from the background through onTrimMemory and onRestart.
 */
package de.britevex.migraene_app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Badge;
import de.britevex.migraene_app.model.Person;
import de.britevex.migraene_app.model.YoutubeVideo;
import de.britevex.migraene_app.utilities.HtmlGenerator;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.activities.ZdgOnboardingActivity;
import de.britevex.migraene_app.zdg.activities.ZdgQuestionnaireActivity;
import de.britevex.migraene_app.zdg.activities.ZdgRegisterActivity;
import de.britevex.migraene_app.zdg.utilities.ZdgTrackingManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * Subclasses fill in the no-op hooks updateData, locationPermissionGranted and
 * onReturnFromBackground; nothing here calls them beyond the flows below.
 */
public class ParentActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	private static String TAG = "ParentActivity";


	/**
	 * Request codes for startActivityForResult; onActivityResult treats LOGIN and ZDG_ONBOARDING
	 * apart from the rest, so each code must stay distinct.
	 */
	public final static int ACTIVITY_SCREEN_LOGIN = 4711;
	public final static int ACTIVITY_SCREEN_INPUT = 4712;
	public final static int ACTIVITY_SCREEN_EXPERT_LEGEND = 4714;
	public final static int ACTIVITY_SCREEN_MEDICATION_INPUT = 4713;
	public final static int ACTIVITY_SCREEN_ACUTE_MEDICATION_INPUT = 4716;
	public final static int ACTIVITY_SCREEN_MIDAS_ACTIVITY = 4715;
	public final static int ACTIVITY_SCREEN_RELAXATION = 4717;
	public final static int ACTIVITY_SCREEN_RELAXATION_SETTINGS = 4718;
	public final static int ACTIVITY_SCREEN_ZDG_SURVEY_ACTIVITY = 4719;
	public final static int ACTIVITY_SCREEN_ZDG_ONBOARDING = 4720;
	public final static int ACTIVITY_SCREEN_ZDG_REGISTER = 4721;
	public final static int ACTIVITY_SCREEN_MEDICATION_SETTINGS = 4722;

	public final static int ACTIVITY_SCREEN_HIT6_ACTIVITY = 4723;
	public final static int ACTIVITY_SCREEN_PGIC_ACTIVITY = 4724;
	public final static int ACTIVITY_SCREEN_WHODAS_ACTIVITY = 4725;
	/**
	 * Handler for running navigation actions delayed
	 */
	protected Handler mHandler;
	/**
	 * Drawer layout to wrap navigation
	 */
	protected DrawerLayout mDrawerLayout;
	/**
	 * ActionBar drawer toggle
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Modal selection dialog
	 */
	protected AlertDialog mSelectionDialog;
	/**
	 * Video
	 */
	private VideoView mVideoView;
	/**
	 * Matched against the request code in onRequestPermissionsResult; any other code goes to
	 * super.
	 */
	private static final int READ_LOCATION_PERMISSIONS_REQUEST = 1;
	/**
	 * Static, so one value is shared by every instance: set on TRIM_MEMORY_UI_HIDDEN, read in
	 * onRestart, cleared in onStart and onResume.
	 */
	private static boolean wasInBackground = false;

	/**
	 * 2 does not clash with RESULT_OK (-1) or RESULT_CANCELED (0); onActivityResult treats it like
	 * RESULT_OK. RESULT_NEEDS_FINISH gets no branch here.
	 */
	public final static int RESULT_MODIFIED = 2;
	public final static int RESULT_NEEDS_FINISH = 42;


	/**
	 * Set by showCancelButton and showDoneButton; nothing in this class resets it.
	 */
	protected boolean isModal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(Utils.TAG, "[ParentActivity] onCreate: " + this);

		// Stores the application context only the first time, so later activities do not replace
		// it.
		if (!MigraineApplication.hasContext()) {
			MigraineApplication.setContext(getApplicationContext());
		}

		WindowCompat.enableEdgeToEdge(getWindow());
		// Pads the decor view by the system-bar and cutout insets so content stays clear of them.
		// Returning CONSUMED keeps child views from getting the same insets and padding twice.
		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
			v.setBackgroundColor(Color.TRANSPARENT);
			Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
			Log.d(TAG, "insets: " + insets);
			return WindowInsetsCompat.CONSUMED;
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle exists only if setup() found a drawer; syncing after restore makes the home
		// indicator match the drawer's restored open state.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(Utils.TAG, "[ParentActivity] onStart: " + this);

		// Cleared only here, after onRestart has already read it.
		wasInBackground = false;
		// mVideoView is set only by setupVideo, which runs after setup() found the drawer, so
		// mDrawerLayout is non-null here.
		if (mVideoView != null) {
			// Resume the menu video if the drawer is still open

			if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
				startVideo();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(Utils.TAG, "[ParentActivity] onStop: " + this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(Utils.TAG, "[ParentActivity] onDestroy: " + this);
	}



	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(Utils.TAG, "[ParentActivity] onLowMemory: " + this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);

		Log.i(Utils.TAG, "[ParentActivity] onSaveInstanceState: " + this);
	}

	@Override
	public void finish() {
		super.finish();

		Log.i(Utils.TAG, "[ParentActivity] finish: " + this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// With a drawer, the home button toggles it. Without one, as in modal screens using
		// showCancelButton, nothing happens here and the event still goes to super.
		if (id == android.R.id.home) {
			if (mDrawerLayout != null) {
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				} else {
					mDrawerLayout.openDrawer(GravityCompat.START);
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Log.i(Utils.TAG, "[ParentActivity] onBackPressed: " + this);

		// Back closes an open drawer first; only a closed drawer lets the activity handle back.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {


			super.onBackPressed();
		}
	}

	public void showCancelButton() {
		isModal = true;
		// Requires an action bar; getSupportActionBar() returning null would throw here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
	}

	public void showDoneButton() {
		isModal = true;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done);
	}


	/**
	 * Prepare navigation drawer.
	 * This method must be called everytime when the activity uses a menu.
	 */
	public void setup() {
		// Returns early on layouts without R.id.drawer_layout, leaving mHandler, the toggle and
		// the video unset. The item listener is registered only after mHandler exists, so the
		// delayed path in onNavigationItemSelected can rely on it.
		Log.d(TAG, "setup " + this);

		mDrawerLayout = findViewById(R.id.drawer_layout);

		if (mDrawerLayout == null)
			return;

		mHandler = new Handler();
		Log.d(TAG, "mDrawerLayout: " + mDrawerLayout + " " + this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Same view as mDrawerLayout, held in a final local so the anonymous toggle can use it.
		final DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// With no toolbar passed, the toggle drives the support action bar's home indicator.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawer,

				null, /* no toolbar */
				R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerStateChanged(int newState) {
				// isDrawerOpen is true only once the drawer is fully open. So settling while not
				// open marks an opening drawer, and idle while not open means it came to rest
				// closed.
				super.onDrawerStateChanged(newState);

				// Start playing when the closed drawer starts to settle
				if (newState == DrawerLayout.STATE_SETTLING && !drawer.isDrawerOpen(GravityCompat.START))
					startVideo();

				// Pause playing when the drawer comes to rest closed
				if (newState == DrawerLayout.STATE_IDLE && !drawer.isDrawerOpen(GravityCompat.START))
					pauseVideo();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The navigation header is laid out only once the drawer shows.
				showHeaderInfos();
			}
		};

		drawer.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();


		NavigationView view = findViewById(R.id.nav_view);

		PackageManager pm = this.getPackageManager();
		// The aura simulation item is made visible only when the device reports a camera;
		// otherwise it keeps the menu's own setting.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			view.getMenu().findItem(R.id.nav_aurasimulation).setVisible(true);
		}

		view.setNavigationItemSelectedListener(this);

		// First attempt: the header may not be found yet, and showHeaderInfos then returns
		// silently; onDrawerOpened retries it.
		showHeaderInfos();

		setupVideo();

	}



	/**
	 * Both the name and the avatar open the login screen. With no current person, only the
	 * placeholder name and its listener are set, and the image gets no listener. A person without
	 * an image leaves whatever bitmap the view already has.
	 */
	private void showHeaderInfos() {
		View view = findViewById(R.id.nav_header);
		if (view == null)
			return;

		TextView user_name_text = view.findViewById(R.id.user_name);
		if (user_name_text == null)
			return;

		View.OnClickListener loginListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showLoginScreen();
			}
		};

		user_name_text.setOnClickListener(loginListener);

		Person person = Person.getCurrentPerson();

		if (person == null) {
			user_name_text.setText(getString(R.string.menu_user_noname));
			return;
		}

		if (person.hasName()) {
			user_name_text.setText(person.realmGet$name());
		} else {
			user_name_text.setText(getString(R.string.menu_user_noname));
		}


		RoundedImageView userImage = view.findViewById(R.id.imageView);

		userImage.setOnClickListener(loginListener);

		if (person.hasImage()) {
			userImage.setImageBitmap(person.getImage());
		}
	}

	/**
	 * Start new activity for result to show login screen
	 */
	protected void showLoginScreen() {
		// Stops the menu video before covering this screen; the login result comes back with
		// ACTIVITY_SCREEN_LOGIN and refreshes the header in onActivityResult.
		stopVideo();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, ACTIVITY_SCREEN_LOGIN);
	}

	/**
	 * Open url in browser.
	 * This method calls the general openUrl(String).
	 *
	 * @param url url text id
	 */
	protected void openUrl(int url) {
		// Resolves the string resource and uses the same scheme handling and browser fallback as
		// openUrl(String).
		openUrl(getString(url));
	}

	/**
	 * Open url in browser
	 *
	 * @param url url to open, "http://" is prepended if no scheme is given
	 */
	protected void openUrl(String url) {
		// Handle without http
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		try {
			Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(urlIntent);
		} catch (ActivityNotFoundException e) {
			// No app handles ACTION_VIEW for the link, so a toast is shown instead of a crash.
			Toast.makeText(this, getString(R.string.error_message_no_browser), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Open url for facebook.
	 * First try to open facebook app.
	 * If not installed, fallback to browser.
	 */
	private void openFacebook() {
		try {
			// Tries the app-scheme URI first. If no app claims it, the web URL is opened through
			// the browser instead.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.url_headbook_facebook_app)));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.url_headbook_facebook))));
		}
	}

	/**
	 * Open the dialer with specified phone number.
	 *
	 * @param phoneNumber phone number to dial
	 */
	protected void performCall(String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call, so no call permission is needed.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(callIntent);
	}

	/**
	 * Start YouTube player
	 *
	 * @param playlistId id of the playlist to load
	 * @param videoIndex position of the video in the playlist
	 */
	private void showYtVideoFromPlaylist(String playlistId, final int videoIndex) {
		// The player is shown only after the listener receives the list.
		YoutubeListActivity.loadYoutubePlayList(playlistId, this, new YoutubeListActivity.YoutubeListLoaderListener() {
			@Override
			public void OnPlayListLoaded(ArrayList<YoutubeVideo> videoList) {
				// videoIndex is an index into the loaded playlist. A null list or an index past the
				// end shows the network error.
				if (videoList != null && (videoList.size() > videoIndex)) {
					YoutubeVideo video = videoList.get(videoIndex);
					YoutubeListActivity.showYoutubeVideo(video.videoId, ParentActivity.this);
				} else {
					Toast.makeText(ParentActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	private void showNeckTraining() {
		Intent intent = new Intent(this, NeckTrainingActivity.class);
		startActivity(intent);
		// Fade transitions, unlike the default slide, for screens opened on top of this one.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void showVideoTherapy() {
		Intent intent = new Intent(this, TherapyYoutubeListActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void showTutorial() {
		Intent intent = new Intent(this, TutorialYoutubeListActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}


    public void showMigraineBuddy() {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The page address and title travel as the extras "url" and "title".
		intent.putExtra("url",  getString(R.string.url_buddy));
		intent.putExtra("title", getString(R.string.drawer_buddy));
		startActivity(intent);
	}

	private void showAuraDemo1() {
		Intent intent = new Intent(this, TutorialActivity.class);
		// An android.resource URI names the bundled raw video by resource id, so the player
		// activity can load it like any other URI.
		Uri videoRef = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.demo_lichtkreise);
		intent.setData(videoRef);
		startActivity(intent);
	}

	private void showAuraDemo2() {
		Intent intent = new Intent(this, TutorialActivity.class);
		Uri videoRef = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.demo_kaleidoskop);
		intent.setData(videoRef);
		startActivity(intent);
	}

	private void showAuraSimulation() {
		Intent intent = new Intent(this, AuraSimulationActivity.class);
		startActivity(intent);
	}

	/**
	 * Check if navigation item needs special handling.
	 * If true, it shall run synchronously.
	 * If false, it can run asynchronously.
	 *
	 * @param item navigation item
	 * @return true, if navigation item id has special handling.
	 */
	private boolean isSpecialItem(MenuItem item) {
		// Returning true makes onNavigationItemSelected close the drawer without animation and act
		// at once. Others wait 200 ms for the close animation. nav_relaxation is special, but
		// nav_relaxationShort is not and so runs delayed.
		switch (item.getItemId()) {
			case R.id.nav_facebook:
			case R.id.nav_headbook:
			case R.id.nav_webcam:
			case R.id.nav_classification:
			case R.id.nav_video_kids:
			case R.id.nav_relaxationkids:
			case R.id.nav_chat:
			case R.id.nav_videos:
			case R.id.nav_knowledge:
			case R.id.nav_videomanual:
			case R.id.nav_input:
			case R.id.nav_relaxation:
				return true;
		}
		return false;
	}

	private void startNextActivity(Class<?> newClass) {
		// Drops the menu video before leaving, so nothing keeps playing or restarts after this
		// screen is gone.
		finishVideo();

		Intent intent = new Intent(this, newClass);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// Finishing makes drawer destinations replace each other rather than stack, so back does
		// not return to the previous top-level screen.
		finish();
	}

	/**
	 * Switch navigation item action
	 *
	 * @param item navigation item
	 */
	private void switchItem(MenuItem item) {
		// Three kinds of action: startNextActivity replaces this screen; startActivityForResult
		// keeps it and later triggers updateData; other calls open a page or screen on top.
		// Unknown ids are ignored.
		switch (item.getItemId()) {
			case R.id.nav_calendar:
				startNextActivity(CalendarActivity.class);
				break;
			case R.id.nav_classification:
				openUrl(R.string.url_ihsclassification);
				break;
			case R.id.nav_chat:
				openUrl(R.string.url_chat);
				break;
			case R.id.nav_videos:
				openUrl(R.string.url_media);
				break;
			case R.id.nav_webcam:
				openUrl(R.string.url_webcam);
				break;
			case R.id.nav_knowledge:
				openUrl(R.string.url_migraineknowledge);
				break;
			case R.id.nav_facebook:
				openFacebook();
				break;
			case R.id.nav_britevex:
				openUrl(R.string.url_britevex);
				break;
			case R.id.nav_search:
				startNextActivity(ExpertSearchActivity.class);
				break;
			case R.id.nav_settings:
				startNextActivity(SettingsActivity.class);
				break;
			case R.id.nav_dashboard:
				startNextActivity(DashboardActivity.class);
				break;
			case R.id.nav_input:
				Intent inputIntent = new Intent(this, AttackInputActivity.class);
				startActivityForResult(inputIntent, ACTIVITY_SCREEN_INPUT);
				break;
			case R.id.nav_relaxationShort: {
				Intent intent = new Intent(this, RelaxationActivity.class);
				// "short" selects the short relaxation, and "child" in the kids case; plain
				// relaxation sends neither extra. All three share ACTIVITY_SCREEN_RELAXATION.
				intent.putExtra("short", true);
				startActivityForResult(intent, ACTIVITY_SCREEN_RELAXATION);
				break;
			}
			case R.id.nav_relaxation: {
				Intent intent = new Intent(this, RelaxationActivity.class);
				startActivityForResult(intent, ACTIVITY_SCREEN_RELAXATION);
				break;
			}
			case R.id.nav_aurademo1:
				showAuraDemo1();
				break;
			case R.id.nav_aurademo2:
				showAuraDemo2();
				break;
			case R.id.nav_neck:
				showNeckTraining();
				break;
			case R.id.nav_relaxationkids: {
				Intent intent = new Intent(this, RelaxationActivity.class);
				intent.putExtra("child", true);
				startActivityForResult(intent, ACTIVITY_SCREEN_RELAXATION);
				break;
			}
			case R.id.nav_video_kids:
				openUrl(R.string.url_media_video_kids_muetze);
				break;
			case R.id.nav_video_therapy:
				showVideoTherapy();
				break;
			case R.id.nav_headbook:
				openUrl(R.string.url_headbook);
				break;
			case R.id.nav_chronification:
				startNextActivity(ChronificationActivity.class);
				break;
			case R.id.nav_medication:
				startNextActivity(MedicationListActivity.class);
				break;
			case R.id.nav_test:
				startNextActivity(QuickTestActivity.class);
				break;
			case R.id.nav_evaluation:
				startNextActivity(EvaluationActivity.class);
				break;
			case R.id.nav_triptan:
				startNextActivity(TriptanActivity.class);
				break;
			case R.id.nav_videomanual:
				showTutorial();
				break;
			case R.id.nav_buddy:
				showMigraineBuddy();
				break;
			case R.id.nav_aurasimulation:
				showAuraSimulation();
				break;
			default:
				break;
		}
	}

	/**
	 * Handle navigation item selection
	 *
	 * @param item selected item
	 * @return true, if the event is successfully handled
	 */
	@Override
	public boolean onNavigationItemSelected(final MenuItem item) {
		// Handle navigation view item clicks here.

		if (isSpecialItem(item)) {
			// These items open other Activities or Dialogs,
			// so they run synchronously.

			if (mDrawerLayout != null) {
				// Closing without animation means the drawer is already shut when the user returns
				// from the external app or screen.
				mDrawerLayout.closeDrawer(GravityCompat.START, false);
			}

			switchItem(item);

		} else {
			// These items are standard items which can run asynchronously.

			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}

			// The 200 ms delay lets the drawer's close animation run before the switch, often a
			// finish(), starts.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switchItem(item);
				}
			}, 200);

		}

		// True marks the item as handled, so the NavigationView shows it as selected.
		return true;
	}

	/**
	 * Base class for an input modal
	 */
	protected abstract class BaseInputListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			changeValue(position);

			updateData();

			mSelectionDialog.dismiss();
		}

		abstract protected void changeValue(int position);

	}

	protected void showAlertView(String title, String message) {
		// Shows a dialog with a single OK button through Utils.
		Utils.showDialogWithOk(title, message, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(Utils.TAG, "[ParentActivity] onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);

		// Login and ZDG onboarding may change the current person, so the header and data refresh
		// whatever the result code.
		if (requestCode == ACTIVITY_SCREEN_LOGIN || requestCode == ACTIVITY_SCREEN_ZDG_ONBOARDING) {
			showHeaderInfos();
			updateData();
		} else {

			// RESULT_OK and RESULT_MODIFIED refresh; RESULT_CANCELED and any other code, for
			// example 42, leave the screen as it is.
			if (resultCode == RESULT_OK) {
				Log.i(Utils.TAG, "[ParentActivity] onActivityResult: 1");
				updateData();
			} else if (resultCode == RESULT_CANCELED) {
				Log.i(Utils.TAG, "[ParentActivity] onActivityResult: 2");
				// Canceled
			} else if (resultCode == RESULT_MODIFIED) {
				Log.i(Utils.TAG, "[ParentActivity] onActivityResult: 3");

				updateData();
			}
		}
	}


	/**
	 * Default does nothing; called after results, dialog picks and the login return.
	 */
	protected void updateData() {
		// Override it in sub classes, if necessary

	}

	protected void showDialog(String title, String[] values, AdapterView.OnItemClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		// Each call builds a new dialog from R.layout.dialog_input. show() both creates and
		// displays it, and the field keeps only the newest one for BaseInputListener to dismiss.
		final View dialogView = inflater.inflate(R.layout.dialog_input, null);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setTitle(title);

		ListView listView = dialogView.findViewById(R.id.dialoglist);

		ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, values);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);


		mSelectionDialog = dialogBuilder.show();
	}

	protected void setColorInProgessBar(ProgressBar progressBar, int color) {
		// Only a LayerDrawable is tinted, and only its layer at index 1; other drawables are left
		// unchanged. SRC_IN keeps the layer's alpha shape and replaces its color.
		if (progressBar.getProgressDrawable() instanceof LayerDrawable) {
			((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1)
					.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	// ------------------------------------------------------------------------
	// MARK: StampView
	// ------------------------------------------------------------------------

	protected void configureStampView(View view, Badge badge, Set<Badge> earnedBadges, int text) {
		// Decided by Set.contains, so it depends on Badge's equals and hashCode.
		if (earnedBadges.contains(badge)) {
			setupStamp(view, badge, text, badge.getValueString());
		} else {
			setupStampInactive(view, badge, text, badge.getValueString());
		}
	}

	protected void setupStampListener(View view, int text, final String valueString) {
		// "%@" in the text resource is replaced by the badge value, then the general hint is
		// appended. For example "%@ sessions" with "10" gives "10 sessions" plus the hint. A null
		// valueString or a text id of 0 would throw here.
		final String message = getString(text).replace("%@", valueString) + getString(R.string.relaxationachievements_general_hint);

		// Add touch handler
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertView(getString(R.string.hint), message);
			}
		});

	}

	protected void setupStampInactive(View view, Badge badge, int text, String valueString) {
		// Unlike setupStamp, this always installs the tap hint, with no check on text or
		// valueString.
		setupStampListener(view, text, valueString);

		String title = badge.getTitleString();

		TextView titleView = view.findViewById(R.id.stamp_title);
		TextView footerView = view.findViewById(R.id.stamp_footer);
		TextView valueView = view.findViewById(R.id.stamp_value);

		ImageView imageView = view.findViewById(R.id.stamp_image);

		// Inactive stamps grey out the image as well as all three texts.
		imageView.setColorFilter(ContextCompat.getColor(this, R.color.inactive_gray), PorterDuff.Mode.SRC_IN);
		titleView.setText(title);
		valueView.setText(badge.getValueString());
		footerView.setText(badge.getDetailedString());
		titleView.setTextColor(ContextCompat.getColor(this, R.color.inactive_gray));
		footerView.setTextColor(ContextCompat.getColor(this, R.color.inactive_gray));
		valueView.setTextColor(ContextCompat.getColor(this, R.color.inactive_gray));
	}

	protected void setupStamp(View view, Badge badge, int text, String valueString) {
		// The tap hint is optional for earned stamps: text 0 or a null value skips it, and the
		// view keeps any earlier listener.
		if (text != 0 && valueString != null) {
			setupStampListener(view, text, valueString);
		}

		// getColorId gives a color resource id, resolved through ContextCompat.getColor.
		int color = badge.getColorId();
		String title = badge.getTitleString();
		String value = badge.getValueString();
		String detailed = badge.getDetailedString();

		TextView titleView = view.findViewById(R.id.stamp_title);
		TextView footerView = view.findViewById(R.id.stamp_footer);
		TextView valueView = view.findViewById(R.id.stamp_value);

		titleView.setText(title);
		valueView.setText(value);
		footerView.setText(detailed);
		titleView.setTextColor(ContextCompat.getColor(this, color));
		footerView.setTextColor(ContextCompat.getColor(this, color));
		// The image is not touched here, so no color filter is removed from an earned stamp.
		valueView.setTextColor(ContextCompat.getColor(this, color));
	}

	// ------------------------------------------------------------------------
	// MARK: Evaluation dialog
	// ------------------------------------------------------------------------

	protected void showEvaluationForMidas() {
		// Counts the report, writes the PDF under a fixed name, then opens the viewer with only
		// the name.
		ZdgTrackingManager.trackReport();

		String filename = "Auswertung_Midas.pdf";

		HtmlGenerator.generateMidasPdf(filename);

		String title = "Migräne-App Midas-Auswertung ";
		showEvaluation(title, filename);
	}

	protected void showEvaluationForYear(int year) {
		ZdgTrackingManager.trackReport();

		// The year goes into both the file name and the title; the viewer gets only the name.
		String filename = "Auswertung_" + year + ".pdf";
		String title = "Migräne-App Auswertung " + year;

		HtmlGenerator.generateYearlyPdf(year, filename);

		showEvaluation(title, filename);
	}


	protected void showEvaluationForYearAndMonth(int year, int month, String monthLabel) {
		ZdgTrackingManager.trackReport();

		// The month is written as a plain number with no padding; for month 3 of year Y the name
		// is "Auswertung_3_Y.pdf".
		String filename = "Auswertung_" + month + "_" + year + ".pdf";
		String title = "Migräne-App Auswertung " + monthLabel + " " + year;

		HtmlGenerator.generateMonthlyPdf(year, month, filename);

		showEvaluation(title, filename);
	}

	/**
	 * Show a generated evaluation PDF.
	 *
	 * @param title title of the evaluation screen
	 * @param filename name of the generated PDF file
	 */
	protected void showEvaluation(String title, String filename) {

		// The viewer gets the screen title and the file name through the extras "title" and
		// "filename".
		Intent intent = new Intent(this, EvaluationPdfActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("filename", filename);

		startActivity(intent);
	}

	// ------------------------------------------------------------------------
	// MARK: Menu video
	// ------------------------------------------------------------------------

	private void setupVideo() {
		// Needs R.id.video_menu in the layout; a missing view would throw on the next calls.
		// Playback is not started here; it begins when the drawer starts opening.
		Log.d(TAG, "setupVideo " + this);

		mVideoView = findViewById(R.id.video_menu);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and above, AUDIOFOCUS_NONE stops the VideoView from requesting audio
			// focus, so the menu video does not interrupt other audio.
			mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
		}

		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_menu));

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting on completion makes the video loop for as long as the drawer stays
				// open.
				startVideo();
			}
		});

	}

	/**
	 * After this, start, pause and stop do nothing, and onStart no longer resumes the video for
	 * this activity.
	 */
	private void finishVideo() {
		if (mVideoView == null)
			return;

		stopVideo();
		mVideoView = null;
	}

	private void stopVideo() {
		if (mVideoView != null) {
			Log.d(TAG, "stopVideo " + this);

			// Only a playing video is stopped; a paused one is left as it is.
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
			}
		}
	}

	private void pauseVideo() {
		if (mVideoView != null) {
			Log.d(TAG, "pauseVideo " + this);

			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}
	}

	private void startVideo() {
		if (mVideoView == null)
			return;

		Log.d(TAG, "startVideo " + this);

		// Called when the drawer begins opening, on each completion, and from onStart while the
		// drawer is open.
		mVideoView.start();
	}

	// ------------------------------------------------------------------------
	// MARK: Permissions
	// ------------------------------------------------------------------------

	public void checkForLocationPermission() {
		// If the permission is already held, the hook runs at once. Otherwise the answer comes
		// back through onRequestPermissionsResult with READ_LOCATION_PERMISSIONS_REQUEST.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			//No permission
			Log.d(TAG, "checkForLocationPermission: not granted " + this);

			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, READ_LOCATION_PERMISSIONS_REQUEST);
		} else {
			//Permission granted
			Log.d(TAG, "checkForLocationPermission: already granted " + this);

			locationPermissionGranted();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permission[], int[] grantResults) {
		switch (requestCode) {
			case READ_LOCATION_PERMISSIONS_REQUEST: {
				// An interrupted request delivers empty arrays, and a denial leaves
				// grantResults[0] not granted. Both skip the hook without any notice.
				if (grantResults.length > 0) {
					Log.d(TAG, "onRequestPermissionsResult: " + (grantResults[0] == PackageManager.PERMISSION_GRANTED) + " " + this);

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						locationPermissionGranted();
					}
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permission, grantResults);
				break;
		}
	}

	/**
	 * Default does nothing; subclasses put their location work here.
	 */
	protected void locationPermissionGranted() {
		// Override it in subclasses, if necessary
	}

	// ------------------------------------------------------------------------
	// MARK: Important life cycle overrides
	// ------------------------------------------------------------------------


	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);

		// TRIM_MEMORY_UI_HIDDEN arrives when the app's whole UI leaves the screen, not on moves
		// between its own activities.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			wasInBackground = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.i(Utils.TAG, "[ParentActivity] onRestart: " + this);

		// onRestart runs before onStart and onResume, so the flag is read here before they clear
		// it. The hook fires only when the app itself comes back to the front.
		if (wasInBackground) {
			onReturnFromBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(Utils.TAG, "[ParentActivity] onResume: " + this);

		// Also cleared here, so a new instance that never passes through onRestart does not
		// inherit a stale flag.
		wasInBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(Utils.TAG, "[ParentActivity] onPause: " + this);
	}

	protected void onReturnFromBackground() {
		// Override in subclasses, if necessary
	}

	public void startZdgOnboarding() {
		Intent intent = new Intent(this, ZdgOnboardingActivity.class);
		// The result code ACTIVITY_SCREEN_ZDG_ONBOARDING makes onActivityResult refresh the header
		// and data.
		startActivityForResult(intent, ACTIVITY_SCREEN_ZDG_ONBOARDING);
	}

	public void startZdgRegister() {
		startZdgRegister(false);
	}

	public void startZdgRegister(boolean fromOnboarding) {
		Intent intent = new Intent(this, ZdgRegisterActivity.class);
		// "from_onboarding" tells the register screen whether it was opened from onboarding; the
		// no-argument form passes false.
		intent.putExtra("from_onboarding", fromOnboarding);
		startActivityForResult(intent, ACTIVITY_SCREEN_ZDG_REGISTER);
	}

	public void startZdgSurvey() {
		Intent intent = new Intent(this, ZdgQuestionnaireActivity.class);
		startActivityForResult(intent, ACTIVITY_SCREEN_ZDG_SURVEY_ACTIVITY);
	}
	public void openUrl(String title, String url) {
		// Unlike openUrl(String), this shows the page inside the app, and the address is passed
		// without adding a scheme.
		Intent intent = new Intent(this, SettingsWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
