/*
 * Composes several audio files into one WAV output. startCompose drops items whose file is missing
 * or whose span is 120 ms or shorter, then decodes each item that has no cached WAV and is not
 * uncut raw audio, through MediaExtractor and MediaCodec, into a cached WAV named from a hash of
 * its source name, cut and repeat flag. composeOutput then writes a header sized for the target
 * duration and runs per-item tasks on a thread pool that convert formats through the native utils
 * and trim single items into the output. After that it mixes in or copies the repeating item.
 * Progress funnels through reportProgress into one rising 0..1 value, and release() clears the
 * running flag that the decode loop polls.
 */
package org.cynefen.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cyvirix.audioutils.jninative.AudioNativeUtils;

/**
 * Audio compose and convert helper class.
 */
public final class AudioComposer {

    // Audio compose data.
    public ComposeListener listener;
    /**
     * cancelled is only ever set by release(). running is what the decode loop polls, so clearing
     * it stops decoding between codec buffers.
     */
    private boolean cancelled = false, running = false;
    /**
     * Only used to find the app cache directory when no temp dir was given.
     */
    private Context context;
    /**
     * Root for cached WAV files and intermediate .data files; startCompose fills it with a tmp
     * folder under the cache directory when it is null.
     */
    private String tempDir = null;

    // Progress weights.
    private float baseProgress = 0.6f, progressScale = 0.4f;
    /**
     * An item's progress weight is split so that decoding (step 1) fills the first 80% of it and
     * WAV conversion (step 2) fills the last 20%.
     */
    private float volumeWeight = 0.8f, fadeWeight = 0.2f;
    /**
     * One weight per entry of params.audioList, in list order. Weights of decoded items are their
     * share of the total decode time and add up to 1; other items get 0.
     */
    private float[] itemWeights = null;

    // Audio compose params.
    AudioConvertParam params = null;
    /**
     * Kept in a field only so release() can stop native processing; it stays null until
     * composeOutput creates it.
     */
    AudioNativeUtils nativeUtils = null;

    // Progress control data.
    int progressIndex = 0;
    /**
     * Sum of the weights of items already passed by a higher index; stages 3 and above overwrite
     * it with their mapped value.
     */
    float accumulatedProgress = 0.0f;
    /**
     * Highest reported progress in thousandths (0..1000); onProgress fires only when a new value
     * rises above it.
     */
    int lastPercent = 0;

    /**
     * Constructor.
     *
     * @param context   The application context.
     * @param params    Audio composition params.
     * @param tempDir   Temp dir.
     */
    public AudioComposer(Context context, AudioConvertParam params, String tempDir) {
        // Nothing is validated here; startCompose checks params and derives the temp dir when it
        // is null.
        this.context = context;
        this.params = params;
        this.tempDir = tempDir;
    }

    /**
     * Stops composition.
     */
    public final void release() {
        // Setting cancelled makes the item loop stop and startCompose report failure. Clearing
        // running ends decodeToWav's loop. stopRun(0) reaches native work only once composeOutput
        // has created nativeUtils.
        cancelled = true;
        running = false;
        if (nativeUtils != null) nativeUtils.stopRun(0);
    }

