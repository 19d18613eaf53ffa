/*
 * Backs a list of directory entries, where each row shows a label and an icon chosen from the
 * parallel names and paths lists. The names list sets the row count and marks the two special rows
 * "goroot" and "goparent"; for every other row, the File built from paths decides the label and
 * whether the folder or file icon is used. The four icon bitmaps are decoded in the constructor
 * and shared by all rows, and getView decodes one again if it is null or recycled. Rows are reused
 * through a ViewHolder kept as the view's tag, and each newly inflated holder is also appended to
 * the public holders list.
 */
package org.cynefen.mediautils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.videoplus.musicvideo.slideshowtemp.R;

public final class DirectorySelectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * names and paths are parallel, so index i of both describes the same row; getCount reads only
     * names, so paths must have at least as many entries.
     */
    private List<String> names;
    private List<String> paths;
    /**
     * Per-position maps filled by the constructor with false and View.GONE for every index; they
     * stay null when names is null or empty.
     */
    private Map<Integer, Boolean> checkedStates;
    private Map<Integer, Integer> visibilities;
    /**
     * Grows by one holder each time getView inflates a new row, not once per position, so its size
     * tracks the number of distinct row views created.
     */
    public List<ViewHolder> holders = new ArrayList<ViewHolder>();

    public final class ViewHolder {
        public TextView label;
        public ImageView icon;
    }

    /**
     * Shared by every row rather than decoded per bind; getView checks each one for null or
     * recycled before handing it to an ImageView.
     */
    public Bitmap rootIcon, backIcon, folderIcon, fileIcon;

    public DirectorySelectAdapter(Context context, List<String> names, List<String> paths) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        if (names != null && names.size() > 0) {
            checkedStates = new HashMap<Integer, Boolean>();
            visibilities = new HashMap<Integer, Integer>();
            for (int i = 0; i < names.size(); i++) {
                checkedStates.put(i, false);
                visibilities.put(i, View.GONE);
            }
        }
        this.names = names;
        this.paths = paths;
        rootIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir_root_icon);
        backIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir_back_icon);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir_icon);
        fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir_doc_icon);
    }


    @Override
    public int getCount() {
        // Requires a non-null names list; an empty list gives zero rows.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a slot, not a stable entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder is stored as the tag; otherwise the tag gives back the holder without another
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.directory_select_row, null);
            holder = new ViewHolder();
            holders.add(holder);
            holder.label = (TextView) convertView.findViewById(R.id.filetext);
            holder.icon = (ImageView) convertView.findViewById(R.id.fileicon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = paths.get(position).toString();
        File f = new File(path);
        // The special rows are recognised by their entry in names, not by the path; "goroot" gets
        // the back-to-root label and icon, and "goparent" gets the up-one-level label and icon.
        if ("goroot".equals(names.get(position).toString())) {
            holder.label.setText("返回根目录");
            // Decodes again when the shared bitmap is null or recycled, and sets it only if
            // decoding succeeded, so a failed decode leaves the ImageView's previous image in
            // place.
            if (rootIcon == null || rootIcon.isRecycled()) {
                rootIcon = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.dir_root_icon);
            }
            if (rootIcon != null && !rootIcon.isRecycled()) {
                holder.icon.setImageBitmap(rootIcon);
            }
        } else if ("goparent".equals(names.get(position).toString())) {
            holder.label.setText("返回上一级");
            if (backIcon == null || backIcon.isRecycled()) {
                backIcon = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.dir_back_icon);
            }
            if (backIcon != null && !backIcon.isRecycled()) {
                holder.icon.setImageBitmap(backIcon);
            }
        } else {
            // The label is the last path segment, for example "/sdcard/DCIM" shows "DCIM";
            // isDirectory is asked on every bind, and a path that does not exist gets the file
            // icon because isDirectory returns false for it.
            holder.label.setText(f.getName());
            if (f.isDirectory()) {
                if (folderIcon == null || folderIcon.isRecycled()) {
                    folderIcon = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.dir_icon);
                }
                if (folderIcon != null && !folderIcon.isRecycled()) {
                    holder.icon.setImageBitmap(folderIcon);
                }
            } else {
                if (fileIcon == null || fileIcon.isRecycled()) {
                    fileIcon = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.dir_doc_icon);
                }
                if (fileIcon != null && !fileIcon.isRecycled()) {
                    holder.icon.setImageBitmap(fileIcon);
                }
            }
        }
        return convertView;
    }
}
