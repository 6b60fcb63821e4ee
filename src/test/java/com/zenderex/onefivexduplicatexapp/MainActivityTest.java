/*
 * Robolectric tests start MainActivity over a small external storage and check the dashboard,
 * collection by type, duplicate scans per tile, the storage permission paths, ads and paging. Each
 * test begins from five written files. Three of them hold "song one", and c.mp3 has the same size
 * but other bytes, which exercises the digest step. Helpers tap tiles, idle the main looper so
 * posted ad and page work runs, and read the duplicates list back as sets of relative paths, so
 * order within a group does not matter.
 */
package com.zenderex.onefivexduplicatexapp;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenderex.onefivexduplicatexapp.customviews.FixedFilesViewPager;
import com.zenderex.onefivexduplicatexapp.fragments.DashboardFileFragment;
import com.zenderex.onefivexduplicatexapp.share.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File storage;

    @Before
    public void writeFiles() throws IOException {
        // Registers the external storage folder so getExternalStorageDirectory gives a writable
        // directory.
        ShadowEnvironment.addExternalDir("sdcard");
        storage = Environment.getExternalStorageDirectory();
        write("music/a.mp3", "song one");
        // The upper-case extension checks that matching ignores case.
        write("b.MP3", "song one");
        write("c.mp3", "song two");
        // This document has the audios' content, so it groups with them only when all types are
        // scanned.
        write("docs/x.txt", "song one");
        write("photo.jpg", "picture");
    }

    private void write(String path, String content) throws IOException {
        File file = new File(storage, path);
        // Creates subfolders such as music/ so nested files exercise the recursive walk.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    /** The files' paths relative to external storage. */
    private HashSet<String> relative(List<?> files) {
        HashSet<String> paths = new HashSet<>();
        for (Object file : files)
            paths.add(file.toString().substring(storage.getPath().length() + 1));
        return paths;
    }

    private static HashSet<String> set(String... paths) {
        return new HashSet<>(Arrays.asList(paths));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DashboardFileFragment dashboard(MainActivity activity) {
        // FragmentPagerAdapter tags each fragment with the pager id and position, and position 0
        // is the dashboard.
        return (DashboardFileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    private static int currentPage(MainActivity activity) {
        return ((FixedFilesViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** Taps a tile, lets any interstitial be shown and dismissed, and returns the groups page 1 lists. */
    private List<HashSet<String>> tap(MainActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        // Runs posted work, including any interstitial show and dismissal, before the page is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, currentPage(activity));
        ListView list = activity.findViewById(R.id.duplicateList);
        List<HashSet<String>> groups = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            groups.add(relative(Arrays.asList(((String) list.getAdapter().getItem(i)).split("\n"))));
        return groups;
    }

    /** The next screen the activity started, past the runtime permission requests. */
    private static Intent nextStartedScreen(MainActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void startShowsDashboardWithFiveTiles() {
        MainActivity activity = start();
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(0, currentPage(activity));
        assertNotNull(dashboard(activity));
        // The tiles and labels arrays are parallel, one entry per tile.
        int[] tiles = {R.id.document, R.id.audios, R.id.videos, R.id.images, R.id.allfiles};
        String[] labels = {"Documents", "Audios", "Videos", "Images", "All Files"};
        for (int i = 0; i < tiles.length; i++) {
            LinearLayout tile = activity.findViewById(tiles[i]);
            assertTrue(tile.isShown());
            // The first child of each tile holds its label.
            assertEquals(labels[i], ((TextView) tile.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void startCollectsFilesByType() {
        MainActivity activity = start();
        // Keys are type codes as strings: 0 documents, 1 audios, 2 videos, 3 images. No video was
        // written, so key 2 holds an empty list.
        assertEquals(set("docs/x.txt"), relative(activity.requiredData.get("0")));
        assertEquals(set("music/a.mp3", "b.MP3", "c.mp3"), relative(activity.requiredData.get("1")));
        assertTrue(activity.requiredData.get("2").isEmpty());
        assertEquals(set("photo.jpg"), relative(activity.requiredData.get("3")));
    }

    @Test
    public void tileScansItsTypeForFilesWithTheSameContent() {
        // a.mp3, b.MP3 and c.mp3 are all 8 bytes and share one size group. Digests then split
        // c.mp3 off, leaving one pair.
        assertEquals(Arrays.asList(set("music/a.mp3", "b.MP3")), tap(start(), R.id.audios));
    }

    @Test
    public void allFilesScansEveryTypeAndATypeWithoutDuplicatesSaysSo() {
        MainActivity activity = start();
        // x.txt joins the pair because it has the same 8 bytes. photo.jpg's 7-byte size is unique,
        // so it is never digested.
        assertEquals(Arrays.asList(set("music/a.mp3", "b.MP3", "docs/x.txt")), tap(activity, R.id.allfiles));
        // Back returns to page 0 so the next tap starts from the dashboard.
        activity.onBackPressed();
        // Images hold only one file, so no group is listed and the empty view shows.
        assertTrue(tap(activity, R.id.images).isEmpty());
        assertTrue(activity.findViewById(R.id.emptyText).isShown());
    }

    @Test
    public void permissionRefusedForGoodShowsDialogWhoseOkOpensAppSettings() {
        MainActivity activity = start();
        DashboardFileFragment dashboard = dashboard(activity);
        // Two refusals answer the two permissions. The rationale flag is left false, and the test
        // expects a dialog.
        dashboard.onRequestPermissionsResult(1, dashboard.storagePermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must open this package's details screen in settings.
        Intent settings = nextStartedScreen(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void permissionThatMayBeAskedIsAskedAgainAndGrantedOnesCollectData() throws IOException {
        MainActivity activity = start();
        DashboardFileFragment dashboard = dashboard(activity);
        for (String permission : dashboard.storagePermissions)
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        dashboard.onRequestPermissionsResult(1, dashboard.storagePermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Instead of a dialog, the same permissions are expected to be asked for again.
        assertArrayEquals(dashboard.storagePermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Written after the first collection, so finding it shows that the grant triggered a new
        // one.
        write("later.png", "new");
        // The answer to that request reaches the activity, which hands it on.
        activity.onRequestPermissionsResult(1, dashboard.storagePermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(relative(activity.requiredData.get("3")).contains("later.png"));
    }

    @Test
    public void allFilesAccessRefusedOpensItsScreenAndAsksForStoragePermissions() {
        // Makes the all-files-access check fail before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = start();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStartedScreen(activity).getAction());
        assertArrayEquals(dashboard(activity).storagePermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With access refused, no collection has run.
        assertNull(activity.requiredData);
    }

    @Test
    public void bannerAreaShowsOnceTheAdLoads() {
        LinearLayout banner = start().findViewById(R.id.layoutViewAdd);
        // The ad view is expected as the banner area's first child, with the area visible once the
        // ad has loaded.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialIsShownWhenLoadedAndEveryTapReachesTheScanPage() {
        MainActivity activity = start();
        MainApplication application = MainApplication.getInstance();
        // The interstitial loaded at application start is expected to be ready once setup returns.
        assertTrue(application.requestNewInterstitial(activity));
        application.mInterstitialAd = null;
        assertFalse(application.requestNewInterstitial(activity));
        // Running the posted load callback fills the field again after the request without an ad
        // started a load.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(application.mInterstitialAd);
        // About one tap in five tries an interstitial: with one loaded it waits for its dismissal,
        // with none (every other tap) it goes ahead at once. Whatever the draw, each reaches page 1.
        for (int i = 0; i < 60; i++) {
            if (i % 2 == 1)
                application.mInterstitialAd = null;
            assertEquals(Arrays.asList(set("music/a.mp3", "b.MP3")), tap(activity, R.id.audios));
            // Goes back to page 0 before the next tap, since tap asserts a switch to page 1.
            activity.onBackPressed();
        }
    }

    @Test
    public void dashboardShowsTheHiddenActionBarAgainWhenBackReturnsToIt() {
        MainActivity activity = start();
        activity.hideToolbar(true);
        assertFalse(activity.getActionBar().isShowing());
        tap(activity, R.id.videos);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, currentPage(activity));
        // onBackPressed only sets the page, so showing the bar again is left to whatever reacts to
        // the return to page 0.
        assertTrue(activity.getActionBar().isShowing());
    }

    /** Drags from the right edge nearly to the left one. */
    private static void drag(View view) {
        // The drag runs from 90% to 5% of the width. For a 1000 px pager it goes from 900 to 50,
        // and step 5 lands at 475.
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f, to = view.getWidth() * 0.05f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart give a steady leftward drag before the up event at 220 ms.
        for (int step = 1; step <= 10; step++)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void pagerSwipesOnlyWhilePagingIsEnabled() {
        MainActivity activity = start();
        FixedFilesViewPager pager = activity.findViewById(R.id.viewPager);
        drag(pager);
        // onCreate turned paging off, so the drag leaves the pager on page 0.
        assertEquals(0, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        drag(pager);
        // With paging on, the same right-to-left drag moves forward to page 1.
        assertEquals(1, pager.getCurrentItem());
    }
}
