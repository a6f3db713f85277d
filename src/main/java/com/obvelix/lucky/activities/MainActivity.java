/*
 * Hosts the app's main screen: a navigation drawer whose items swap content fragments in one
 * container under a shared tag, open external pages, or toggle a parental-control setting. On
 * creation it restores or initialises the drawer selection, forwards notification and link extras
 * from the launching intent, and starts two asynchronous server calls. One call decides whether to
 * check for, show or download an app update. The other registers or refreshes the device's push
 * token. The update path stores the download address in updateUrl, may ask for storage permission,
 * and ends in downloadUpdate, which saves the package to Downloads and hands it to the installer.
 */
package com.obvelix.lucky.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.obvelix.lucky.R;
import com.obvelix.lucky.ads.BannerAds;
import com.obvelix.lucky.callbacks.CallbackUser;
import com.obvelix.lucky.config.IConfigPanel;
import com.obvelix.lucky.controlparental.SetControlParentalHandler;
import com.obvelix.lucky.fcm.NotificationUtils;
import com.obvelix.lucky.fcm.PushNotificationsBroadcastReceiver;
import com.obvelix.lucky.fragments.AboutFragment;
import com.obvelix.lucky.fragments.CategoryFragment;
import com.obvelix.lucky.fragments.ChannelFragment;
import com.obvelix.lucky.fragments.FavoriteFragment;
import com.obvelix.lucky.fragments.UpdateVersionFragment;
import com.obvelix.lucky.models.Setting;
import com.obvelix.lucky.models.User;
import com.obvelix.lucky.rests.RestAdapter;
import com.obvelix.lucky.tab.FragmentTabCategory;
import com.obvelix.lucky.tab.FragmentTabMoreContent;
import com.obvelix.lucky.tab.FragmentTabRecent;
import com.obvelix.lucky.utils.GDPR;
import com.obvelix.lucky.utils.HttpGetTask;
import com.obvelix.lucky.utils.HttpTask;
import com.obvelix.lucky.utils.NetworkCheck;
import com.obvelix.lucky.utils.ProgressListener;
import com.obvelix.lucky.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity behind the main drawer layout; it also acts as the drawer's item listener, so every
 * drawer tap arrives in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Receives the local push broadcasts; it is registered for two actions in onResume and
     * unregistered in onPause, so it listens between those two calls.
     */
    BroadcastReceiver pushReceiver;
    /**
     * Created and tied to this activity in onCreate; showProgressDialog checks that owner before
     * showing, and downloadUpdate reuses the same instance for progress text.
     */
    ProgressDialog progressDialog;
    private DrawerLayout drawerLayout;
    /**
     * Static, so the value is shared by every instance of this activity and survives recreation;
     * onSaveInstanceState sets it to the checked drawer position, and a fresh start resets it to
     * 0.
     */
    private static int selectedIndex;
    NavigationView navigationView;
    SharedPreferences preferences;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the request for the server's user record for this device, created and enqueued in
     * onCreate.
     */
    private Call<CallbackUser> userCall = null;
    private AdView adView;
    /**
     * Set from the user response in onCreate; it stays null until that response arrives and is
     * null when the server returns no user for this device.
     */
    User currentUser;
    /**
     * Device identifier from Settings.Secure, sent as user_unique_id and, wrapped in quotes, as
     * the key of the user lookup.
     */
    String androidId;
    /**
     * Download address taken from the version JSON; the version check assigns it before calling
     * checkPermissionAndDownload, because downloadUpdate reads this field.
     */
    String updateUrl;
    private SetControlParentalHandler controlParentalHandler;
    View rootView;
    IConfigPanel configPanel;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always more than two seconds later.
     */
    private long lastBackPressTime = 0;

    private void showProgressDialog(String title) {
        // Returns without showing when the dialog has no owner or either activity is finishing, so
        // no dialog is opened over a screen that is going away.
        if (progressDialog.getOwnerActivity() == null || progressDialog.getOwnerActivity().isFinishing() || isFinishing())
            return;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(title);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Downloads the package at updateUrl into the public Downloads folder and, once it finishes,
     * opens the system installer on it and closes this screen.
     */
    private void downloadUpdate() {
        showProgressDialog("Procesando actualizaci\u00f3n");

        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String destFileName = "AppLTVName.apk";
        final String destFilePath = folder + destFileName;
        final File destFile = new File(destFilePath);
        // The target path is fixed, so an earlier download there is deleted first and the new
        // download starts from no file.
        if (destFile.exists()) {
            destFile.delete();
        }

        Uri uri;
        // From API 24 a file Uri may not be handed to another app, so a content Uri from the
        // FileProvider with this authority is used; older versions use a plain file Uri.
        if(android.os.Build.VERSION.SDK_INT >= 24){
            uri = FileProvider.getUriForFile(MainActivity.this, "com.obvelix.lucky.provider", destFile);

        } else{
            uri = Uri.fromFile(destFile);
        }
        // Copied into a final local because the anonymous listener can only capture effectively
        // final variables, and uri is assigned in two branches.
        final Uri finalUri = uri;
        try {
            Utils.downloadFileAsyncWithStatusInNotification(MainActivity.this, updateUrl, destFile, new ProgressListener() {
                @Override
                public void onUpdate(String progress) {
                    // Replaces the spinner text with each progress string the download reports.
                    progressDialog.setMessage(progress);
                }

                @Override
                public void onFinish() {
                    try {
                        // Makes the file readable by other users (owner read and write, others
                        // read) so the installer can open it; a failure to start the command is
                        // only printed.
                        String[] mCommand = {"chmod", "644", destFile.toString()};
                        new ProcessBuilder(mCommand).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(finalUri, "application/vnd.android.package-archive");
                    // NEW_TASK starts the installer in its own task, so it keeps running after
                    // finish() below closes this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(android.os.Build.VERSION.SDK_INT >= 24){
                        // On API 24 and up the installer gets temporary read access to the content
                        // Uri, and EXTRA_NOT_UNKNOWN_SOURCE asks it not to treat the package as
                        // coming from an unknown source.
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(intent);

                    finish();

                }
            });
        } catch (IOException e) {
            // If the download cannot start, the spinner is dismissed so the screen is usable
            // again; no other message is shown.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Starts the update download, first requesting WRITE_EXTERNAL_STORAGE on API 23 and up when it
     * is not granted; in that case the download runs later from onRequestPermissionsResult, and
     * only if the user grants it.
     */
    public final void checkPermissionAndDownload(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if the user has not granted the permission
            if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    // Calls StrictMode's hidden disableDeathOnFileUriExposure by reflection so
                    // exposing a file Uri does not end the process; if the method is absent or the
                    // call fails, the exception is only printed and the permission request still
                    // goes out.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Requesting the permission
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            } else { downloadUpdate(); }
        } else { downloadUpdate(); }
    }

    /**
     * Links a drawer toggle to the given toolbar; drawerLayout must already be set by onCreate.
     * The two overrides only call through, so the toggle behaves like the base class.
     */
    public final void setupDrawerToggle(Toolbar mToolbar) {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //This is necessary to change the icon of the Drawer Toggle upon state change.
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state at once
        // instead of after the first state change.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, a back press only closes it; otherwise two presses within two
        // seconds are needed to leave.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // First press at 10000 ms shows the toast and stores 10000; a second press at 11500 ms
            // gives 1500, not above 2000, so the screen finishes, while one at 12500 ms gives 2500
            // and shows the toast again with a new start time.
            if ((System.currentTimeMillis() - this.lastBackPressTime) > 2 * 1000) {
                Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = this.findViewById(android.R.id.content);
        //Initialize config panel
        configPanel = MyApplication.getInstance().getConfigPanel();

        // Default preferences hold fcm_token, which the user callback reads to choose between
        // registering and updating the token.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Shared handler whose state sets the parental item's icon and title here and which runs
        // the toggle in onNavigationItemSelected.
        controlParentalHandler = SetControlParentalHandler.getInstance();

        Log.d("Log", "Working in Normal Mode, RTL Mode is Disabled");

        adView = findViewById(R.id.adView);
        BannerAds.showBannerAd(adView, this);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);

        // On recreation only the checked drawer item is restored from selected_index; the fragment
        // manager restores the content fragment itself, so none is added here.
        if (savedInstanceState != null) {
            ((NavigationView) findViewById(R.id.navigation_view)).getMenu().
                    getItem(savedInstanceState.getInt("selected_index")).setChecked(true);
        } else {
            // Position 2 of the drawer menu is treated as the parental-control item; its icon and
            // title follow the handler's current state.
            MenuItem item = ((NavigationView) findViewById(R.id.navigation_view)).
                    getMenu().
                    getItem(2);
            if (controlParentalHandler.isActivated(getApplication()))
            {
                item.setIcon(getResources().getDrawable(R.drawable.ic_baseline_lock));
                item.setTitle(getResources().getString(R.string.control_parental_titulo_activado));
            }
            else
            {
                item.setIcon(getResources().getDrawable(R.drawable.ic_baseline_lock_open));
                item.setTitle(getResources().getString(R.string.control_parental_titulo_desactivado));
            }
            selectedIndex = 0;
            // The first content fragment is added under the tag collapsing_toolbar, the same tag
            // every later replace uses and the parental toggle looks up.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentTabRecent(), "collapsing_toolbar").commit();
        }

        pushReceiver = new PushNotificationsBroadcastReceiver(this);
        // Created before any server response can arrive, since the callbacks below run later on
        // the main thread and may end in showProgressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);

        // for fcm
        Intent intent = getIntent();
        String data = intent.getStringExtra("id");
        // A recreated screen has handled its notification's extras already.
        if (savedInstanceState == null && data != null) {
            // The value "0" is only logged; any other id opens the detail screen with that id and
            // the redirectToPlayerDF flag, which is false when absent.
            if (!data.equals("0")) {
                Intent intentDetail = new Intent(this, ActivityFCMDetail.class);
                intentDetail.putExtra("id", data);
                intentDetail.putExtra("redirectToPlayerDF", intent.getBooleanExtra("redirectToPlayerDF", false));
                startActivity(intentDetail);
            }
            Log.d("FCM_INFO", data);
        }
        // for custom navigation
        String link = intent.getStringExtra("link");
        // A blank or whitespace-only link is ignored; any other value is opened by whatever app
        // handles ACTION_VIEW for it.
        if (savedInstanceState == null && link != null && !link.trim().isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }

        GDPR.updateConsentStatus(MainActivity.this);

        // Asks the server for its settings; the package name it returns selects the update flow
        // below. Failures are ignored, so nothing changes on screen when this call fails.
        RestAdapter.createAPI(this).getPackageName().enqueue(new Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                // Without a body or a package name, the response is only logged and no update flow
                // runs.
                if (response != null && response.body() != null && response.body().getPackage_name() != null) {
                    // The settings' token key is stored on the application object as label before
                    // the branch below, so it is set in all three cases.
                    Setting setting = response.body();
                    ((MyApplication)getApplication()).label = setting.getServer_generate_token_key();
                    String packageName = setting.getPackage_name();

                    try {
                        /*
                        * If the package name from the server is this app's main package name,
                        * check for an update of this package
                        * */
                        if ("com.obvelix.lucky".equals(packageName)) {
                            // Fetches the version JSON with no parameters; its callback compares
                            // the installed versionCode with the accepted list it returns.
                            String url = getString(R.string.url_new_version_when_update);
                            HttpGetTask task = new HttpGetTask(new HttpGetTask.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(JSONObject json) {
                                    if (json != null) {
                                        try {
                                            PackageManager pm = getPackageManager();
                                            String packageNameOS = getPackageName();
                                            // Installed versionCode as text, e.g. "37", so it can
                                            // be matched against the list entries as strings.
                                            String version = pm.getPackageInfo(packageNameOS, 0).versionCode + "";
                                            // Defaults to the installed version, so an empty
                                            // version field yields a list containing it and no
                                            // update is offered.
                                            String listVersion = version;
                                            Boolean forcedUpdate = false;
                                            // getString throws when any of the three keys is
                                            // missing, which skips the whole check through the
                                            // catch below.
                                            String resultVersion = json.getString("version");
                                            String resultforcedUpdate = json.getString("forzar");
                                            String urlUpdate = json.getString("url");

                                            if (resultforcedUpdate != null && !resultforcedUpdate.isEmpty()) {
                                                // Case is ignored, so "TRUE" and "true" both force;
                                                // any other non-empty value means not forced.
                                                forcedUpdate = resultforcedUpdate.equalsIgnoreCase("true");
                                            }

                                            if (resultVersion != null && !resultVersion.isEmpty()) {
                                                // Spaces are removed before splitting: "35, 36"
                                                // becomes "35,36" and the list [35, 36]; an
                                                // installed "37" is not in it, so an update follows,
                                                // while "36" would match and nothing happens.
                                                listVersion = resultVersion.replaceAll(" ", "");
                                            }
                                            List<String> listVersions = Arrays.asList(listVersion.split(","));

                                            // An empty url skips the update entirely, even when
                                            // the installed version is not listed.
                                            if (urlUpdate != null && !urlUpdate.isEmpty()) {
                                                updateUrl = urlUpdate;

                                                //if the version is not in the list, show the update screen or download the update
                                                if (!listVersions.contains(version)) {
                                                    // Forced: the content is replaced by the update
                                                    // screen with soloUpdate true. Not forced: the
                                                    // package is downloaded right away, after the
                                                    // storage permission if needed.
                                                    if (forcedUpdate) {
                                                        Bundle b = new Bundle();
                                                        b.putBoolean("soloUpdate", true);

                                                        UpdateVersionFragment updateFragment = new UpdateVersionFragment();
                                                        updateFragment.setArguments(b);
                                                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, updateFragment, "collapsing_toolbar").commit();
                                                    }else{
                                                        checkPermissionAndDownload();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, MainActivity.this, url, Collections.<NameValuePair>emptyList(), false);
                            task.execute();

                        /*
                        * The second package name
                        * */
                        } else if (setting.getPackage_name2() != null && setting.getPackage_name2().equals(packageName)) {
                            String url = getString(R.string.url_new_version_when_update);
                            HttpGetTask task = new HttpGetTask(new HttpGetTask.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(JSONObject json) {
                                    if (json != null) {
                                        try {
                                            PackageManager pm = getPackageManager();
                                            String packageNameOS = getPackageName();
                                            String version = pm.getPackageInfo(packageNameOS, 0).versionCode + "";
                                            String listVersion = version;
                                            Boolean forcedUpdate = false;
                                            String resultVersion = json.getString("version");
                                            String resultforcedUpdate = json.getString("forzar");
                                            String urlUpdate = json.getString("url");

                                            if (resultforcedUpdate != null && !resultforcedUpdate.isEmpty()) {
                                                forcedUpdate = resultforcedUpdate.equalsIgnoreCase("true");
                                            }

                                            if (resultVersion != null && !resultVersion.isEmpty()) {
                                                listVersion = resultVersion.replaceAll(" ", "");
                                            }
                                            List<String> listVersions = Arrays.asList(listVersion.split(","));

                                            if (urlUpdate != null && !urlUpdate.isEmpty()) {
                                                updateUrl = urlUpdate;

                                                //if the version is not in the list, show the update screen or download the update
                                                if (!listVersions.contains(version)) {
                                                    if (forcedUpdate) {
                                                        Bundle b = new Bundle();
                                                        b.putBoolean("soloUpdate", true);

                                                        UpdateVersionFragment updateFragment = new UpdateVersionFragment();
                                                        updateFragment.setArguments(b);
                                                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, updateFragment, "collapsing_toolbar").commit();
                                                    }else{
                                                        checkPermissionAndDownload();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, MainActivity.this, url, Collections.<NameValuePair>emptyList(), false);
                            task.execute();

                        /*
                        * Otherwise, show the update screen
                        * */
                        } else {
                            // Any other package name shows the update screen at once with
                            // soloUpdate false, without fetching the version list.
                            Bundle b = new Bundle();
                            b.putBoolean("soloUpdate", false);
                            UpdateVersionFragment updateFragment = new UpdateVersionFragment();
                            updateFragment.setArguments(b);
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, updateFragment, "collapsing_toolbar").commit();
                        }
                    } catch (Exception e) {
                        // Exceptions from the branches above are only logged and printed; the
                        // screen keeps its current content.
                        Log.d("onResponse", "There is an error");
                        e.printStackTrace();
                    }
                }
                else{
                    Log.d("onResponse", "server returns null");
                }
            }

            @Override
            public void onFailure(Call<Setting> call, Throwable t) {
            }
        });

        // The device id is sent wrapped in double quotes as the key for this device's user record.
        userCall = RestAdapter.createAPI(this).getUserToken("\"" + androidId + "\"");
        userCall.enqueue(new Callback<CallbackUser>() {
            @Override
            public void onResponse(Call<CallbackUser> call, Response<CallbackUser> response) {
                CallbackUser resp = response.body();
                // Status ok with no user means the server has no record of this device, so it is
                // registered; with a user, its stored token is compared with the local one.
                if (resp != null && resp.status.equals("ok")) {
                    currentUser = resp.response;
                    if (currentUser == null) {
                        Log.d("FCM_TOKEN", "Send data to server...");
                        String tokenConfiguration = preferences.getString("fcm_token", null);
                        String version = Build.VERSION.RELEASE;
                        // Keeps only the first major.minor part: "8.1.0" becomes "8.1" and parses
                        // as 8.1. A release without a dot, such as "9", stays whole and parses as
                        // 9.0.
                        version = version.replaceAll("(\\d+[.]\\d+)(.*)", "$1");
                        // A preview's letter name is past every release listed below.
                        double os = Double.MAX_VALUE;
                        try {
                            os = Double.parseDouble(version);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String androidOS = "Unsupported";
                        // The chain is tested top down and stops at the first true bound: 8.1
                        // fails every bound up to os < 8 and matches os < 9, giving Oreo, while
                        // 9.0 or above matches none and stays Unsupported.
                        if (os >= 4.1 && os < 4.4) androidOS = "Jelly Bean";
                        else if (os < 5) androidOS = "Kit Kat";
                        else if (os < 6) androidOS = "Lollipop";
                        else if (os < 7) androidOS = "Marshmallow";
                        else if (os < 8) androidOS = "Nougat";
                        else if (os < 9) androidOS = "Oreo";
                        // The reported value is the name plus the full release string, e.g. "Oreo
                        // 8.1.0".
                        version = androidOS + " " + Build.VERSION.RELEASE;

                        String model = Build.MODEL;
                        String manufacturer = Build.MANUFACTURER;

                        // Registration is only sent when a token is already stored in preferences;
                        // without one, nothing is sent.
                        if (tokenConfiguration != null) {
                            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                            nameValuePairs.add(new BasicNameValuePair("user_android_token", tokenConfiguration));
                            nameValuePairs.add(new BasicNameValuePair("user_unique_id", androidId));
                            nameValuePairs.add(new BasicNameValuePair("user_app_version", "37 (3.7)"));
                            nameValuePairs.add(new BasicNameValuePair("user_os_version", version));
                            nameValuePairs.add(new BasicNameValuePair("user_device_model", model));
                            nameValuePairs.add(new BasicNameValuePair("user_device_manufacturer", manufacturer));
                            // Posts the pairs to the panel's token-register.php endpoint with no
                            // completion callback.
                            HttpTask task = new HttpTask(null, MainActivity.this, (configPanel.getUrlPanel() + "/token-register.php"), nameValuePairs, false);
                            task.execute();
                            Log.d("FCM_TOKEN_VALUE", tokenConfiguration + " " + androidId);
                        }

                    } else {
                        // Matching tokens need no request; a different local token is sent to
                        // token-update.php, and when none is stored nothing is sent.
                        if (currentUser.user_android_token.equals(preferences.getString("fcm_token", null))) {
                            Log.d("TOKEN", "FCM Token already exists");
                        } else {
                            Log.d("FCM_TOKEN", "Update data to server...");
                            String tokenConfiguration = preferences.getString("fcm_token", null);

                            if (tokenConfiguration != null) {
                                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                                nameValuePairs.add(new BasicNameValuePair("user_android_token", tokenConfiguration));
                                nameValuePairs.add(new BasicNameValuePair("user_unique_id", androidId));
                                HttpTask task = new HttpTask(null, MainActivity.this, (configPanel.getUrlPanel() + "/token-update.php"), nameValuePairs, false);
                                task.execute();
                                Log.d("FCM_TOKEN_VALUE", tokenConfiguration + " " + androidId);
                            }
                        }
                    }
                } else {
                    // When the body is missing or not ok, a toast appears only if the device has
                    // no connection; other server answers stay silent.
                    if (!NetworkCheck.isConnect(MainActivity.this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackUser> call, Throwable t) {
                // A cancelled call shows nothing; other failures show the no-internet toast only
                // when the device is offline.
                if (!call.isCanceled()) {
                    if (!NetworkCheck.isConnect(MainActivity.this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        BannerAds.showRewardedAd(MainActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
        // Content items swap the fragment in the container, the parental item runs the handler,
        // and the remaining items open other apps.
        switch (menuItem.getItemId()) {
            case R.id.drawer_recent:
                // Re-tapping the already checked item skips the replace, keeping the current
                // fragment and its state; the drawer still closes. The other content items below
                // follow the same pattern.
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentTabRecent(), "collapsing_toolbar").commit();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_category:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentTabCategory(), "collapsing_toolbar").commit();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_favorite:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FavoriteFragment(), "collapsing_toolbar").commit();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_control_parental:
                // The drawer closes right after handing off; the listener updates the item's icon
                // and title whenever the handler reports a choice, and onCancel leaves everything
                // unchanged.
                controlParentalHandler.handle(
                        MainActivity.this,
                        new SetControlParentalHandler.SetControlParentalListener() {
                            @Override
                            public void onControlParentalPressed(boolean selected) {
                                if  (selected) {
                                    menuItem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_lock));
                                    menuItem.setTitle(getResources().getString(R.string.control_parental_titulo_activado));
                                }
                                else {
                                    menuItem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_lock_open));
                                    menuItem.setTitle(getResources().getString(R.string.control_parental_titulo_desactivado));
                                }

                                // Reloads each visible CategoryFragment or ChannelFragment among
                                // the children of the fragment under the shared tag, so their
                                // lists follow the new setting; this needs a fragment with that
                                // tag to be attached.
                                FragmentManager mfm = getSupportFragmentManager().findFragmentByTag("collapsing_toolbar").getChildFragmentManager();
                                for (Fragment fragment : mfm.getFragments()){
                                    if (fragment instanceof CategoryFragment && fragment.isVisible()){
                                        CategoryFragment fragmentReference = (CategoryFragment) fragment;
                                        fragmentReference.reload();
                                    }
                                    if (fragment instanceof ChannelFragment && fragment.isVisible()){
                                        ChannelFragment fragmentReference = (ChannelFragment) fragment;
                                        fragmentReference.reload();
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_more_content:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentTabMoreContent(), "collapsing_toolbar").commit();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_about:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AboutFragment(), "collapsing_toolbar").commit();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            // These external items neither check the menu item nor close the drawer.
            case R.id.drawer_premium:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_hazte_premium))));
                return true;

            case R.id.drawer_more:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                return true;

            case R.id.drawer_share:
                // Html.fromHtml strips markup from both strings; the shared text is the app name,
                // the content and the store link for this package, separated by blank lines.
                String textoCompartir = Html.fromHtml(getResources().getString(R.string.app_name)).toString();
                String contenido = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir + "\n\n" + contenido + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                return true;
            case R.id.drawer_rate:
                Uri uri;
                final String appPackageName = getPackageName();
                // The market scheme needs a store app; when none handles it,
                // ActivityNotFoundException falls back to the web address.
                try {
                    uri = Uri.parse("market://details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            default:
                // Returning false leaves an unhandled item unselected.
                return false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Runs when the activity already exists and receives a new intent; any non-null link extra
        // is opened, and the id extra is not read here.
        String link = intent.getStringExtra("link");
        if (link != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            // Search opens its own screen; every other option goes to the default handling.
            startActivity(new Intent(getApplicationContext(), ActivitySearch.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so broadcasts sent while
        // paused do not reach this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 with exactly one granted result starts the download; a denial leaves
        // the update undone with no message.
        if (requestCode == 1 && (grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            downloadUpdate();
    }


    @Override
    public void onResume() {
        super.onResume();
        // One receiver is registered for both actions, and NotificationUtils.clearNotifications
        // runs each time the screen returns to the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Menu menu = navigationView.getMenu();
        // Keeps the last checked position; if no item is checked, the previous static value is
        // saved unchanged. With item 1 checked, 1 is saved and onCreate checks item 1 again after
        // recreation.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isChecked()) selectedIndex = i;
        savedInstanceState.putInt("selected_index", selectedIndex);
    }
}
