/*
 * Hosts an in-app browser that finds downloadable video on visited pages and saves it with
 * progress notifications. A page load starts in reloadURL, which hides the home grid and lets the
 * IsOnline task choose between the typed address and a search for it. WebViewClient callbacks then
 * keep strURL and strTitle current, record history and send each page to a detector: an injected
 * script that calls processVideo on Facebook, checkVimeo for Vimeo, JsoupParseVideo for several
 * other sites, and a Content-Type probe in checkVideo for every other loaded resource. Detected
 * entries collect in listVideos, which onClickDownloadView turns into a none, one or pick-list
 * dialog. Choosing download starts a DownloadAsync task that streams the file, updates a
 * notification and a shared static row list, and reports success or failure.
 */
package lorberel.hdvideodownloader.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import lorberel.hdvideodownloader.R;
import lorberel.hdvideodownloader.appcontroller.DownloadTask;
import lorberel.hdvideodownloader.appcontroller.adapter.GridViewAdapterSuggesstion;
import lorberel.hdvideodownloader.appcontroller.adapter.ListViewAdapter;
import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.appcontroller.util.FileUtils;
import lorberel.hdvideodownloader.appcontroller.util.MyArrayList;
import lorberel.hdvideodownloader.appcontroller.util.Suggestions;
import lorberel.hdvideodownloader.appcontroller.util.URLUtils;
import lorberel.hdvideodownloader.listener.OnParseHTMLResultListener;
import lorberel.hdvideodownloader.model.DownloadingListModel;
import lorberel.hdvideodownloader.model.TaskItem;
import lorberel.hdvideodownloader.model.URLItem;
import lorberel.hdvideodownloader.model.URLVideo;
import lorberel.hdvideodownloader.network.JsoupParseVideo;
import lorberel.hdvideodownloader.vimeoextractor.OnVimeoExtractionListener;
import lorberel.hdvideodownloader.vimeoextractor.VimeoExtractor;
import lorberel.hdvideodownloader.vimeoextractor.VimeoVideo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Serves as its own OnParseHTMLResultListener for JsoupParseVideo and as the click listener for
 * the five site icons registered in initView.
 */
public class MainActivity extends AppCompatActivity implements OnParseHTMLResultListener, View.OnClickListener {
    /**
     * Static, so DownloadTask.adapter can show these rows. onCreate replaces it with a new empty
     * list, and downloadVideo adds one row per download, keyed by that download's notification id.
     */
    public static ArrayList<DownloadingListModel> downloadingListModelArrayList;

    /**
     * Last percentage written by a running DownloadAsync. When several downloads run at once, it
     * holds whichever one reported most recently.
     */
    public static int progess;
    /**
     * True while the home layout is visible. onBackPressed then leaves the activity instead of
     * stepping back in the WebView.
     */
    public static boolean isHome = true;
    @SuppressLint("StaticFieldLeak")
    public static WebView wvHome;
    /**
     * Each started DownloadAsync is added here together with the notification id it uses.
     */
    public static ArrayList<TaskItem> listAsync = new ArrayList<>();
    AdView adView;
    ImageView img_9gag, img_dailymotion, img_instagram, img_facebook, img_vimeo;
    RelativeLayout suggestion_layout;
    LinearLayout linearAdsBanner;
    /**
     * Request codes that onActivityResult uses to tell a URL returned from bookmarks apart from
     * one returned from history.
     */
    private final int REQUEST_BOOKMARKS = 1;
    private final int REQUEST_HISTORY = 2;
    public GridView gvSuggesstion;
    String TAG = "myLog";
    /**
     * Base for notification and row ids. downloadVideo increments it before each use, so the first
     * download gets 201, the next 202, and ids stay distinct for as long as the process lives.
     */
    public static int ID_NOTIFICATION = 200;
    public EditText etInput;
    public ProgressBar mProgressBar;
    public FrameLayout mFrameLayout;
    /**
     * Title of the current page. It is also the text shown in the video dialogs and the name
     * passed to FileUtils for the saved file. Being static, it is shared by every instance.
     */
    private static String strTitle = "";
    /**
     * Set only when a chosen suggestion URL equals dailymotion.com, ignoring case. While it is
     * set, the video dialogs take their title from JsoupParseVideo.tittle instead of strTitle.
     */
    public static boolean dailymotion = false;
    private ImageView img_refresh;
    /**
     * URL saved in onPause while a youtube.com page is open, and loaded again in onResume. An
     * empty string means there is nothing to restore.
     */
    private String appWebViewTempUrl = "";
    private GridViewAdapterSuggesstion adapterSuggesstion;
    /**
     * Order matters: onClick maps each site icon to a fixed index of this list, so the first five
     * entries must keep the order initData gives them.
     */
    public ArrayList<Suggestions> arrSuggestion = new ArrayList<>();
    private RelativeLayout rlHome;
    private ImageView llHistory, llSettings, llDownload, llRate;
    private GridView gvHome;

    private ArrayList<URLItem> listBookmarks;
    private BaseAdapter adapterBookmarks;
    private HisBookHelper dbHelper;
    /**
     * Last URL sent to the parsing service. Repeated history updates for the same address
     * therefore start only one request.
     */
    public String dailymotionURLLast = "";
    /**
     * Most recent download task. initView sets an unstarted one, so checkDownload can be read
     * before any download exists.
     */
    public DownloadAsync download;
    /**
     * Mirrors the save-history setting. loadSettings refreshes it on every resume, and
     * finishedPage checks it before inserting a history row.
     */
    private boolean isHistory = true;
    /**
     * Videos detected on the current page. The shown code changes it only from UI-thread code. It
     * is cleared when a new page starts and when a Vimeo lookup begins.
     */
    public ArrayList<URLVideo> listVideos = new ArrayList<>();
    /**
     * Has the same value as REQUEST_BOOKMARKS. That causes no clash, because permission results
     * and activity results arrive through separate callbacks.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private Activity setting_activity;
    private InterstitialAd interstitialAdFB;

    /**
     * Last video that checkVideo accepted. It is written on checkVideo's worker thread and read by
     * the Instagram dialog that the same thread posts right afterwards.
     */
    URLVideo instagram_video_url;
    /**
     * Address of the page being shown, updated by the page callbacks and by the navigation
     * handlers. onLoadResource and onPageFinished pick a detector by testing substrings of it.
     */
    public String strURL = "";
    /**
     * Last URL passed to checkVimeo, so a repeated history update for the same Vimeo page does not
     * start a second extraction.
     */
    public String vimeoURLLast = "";


