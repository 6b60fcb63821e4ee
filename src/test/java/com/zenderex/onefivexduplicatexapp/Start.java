/*
 * Runs as a single Robolectric test. It mirrors the host folder under the same relative paths
 * before the activity is built, so the activity's first collection sees those files. It then finds
 * tiles by resource name, prints their labels and counts, and, after an optional tap, prints the
 * page reached with its groups or its empty text.
 */
package com.zenderex.onefivexduplicatexapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The README's start command: does the host's part, then starts the app from its launcher activity.
 * -Dstorage=DIR is copied into external storage; -Dtile=ID (document, audios, videos, images,
 * allfiles) taps that tile. Prints what the dashboard and the duplicates page show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File storage = Environment.getExternalStorageDirectory();
        Path from = new File(System.getProperty("storage")).toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path path : walk.collect(Collectors.toList()))
                if (Files.isRegularFile(path)) {
                    // Relativizing and then resolving keeps subfolders, so DIR/music/a.mp3 lands
                    // at storage/music/a.mp3.
                    Path to = storage.toPath().resolve(from.relativize(path).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(path, to);
                }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work, such as ad load callbacks, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Dashboard (action bar shown: " + activity.getActionBar().isShowing() + ")");
        for (String tile : new String[]{"document", "audios", "videos", "images", "allfiles"}) {
            // getIdentifier turns the tile name into its view id at run time.
            ViewGroup view = activity.findViewById(activity.getResources().getIdentifier(tile, "id", activity.getPackageName()));
            // Tile tags serve as map keys. A tag with no key gives null, and its line then prints
            // no count.
            List<File> files = activity.requiredData.get(view.getTag());
            System.out.println("  [" + ((TextView) view.getChildAt(0)).getText() + "] tile " + tile
                    + (files == null ? "" : ", " + files.size() + " files collected"));
        }
        System.out.println("  banner shown: " + activity.findViewById(R.id.layoutViewAdd).isShown());

        String tile = System.getProperty("tile");
        if (tile == null)
            return;
        activity.findViewById(activity.getResources().getIdentifier(tile, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int page = ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
        System.out.println("Tapped " + tile + "; page " + page + " shows:");
        ListView list = activity.findViewById(R.id.duplicateList);
        // The page check comes first, so the list adapter is only touched on page 1.
        if (page == 1 && list.getAdapter().isEmpty())
            System.out.println("  " + ((TextView) activity.findViewById(R.id.emptyText)).getText());
        for (int i = 0; page == 1 && i < list.getAdapter().getCount(); i++)
            System.out.println("  Group " + (i + 1) + ":\n    " + ((String) list.getAdapter().getItem(i)).replace("\n", "\n    "));
    }
}