    /**
     * Starts composition or conversion.
     */
    public final void startCompose() {
        // Checks parameters.
        if (params == null || params.audioList == null || params.audioList.size() == 0) {
            // Failed.
            if (listener != null) listener.onFailed();
            // An empty or missing item list fails at once, without touching any file.
            return;
        }

        // Start compose.
        cancelled = false;
        // running must be true before decoding, since decodeToWav loops only while it holds.
        running = true;

        // Check cache dir.
        if (tempDir == null) tempDir = context.getCacheDir() + File.separator + "tmp";

        // Holds the items that need a decode pass into a cached WAV; it is filled by the second
        // loop and consumed one item at a time.
        List<AudioComposeItem> decoders = new ArrayList<>();

        // Check sounds.
        int maxDuration = 0;
        // Items are removed while iterating, so each removal steps i back to keep the following
        // entry from being skipped.
        for (int i = 0; i < params.audioList.size(); i++) {
            // Gets current one.
            AudioComposeItem item = params.audioList.get(i);

            // Checks if file exists.
            if (!fileExists(item.fileName)) {
                i--;
                params.audioList.remove(item);
                continue;
            }

            // Computes duration.
            int durationMs = item.mCutEndMs - item.mCutStartMs;
            // A missing duration is read from the file's metadata; 0 means it could not be read.
            if (item.mAudioDurationMs <= 0) item.mAudioDurationMs = getDurationMs(item.fileName);
            // A cut end of 0 or less means the end of the file. Example: cut start 2000 and
            // duration 10000 give cut end 10000 and a span of 8000. With no known duration the
            // span becomes 0 and the item is dropped below.
            if (item.mCutEndMs <= 0) {
                if (item.mAudioDurationMs <= 0) durationMs = 0;
                else {
                    item.mCutEndMs = item.mAudioDurationMs;
                    durationMs = item.mAudioDurationMs - item.mCutStartMs;
                }
            }
            // A cut end past the end of the file is clamped. Example: a cut of 0..15000 on a 12000
            // ms file becomes 0..12000, a span of 12000.
            if (item.mCutEndMs > item.mAudioDurationMs) {
                item.mCutEndMs = item.mAudioDurationMs;
                durationMs = item.mAudioDurationMs - item.mCutStartMs;
            }

            // Checks duration.
            if (durationMs > 120) {
                // Updates duration.
                if (maxDuration < item.composeStartMs + durationMs) maxDuration = item.composeStartMs + durationMs;
            }
            else {
                // This branch is reached for spans of 120 ms or less, which are dropped. Kept
                // items instead push maxDuration to their end on the timeline, e.g. composeStartMs
                // 5000 with a span of 8000 gives 13000.
                i--;
                params.audioList.remove(item);
            }
        }
        // Fails when every item was dropped.
        if (params.audioList.size() <= 0) {
            // Failed.
            if (listener != null) listener.onFailed();
            return;
        }
        // Without a requested duration, the output runs to the latest item end found above.
        if (params.durationMs <= 0) params.durationMs = maxDuration;

        // Checks if need decoder.
        int totalDuration = 0;
        // The loop ends early once release() sets cancelled.
        for (int i = 0; i < params.audioList.size() && !cancelled; i++) {
            // Builds the cached WAV name.
            final AudioComposeItem item = params.audioList.get(i);
            String tempFileName;
            if (item == null) tempFileName = tempDir + "/tmp/tmp_" + System.currentTimeMillis() + ".wav";
            else {
                // Calculates hash.
                String hashFile;
                // The cache key starts from the base name plus extension. /music/song.mp3 gives
                // song_mp3, and a path without a dot gives its last segment. A path whose only
                // separator is at index 0, or that has none, gives temp.
                int lastIndexSymbol = item.fileName.lastIndexOf(File.separator);
                int lastIndexDot = item.fileName.lastIndexOf(".");
                if (lastIndexSymbol > 0 && lastIndexDot > 0 && lastIndexDot > lastIndexSymbol) {
                    hashFile = item.fileName.substring(lastIndexSymbol + 1, lastIndexDot);
                    if (lastIndexDot + 1 < item.fileName.length()) hashFile += "_" + item.fileName.substring(lastIndexDot + 1);
                }
                else if (lastIndexSymbol > 0) hashFile = item.fileName.substring(lastIndexSymbol + 1);
                else hashFile = "temp";
                // Cut start, cut end (n for -1) and a repeat marker complete the key, e.g.
                // song_mp3_s2000_e10000_nc, so the same cut of the same file maps to the same
                // cached WAV.
                String compose = hashFile + "_s" + item.mCutStartMs + "_e";
                if (item.mCutEndMs == -1) compose += "n";
                else compose += item.mCutEndMs;
                if (item.isRepeat) compose += "_rc";
                else compose += "_nc";

                // The key goes through NameHasher to form Tmp_<hash>.wav inside tempDir.
                tempFileName = tempDir + File.separator + "Tmp_" + NameHasher.hash(compose) + ".wav";
            }

            // Checks file name.
            item.wavFileName = tempFileName;
            // An existing cached WAV is reused and no decode is queued for it.
            if (!fileExists(item.wavFileName)) {
                // Uncut raw audio is used as it is.
                if (isRawAudio(item.fileName) && item.mCutStartMs == 0 && (item.mCutEndMs == -1 || item.mCutEndMs == item.mAudioDurationMs)) item.wavFileName = item.fileName;
                else {
                    // Adds to list.
                    decoders.add(item);
                    // totalDuration sums the time each decode covers: the whole output duration
                    // for a repeating item, its cut span otherwise. Example: a repeating item with
                    // a 60000 ms output plus a 2000..10000 cut gives 68000.
                    if (item.isRepeat) totalDuration += params.durationMs;
                    else totalDuration += item.mCutEndMs - item.mCutStartMs;
                }
            }
        }
        // Progress state is reset on every start, so a reused composer begins again from 0.
        progressIndex = 0;
        accumulatedProgress = 0.0f;
        lastPercent = 0;
        itemWeights = new float[params.audioList.size()];
        for (int i = 0; i < params.audioList.size(); i++) {
            AudioComposeItem item = params.audioList.get(i);
            if (item != null && decoders.contains(item)) {
                // Weights follow the totals above: 60000/68000 ≈ 0.882 for the repeating item and
                // 8000/68000 ≈ 0.118 for the cut item. Items that skip decoding weigh 0.
                if (item.isRepeat) itemWeights[i] = (params.durationMs * 1.0f) / (totalDuration * 1.0f);
                else itemWeights[i] = ((item.mCutEndMs - item.mCutStartMs) * 1.0f) / (totalDuration * 1.0f);
            }
            else itemWeights[i] = 0.0f;
        }
        // With decodes pending, reports from stage 3 and later map into 0.6..1.0; without any,
        // they cover the whole 0..1 range.
        if (decoders.size() > 0) {
            baseProgress = 0.6f;
            progressScale = 0.4f;

            // Decodes file by file.
            for (AudioComposeItem item : decoders) decodeItem(item);
        }
        else {
            baseProgress = 0.0f;
            progressScale = 1.0f;
        }
        // An item whose decode produced no cached WAV is dropped later by composeOutput when it
        // finds the file missing.
        decoders.clear();

        // Checks.
        if (params.audioList.size() <= 0) {
            // Failed.
            if (listener != null) {
                listener.onFailed();
                return;
            }
        }
        if (params.audioList.get(0) == null) {
            // Failed.
            listener.onFailed();
            return;
        }

        // Compose.
        int composeCode = composeOutput();

        // Checks.
        boolean composeSuccess = false;
        // The output file is inspected only when there is a listener to tell.
        if (listener != null) {
            // Checks output file size.
            try {
                File file = new File(params.outputFileName);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(params.outputFileName);
                    // Outputs of 100 KB (102400 bytes) or less count as failed and are deleted;
                    // available() on a freshly opened FileInputStream serves as the file size.
                    long size = fis.available();
                    if (size > 100 * 1024) {
                        composeSuccess = true;
                        fis.close();
                    }
                    else {
                        fis.close();
                        file.delete();
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Failure also follows a negative compose code or a cancel during composing.
            if (composeCode < 0 || cancelled || !composeSuccess) listener.onFailed();
            else listener.onComplete(params.outputFileName);
        }
    }

    /**
     * False for null or empty paths, and when the existence check throws.
     */
    private static boolean fileExists(String path) {
        if (path != null && !TextUtils.isEmpty(path)) {
            // Gets file object.
            try {
                File f = new File(path);

                // Checks if exists.
                return f.exists();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True only when the first audio track's MIME type is audio/raw; a source that can't be opened
     * yields false.
     */
    private static boolean isRawAudio(String path) {
        if (path != null && !TextUtils.isEmpty(path)) {
            // Creates extractor.
            boolean rawSound = false;
            MediaExtractor mex = new MediaExtractor();
            try { mex.setDataSource(path); } catch (Exception ex) { return rawSound; }

            // Loops tracks.
            for (int tracks = 0; tracks < mex.getTrackCount(); tracks++) { // Checks first audio track.
                MediaFormat inputFormat = mex.getTrackFormat(tracks);
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                // Only the first audio track decides; later tracks are not examined.
                if (mime != null && mime.startsWith("audio")) {
                    if (mime.equals("audio/raw")) rawSound = true;
                    break;
                }
            }

            // Finish get media info.
            try { mex.release(); }
            catch (Exception ex) { ex.printStackTrace(); }

            // Returns.
            return rawSound;
        }
        return false;
    }

    /**
     * Lays out the output from the cached WAVs. It pads WAVs of 44 bytes or less with silence,
     * drops items with no WAV, writes a header for the full duration, runs one task per item and
     * handles the repeating item last. Returns -1 when params, items or a cancel stop it up front,
     * or when the lone repeating item's WAV is gone, and 0 otherwise.
     */
    private int composeOutput() {
        // Controls.
        if (params != null && params.audioList != null && params.audioList.size() != 0 && !cancelled) {
            // Check.
            for (int i = 0; i < params.audioList.size(); i++) {
                // Gets current one.
                AudioComposeItem item = params.audioList.get(i);
                try {
                    // Pads nearly empty files with silence.
                    File file = new File(item.wavFileName);
                    if (file.exists()) {
                        // A file of 44 bytes or less holds at most a WAV header, so silence is
                        // appended for the item's full duration at 16 bits. Example: 2 channels at
                        // 44100 Hz for 1000 ms gives 2*44100*1000*16/8000 = 176400 bytes.
                        if (file.length() < 45) {
                            OutputStream os = new FileOutputStream(file, true);

                            // Writes data.
                            int totalSize = (int) (((long) item.sampleChannels * item.sampleRate * item.mAudioDurationMs * 16) / 8000);
                            // Silence is written in 1024-byte chunks with a shorter last one:
                            // 176400 is 172 full chunks plus 272 bytes, so 173 writes. An exact
                            // multiple sets the last chunk to a full 1024.
                            int times = totalSize / 1024, remainder = totalSize % 1024;
                            if (remainder != 0) times++;
                            else remainder = 1024;
                            byte[] bytes = new byte[1024];
                            while (times > 0) {
                                if (times == 1) {
                                    byte[] remBytes = new byte[remainder];
                                    os.write(remBytes);
                                }
                                else os.write(bytes);
                                times--;
                            }
                            os.close();
                        }
                    }
                    else {
                        // Items whose WAV is missing are removed, stepping i back so the next one
                        // is not skipped.
                        i--;
                        params.audioList.remove(item);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Any earlier output is deleted before the new header is written.
            if (params.audioList.size() > 0) {
                try {
                    File file = new File(params.outputFileName);
                    if (file.exists()) file.delete();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Compose.
            AudioComposeItem longestItem = null;
            // The last repeating item becomes longestItem and sets extraVolume; the last
            // non-repeating item sets itemVolume, which is used for the mix.
            float extraVolume = 1.0f, itemVolume = 1.0f;
            for (AudioComposeItem p : params.audioList) {
                if (p != null) {
                    if (p.isRepeat) {
                        extraVolume = p.audioVolume;
                        longestItem = p;
                    }
                    else itemVolume = p.audioVolume;
                }
            }

            // Prepares the output WAV file.
            RandomAccessFile randomAccessFile = null;
            // The output is opened, extended to header plus data size and given a WAV header;
            // errors are only logged. The sample format value is multiplied by 8 before being
            // passed on, so a format of 2 yields 16.
            try {
                // Prepares destiny.
                randomAccessFile = new RandomAccessFile(params.outputFileName, "rw");

                // Writes header.
                int dataSize = WavUtils.dataSize(params.durationMs, params.outputSampleRate, params.outputSampleFmt, params.outputChannels);
                randomAccessFile.setLength(dataSize + 44);
                randomAccessFile.write(WavUtils.header(dataSize, params.outputSampleRate, params.outputChannels, params.outputSampleFmt * 8));
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
            finally {
                if (randomAccessFile != null) {
                    try { randomAccessFile.close(); }
                    catch (IOException ex) { ex.printStackTrace(); }
                }
            }

            // Executes single items.
            int COMPOSE_THREADS = 5;
            // At most five worker threads, and no more than there are items.
            int sizeMusic = params.audioList.size();
            if (sizeMusic < COMPOSE_THREADS) COMPOSE_THREADS = sizeMusic;
            // One native utils instance is shared by every task and stored in the field so
            // release() can stop it.
            AudioNativeUtils audioNative = nativeUtils = new AudioNativeUtils();
            // The guard covers the empty-list case, where a pool size of 0 would throw.
            ExecutorService executor = Executors.newFixedThreadPool(COMPOSE_THREADS > 0 ? COMPOSE_THREADS : 1);
            for (AudioComposeItem item : params.audioList) if (item != null) {
                // Repeating items are only brought to the target format in their cached WAV; other
                // items are written into the output file.
                if (item.isRepeat) executor.execute(new RepeatItemTask(audioNative, item, params.durationMs));
                else executor.execute(new SingleItemTask(audioNative, item, params.outputFileName));
            }
            // After shutdown the loop polls until every task has finished, because the mix below
            // reads files the tasks write.
            executor.shutdown();
            while (true) if (executor.isTerminated()) break;

            // Compose.
            if (longestItem != null) {
                // Checks.
                if (params.audioList.size() != 1) WavUtils.mixWav(longestItem.wavFileName, extraVolume, params.outputFileName, itemVolume, params.durationMs);
                else {
                    // Copies audio file.
                    File musicFile = new File(longestItem.wavFileName);
                    // When the single item repeats, the output is a volume-scaled copy of its WAV.
                    // At volume 1 it is the WAV itself, renamed, which moves it out of the cache.
                    if (!musicFile.exists()) return -1;
                    if (extraVolume != 1.0f) WavUtils.scaleWav(longestItem.wavFileName, params.outputFileName, extraVolume);
                    else musicFile.renameTo(new File(params.outputFileName));
                }
            }
            // Success is judged afterwards by the output size check in startCompose.
            return 0;
        }

        // Failed.
        if (listener != null) listener.onFailed();
        // Reached when params, items or a cancel stop the compose up front.
        return -1;
    }

    /**
     * Decodes one item's first audio track into its cached WAV, going through a raw .data file in
     * tempDir. Returns false when the source can't be opened, its MIME type is unusable, no
     * decoder can be created, or decodeToWav fails.
     */
    private boolean decodeItem(AudioComposeItem item) {
        // Creates the temp dir.
        try {
            File dir = new File(tempDir);
            // The temp directory is created on demand; a failure here only surfaces when the .data
            // file can't be opened.
            if (!dir.exists()) dir.mkdirs();
        }
        catch (Exception ex) {ex.printStackTrace();}

        // Gets the temp data name.
        String tempName = "temp";
        int lastIndexSymbol = item.fileName.lastIndexOf(File.separator);
        int lastIndexDot = item.fileName.lastIndexOf(".");
        if (lastIndexSymbol > 0 && lastIndexDot > 0 && lastIndexDot > lastIndexSymbol) {
            tempName = item.fileName.substring(lastIndexSymbol + 1, lastIndexDot);
            if (lastIndexDot + 1 < item.fileName.length()) tempName += "_" + item.fileName.substring(lastIndexDot + 1);
        }
        else if (lastIndexSymbol > 0) tempName = item.fileName.substring(lastIndexSymbol + 1);
        // The .data name comes from the source base name and extension alone, e.g. song_mp3.data,
        // and any leftover copy is deleted first. startCompose runs decodes one after another.
        String tempFileName = tempDir + File.separator + tempName + ".data";

        // Deletes old data.
        try {
            File dataFile = new File(tempFileName);
            if (dataFile.exists()) dataFile.delete();
        }
        catch (Exception ex) {ex.printStackTrace();}

        // Creates extractor and selects the first audio track.
        boolean ret = true;
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat mediaformat = null;
        try {
            extractor.setDataSource(item.fileName);
            // Selects the first track whose MIME type starts with audio/.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    mediaformat = format;
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            mediaformat = null;
            ret = false;
        }

        MediaCodec codec = null;
        if (ret && mediaformat != null) {
            long duration = 0;
            // Defaults for formats that omit the sample rate or channel count.
            int sampleRate = 44100, channelCount = 2;
            String mime = "";

            // Gets the format data.
            if (mediaformat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) sampleRate = mediaformat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (mediaformat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) channelCount = mediaformat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (mediaformat.containsKey("durationUs")) duration= mediaformat.getLong("durationUs");
            if (mediaformat.containsKey(MediaFormat.KEY_MIME)) mime = mediaformat.getString(MediaFormat.KEY_MIME);
            if (duration == 0) duration = getDurationMs(item.fileName);

            // Checks mime.
            if (mime == null || TextUtils.isEmpty(mime) || !mime.startsWith("audio/")) ret = false;
            if (ret) {
                // An audio/ffmpeg track is relabelled as MPEG audio, in both the local string and
                // the format handed to configure, so a platform decoder can be found by type.
                if ("audio/ffmpeg".equals(mime)) {
                    mime = MediaFormat.MIMETYPE_AUDIO_MPEG;
                    mediaformat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
                }
                try {
                    // The decoder is configured with no surface, crypto or flags, and started
                    // before decodeToWav feeds it.
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(mediaformat, null, null, 0);
                    codec.start();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    ret = false;
                }

                // Decodes to wave.
                if (ret) ret = decodeToWav(extractor, codec, mediaformat, tempFileName, item);
            }
        }

        // Releases the extractor.
        try { extractor.release(); }
        catch (Exception ex) { ex.printStackTrace(); }

        // Frees.
        if (codec != null) {
            // The decoder is stopped before it is released, after the extractor; each step logs
            // its own failure.
            try { codec.stop(); }
            catch (Exception ex) { ex.printStackTrace(); }
            try { codec.release(); }
            catch (Exception ex) { ex.printStackTrace(); }
        }
        return ret;
    }

    /**
     * Reports progress.
     *
     * @param step      Progress stage, below 3 for per item stages.
     * @param progress  Normal progress.
     * @param idx       Item index.
     */
    final void reportProgress(int step, float progress, int idx) {
        // Checks everything.
        if (listener != null) {
            // The overall 0..1 value for this report.
            float rate = 0.0f;

            // Checks.
            if (step < 3) {
                // Moving to a higher index adds the previous item's weight to the running total.
                // Example: after item 0 with weight 0.3, reports for item 1 start from 0.3.
                if (idx > progressIndex) {
                    progressIndex = idx;

                    // Updates.
                    if (progressIndex - 1 >= 0 && progressIndex - 1 < itemWeights.length) accumulatedProgress += itemWeights[progressIndex - 1];
                }
                // An index outside the weights array yields 0, which the rising-only filter below
                // never reports.
                if (idx < itemWeights.length) {
                    // Step 1 maps decode progress onto the first 80% of the item's weight, and
                    // step 2 maps conversion progress onto the rest. Example: total 0.3, weight
                    // 0.5 and progress 0.5 give 0.3 + 0.5*0.8*0.5 = 0.5 in step 1, and 0.3 +
                    // 0.5*(0.8 + 0.1) = 0.75 in step 2.
                    if (step == 1) rate = accumulatedProgress + itemWeights[idx] * volumeWeight * progress;
                    else rate = accumulatedProgress + itemWeights[idx] * (volumeWeight + progress * fadeWeight);
                }
                else rate = 0.0f;
            }
            else {
                // Stages 3 and above map linearly, e.g. 0.6 + 0.4*0.5 = 0.8 when decodes ran, and
                // that value replaces the running total.
                rate = baseProgress + progressScale * progress;
                accumulatedProgress = rate;
            }
            // Clamped to 0..1 before reporting.
            if (rate < 0.0f) rate = 0.0f;
            else if (rate > 1.0f) rate = 1.0f;
            // Reports only when the value in thousandths rises. 0.7504 becomes 750 and is sent; a
            // following 0.7509 is also 750 and is dropped, so listeners never see progress go
            // back.
            int lastProgress = (int) (1000.0f * rate);
            if (lastProgress > lastPercent) {
                lastPercent = lastProgress;

                // Reports.
                listener.onProgress(rate);
            }
        }
    }

    /**
     * Compose listener.
     */
    public interface ComposeListener {

        /**
         * Invokes when event occurs.
         *
         * @param value        Event progress value.
         */
        void onProgress(final float value);

        /**
         * Invokes when the event completes.
         */
        void onComplete(final String outputFile);

        /**
         * Invokes when event fails.
         */
        void onFailed();
    }

    /**
     * Duration in ms from metadata. It is 0 when the source can't be opened or the key is missing,
     * since parsing a null value throws and is caught.
     */
    private static int getDurationMs(String fileName) {
        int duration = 0;

        // Gets duration.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(fileName);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The retriever is released on every path.
        try { mmr.release(); } catch (Exception ex) { ex.printStackTrace(); }

        return duration;
    }

    /**
     * Feeds the selected track through the started decoder and writes raw PCM to tempFileName.
     * Output is limited to the cut range or, for a repeating item, looped over the cut until the
     * output duration is filled. WavRecorder then converts the PCM into the item's cached WAV, and
     * the .data file is deleted on every exit. Returns false if the item is not in the list,
     * seeking fails, the .data file can't be opened, decoding stops because running was cleared,
     * or an exception occurs.
     */
    private boolean decodeToWav(MediaExtractor extractor, MediaCodec codec, MediaFormat mediaformat, String tempFileName, AudioComposeItem composeItem) {
        if (composeItem != null && codec != null && mediaformat != null) {
            // Gets the index.
            final int index = params.audioList.indexOf(composeItem);
            if (index == -1) return false;

            // Gets data.
            String maxFile = composeItem.wavFileName;
            int cutMin = composeItem.mCutStartMs;
            int cutMax = composeItem.mCutEndMs;
            final int duration = composeItem.mAudioDurationMs;
            final boolean isRepeat = composeItem.isRepeat;
            final int cutLength = cutMax - cutMin;
            // The time the decode must cover: the whole output for a repeating item, the cut span
            // otherwise. It is also the divisor for progress.
            final int composeDuration = isRepeat ? params.durationMs : cutLength;

            // Configs output args.
            FileOutputStream wavOutputStream = null;
            BufferedOutputStream wavBufferedOutputStream = null;
            try {
                // Seeks to the cut start.
                long startPos = extractor.getSampleTime();
                if (startPos < 0) startPos = 0;
                long cutStartUs = cutMin * 1000;
                long srcTrackOffsetUs = cutStartUs + startPos;
                extractor.seekTo(srcTrackOffsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Seeking lands on a sync sample that can be well before the cut start, so samples
                // are skipped one at a time until the gap is under 500 ms. Example: cut start 2000
                // ms and a sync sample at 1200 ms leave a gap of 800, so it advances; at 1520 ms
                // the gap is 480 and it stops. Running out of samples fails the decode.
                if (cutMin > 0) {
                    // Slow seek till the sample time is within 500 ms of the cut start.
                    boolean seekFailed = false;
                    while (!seekFailed) {
                        long currTime = extractor.getSampleTime();
                        if (cutMin + startPos / 1000 - currTime / 1000 < 500) break;
                        seekFailed = !extractor.advance();
                    }
                    if (seekFailed) return false;
                }
                try {
                    File wavFile = new File(tempFileName);
                    // A stale .data file is removed before a fresh one is written.
                    if (wavFile.exists()) wavFile.delete();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Creates output writer.
                try {
                    wavOutputStream = new FileOutputStream(new File(tempFileName));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                // A 64 KB buffer batches the many small PCM writes.
                wavBufferedOutputStream = new BufferedOutputStream(wavOutputStream, 65536);

                // Sets initial objects.
                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                MediaFormat format = mediaformat;
                boolean audioExtractorDone = false, audioDecoderDone = false;
                // The timeout counters count consecutive empty polls on each side; ref counts
                // completed passes over the cut of a repeating item.
                int inputTimeouts = 0, outputTimeouts = 0, ref = 0;

                // Decodes until error or no more data or user cancels.
                while (running && !audioDecoderDone) {
                    if (!audioExtractorDone && running) {
                        // Waits up to 10 ms for an input buffer.
                        int inputBufferId = codec.dequeueInputBuffer(10000);
                        if (inputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            inputTimeouts++;
                            if (inputTimeouts > 100) {
                                codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                audioExtractorDone = true;
                            }
                        }
                        else {
                            // Extract data.
                            int audioInputBufferSize = extractor.readSampleData(inputBuffers[inputBufferId], 0);
                            long presentationTime = extractor.getSampleTime();

                            // Check.
                            if (!isRepeat) {
                                // Samples are fed while their time since the first sample is below
                                // the cut end, and a read size of 0 or less queues an
                                // end-of-stream buffer. Example: a 2000..10000 cut stops feeding
                                // once a sample reaches 10,000,000 us.
                                if (cutMax == -1 || presentationTime - startPos < cutMax * 1000) {
                                    if (audioInputBufferSize > 0) {
                                        // Sets data.
                                        codec.queueInputBuffer(inputBufferId, 0, audioInputBufferSize, presentationTime, extractor.getSampleFlags());
                                    } else {
                                        codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    }

                                    // Goes next.
                                    extractor.advance();
                                    // Any accepted input restarts the output timeout count.
                                    outputTimeouts = 0;
                                } else {
                                    codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    audioExtractorDone = true;
                                }
                            }
                            else {
                                // Time on the composed timeline across repeats.
                                long repeatTime = cutLength * ref * 1000 + presentationTime - startPos - cutStartUs;
                                // Feeding stops once the timeline is within 100 ms of the output
                                // duration.
                                if (repeatTime / 1000 <= composeDuration - 100) {
                                    if (audioInputBufferSize >= 0) {
                                        // Sets data.
                                        codec.queueInputBuffer(inputBufferId, 0, audioInputBufferSize, repeatTime, extractor.getSampleFlags());
                                    }

                                    // Advance extractor.
                                    extractor.advance();

                                    // Gets next timing.
                                    long nextTime = extractor.getSampleTime();
                                    int nextMs = (int) (nextTime / 1000);
                                    // A next sample within 50 ms of the cut end, or within 150 ms
                                    // of the file end, starts the next pass by seeking back to the
                                    // cut start.
                                    if (nextMs > cutMax - 50 || nextMs > duration - 150) {
                                        // Starts the next repeat.
                                        ref++;
                                        extractor.seekTo(srcTrackOffsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    }
                                    // After the seek, samples more than 50 ms before the cut start
                                    // are skipped; running out of samples marks the input as done.
                                    while (!audioExtractorDone && nextTime / 1000 < cutMin - 50) {
                                        // Sets informations.
                                        nextTime = extractor.getSampleTime();
                                        if (!extractor.advance()) audioExtractorDone = true;
                                        else audioExtractorDone = false;

                                        // Outputs log.
                                        Log.d("AudioCompose", "while presentationTime:" + nextTime + "  audioExtractorDone:" + audioExtractorDone + " cutStartMs:" + cutMin);
                                    }
                                    outputTimeouts = 0;
                                    inputTimeouts = 0;
                                    // For a repeating item this restarts the loop straight away,
                                    // so output is drained only when no input buffer is free.
                                    continue;
                                }

                                // Sets extractor done.
                                codec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                audioExtractorDone = true;
                            }
                            inputTimeouts = 0;
                        }
                    }
                    if (running && !audioDecoderDone) {
                        // Waits up to 10 ms for output. Once input is finished, 50 consecutive
                        // empty polls end decoding even without an end-of-stream buffer.
                        int outputBufferId = codec.dequeueOutputBuffer(info, 10000);
                        if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            outputTimeouts++;
                            if (audioExtractorDone && outputTimeouts > 50) audioDecoderDone = true;
                        }
                        else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                            outputTimeouts = 0;
                        }
                        else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The decoder's output format replaces the input one, so the rate,
                            // channels and encoding read after the loop describe the PCM actually
                            // written.
                            format = codec.getOutputFormat();
                            outputTimeouts = 0;
                        }
                        else {
                            // Codec config buffers carry no samples.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                int size = info.size;
                                if (size > 0) {
                                    // Gets the output buffer.
                                    ByteBuffer buffer = outputBuffers[outputBufferId];
                                    // Copies exactly the valid bytes between offset and offset +
                                    // size, then restores the position.
                                    buffer.position(info.offset);
                                    buffer.limit(info.offset + size);
                                    byte[] data = new byte[size];
                                    buffer.get(data, 0, size);
                                    buffer.position(info.offset);

                                    try {
                                        // Write output stream.
                                        wavBufferedOutputStream.write(data, 0, data.length);

                                        // Reports.
                                        float progress = info.presentationTimeUs / 1000.0f / composeDuration;
                                        reportProgress(1, progress, index);
                                    }
                                    catch (IOException ioex) {
                                        ioex.printStackTrace();
                                    }
                                }
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) audioDecoderDone = true;
                            }
                            // Every output buffer goes back to the codec, config buffers included,
                            // and none is rendered.
                            codec.releaseOutputBuffer(outputBufferId, false);
                            outputTimeouts = 0;
                        }
                    }
                }

                // Converts the decoded data to WAV.
                if (running) {
                    int decodeSampleRate;
                    try {
                        // Rate, channels and encoding fall back to 44100 Hz, 2 and 16-bit PCM when
                        // the format lacks them.
                        decodeSampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        decodeSampleRate = 44100;
                    }
                    int decodeChannels;
                    try {
                        decodeChannels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        decodeChannels = 2;
                    }
                    int pcmEncoding;
                    try {
                        pcmEncoding = format.containsKey(MediaFormat.KEY_PCM_ENCODING) ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                    }

                    // Buffer size, with the channel count passed as channel config.
                    int BUFFER_SIZE_IN_BYTES = AudioRecord.getMinBufferSize(decodeSampleRate, decodeChannels, pcmEncoding);

                    // Exports data.
                    WavRecorder recorder = WavRecorder.getInstance();
                    recorder.progressListener = new WavRecorder.ProgressListener() {

                        @Override
                        public void onProgress(float progress) {
                            // Reports.
                            reportProgress(2, progress, index);
                        }
                    };
                    // Flushes so every PCM byte is in the .data file before the recorder reads it.
                    wavBufferedOutputStream.flush();
                    // Converts the .data file into the cached WAV using the decoder's output rate
                    // and channels.
                    boolean encodeSucceeded = recorder.convertToWav(tempFileName, maxFile, decodeSampleRate, BUFFER_SIZE_IN_BYTES, decodeChannels);

                    // Deletes.
                    try {
                        File tempFile = new File(tempFileName);
                        // The .data file is no longer needed once it has been converted.
                        if (tempFile.exists()) tempFile.delete();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reports.
                    return encodeSucceeded;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Streams are closed and the .data file deleted on every exit, including early
                // returns and exceptions.
                if (wavBufferedOutputStream != null) {
                    try {
                        wavBufferedOutputStream.flush();
                        wavBufferedOutputStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (wavOutputStream != null) {
                    try {
                        wavOutputStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Deletes temp file.
                try {
                    File tempFile = new File(tempFileName);
                    if (tempFile.exists()) tempFile.delete();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Brings a repeating item's cached WAV to 44100 Hz, 2 channels and sample format 2 when its
     * recorded format differs. It does this by running the native compose on a one-item job and
     * putting the result at the original path. The item is rewritten as a non-repeating item that
     * starts at 0 with volume 1 and a cut of 0..durationMs, and the job's duration is set to the
     * output length.
     */
    static final class RepeatItemTask implements Runnable {
        private AudioNativeUtils nativeUtils;
        private AudioComposeItem item;
        private int durationMs;

        public RepeatItemTask(AudioNativeUtils nativeUtils, AudioComposeItem item, int durationMs) {
            this.nativeUtils = nativeUtils;
            this.item = item;
            this.durationMs = durationMs;
        }

        /**
         * Does nothing when the item's WAV already matches the target format.
         */
        @Override
        public final void run() {
            // Compose source.
            String oldWaveFile = item.wavFileName;

            // Checks if need re-encode.
            if (item.sampleChannels != 2 || item.sampleFormat != 2 || item.sampleRate != 44100) {
                // Re-encodes.
                AudioConvertParam params = new AudioConvertParam();
                params.outputSampleRate = 44100;
                params.outputChannels = 2;
                params.outputSampleFmt = 2;
                params.durationMs = durationMs;
                int splitIdx = item.wavFileName.lastIndexOf('.');
                // The temporary result sits beside the source with 1 added before the extension,
                // e.g. a.wav becomes a1.wav; any leftover copy is deleted first.
                params.outputFileName = item.wavFileName.substring(0, splitIdx) + "1.wav";
                File ff = new File(params.outputFileName);
                if (ff.exists()) ff.delete();
                params.audioList = new ArrayList<>();
                item.composeStartMs = 0;
                item.audioVolume = 1.0f;
                item.mCutStartMs = 0;
                item.mCutEndMs = durationMs;
                item.isRepeat = false;
                params.audioList.add(item);

                // Compose command.
                nativeUtils.composeAudio(params);

                // Renames the file.
                File srcFile = new File(oldWaveFile);
                // The source is deleted and the result renamed to its path, so the mix in
                // composeOutput finds it under the same name.
                if (srcFile.exists()) srcFile.delete();
                ff.renameTo(srcFile);
            }
        }
    }

    /**
     * Places one non-repeating item into the output. It converts the item's WAV to 44100 Hz stereo
     * with format 2 when needed, hands the cut range and start position to WavUtils.trimWav, and
     * then deletes the WAV files it read from.
     */
    static final class SingleItemTask implements Runnable {
        private AudioNativeUtils nativeUtils;
        private AudioComposeItem item;
        private String outputPath;

        public SingleItemTask(AudioNativeUtils nativeUtils, AudioComposeItem item, String outputPath) {
            this.nativeUtils = nativeUtils;
            this.item = item;
            this.outputPath = outputPath;
        }

        @Override
        public final void run() {
            // Compose source.
            int startMs = item.composeStartMs;
            String oldWaveFile = item.wavFileName;
            int cutStartMs = item.mCutStartMs, cutEndMs = item.mCutEndMs;

            // Checks if need re-encode.
            if (item.sampleChannels != 2 || item.sampleFormat != 2 || item.sampleRate != 44100) {
                // Re-encodes.
                AudioConvertParam params = new AudioConvertParam();
                params.outputSampleRate = 44100;
                params.outputChannels = 2;
                params.outputSampleFmt = 2;
                // The job length is the cut span, and the cut itself is left on the item for the
                // native job.
                params.durationMs = item.mCutEndMs - item.mCutStartMs;
                int splitIdx = item.wavFileName.lastIndexOf('.');
                // From here on, oldWaveFile names the converted file (a1.wav for a.wav), and that
                // is the file that gets trimmed.
                params.outputFileName = oldWaveFile = item.wavFileName.substring(0, splitIdx) + "1.wav";
                params.audioList = new ArrayList<>();
                item.composeStartMs = 0;
                item.audioVolume = 1.0f;
                params.audioList.add(item);

                // Compose command.
                nativeUtils.composeAudio(params);

                // The converted file holds only the cut range.
                cutStartMs = 0;
                // Example: a 2000..10000 cut becomes 0..8000 in the converted file.
                cutEndMs = params.durationMs;
            }

            // Compose.
            WavUtils.trimWav(oldWaveFile, outputPath, cutStartMs, cutEndMs, startMs);

            // Delete tmp file.
            try {
                // The file that was trimmed from is deleted, whether it is the cached or the
                // converted one.
                File maxFile = new File(oldWaveFile);
                if (maxFile.exists()) maxFile.delete();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // After a conversion, the cached WAV is deleted as well.
            if (!oldWaveFile.equals(item.wavFileName)) try {
                File maxFile = new File(item.wavFileName);
                if (maxFile.exists()) maxFile.delete();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
