/*
 * Starts the app under Robolectric the way a launcher would and checks the main screen. One test
 * resolves the launch intent, checks that the main controls are visible and the suggestion grid
 * lists six sites with Vimeo third, and draws the window into target/home.png. The other tests
 * check that refusing storage permission closes the activity and that starting with no network
 * shows the no-internet toast. This class uses RobolectricTestRunner directly rather than AppTest,
 * and NATIVE graphics mode lets drawing produce real pixels.
 */
package lorberel.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import lorberel.hdvideodownloader.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would and saves a picture of the home screen to target/home.png
 * (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application class must be the one that Robolectric instantiates.
        assertTrue(app instanceof DelightHelper);
        // Granted up front; the refusal test below leaves it ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named in the launch intent is loaded by name; the cast fails if the launcher
        // activity is not MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();

        View root = activity.getWindow().getDecorView();
        for (int id : new int[]{R.id.et_input, R.id.img_menu, R.id.img_refresh, R.id.img_facebook,
                R.id.img_instagram, R.id.img_vimeo, R.id.img_dailymotion, R.id.img_9gag, R.id.llDownload,
                R.id.llHistory, R.id.llSettings, R.id.llRate, R.id.fabDownload, R.id.gv_suggestion}) {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            assertTrue(root.findViewById(id).isShown());
        }
        GridView grid = activity.findViewById(R.id.gv_suggestion);
        assertEquals(6, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a new cell for position 2.
        View vimeoCell = grid.getAdapter().getView(2, null, grid);
        assertEquals("Vimeo", ((TextView) vimeoCell.findViewById(R.id.tv_name_web_suggestions)).getText().toString());
        // getCreatedFromResId confirms the image was made from the ic_vimeo resource.
        assertEquals(R.drawable.ic_vimeo, shadowOf(((android.widget.ImageView)
                vimeoCell.findViewById(R.id.tv_background_suggestions)).getDrawable()).getCreatedFromResId());

        // Sized from the laid-out decor view; createBitmap throws if either side is zero, so setup
        // must have laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target directory does
        // not exist.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() {
        // No permission is granted, so starting the activity makes it ask for storage.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers that request as denied under request code 1; the activity must then finish.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartShowsNoInternet() {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // A null active network makes the device look offline before MainActivity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }
}