    @Override
    public void onClick(View v) {
        // Icon-to-index mapping follows initData's order: facebook 0, instagram 1, vimeo 2,
        // dailymotion 3, 9gag 4. For example, tapping the Vimeo icon loads vimeo.com and clears
        // the dailymotion flag.
        if (v.getId() == R.id.img_facebook) {
            strURL = arrSuggestion.get(0).getUrl();
            reloadURL(strURL);
            // The flag is set after reloadURL returns, which is still before the page loads,
            // because reloadURL only starts the asynchronous IsOnline check.
            if (strURL.equalsIgnoreCase("dailymotion.com")) {
                dailymotion = true;
            } else {
                dailymotion = false;
            }
        } else if (v.getId() == R.id.img_instagram) {
            strURL = arrSuggestion.get(1).getUrl();
            reloadURL(strURL);
            if (strURL.equalsIgnoreCase("dailymotion.com")) {
                dailymotion = true;
            } else {
                dailymotion = false;
            }
        } else if (v.getId() == R.id.img_vimeo) {
            strURL = arrSuggestion.get(2).getUrl();
            reloadURL(strURL);
            if (strURL.equalsIgnoreCase("dailymotion.com")) {
                dailymotion = true;
            } else {
                dailymotion = false;
            }
        } else if (v.getId() == R.id.img_dailymotion) {
            strURL = arrSuggestion.get(3).getUrl();
            reloadURL(strURL);
            if (strURL.equalsIgnoreCase("dailymotion.com")) {
                dailymotion = true;
            } else {
                dailymotion = false;
            }

        } else if (v.getId() == R.id.img_9gag) {
            strURL = arrSuggestion.get(4).getUrl();
            reloadURL(strURL);
            if (strURL.equalsIgnoreCase("dailymotion.com")) {
                dailymotion = true;
            } else {
                dailymotion = false;
            }

        }

    }


