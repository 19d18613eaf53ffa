/*
 * A file and folder browser for external storage that hands the chosen path back to its caller as
 * an activity result. onCreate reads the "SelectDir" extra, sets rootPath to the external storage
 * directory and calls loadDirectory. loadDirectory clears and refills the parallel names/paths
 * lists, binds them to the list and installs a click handler. Tapping a folder calls loadDirectory
 * again, and tapping a file puts its path in pathText and clicks OK. The OK handler returns
 * SavePath, url and fileName with RESULT_OK. onDestroy recycles the adapter's bitmaps before the
 * activity goes away.
 */
package org.cynefen.mediautils.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.cynefen.mediautils.widget.DirectorySelectAdapter;
import org.videoplus.musicvideo.slideshowtemp.R;

public class DirectorySelectActivity extends BMFragmentActivityTemplate {
    private TextView pathText;
    private ListView fileList;
    /**
     * Index i here and index i in paths describe the same row; "goroot" and "goparent" are marker
     * names whose paths hold the storage root and the parent folder.
     */
    private List<String> names = null;
    private List<String> paths = null;
    /**
     * The default is replaced in onCreate; loadDirectory compares against this value and also
     * rewrites it to "/sdcard" for display.
     */
    private String rootPath = "/sdcard";
    Button okButton = null;
    /**
     * Comes from the "SelectDir" extra and defaults to true; when false, onCreate hides the top
     * button container and shows a back bar instead.
     */
    boolean selectDir = true;
    private DirectorySelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_select);
        Intent chooseIntent = getIntent();
        if (null != chooseIntent) {
            selectDir = chooseIntent.getBooleanExtra("SelectDir", true);
        }
        // Must be set before loadDirectory runs, because loadDirectory compares its argument with
        // rootPath to decide whether to add the root and parent rows.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        pathText = (TextView) findViewById(R.id.mPath);
        fileList = (ListView) findViewById(R.id.filelist);
        // pathText and fileList are looked up first because loadDirectory writes to both.
        loadDirectory(rootPath);
        pathText.setTextColor(getResources().getColor(R.color.text_color));
        setTitle("Audio Select");

        okButton = (Button) this.findViewById(R.id.fileok);
        okButton.setPadding(0, 5, 0, 5);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // SavePath is whatever pathText shows: the "/sdcard" form set by loadDirectory, or
                // the absolute file path set when a file row is tapped.
                bundle.putString("SavePath", pathText.getText().toString());
                // url and fileName are copied through from the launching intent unchanged, and are
                // null if the caller did not supply them.
                bundle.putString("url", getIntent().getStringExtra("url"));
                bundle.putString("fileName", getIntent()
                        .getStringExtra("fileName"));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.filecancel);
        cancelButton.setPadding(0, 5, 0, 5);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Without directory selection the OK/cancel bar is hidden, so only tapping a file (which
        // clicks OK itself) or the back control ends the activity.
        if(!selectDir){
            findViewById(R.id.topBtn_container).setVisibility(View.GONE);
            findViewById(R.id.ly_top).setVisibility(View.VISIBLE);
            findViewById(R.id.vTopBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // release the adapter's bitmaps and the images shown in its rows
        DirectorySelectAdapter adapter = this.adapter;
        // Each icon is recycled only if it is not already recycled, and is then nulled. This keeps
        // a bitmap that is also shown in a row from being recycled twice.
        if(null != adapter){
            if (adapter.rootIcon != null) {
                if (!adapter.rootIcon.isRecycled()) {
                    adapter.rootIcon.recycle();
                }
                adapter.rootIcon = null;
            }
            if (adapter.backIcon != null) {
                if (!adapter.backIcon.isRecycled()) {
                    adapter.backIcon.recycle();
                }
                adapter.backIcon = null;
            }
            if (adapter.folderIcon != null) {
                if (!adapter.folderIcon.isRecycled()) {
                    adapter.folderIcon.recycle();
                }
                adapter.folderIcon = null;
            }
            if (adapter.fileIcon != null) {
                if (!adapter.fileIcon.isRecycled()) {
                    adapter.fileIcon.recycle();
                }
                adapter.fileIcon = null;
            }
            if (adapter.holders != null) {
                // Holders are drained from the front. Each ImageView is cleared before its bitmap
                // is recycled, so the view is not left pointing at a recycled bitmap.
                while (adapter.holders.size() > 0) {
                    DirectorySelectAdapter.ViewHolder holder = adapter.holders.remove(0);
                    if (holder != null && holder.icon != null) {
                        Drawable drawable = holder.icon.getDrawable();
                        Bitmap bitmap;
                        if (drawable != null && drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            bitmap = null;
                        }
                        holder.icon.setImageBitmap(null);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Returns without touching the lists or pathText when the path is missing or not writable, so
     * the screen keeps showing the previous folder.
     */
    private void loadDirectory(String str) {
        File f = new File(str);
        if (!f.exists()) {
            return;
        }
        if (!f.canWrite()) {
            return;
        }

        // For example, if rootPath were "/storage/emulated/0", then "/storage/emulated/0/Music"
        // would be shown as "/sdcard/Music".
        String displayPath = str.replace(rootPath, "/sdcard");
        pathText.setText(displayPath);

        if (names == null) {
            names = new ArrayList<String>();
        }
        names.clear();

        if (paths == null) {
            paths = new ArrayList<String>();
        }
        paths.clear();

        File[] files = f.listFiles();
        Environment.getExternalStorageDirectory().getAbsolutePath();
        // At the root no navigation rows are added. Elsewhere, rows 0 and 1 are always root and
        // parent, ahead of the folder's entries.
        if (!str.equals(rootPath)) {
            names.add("goroot");
            paths.add(rootPath);
            names.add("goparent");
            paths.add(f.getParent());
        }
        // listFiles returns null if the directory cannot be read, and then this loop adds no
        // entries.
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            // indexOf(".") != 0 drops names that start with a dot, so hidden entries are not
            // listed; the rest keep the order listFiles gives, unsorted.
            if (name.indexOf(".") != 0) {
                names.add(name);
                paths.add(file.getPath());
            }
        }

        // The adapter is built only once, with the same list objects that each call clears and
        // refills.
        if(null == adapter) {
            adapter = new DirectorySelectAdapter(this, names, paths);
        }
        fileList.setAdapter(adapter);
        // Registered again on every load and replacing the previous one; it reads names and paths
        // at click time, so it always sees the current folder.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                if ("goparent".equals(names.get(pos).toString())) {
                    loadDirectory(paths.get(pos));
                } else if ("goroot".equals(names.get(pos).toString())) {
                    loadDirectory(paths.get(pos));
                } else {
                    File file = new File(paths.get(pos));
                    if (file.isDirectory()) {
                        // Unwritable folders are only logged, since loadDirectory would refuse
                        // them anyway.
                        if (file.canWrite()) {
                            loadDirectory(paths.get(pos));
                        } else {
                            Log.e("DirectorySelectActivity", "Have no right to write!!!");
                        }
                    } else {
                        // The absolute path goes into pathText as is, without the "/sdcard"
                        // rewrite, and OK is clicked at once, so the result's SavePath is the real
                        // file path.
                        final String path = file.getAbsolutePath();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != okButton) {
                                    pathText.setText(path);
                                    okButton.performClick();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always finishes the activity, and returning false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
