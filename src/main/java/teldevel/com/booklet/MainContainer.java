/*
 * Hosts the main screen: a ViewPager of fragment pages paired with four action-bar tabs, plus a
 * round profile image in the home slot. onCreate loads the stored settings and sets up the pager,
 * tabs and page listener. It then starts push registration when a user is logged in and Play
 * Services are usable. Tab selection moves the pager and page selection moves the tab, and each
 * newly selected page that implements UpdatableFragment is refreshed. Menu and home clicks lead to
 * logout or the profile editor, and results from child screens either open a new project or reload
 * the profile image.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.adapters.TabsPagerAdapter;
import teldevel.com.booklet.entities.common.UserViewModel;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.SecurityHelper;
import teldevel.com.booklet.misc.CircleTransformation;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.misc.UpdatableFragment;
import teldevel.com.booklet.services.notifs.RegistrationIntentService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainContainer extends AppCompatActivity implements ActionBar.TabListener {

    private TabsPagerAdapter mAdapter;
    private ViewPager viewPager;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "MainActivity";

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target; without this strong
     * reference the callback could be garbage-collected before the image arrives.
     */
    protected Target mProfileImageDownloadTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check if a duplicated instance has been lauched, and exit gracefully in case it is
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // A screen that is not the task root but was started as the launcher entry (MAIN
            // action with LAUNCHER category) sits on top of an existing task, so it finishes and
            // the screen already in that task is shown.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        //Initialize the layout and other required objects
        setContentView(R.layout.activity_main_container);

        //Initialize the application configuration
        AppConfiguration.setSettingConfiguration(getSharedPreferences("TrackingConfiguration", Context.MODE_PRIVATE));

        // Setting reference to the ViewPager id.
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Initializing ViewPager Adapter instance.
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        //Getting the reference to the main application actionbar
        final ActionBar ab = getSupportActionBar();

        // Defining number of off screen limits for ViewPager.
        viewPager.getChildCount();
        // Keeps pages up to five positions from the current one alive, so switching between the
        // four tabs does not destroy and recreate their fragments.
        viewPager.setOffscreenPageLimit(5);

        // sets the ViewPager Adapter.
        viewPager.setAdapter(mAdapter);

        // Tabs, the page listener and the profile image all need the action bar; without one the
        // pager still swipes but none of these are set up.
        if (ab != null){

            // Specifies that tabs should be displayed in action bar.
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Initializing tab ActionBar and view pager.
            ab.addTab(getTab(ab, R.drawable.ic_tab_projects, "tab1"));
            // Tabs are added in pager order, so a tab's position equals its page index; index 1,
            // this notifications tab, is the one updateNotificationsBadge looks up.
            ab.addTab(getTab(ab, R.drawable.ic_tab_notifs, "tab2"));
            ab.addTab(getTab(ab, R.drawable.ic_tab_contacts, "tab3"));
            ab.addTab(getTab(ab, R.drawable.ic_tab_reports, "tab4"));

            // Disable the Up button
            ab.setDisplayHomeAsUpEnabled(false);

            // Adding OnPageChangeListener to view pager.
            viewPager.setOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        // Mirrors onTabSelected in the other direction, keeping the highlighted
                        // tab in step when the user swipes.
                        @Override
                        public void onPageSelected(int position) {
                            // On changing page from fragment of ViewPager change the Tab accordingly as well.
                            ab.setSelectedNavigationItem(position);

                            //Get the new fragment to do some updates if required
                            final Fragment fragment = mAdapter.getItem(position);
                            // Only pages implementing UpdatableFragment are refreshed on
                            // selection; other fragments are left as they are.
                            if (fragment != null && fragment instanceof UpdatableFragment) {

                                final UpdatableFragment updatable = (UpdatableFragment) fragment;
                                updatable.update();
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    }
            );

            loadProfileImage();
        }

        //Do initialization GCM senders
        if (SecurityHelper.getSecurityHelper().isUserLoggedIn() && checkPlayServices()) {

            //Start the gcm device registration service
            final Intent intent = new Intent(this, RegistrationIntentService.class);
            // Registration runs only with a session and a SUCCESS result from checkPlayServices,
            // which may itself show a dialog or finish this screen.
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, not only at creation, so a session that lapsed
        // while in the background is checked again.
        super.onResume();

        // Validate user credentials
        SecurityHelper.getSecurityHelper().validateUserSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_container, menu);
        return true;
    }

    /**
     * Blanks the stored user fields with empty strings and replaces the in-memory user with a new
     * UserViewModel before opening the login screen.
     */
    protected void logout(){

        // Clear User Preferences
        AppConfiguration.saveUserToken("");
        AppConfiguration.saveUserMobile("");
        AppConfiguration.saveViewName("");
        AppConfiguration.saveUserLastName("");
        AppConfiguration.saveUserFirstName("");
        AppConfiguration.saveUserProfileImageUrl("");
        AppConfiguration.saveUserName("");
        AppConfiguration.saveUserToken("");
        AppConfiguration.setUser(new UserViewModel());

        // go to the login activity.
        final Intent LoginIntent = new Intent(this, LoginActivity.class);
        startActivity(LoginIntent);
        // Finishing removes this screen from the back stack, so Back from login does not return to
        // the logged-out main screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Handle action bar item clicks here.
        final int id = item.getItemId();
        boolean res = true;
        if (id == R.id.LogOut) {
            logout();
        }
        else if (id == android.R.id.home) {
            // The home slot shows the avatar set in loadProfileImage; tapping it opens the
            // registration screen in update mode, and a RESULT_PROFILE_IMAGE_UPDATED result
            // reloads the avatar.
            final Intent updateProfileIntent = new Intent(this, RegisterActivity.class);
            updateProfileIntent.putExtra("IsUpdate", true);
            startActivityForResult(updateProfileIntent, 0);
        }
        else {
            // Unhandled items go to the framework default, and its return value is passed back.
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * A change of position makes the ViewPager fire onPageSelected, which refreshes that page if
     * it is an UpdatableFragment.
     */
    @Override
    public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction ft) {
        //This method is called when a tab is selected
        //Select viewPager item with the corresponding tab position
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    ////Supporting methods
    private void loadProfileImage(){
        // An empty stored URL skips the download, leaving only the default avatar set below.
        if (!AppConfiguration.getUserProfileImageUrl().isEmpty()) {

            final TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            // Example: an action bar 168 px tall gives a target size of (int)(168 * 0.7) = 117 px
            // square.
            final int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

            // Both memory and network caches are bypassed, so a new image stored at the same URL
            // is fetched fresh.
            Picasso.with(this)
                    .load(AppConfiguration.getUserProfileImageUrl())
                    .resize((int)(actionBarHeight * 0.7), (int)(actionBarHeight * 0.7))
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .error(R.drawable.ic_avatar)
                    .placeholder(R.drawable.ic_avatar)
                    .noFade()
                    .into(mProfileImageDownloadTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The circular downloaded bitmap replaces the default avatar as the
                            // home indicator.
                            final Drawable d = new BitmapDrawable(getResources(), bitmap);
                            final ActionBar ab = getSupportActionBar();
                            if (ab != null){
                                ab.setDisplayShowHomeEnabled(true);
                                ab.setDisplayHomeAsUpEnabled(true);
                                ab.setHomeAsUpIndicator(d);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) { }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) { }
                    });
        }

        // Runs at once, before the asynchronous load ends, so the default avatar shows until
        // onBitmapLoaded swaps in the downloaded image; on failure the default stays.
        final ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_avatar);
        }
    }

    /**
     * Each tab's custom view is built with a badge count of 0, so every badge starts hidden.
     */
    private ActionBar.Tab getTab(final ActionBar ab, final int iconId, final String tag) {

        return ab.newTab()
                .setIcon(iconId)
                .setTabListener(this)
                .setTag(tag)
                .setCustomView(renderTabView(this, iconId, 0));
    }

    /**
     * Takes a View so it fits the signature of a layout onClick handler; results come back through
     * onActivityResult.
     */
    public void createNewProject(View view) {
        final Intent createNewProjectIntent = new Intent(this, CreateProject.class);
        startActivityForResult(createNewProjectIntent, 0);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {

        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only on SUCCESS; a resolvable error shows the library's dialog, and an
        // unresolvable one logs and finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {

                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {

                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code rather than the request code, since child screens here are
        // started with request code 0; unmatched codes do nothing.
        switch(resultCode){
            case Constants.RESULT_PROJECT_CREATED:{
                // A missing ProjectID extra reads as 0, and then no details screen is opened.
                final int projectId = data.getIntExtra("ProjectID", 0);
                if (projectId != 0) {
                    final Intent projectDetailsIntent = new Intent(this, ProjectInformationView.class);
                    projectDetailsIntent.putExtra("ProjectID", projectId);
                    startActivity(projectDetailsIntent);
                }
            }
            break;
            case Constants.RESULT_PROFILE_IMAGE_UPDATED:
                loadProfileImage();
                break;
        }
    }

    protected View renderTabView(Context context, int tabIcon, int badgeCount) {
        // Inflated with a null parent, so no layout params come from a container; they are set on
        // the next line.
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.tab_with_badge, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(tabIcon);
        updateTabBadge((TextView) view.findViewById(R.id.tab_badge), badgeCount);
        return view;
    }

    protected void updateTabBadge(ActionBar.Tab tab, int badgeCount) {
        // Relies on the tab's custom view having been built by renderTabView, which holds the
        // tab_badge view.
        View view = tab.getCustomView();
        updateTabBadge((TextView) view.findViewById(R.id.tab_badge), badgeCount);
    }

    protected void updateTabBadge(TextView tabBadge, int badgeCount) {
        // Example: a count of 3 shows the badge with text "3"; 0 or a negative count hides it with
        // GONE so it takes no space.
        if (badgeCount > 0) {
            tabBadge.setVisibility(View.VISIBLE);
            tabBadge.setText(Integer.toString(badgeCount));
        } else {
            tabBadge.setVisibility(View.GONE);
        }

    }

    public void updateNotificationsBadge(int badgeCount) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            // Index 1 is the second tab added in onCreate, the notifications tab.
            ActionBar.Tab notificationsTab = actionBar.getTabAt(1);
            updateTabBadge(notificationsTab, badgeCount);
        }
        try{
            // Sets the same count on the launcher icon badge.
            ShortcutBadger.with(getApplicationContext()).count(badgeCount);
        }
        catch(Exception ex){
            //No badges are supported in the device, do nothing
        }
    }
}
