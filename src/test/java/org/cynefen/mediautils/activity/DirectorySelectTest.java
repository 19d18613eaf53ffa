/*
 * Robolectric tests for DirectorySelectActivity, a folder browser. setUp creates a Music folder
 * holding a.mp3 and a dot-named folder under external storage. Each test opens the activity with
 * url and fileName extras, walks the list by tapping rows by label, and then checks the result
 * intent.
 */
package org.cynefen.mediautils.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videoplus.musicvideo.slideshowtemp.R;

@RunWith(RobolectricTestRunner.class)
public class DirectorySelectTest {
    /**
     * The file made in setUp; the second test expects its absolute path back after tapping it.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // The root listing is later asserted to hold one row, so this dot-named folder is expected
        // to stay out of it.
        new File(Environment.getExternalStorageDirectory(), ".hidden").mkdirs();
        song = new File(music, "a.mp3");
        song.createNewFile();
    }

    private DirectorySelectActivity open() {
        // Both extras are expected back unchanged in the result intent, next to SavePath.
        Intent intent = new Intent().putExtra("url", "u").putExtra("fileName", "f");
        return Robolectric.buildActivity(DirectorySelectActivity.class, intent).setup().get();
    }

    /**
     * Finds the first row whose adapter item equals the label, clicks it, and idles the main
     * looper so posted list updates land before the next assertion; a missing label fails the
     * test.
     */
    private void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void picksAFolderAndReturnsItsPath() {
        DirectorySelectActivity a = open();
        ListView list = a.findViewById(R.id.filelist);
        assertEquals(1, list.getAdapter().getCount());
        tap(list, "Music");
        // Inside Music the list has three rows, and the second test taps goparent and a.mp3 among
        // them.
        assertEquals(3, list.getAdapter().getCount());
        a.findViewById(R.id.fileok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // Pressing OK returns the folder now shown, under the emulated storage root /sdcard.
        assertEquals("/sdcard/Music", result.getStringExtra("SavePath"));
        assertEquals("u", result.getStringExtra("url"));
        assertEquals("f", result.getStringExtra("fileName"));
    }

    @Test
    public void tappingAFileReturnsItAndGoParentGoesBack() {
        DirectorySelectActivity a = open();
        ListView list = a.findViewById(R.id.filelist);
        tap(list, "Music");
        tap(list, "goparent");
        assertEquals(1, list.getAdapter().getCount());
        tap(list, "Music");
        tap(list, "a.mp3");
        // Tapping a file row ends the activity, with the file's own absolute path as SavePath.
        assertTrue(a.isFinishing());
        assertEquals(song.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("SavePath"));
    }
}