    /**
     * Any failure, including a missing active network, makes this return false instead of
     * throwing. The static isOnline(Context) below works the same way.
     */
    private boolean isOnline() {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initActionBar has to run before showHome, because showHome clears etInput, which
        // initActionBar looks up.
        initActionBar();
        loadFBInterstitialAd();
        // dbHelper must exist before showHome runs, because showHome calls initHome, which reads
        // the bookmarks from it.
        dbHelper = HisBookHelper.getInstance(this);
        // initView finds rlHome and wvHome and installs the WebView clients. showHome on the next
        // line depends on both views.
        initView();
        showHome();
        // Replacing this static list here means a recreated activity starts with no download rows.
        downloadingListModelArrayList = new ArrayList<>();
        setting_activity = this;
        // The start-up page is opened only when the device is online. Otherwise a toast appears
        // and the home grid stays in place.
        if (!isOnline(this)) {
            Toast.makeText(this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        } else {
            firstOpen();
        }

        // Asks for storage permission only when it is not already granted. The answer comes back
        // through onRequestPermissionsResult with this request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

        }
        if (isOnline()) {
            try {
                AdMobConsent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Closing the activity here means the browser cannot be used at all unless the
                    // storage permission is granted.
                    finish();
                }
                return;
            }
        }
    }

    /**
     * etInput starts out non-focusable so the keyboard does not open on launch. A touch makes it
     * focusable, and hideSoftKeyboard turns focus off again after each submit.
     */
    private void initActionBar() {
        etInput = findViewById(R.id.et_input);
        etInput.setFocusableInTouchMode(false);
        etInput.setFocusable(false);
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etInput.setFocusableInTouchMode(true);
                etInput.setFocusable(true);
                // Returning false lets the touch continue to the EditText, which then takes focus
                // and places the cursor.
                return false;
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // For IME actions keyEvent can be null, hence the null check. Either a hardware
                // Enter key event or the Done action submits the typed text.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    hideSoftKeyboard(MainActivity.this, etInput);
                    strURL = etInput.getText().toString();
                    reloadURL(strURL);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    /**
     * Opens the start-up page chosen in the settings.
     */
    private void firstOpen() {
        // Reads settings_start_up_page. The default 0 keeps the home grid, 1 opens the saved home
        // page (which defaults to about:blank), and 2 reopens the URL that saveLastPage stored in
        // onPause.
        SharedPreferences prefs = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        String urlHomePage = prefs.getString("settings_home_page_url", "about:blank");
        int value = prefs.getInt("settings_start_up_page", 0);
        if (value == 1) {
            reloadURL(urlHomePage);
        }
        if (value == 2) {
            SharedPreferences preferences = getSharedPreferences("video_downloader_main", Context.MODE_PRIVATE);
            // An empty saved URL still goes through reloadURL, where IsOnline decides what is
            // finally loaded.
            String lastSessionUrl = preferences.getString("settings_last_page_url", "");
            reloadURL(lastSessionUrl);
        }

    }

    @SuppressLint("WrongConstant")
    private void showHome() {
        // Besides showing the home layout, this stops any page load in progress, empties the
        // address box and reloads the bookmark list through initHome.
        isHome = true;
        rlHome.setVisibility(View.VISIBLE);
        wvHome.stopLoading();
        etInput.setText("");
        initHome();
    }

    @SuppressLint("WrongConstant")
    private void hideHome() {
        // Only the flag and the layout change here; the WebView and the suggestion grid keep their
        // current visibility.
        isHome = false;
        rlHome.setVisibility(View.GONE);
    }


    private void initData() {
        // Clearing first keeps repeated calls from duplicating entries. Each entry is a label plus
        // a bare host that reloadURL later normalizes.
        arrSuggestion.clear();
        arrSuggestion.add(new Suggestions("Facebook", "facebook.com"));
        arrSuggestion.add(new Suggestions("Instagram", "instagram.com"));
        arrSuggestion.add(new Suggestions("Vimeo", "vimeo.com"));
        arrSuggestion.add(new Suggestions("Dailymotion", "dailymotion.com"));
        arrSuggestion.add(new Suggestions("9gag", "9gag.com"));
        arrSuggestion.add(new Suggestions(" Liveleak", "liveleak.com"));
    }

    private void initSuggestion() {
        initData();
        adapterSuggesstion = new GridViewAdapterSuggesstion(arrSuggestion, this);
        gvSuggesstion.setAdapter(adapterSuggesstion);
        // Tapping any of the six cells loads that site and sets the dailymotion flag the same way
        // onClick does for the icons.
        gvSuggesstion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                strURL = arrSuggestion.get(position).getUrl();
                reloadURL(strURL);
                if (strURL.equalsIgnoreCase("dailymotion.com")) {
                    dailymotion = true;
                } else {
                    dailymotion = false;
                }
            }

        });


    }


    private void initView() {
        ImageView imgMenu = findViewById(R.id.img_menu);
        img_9gag = findViewById(R.id.img_9gag);
        img_dailymotion = findViewById(R.id.img_dailymotion);
        img_facebook = findViewById(R.id.img_facebook);
        img_instagram = findViewById(R.id.img_instagram);
        img_vimeo = findViewById(R.id.img_vimeo);
        suggestion_layout = findViewById(R.id.suggestion_layout);



        img_vimeo.setOnClickListener(this);
        img_instagram.setOnClickListener(this);
        img_facebook.setOnClickListener(this);
        img_9gag.setOnClickListener(this);
        img_dailymotion.setOnClickListener(this);
        // Unstarted placeholder, so download.checkDownload reads false until downloadVideo
        // replaces this field with a real task.
        download = new DownloadAsync();
        gvSuggesstion = findViewById(R.id.gv_suggestion);
        // initSuggestion needs gvSuggesstion, so the grid is looked up on the line just before.
        initSuggestion();
        rlHome = findViewById(R.id.rlHome);
        img_refresh = findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reload listener is replaced further down, where the same view is set up
                // again as refreshView.
                wvHome.reload();
            }
        });
        gvHome = findViewById(R.id.gvHome);
        ImageView fabDownload = findViewById(R.id.fabDownload);
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDownloadView(listVideos);
            }
        });

        llDownload = findViewById(R.id.llDownload);
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the most recent task is checked, because downloadVideo replaces the
                // download field each time it starts one.
                if (download.checkDownload) {
                    Toast.makeText(MainActivity.this, "downloading please wait", Toast.LENGTH_SHORT).show();
                } else {
                    final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
                    progressBar.setTitle("Loading...");
                    progressBar.setMessage("Please Wait");
                    progressBar.show();
                    Handler handler = new Handler();
                    // Dismisses the loading dialog after 3000 ms and then opens DownloadActivity.
                    // The interstitial is tried only when online, and showFBInterstitial shows it
                    // only if an ad has loaded.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            progressBar.dismiss();
                            if (isOnline()) {
                                startActivity(new Intent(MainActivity.this, DownloadActivity.class));
                                showFBInterstitial();
                            } else {
                                startActivity(new Intent(MainActivity.this, DownloadActivity.class));
                            }
                        }
                    }, 3000);
                }
            }
        });

        llHistory = findViewById(R.id.llHistory);
        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
                progressBar.setTitle("Loading...");
                progressBar.setMessage("Please Wait");
                progressBar.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        if (isOnline()) {
                            // Started for a result, so a history entry the user picks comes back
                            // through onActivityResult under REQUEST_HISTORY.
                            startActivityForResult(new Intent(MainActivity.this, HistoryActivity.class), REQUEST_HISTORY);
                            showFBInterstitial();
                        } else {
                            startActivityForResult(new Intent(MainActivity.this, HistoryActivity.class), REQUEST_HISTORY);
                        }
                    }
                }, 3000);
            }
        });
        llSettings = findViewById(R.id.llSettings);
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
                progressBar.setTitle("Loading...");
                progressBar.setMessage("Please Wait");
                progressBar.show();
                Handler handler = new Handler();
                // Same 3000 ms loading dialog as the other buttons, followed by SettingsActivity.
                // New settings take effect through loadSettings on the next resume.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        if (isOnline()) {
                            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                            showFBInterstitial();

                        } else {
                            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        }
                    }
                }, 3000);
            }
        });
        llRate = findViewById(R.id.llRate);
        llRate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Returns to the suggestion grid without unloading the page: it clears the address
                // box, hides the WebView and shows the grid again.
                etInput.setText("");
                if (wvHome.getVisibility() == View.VISIBLE) {
                    wvHome.setVisibility(View.GONE);
                }
                if (gvSuggesstion.getVisibility() == View.GONE) {
                    gvSuggesstion.setVisibility(View.VISIBLE);
                    suggestion_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // action_open_bookmark opens BookmarksActivity for a result after the same 3000 ms
                // dialog. action_bookmark saves the current page right away.
                PopupMenu popup = new PopupMenu(MainActivity.this, view);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_open_bookmark:

                                final ProgressDialog progressBar = new ProgressDialog(MainActivity.this);
                                progressBar.setTitle("Loading...");
                                progressBar.setMessage("Please Wait");
                                progressBar.show();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        progressBar.dismiss();
                                        if (isOnline()) {

                                            startActivityForResult(new Intent(MainActivity.this, BookmarksActivity.class),
                                                    REQUEST_BOOKMARKS);
                                            showFBInterstitial();
                                        } else {
                                            startActivityForResult(new Intent(MainActivity.this, BookmarksActivity.class),
                                                    REQUEST_BOOKMARKS);
                                        }
                                    }
                                }, 3000);

                                // Returns true at once; the delayed Runnable opens the activity
                                // later.
                                return true;
                            case R.id.action_bookmark:
                                addToBookmarks();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                //inflating menu from xml resource
                popup.inflate(R.menu.menu_main);
                popup.show();
            }
        });

        ImageView refreshView = findViewById(R.id.img_refresh);
        wvHome = findViewById(R.id.wv_home);
        wvHome.getSettings().setJavaScriptEnabled(true);

        // Exposes this activity's @JavascriptInterface methods, here processVideo, to page scripts
        // under the global name FBDownloader. The script injected for Facebook pages calls it.
        wvHome.addJavascriptInterface(this, "FBDownloader");

        mFrameLayout = findViewById(R.id.frameLayout);
        mProgressBar = findViewById(R.id.progressBar);

        WebSettings settings = wvHome.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the WebView load file URLs as well as network ones.
        settings.setAllowFileAccess(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Log.d(TAG, "Enabling HTML5-Features");
                // Every HTML5 setting is looked up and called through reflection inside a single
                // try. If one method is missing or throws, the remaining calls are skipped and
                // only a log entry is written.
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
                m1.invoke(settings, Boolean.TRUE);

                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
                m2.invoke(settings, Boolean.TRUE);

                Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
                m3.invoke(settings, "/data/data/" + getPackageName() + "/databases/");

                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
                // 8 MiB: 1024*1024*8 = 8,388,608 bytes.
                m4.invoke(settings, 1024*1024*8);

                Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
                m5.invoke(settings, "/data/data/" + getPackageName() + "/cache/");

                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
                m6.invoke(settings, Boolean.TRUE);

                Log.d(TAG, "Enabled HTML5-Features");
            }
            catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            }
            catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            }
            catch (IllegalAccessException e) {
                Log.e(TAG, "Reflection fail", e);
            }
        }


        // refreshView is the same img_refresh view as above. This setOnClickListener replaces the
        // earlier reload listener, so the button submits the typed address instead of reloading
        // the page.
        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideSoftKeyboard(MainActivity.this, etInput);
                strURL = etInput.getText().toString();
                reloadURL(strURL);
            }
        });

        wvHome.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("WrongConstant")
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // The bar is made visible on each progress update and set to the new percentage.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);

                // At 100 percent the WebView is shown, and the loading overlay and the suggestion
                // grid are hidden.
                if (progress == 100) {

                    if (wvHome.getVisibility() == View.GONE) {
                        wvHome.setVisibility(View.VISIBLE);
                    }

                    if (mFrameLayout.getVisibility() == View.VISIBLE) {
                        mFrameLayout.setVisibility(View.GONE);
                    }
                    if (gvSuggesstion.getVisibility() == View.VISIBLE) {
                        gvSuggesstion.setVisibility(View.GONE);
                        suggestion_layout.setVisibility(View.GONE);
                    }
                }
            }

        });
        wvHome.setWebViewClient(new WebViewClient() {


                                    @SuppressLint("WrongConstant")
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        // Shows the loading overlay whenever a link is followed.
                                        // Returning super's value lets the WebView load the link
                                        // itself.
                                        mFrameLayout.setVisibility(View.VISIBLE);
                                        return super.shouldOverrideUrlLoading(view, url);
                                    }

                                    @Override
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);
                                        // For a title containing "status", the text starting two
                                        // characters after that word is used. With "Feed status:
                                        // hello", "status" is found at index 5, so the substring
                                        // starts at 5+6+2 = 13 and gives "hello".
                                        if (view.getTitle() != null && view.getTitle().contains("status")) {
                                            int ind = view.getTitle().indexOf("status");
                                            if (ind != -1) {
                                                startedPage(url, view.getTitle().substring(ind + 6 + 2, view.getTitle().length()));
                                            }
                                        } else {
                                            // startedPage also clears listVideos, so each new page
                                            // starts with no detected videos.
                                            startedPage(url, view.getTitle());
                                        }

                                    }

                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onPageCommitVisible(WebView view, String url) {
                                        super.onPageCommitVisible(view, url);
                                        if (view.getTitle() != null && view.getTitle().contains("status")) {
                                            int ind = view.getTitle().indexOf("status");
                                            if (ind != -1) {
                                                loadingPage(url, view.getTitle().substring(ind + 6 + 2, view.getTitle().length()));
                                            }
                                        } else {
                                            loadingPage(url, view.getTitle());
                                        }
                                    }

                                    @Override
                                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                                        super.doUpdateVisitedHistory(view, url, isReload);
                                        // Each history update refreshes the current URL and title,
                                        // then sends the page to a site-specific detector below.
                                        loadingPage(url, view.getTitle());
                                        // On twitter.com pages whose title contains "status", the
                                        // URL and title are set again with the title trimmed the
                                        // same way as in onPageStarted.
                                        if (url.contains("twitter.com")) {
                                            if (view.getTitle() != null && view.getTitle().contains("status")) {

                                                int ind = view.getTitle().indexOf("status");


                                                if (ind != -1) {
                                                    loadingPage(url, view.getTitle().substring(ind + 6 + 2, view.getTitle().length()));
                                                }
                                            }
                                        }
                                        if (url.contains("dailymotion.com") || url.contains("soundcloud.com") || url.contains("imgur.com") || url.contains("9gag.com")) {
                                            // The dedupe check means a page reported several times
                                            // starts only one parsing request. Opening a different
                                            // URL of these sites starts a new one.
                                            if (!dailymotionURLLast.equals(url)) {
                                                dailymotionURLLast = url;
                                                loadVideoDailymotionOfWeb(url);
                                            }

                                        }

                                        if (url.contains("vimeo.com")) {


                                            // Same dedupe for Vimeo: checkVimeo runs once for each
                                            // distinct URL.
                                            if (!vimeoURLLast.equals(url)) {
                                                vimeoURLLast = url;
                                                checkVimeo(url);
                                            }

                                        }


                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        // finishedPage records the visit in history when saving is
                                        // on. For a title containing "status" it runs a second
                                        // time with the trimmed title, so strTitle ends up holding
                                        // the trimmed form for the dialogs.
                                        finishedPage(url, view.getTitle());
                                        if (view.getTitle() != null && view.getTitle().contains("status")) {
                                            int ind = view.getTitle().indexOf("status");
                                            if (ind != -1) {
                                                finishedPage(url, view.getTitle().substring(ind + 6 + 2, view.getTitle().length()));
                                            }
                                        }

                                        // On Facebook the injected script finds every div whose
                                        // data-sigil contains inlineVideo. It removes that
                                        // attribute so the div is not tagged twice, parses its
                                        // data-store JSON, and sets an onClick that passes src and
                                        // videoID to FBDownloader.processVideo.
                                        if (strURL.contains("facebook.com")) {
                                            wvHome.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");

                                            Log.e("WEBVIEWFIN", url);
                                        }
                                    }


                                    @Override
                                    public void onLoadResource(WebView view, String url) {
                                        super.onLoadResource(view, url);
                                        Log.d("myLog", url);

                                        // YouTube, Vimeo and SoundCloud pages are skipped here.
                                        // Vimeo and SoundCloud are handled in
                                        // doUpdateVisitedHistory instead.
                                        if (strURL.contains("youtube.com") || strURL.equals("soundcloud.com") || strURL.contains("vimeo.com") || strURL.contains("soundcloud.com")) {
                                            return;
                                        }
                                        if (strURL.contains("facebook.com")) {
                                            // The tagging script runs again on every resource
                                            // load, so inline videos added to the page later are
                                            // also tagged.
                                            wvHome.loadUrl("javascript:(function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');}}})()");
                                            wvHome.loadUrl("javascript:(window.onload=prepareVideo;)()");
                                        } else {
                                            // Every resource URL of a non-Facebook page goes to
                                            // checkVideo, which starts its own thread and HTTP
                                            // request for it.
                                            checkVideo(url);
                                        }


                                    }


                                }
        );
    }

    public void loadVideoDailymotionOfWeb(String url) {
        // The page URL is appended as a query parameter to an external page-parsing service.
        // JsoupParseVideo fetches that page and reports back to this activity as its
        // OnParseHTMLResultListener.
        String url2 = "http://topvideodownloader.com/?url=" + url;
        Log.d("link", url2);
        JsoupParseVideo parseVideo = new JsoupParseVideo();
        parseVideo.setOnParseHTMLResultListener(MainActivity.this, this);
        parseVideo.execute("http://topvideodownloader.com/?url=" + url);

    }

    private void initHome() {
        // Reloads the in-memory bookmark list from the database each time the home layout is
        // shown.
        listBookmarks = dbHelper.getBookmarks();
    }

    public void startedPage(String url, String tittle) {
        // Clearing here removes the previous page's videos before any detector adds entries for
        // the new page.
        listVideos.clear();
        strTitle = tittle;
        strURL = url;
    }

    public void loadingPage(String url, String tittle) {
        strTitle = tittle;
        strURL = url;
    }

    public void finishedPage(String url, String title) {
        strTitle = title;
        strURL = url;
        if (isHistory) {
            // History rows are inserted with 0 as the third URLItem argument, while addToBookmarks
            // passes 1.
            dbHelper.insert(new URLItem(strTitle, strURL, 0));
        }
    }

    /**
     * Static form of isOnline for callers that have only a Context. Any exception gives false.
     */
    public static boolean isOnline(Context context) {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }

    }

    @SuppressLint("WrongConstant")
    public void reloadURL(String url) {
        // Checks connectivity first, then hides the suggestions and the home layout, and hands the
        // raw text to IsOnline. IsOnline loads either the normalized URL or a search for the
        // original text.
        if (isOnline(this)) {
            if (gvSuggesstion.getVisibility() == View.VISIBLE) {
                gvSuggesstion.setVisibility(View.GONE);
                suggestion_layout.setVisibility(View.GONE);

            }
            hideHome();

            new IsOnline().execute(url);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Rebuilds listVideos from ar, keeping only entries whose size label contains "p" (a quality
     * label such as "720p") and that MyArrayList.CheckExist does not already report. It then shows
     * the matching dialog.
     */
    public void dailymotionvideodetails(ArrayList<URLVideo> ar) {
        listVideos.clear();
        for (int i = 0; i < ar.size(); i++) {
            if (!MyArrayList.CheckExist(listVideos, ar.get(i))) {
                if (ar.get(i).getSize().contains("p")) {
                    Log.e("mb1", ar.get(i).getSize());
                    listVideos.add(ar.get(i));
                }

            }
        }
        onClickDownloadView(listVideos);
    }


    public void checkVideo(String url) {
        // Runs on a new thread because it makes blocking network requests. Every change to
        // listVideos is posted back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                URLConnection conn = null;
                try {
                    // Opening the connection does not send the request yet; getHeaderField on the
                    // next step triggers it.
                    conn = new URL(url).openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    String getType = conn.getHeaderField("Content-Type");
                    // Only responses whose Content-Type contains "video", such as video/mp4, are
                    // treated as videos.
                    if (getType != null && getType.contains("video")) {
                        try {

                            // convertLinkVideoFace drops any &bytestart range suffix, so the size
                            // request and a later download cover the whole file.
                            String finalUrl = convertLinkVideoFace(url);
                            int size = new URL(finalUrl).openConnection().getContentLength();
                            // Bytes become MiB and are truncated to one decimal. For example,
                            // 1,500,000 bytes is 1.4305 MiB, times 10 is 14.305, truncated to 14,
                            // divided by 10 gives 1.4, shown as "1.4 MB".
                            double fileMb = size / (1024.0 * 1024);
                            // keep one decimal place
                            fileMb = (int) (fileMb * 10);
                            fileMb = fileMb / 10;

                            // A truncated 0.1 is not above 0.1, so at least 0.2 MiB (about 209,716
                            // bytes) is needed. An unknown length of -1 gives a negative size and
                            // is skipped.
                            if (fileMb > 0.1) {
                                URLVideo video = new URLVideo(finalUrl, fileMb + " MB");
                                instagram_video_url = video;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!MyArrayList.CheckExist(listVideos, video)) {

                                            Log.e("strurl", strURL);
                                            Log.e("strurl1=", video.getSize());
                                            // On Dailymotion pages only entries whose size label
                                            // contains "p" are kept, and a label built here ends
                                            // in "MB", not "p".
                                            if (strURL.contains("https://www.dailymotion.com/")) {
                                                if (video.getSize().contains("p")) {
                                                    listVideos.add(video);
                                                }
                                            } else {
                                                listVideos.add(video);
                                            }
                                        }
                                    }
                                });
                            }

                            // On the Instagram home page the one-video dialog opens at once. It
                            // reads instagram_video_url, which holds this video only if it passed
                            // the size check above.
                            if (strURL.equalsIgnoreCase("https://www.instagram.com/")) {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("video found", "yes" + url);
                                                dialogDetectOneVideo(instagram_video_url);

                                            }
                                        });
                            }
                            // On LiveLeak pages a found video is only logged; the entry added
                            // above is the one that later reaches the dialogs.
                            if (strURL.contains("//www.liveleak.com/")) {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("video found", "yes" + url);
                                            }
                                        }

                                );
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    public void checkVimeo(String url) {
        // Cleared before the lookup, so the dialog lists only this page's Vimeo streams.
        listVideos.clear();
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo data) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Streams are read by quality key, and a missing key returns null
                                // and is skipped. The list therefore runs 1080p, 720p, 540p, 360p,
                                // holding only the qualities that exist.
                                String hd1080 = data.getStreams().get("1080p");
                                String hd720 = data.getStreams().get("720p");
                                String hd540 = data.getStreams().get("540p");
                                String hd360 = data.getStreams().get("360p");
                                if (hd1080 != null) {
                                    URLVideo video = new URLVideo(hd1080, "1080p");
                                    if (!MyArrayList.CheckExist(listVideos, video)) {
                                        listVideos.add(video);
                                    }
                                }
                                if (hd720 != null) {
                                    URLVideo video = new URLVideo(hd720, "720p");
                                    if (!MyArrayList.CheckExist(listVideos, video)) {
                                        listVideos.add(video);
                                    }
                                }
                                if (hd540 != null) {
                                    URLVideo video = new URLVideo(hd540, "540p");
                                    if (!MyArrayList.CheckExist(listVideos, video)) {
                                        listVideos.add(video);
                                    }
                                }
                                if (hd360 != null) {
                                    URLVideo video = new URLVideo(hd360, "360p");
                                    if (!MyArrayList.CheckExist(listVideos, video)) {
                                        listVideos.add(video);
                                    }
                                }
                                // Shows the dialog even when none of the four qualities exists; in
                                // that case the not-detected notice appears.
                                onClickDownloadView(listVideos);
                            }

                        });

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });

    }

    public void onClickDownloadView(ArrayList<URLVideo> listVideos) {
        // An empty list gives the not-detected notice, exactly one entry gives the
        // download-or-open dialog, and two or more give a pick list.
        if (listVideos.size() <= 0) {
            dialogNotDetectVideo();
        } else {
            if (listVideos.size() == 1) {
                dialogDetectOneVideo(listVideos.get(0));
            } else {
                dialogDetectManyVideo(listVideos);
            }
        }
    }

    public void dialogDetectOneVideo(URLVideo item) {
        final String url = item.getUrl();
        // With the dailymotion flag set, the title comes from JsoupParseVideo's static tittle, and
        // strTitle is overwritten with it for the download as well.
        if (dailymotion) {
            strTitle = JsoupParseVideo.tittle;
        }
        String message = strTitle + " - " + item.getSize();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(message);

        builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // YouTube URLs are never downloaded: a warning dialog appears and the method
                // returns before downloadVideo. The outer dialog still closes, as dialog buttons
                // normally do.
                if (url.toLowerCase().contains("youtube.com")) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.war_youtube))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    return;
                }
                downloadVideo(url);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The Open button hands the URL to an external player through openVideo instead of
                // downloading it.
                openVideo(url);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void openVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    public void downloadVideo(String url) {

        try {

            // Incremented first, so this download's task, row and notification all share the new
            // id.
            ID_NOTIFICATION++;
            download = new DownloadAsync(this, ID_NOTIFICATION, strTitle, url);
            // THREAD_POOL_EXECUTOR lets several downloads run at the same time instead of queuing
            // on AsyncTask's default serial executor.
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The task is stored with its id, and the row built below uses the same id, which is
            // how DownloadAsync.row finds it again.
            listAsync.add(new TaskItem(download, ID_NOTIFICATION));
            DownloadingListModel downloadingListModel = new DownloadingListModel();
            downloadingListModel.setId(ID_NOTIFICATION);
            downloadingListModel.setProgress(0);
            downloadingListModel.setTitle(strTitle);
            downloadingListModel.setStatus("Downloading");
            // The row's path comes from FileUtils for the same title; DownloadAsync asks FileUtils
            // for its own path in onPreExecute.
            File video = FileUtils.getInstance(this).createVideoFileWithName(strTitle, ".mp4");
            downloadingListModel.setVideopath(video.getPath());
            downloadingListModelArrayList.add(downloadingListModel);
            // The adapter is refreshed only if the downloads screen has created it.
            if (DownloadTask.adapter != null)
                DownloadTask.adapter.notifyDataSetChanged();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    private void dialogDetectManyVideo(ArrayList<URLVideo> listVideos) {
        ArrayList<String> listName = new ArrayList<>();
        // Labels are built in list order as "title - size", so a tapped position maps straight
        // back to the same index in listVideos.
        for (int i = 0; i < listVideos.size(); i++) {
            if (dailymotion) {
                strTitle = JsoupParseVideo.tittle;
            }
            String size = listVideos.get(i).getSize();
            String message = strTitle + " - " + size;

            listName.add(message);
        }
        final ListView listView = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listName);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.pick_video));
        builder.setView(listView);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Clears the list it was given. Callers pass listVideos, so cancelling also
                // empties the page's detected videos.
                listVideos.clear();
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                URLVideo item = listVideos.get(i);
                // Picking an entry opens the single-video dialog for it and closes the pick list.
                dialogDetectOneVideo(item);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    private void dialogNotDetectVideo() {
        // Shown when a page has no detected video; its only button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static boolean checkURL(CharSequence text) {
        // Empty or null text is rejected before any matching is tried.
        if (TextUtils.isEmpty(text))
            return false;

        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean matchFound = matcher.matches();

        if (!matchFound) {
            String tempString = text.toString() + "";
            if (URLUtil.isNetworkUrl(tempString)) {
                try {
                    new URL(tempString);
                    matchFound = true;
                } catch (Exception ignored) {
                    matchFound = false;
                }
            }
        }

        return matchFound;
    }

    @Override
    public void onBackPressed() {
        // On the home layout, or when the WebView has no earlier page, Back falls through to the
        // default handling. Otherwise it goes back one page in the WebView.
        if (isHome) {
            super.onBackPressed();
        } else {
            if (wvHome.canGoBack()) {
                wvHome.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * add current url to bookmarks
     */
    @SuppressLint("WrongConstant")
    public void addToBookmarks() {
        // Saving is refused while the suggestion grid is showing, since there is no page to save
        // then. A blank strURL is skipped without any message.
        if (gvSuggesstion.getVisibility() != View.GONE) {
            Toast.makeText(this, getString(R.string.add_bookmark_failure), Toast.LENGTH_SHORT).show();
        } else if (!strURL.trim().equals("")) {
            // An insert result above -1 counts as success.
            if (dbHelper.insert(new URLItem(strTitle, strURL, 1)) > -1) {
                Toast.makeText(this, getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT).show();
                // Also appends the item to listBookmarks, so the in-memory list matches the
                // database without being read again.
                updateHomeAfterAddBookmarks(new URLItem(strTitle, strURL, 1));
            }
        }
    }

    private void updateHomeAfterAddBookmarks(URLItem item) {


        listBookmarks.add(item);
    }

    public void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard, then makes the view non-focusable again; the touch listener in
        // initActionBar restores focusability on the next tap.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Settings are re-read on every resume, so a change made in SettingsActivity applies as
        // soon as this activity returns.
        loadSettings();
    }

    private void loadSettings() {
        SharedPreferences prefs = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        // When the key is missing, the default of 1 keeps history saving on.
        int intSettingSaveHistory = prefs.getInt("settings_save_history", 1);// default value, yes

        if (intSettingSaveHistory == 1) {
            isHistory = true;
        } else {
            isHistory = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the YouTube page that onPause replaced. An empty string means no page was saved.
        if (!appWebViewTempUrl.equals("")) {
            if (appWebViewTempUrl != null) {
                wvHome.loadUrl(appWebViewTempUrl);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The last page is saved before the YouTube swap below, so the saved URL is the page that
        // was really open.
        saveLastPage();
        if (strURL.contains("youtube.com")) {
            appWebViewTempUrl = wvHome.getUrl();
            // While paused on a youtube.com page, the WebView is switched to the mobile site home
            // after its current URL is remembered for onResume.
            wvHome.loadUrl("https://m.youtube.com");
        } else {
            appWebViewTempUrl = "";
        }
    }

    @Override
    public void onParseSuccess(ArrayList<URLVideo> listVideos) {
    }

    @Override
    public void onParseFail(String message) {
    }

    public String convertLinkVideoFace(String vidLink) {
        // Cuts the URL at "&bytestart". For example, "v.mp4?a=1&bytestart=0&byteend=99" becomes
        // "v.mp4?a=1", and a URL without that marker is returned unchanged.
        int bytestart = vidLink.indexOf("&bytestart");
        if (bytestart != -1) {
            return vidLink.substring(0, bytestart);
        } else {
            return vidLink;
        }
    }

    private void saveLastPage() {
        SharedPreferences pref = getSharedPreferences("video_downloader_main", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() removes every key in this preferences file first, so only settings_last_page_url
        // remains. commit() writes the change synchronously.
        editor.clear();
        editor.putString("settings_last_page_url", strURL);
        editor.commit();
    }

    private void rateApp() {
        final String appName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BookmarksActivity returns its choice in resultUrlBookmarks, and HistoryActivity in
        // resultUrlHistory. Each choice is loaded through reloadURL like typed text.
        if (requestCode == REQUEST_BOOKMARKS) {
            if (resultCode == Activity.RESULT_OK) {
                String resultBookmarks = data.getStringExtra("resultUrlBookmarks");
                if (resultBookmarks != null) {
                    strURL = resultBookmarks;
                    reloadURL(strURL);
                }
            }
        }
        if (requestCode == REQUEST_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                String resultUrlHistory = data.getStringExtra("resultUrlHistory");
                if (resultUrlHistory != null) {
                    strURL = resultUrlHistory;
                    reloadURL(strURL);
                }
            }
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @JavascriptInterface
    public void processVideo(String src, String vid) {

        // Anything that is not an http or https URL is rejected before any work is done.
        if (!URLUtil.isNetworkUrl(src)) {
            return;
        }
        // wvHome can be read only on the UI thread, so the page check is posted there. The
        // blocking size request then moves to its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The call is ignored if the WebView is already destroyed or the current page is
                // not a Facebook page.
                if (wvHome == null || !isFacebookPage(wvHome.getUrl())) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addListVideo(src);
                    }
                }).start();
            }
        });


    }

    /**
     * Accepts only http or https pages whose host is facebook.com or ends in ".facebook.com". For
     * example, m.facebook.com passes, while notfacebook.com fails because it lacks the dot before
     * facebook.com.
     */
    private static boolean isFacebookPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("facebook.com") || host.endsWith(".facebook.com");
    }


    public void addListVideo(String url) {

        try {
            // getContentLength returns -1 when the length is unknown. That gives a negative size,
            // which fails the 0.1 check below.
            int size = new URL(url).openConnection().getContentLength();
            // Uses the same MiB rounding and minimum size as checkVideo.
            double fileMb = size / (1024.0 * 1024);
            // keep one decimal place

            fileMb = (int) (fileMb * 10);
            fileMb = fileMb / 10;
            if (fileMb > 0.1) {
                URLVideo video = new URLVideo(url, fileMb + " MB");
                // listVideos is changed on the UI thread only
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!MyArrayList.CheckExist(listVideos, video)) {
                                    listVideos.add(video);
                                    Log.d("listViseo Size ", "" + listVideos.size());
                                    // Each newly added video reopens the dialog, which now shows
                                    // the whole list.
                                    onClickDownloadView(listVideos);
                                    Log.e("hello1", "clicklistner");
                                }
                            }
                        });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loads a blank page and detaches both clients before destroy(). Setting the static field
        // to null stops later callbacks such as processVideo from using the destroyed view.
        wvHome.loadUrl("about:blank");
        wvHome.stopLoading();
        wvHome.setWebChromeClient(null);
        wvHome.setWebViewClient(null);
        wvHome.destroy();
        wvHome = null;
    }

    private ListViewAdapter.ViewHolder getViewHolder(int p) {
        final int childIndex = p - DownloadTask.listView.getFirstVisiblePosition();
        return (ListViewAdapter.ViewHolder) DownloadTask.listView.getChildAt(childIndex).getTag();
    }

    /**
     * Inner class, so it can reach the activity's static row list and its runOnUiThread.
     * onPreExecute must set pathVideo, manager and builder before doInBackground uses them.
     */
    public class DownloadAsync extends AsyncTask<Void, Void, String> {
        private Context mContext;
        private String strUrl;
        private String title;
        private String pathVideo;
        private int id;
        private NotificationCompat.Builder builder;
        private NotificationManager manager;
        /**
         * True from onPreExecute until onPostExecute finishes. The download button reads it to
         * block opening the downloads screen while the latest task runs.
         */
        public boolean checkDownload = false;

        /**
         * Progress notifications use the first channel, and the final success or failure
         * notification uses the second.
         */
        String CHANNEL_ID = "my_channel_01";
        String CHANNEL_ID2 = "my_channel_02";
        NotificationChannel mChannel;

        /**
         * Used only for the placeholder that initView creates; it is never executed there.
         */
        public DownloadAsync() {
        }

        public DownloadAsync(Context mContext, int id, String title, String strUrl) {
            this.mContext = mContext;
            this.id = id;
            this.title = title;
            this.strUrl = strUrl;
            pathVideo = "";


        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before any setup work, so the flag reads true even if the setup below throws.
            checkDownload = true;
            try {
                // Asks FileUtils for a file named after the title. doInBackground writes to this
                // path, and onPostExecute scans or deletes it.
                pathVideo = FileUtils.getInstance(this.mContext).createVideoFileWithName(title, ".mp4").getPath();
                manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                builder = new NotificationCompat.Builder(this.mContext, CHANNEL_ID);

                // Tapping the notification opens DownloadTask with this download's path, id and
                // title. Passing id as the PendingIntent request code keeps each download's extras
                // separate under FLAG_UPDATE_CURRENT.
                Intent intent = new Intent(MainActivity.this, DownloadTask.class);
                intent.putExtra("pathVideo", pathVideo);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                builder.setSmallIcon(R.drawable.appicon)
                        .setContentTitle(this.title)
                        .setContentText(this.mContext.getString(R.string.download))
                        .setChannelId(CHANNEL_ID)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setWhen(0)
                        .setContentIntent(PendingIntent.getActivity(this.mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true);
                // Notification channels exist only on API 26 and later. This one is created with
                // sound off, so progress updates stay silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "channel-name";
                    mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setSound(null, null);
                    manager.createNotificationChannel(mChannel);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error", e.toString());
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                URL url = new URL(strUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Is -1 when the server sends no length. Progress updates are then skipped, but
                // the file is still written in full.
                int totalLenght = conn.getContentLength();

                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                FileOutputStream outputStream = new FileOutputStream(pathVideo);

                byte[] data = new byte[8192];
                long total = 0;
                int count;
                int count_i = 0;
                // Reads up to 8192 bytes at a time until the stream ends, adding each count to
                // total for the progress figure.
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    count_i++;
                    // update the notification only every few chunks
                    if (count_i > 5 && totalLenght > 0) {
                        int progress = (int) ((total * 100) / totalLenght);
                        builder.setProgress(100, progress, false);
                        // The row's progress is changed on the UI thread because
                        // DownloadTask.adapter redraws from it.
                        if (DownloadTask.adapter != null)
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    row().setProgress(progress);
                                    DownloadTask.adapter.notifyDataSetChanged();
                                }
                            });
                        progess = progress;
                        builder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        Notification notification = builder.build();
                        // Assigned rather than OR-ed, so the notification carries just
                        // FLAG_ONLY_ALERT_ONCE and later updates do not alert again.
                        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                        manager.notify(id, notification);
                        count_i = 0;
                    }
                    // Each chunk is written after the progress step, so the written bytes trail
                    // total by at most one chunk.
                    outputStream.write(data, 0, count);
                    // Cancellation is checked once per chunk, after the write.
                    if (isCancelled()) {
                        break;
                    }
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

            } catch (Exception e) {
                // Any failure, such as an unusable path or a network error, returns null, and
                // onPostExecute treats null as a failed download.
                e.printStackTrace();
                return null;
            }

            return "OK";
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        /**
         * This download's row in downloadingListModelArrayList, or a detached one when the list no
         * longer holds it.
         */
        private DownloadingListModel row() {
            // Linear search by id. If the list no longer holds this download, a detached model is
            // returned, so callers can set values without a null check.
            for (DownloadingListModel row : downloadingListModelArrayList) {
                if (row.getId() == id) {
                    return row;
                }
            }
            return new DownloadingListModel();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // A new builder on the second channel, so the final notification carries none of the
            // progress text.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID2);
            builder.setSmallIcon(R.drawable.appicon)
                    .setColor(ContextCompat.getColor(mContext, R.color.colorTwitter))
                    .setChannelId(CHANNEL_ID2)
                    .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            // Creates the low-importance second channel on API 26 and later before the final
            // notification is posted on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "channel-name2";
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID2, name, NotificationManager.IMPORTANCE_LOW));
            }
            if (result != null) {
                // success
                builder.setContentTitle(mContext.getString(R.string.download_success));
                builder.setProgress(100, 100, false);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                // Uses the same id as the progress notification, so this one replaces it.
                notificationManager.notify(id, notification);
                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                row().setStatus("Downloaded");
                if (DownloadTask.adapter != null)
                    DownloadTask.adapter.notifyDataSetChanged();
                // Tells the media scanner about the new file so gallery apps can list it.
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);

            } else {
                // failure
                builder.setContentTitle(mContext.getString(R.string.download_failure));
                builder.setProgress(0, 0, false);
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                notificationManager.notify(id, notification);
                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
                // On failure the partly written file at pathVideo is deleted, and the row is
                // marked "Failed".
                FileUtils.deleteFile(pathVideo);
                row().setStatus("Failed");
                if (DownloadTask.adapter != null)
                    DownloadTask.adapter.notifyDataSetChanged();
            }
            // Cleared last, after the row and notification are updated, so the download button is
            // released only once everything is in its final state.
            checkDownload = false;
        }
    }

    private class IsOnline extends AsyncTask<String, Void, Boolean> {
        /**
         * Shadows the activity's strURL. onPostExecute loads this normalized copy, while query
         * keeps the raw text for the search fallback.
         */
        private String strURL = "";
        private String query = "";

        @Override
        public Boolean doInBackground(String... params) {
            strURL = params[0];
            query = params[0];
            try {
                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo.isConnectedOrConnecting()) {
                    // URLUtils.stdUrl normalizes the input before it is tested as an address.
                    strURL = URLUtils.stdUrl(strURL);
                    HttpURLConnection urlConnect = (HttpURLConnection) new URL(strURL).openConnection();
                    // Connect timeout is 1000 ms. An IOException, including a timeout, falls
                    // through to false, which makes the text a search.
                    urlConnect.setConnectTimeout(1000);
                    urlConnect.connect();
                    if (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return true;
                    } else {
                        // On any status other than 200, a leading "http:" is swapped for "https:"
                        // and the request tried once more.
                        strURL = strURL.replaceFirst("^http:", "https:");
                        urlConnect = (HttpURLConnection) new URL(strURL).openConnection();
                        urlConnect.setConnectTimeout(1000);
                        urlConnect.connect();
                        if (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // True loads the URL that answered with 200; false loads a search built from the
            // original text.
            if (aBoolean) {

                wvHome.loadUrl(strURL);

            } else {
                wvHome.loadUrl(URLUtils.getGoogleSearchUrl(query));
            }
        }
    }

    private void AdMobConsent() {
    }

    private void loadFBInterstitialAd() {
        // The ad is loaded when the activity is created, so one may be ready by the first button
        // tap.
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("error", "ad is dismiss");
                // A new ad is loaded after each dismissal, so a later navigation can show one
                // again.
                interstitialAdFB.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Error", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {

        // Shows the ad only if one has finished loading; otherwise nothing is shown and the
        // navigation goes ahead without it.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();

            return;
        }
    }

}
