/*
 * Hosts a two-page pager with the dashboard at 0 and the duplicates list at 1. Only onPageChanged
 * and back presses change the page. collectRequiredData walks external storage, sorts files into
 * four lists by extension and passes the map to the dashboard. onPageChanged builds that map first
 * if page 1 is asked for before any collection has run, then hands it, with the chosen type codes,
 * to the duplicates page. Permission answers that reach this activity go on to every attached
 * fragment.
 */
package com.zenderex.onefivexduplicatexapp;

import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenderex.onefivexduplicatexapp.customviews.FixedFilesViewPager;
import com.zenderex.onefivexduplicatexapp.fragments.DashboardFileFragment;
import com.zenderex.onefivexduplicatexapp.fragments.DuplicateFileFragment;
import com.zenderex.onefivexduplicatexapp.listeners.CollectRequiredDataListener;
import com.zenderex.onefivexduplicatexapp.listeners.PageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements PageChangeListener, CollectRequiredDataListener {
    /** File extensions of each type, indexed by the tiles' tags: documents, audios, videos, images. */
    private static final String[][] EXTENSIONS = {
            {"pdf", "doc", "docx", "txt", "rtf", "odt", "xls", "xlsx", "csv", "ppt", "pptx"},
            {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr"},
            {"mp4", "mkv", "avi", "3gp", "webm", "mov"},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"}};

    private FixedFilesViewPager viewPager;
    /** The collected files of each type, keyed by the type's code as a string. */
    HashMap<String, ArrayList<File>> requiredData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        // With paging off, drags leave the page alone, and only the setCurrentItem calls here move
        // it.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets a duplicates page, and getCount keeps positions
                // to 0 and 1.
                return position == 0 ? new DashboardFileFragment() : new DuplicateFileFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    public void onPageChanged(int page, ArrayList typeList) {
        // Other pages just switch. Page 1 gets its data and scan before the switch, so the list is
        // already filled when it shows.
        if (page == 1) {
            if (requiredData == null)
                collectRequiredData();
            // Fragments are looked up in the manager because the pager adapter creates them. If no
            // duplicates page is attached yet, no scan runs.
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                if (fragment instanceof DuplicateFileFragment)
                    ((DuplicateFileFragment) fragment).scanForDuplicates(requiredData, typeList);
        }
        viewPager.setCurrentItem(page);
    }

    @Override
    public void hideToolbar(boolean hide) {
        if (hide)
            getActionBar().hide();
        else
            getActionBar().show();
    }

    @Override
    public void collectRequiredData() {
        // Each call builds a fresh map, so a rescan drops files deleted since the last one. All
        // four keys are added even when a type finds nothing, so lookups by codes 0 to 3 never
        // return null.
        requiredData = new HashMap<>();
        for (int type = 0; type < EXTENSIONS.length; type++)
            requiredData.put(Integer.toString(type), new ArrayList<>());
        collectFiles(Environment.getExternalStorageDirectory());
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof DashboardFileFragment)
                ((DashboardFileFragment) fragment).updateDashboardContent(requiredData);
    }

    private void collectFiles(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null for a folder it can't list, and such a folder is skipped without
        // error.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file);
                continue;
            }
            // Locale.ROOT keeps lower-casing the same whatever the device language.
            String name = file.getName().toLowerCase(Locale.ROOT);
            // No extension appears in two rows, so a file joins at most one list.
            for (int type = 0; type < EXTENSIONS.length; type++)
                for (String extension : EXTENSIONS[type])
                    if (name.endsWith("." + extension))
                        requiredData.get(Integer.toString(type)).add(file);
        }
    }

    /** The dashboard asks for storage through this activity with code 1; its answer is handed on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // On page 1, back returns to the dashboard instead of leaving the app.
        if (viewPager.getCurrentItem() == 1)
            viewPager.setCurrentItem(0);
        else
            super.onBackPressed();
    }
}
