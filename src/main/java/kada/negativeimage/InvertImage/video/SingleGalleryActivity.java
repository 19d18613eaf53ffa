/*
 * Gallery screen with a single video page. Tapping an item converts it into a media item, in video
 * form when the item is selected and in image form otherwise, and appends it to selectedMedia.
 * Video metadata is then read on an IO thread, and on the main thread only the most recent
 * selection is delivered, either by starting resultActivity or by returning it as the activity
 * result. resultDelivered lets the first completed read deliver and makes later ones do nothing.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.media.BMMediaItemRes;

public class SingleGalleryActivity extends BaseActivity {
    private ViewPager viewPager;
    VideoPagerAdapter pagerAdapter;
    private int mode;

    private int[] titleResIds = {R.string.video};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.plus_activity_single_gallery);
    }
    @Override
    protected final void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected final void setupData() {
        // Defaults to 1 when the extra is missing. Mode 1 forwards the selection to
        // resultActivity, and any other value returns it to the caller.
        mode = getIntent().getIntExtra("MODE_DATA" , 1);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        pagerAdapter.listener = new VideoListAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClicked(VideoItem videoItem) {
                BMMediaItemRes selectedItem;
                // isSelected decides whether the item becomes a video media item or an image media
                // item.
                if (videoItem.isSelected) {
                    selectedItem = VideoMediaUtils.toVideoMediaItem(SingleGalleryActivity.this, videoItem);
                } else {
                    selectedItem = VideoMediaUtils.toImageMediaItem(SingleGalleryActivity.this, videoItem);
                }
                // Items that fail conversion or have no mime type are not added and start no
                // background read.
                if (selectedItem != null && selectedItem.getMimeType() != null) {
                    selectedMedia.add(selectedItem);

                    // Metadata for the whole selectedMedia list is read off the main thread; the
                    // value emitted here is the same one accept checks before delivering.
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) {
                            VideoMediaUtils.readVideoMetadata(selectedMedia);
                            emitter.onNext(15);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer() {
                                @Override
                                public void accept(Object o) {
                                    // Several quick taps each start a read, but only the first to
                                    // finish delivers; later callbacks see resultDelivered and
                                    // return.
                                    if ((int)o == 15 && !resultDelivered) {
                                        resultDelivered = true;
                                        // Keeps only the latest added item. For example, after
                                        // three taps the list holds three items and only the third
                                        // is sent.
                                        if (selectedMedia.size() > 1) {
                                            BMMediaItemRes selectedItem = selectedMedia.get(selectedMedia.size() - 1);
                                            selectedMedia.clear();
                                            selectedMedia.add(selectedItem);
                                        }
                                        Intent intent = new Intent();
                                        intent.putParcelableArrayListExtra("video_and_image", selectedMedia);

                                        if (mode == 1) {
                                            intent.setClass(SingleGalleryActivity.this, resultActivity);
                                            // SINGLE_TOP reuses resultActivity if it is already on
                                            // top of the stack instead of creating another
                                            // instance. The caller's extra_function is passed
                                            // along.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.putExtra("extra_function", getIntent().getStringExtra("extra_function"));
                                            startActivity(intent);
                                            finish();

                                        } else {
                                            // -1 is Activity.RESULT_OK, and the intent carries the
                                            // single-item list under video_and_image.
                                            setResult(-1, intent);
                                            finish();
                                        }
                                    }
                                }
                            });
                }
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    private Class resultActivity = VideoMainActivity.class;

    /**
     * Shared between the click handler, which appends to it, and the background metadata read.
     */
    ArrayList<BMMediaItemRes> selectedMedia = new ArrayList<>();
    private boolean resultDelivered;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
        super.onDestroy();
    }
}
