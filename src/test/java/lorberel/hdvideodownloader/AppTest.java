package lorberel.hdvideodownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lorberel.hdvideodownloader.appcontroller.database.HisBookHelper;
import lorberel.hdvideodownloader.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the local web server, a fresh database, the storage permission
 * granted, MainActivity started as the launcher starts it, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LocalWeb web;

    @Before
    public void setUpApp() throws Exception {
        web = new LocalWeb();
        Field helper = HisBookHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDownApp() throws Exception {
        web.close();
    }

    protected static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static String lastLoadedUrl() {
        return shadowOf(MainActivity.wvHome).getLastLoadedUrl();
    }

    /** The WebView loads the page and tells the app; Robolectric's WebView titles it by its url. */
    protected static void finishPage(String url) {
        WebView webView = MainActivity.wvHome;
        webView.loadUrl(url);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }
}
