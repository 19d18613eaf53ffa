/*
 * Shows the device's videos in a two-column grid and passes taps to an optional listener.
 * onActivityCreated sets up the grid straight away below Android M, or when the library check on
 * the two storage permissions returns true. Otherwise it builds and issues a permission request
 * and returns, leaving setupRecyclerView to a(). setupRecyclerView uses recyclerView, so it must
 * not run before onCreateView has set that field.
 */
package kada.negativeimage.InvertImage.video;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;
import org.galmerix.lib.util.ScreenUtil;

// 视频列表页面
public final class VideoListFragment extends Fragment implements pub.devrel.easypermissions.a_2.a_3 {

    /**
     * Starts as an empty list and is replaced by the query result in setupRecyclerView.
     */
    private List<VideoItem> videoItems; // 视频列表数据
    /**
     * Must be assigned before setupRecyclerView runs; it is copied onto the adapter only there, so
     * a later assignment does not reach the grid.
     */
    VideoListAdapter.OnVideoClickListener listener;

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.plus_layout_recycler_view, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] mPerms = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Initialised before the check so the field is non-null while setup is still pending.
        videoItems = new ArrayList<>();
        // Runtime permission requests exist only from API 23 (M), so older devices go straight to
        // setupRecyclerView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pub.devrel.easypermissions.a_2.a(getContext(), mPerms)) {
                pub.devrel.easypermissions.b_2.a_2 builder = new pub.devrel.easypermissions.b_2.a_2(this,
                        mPerms);
                builder.d = "查看设备视频资源";
                if (builder.d == null) {
                    builder.d = builder.a.b().getString(pub.devrel.easypermissions.R.string.rationale_ask);
                }
                if (builder.e == null) {
                    builder.e = builder.a.b().getString(android.R.string.ok);
                }
                if (builder.f == null) {
                    builder.f = builder.a.b().getString(android.R.string.cancel);
                }
                pub.devrel.easypermissions.b_2 easyPermissionParams = new pub.devrel.easypermissions.b_2(builder.a,
                        builder.c, builder.b, builder.d, builder.e, builder.f, builder.g_3, (byte) 0);
                if (pub.devrel.easypermissions.a_2.a(easyPermissionParams.a.b(), easyPermissionParams.a())) {
                    pub.devrel.easypermissions.a_2.a(easyPermissionParams.a.a,
                            easyPermissionParams.b, easyPermissionParams.a());
                } else {
                    pub.devrel.easypermissions.a.g requester = easyPermissionParams.a;
                    String rationale = easyPermissionParams.c;
                    String positiveButton = easyPermissionParams.d;
                    String negativeButton = easyPermissionParams.e;
                    int theme = easyPermissionParams.f;
                    int requestCode = easyPermissionParams.b;
                    String[] perms = easyPermissionParams.a();
                    if (requester.a(perms)) {
                        requester.a(rationale, positiveButton, negativeButton, theme, requestCode, perms);
                    } else {
                        requester.a(requestCode, perms);
                    }
                }
                // Returning here defers setupRecyclerView; in this class it is then run only from
                // a().
                return;
            }
        }
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Runs on the calling thread, so the media-store query happens on the main thread during
        // setup.
        videoItems = VideoMediaUtils.queryVideos(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(ScreenUtil.dip2px(getContext(), 4.0F)));
        VideoListAdapter adapter = new VideoListAdapter(getContext(), videoItems);
        if (listener != null)
            adapter.listener = listener;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result, together with this fragment, to the library after the superclass
        // has processed it.
        pub.devrel.easypermissions.a_2.a(requestCode, permissions, grantResults, this);
    }

    @Override
    public void a() {
        setupRecyclerView();
    }
}
