/*
 * Runs on its own thread and builds the list of audio sources to mix. Each video input contributes
 * its own audio, placed at its timeline start with its cut range and volume. The background music
 * is added from time zero with its own cut, volume and repeat flag. The task then picks a temp WAV
 * path, asks for output as long as the timeline, and starts an AudioComposer whose
 * AudioMixCallback reports back through the exporter's handler. A missing input list, timeline,
 * output path or timeline length posts the mix-failed message instead, and so does an empty source
 * list.
 */
package org.cynefen.lib.filter.gpu.export;

import android.os.Environment;

import com.cynefen.videoeditor.resouce.InputRes;

import java.io.File;
import java.util.ArrayList;

import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cynefen.audio.AudioComposer;
import org.cynefen.audio.NameHasher;

/**
 * 异步混合视频输入音频和后台音乐。
 */
final class AudioMixTask implements Runnable {
    final VideoExporter exporter;

    AudioMixTask(VideoExporter videoExporter) {
        this.exporter = videoExporter;
    }

    @Override
    public final void run() {
        VideoExporter exporter = this.exporter;
        exporter.audioMixing = false;
        // State 0 marks mixing as under way. The video-finished handler then waits for a
        // completion or failure message instead of encoding audio at once.
        exporter.audioMixState = 0;
        if (exporter.inputs != null && exporter.inputs.size() > 0 && exporter.timeline != null
                && exporter.outputPath != null && exporter.timeline.updateLength() > 0) {
            // The temp folder is convertParam.fontPath when that is set. Otherwise it is a Temp
            // folder beside the output file, so /x/out.mp4 gives /x/Temp. An output path with no
            // separator falls back to .tmp on external storage.
            String str = exporter.convertParam.fontPath;
            if (str == null) {
                int lastIndexOf = exporter.outputPath.lastIndexOf(File.separator);
                if (lastIndexOf > 0) {
                    str = exporter.outputPath.substring(0, lastIndexOf) + File.separator + "Temp";
                } else {
                    str = Environment.getExternalStorageDirectory() + "/.tmp";
                }
            }
            try {
                File file = new File(str);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<AudioComposeItem> arrayList = new ArrayList<>();
            for (InputRes inputRes : exporter.inputs) {
                if (inputRes != null && inputRes.type2 == 0) {
                    AudioComposeItem aItem = new AudioComposeItem();
                    aItem.fileName = inputRes.label;
                    // Each clip's audio starts 10 ms before its timeline start, clamped at zero. A
                    // clip at 3000 ms gives 2990, and a clip at 0 gives 0.
                    aItem.composeStartMs = exporter.timeline.getStartTime(inputRes) - 10;
                    if (aItem.composeStartMs < 0) {
                        aItem.composeStartMs = 0;
                    }
                    aItem.audioVolume = inputRes.speed;
                    aItem.mCutStartMs = (int) inputRes.startTime;
                    aItem.mCutEndMs = (int) inputRes.endTime;
                    aItem.isRepeat = false;
                    arrayList.add(aItem);
                }
            }

            if (exporter.bgmPath != null) {
                AudioComposeItem aItem2 = new AudioComposeItem();
                aItem2.fileName = exporter.bgmPath;
                aItem2.composeStartMs = 0;
                aItem2.audioVolume = exporter.bgmVolume;
                aItem2.mCutStartMs = exporter.bgmCutStartMs;
                aItem2.mCutEndMs = exporter.bgmCutEndMs;
                aItem2.isRepeat = exporter.bgmRepeat;
                arrayList.add(aItem2);
            }

            if (arrayList.size() == 0) {
                exporter.handler.sendEmptyMessage(280);
                return;
            }

            exporter.mixedAudioPath = str + File.separator + NameHasher.hash("AudioDealTmp") + ".wav";
            AudioConvertParam audioConvertParam = new AudioConvertParam();
            audioConvertParam.outputFileName = exporter.mixedAudioPath;
            // The rate and channel count must match the 16-bit stereo 44100 Hz layout that
            // encodeMixedAudio assumes when it turns byte counts into timestamps.
            audioConvertParam.outputSampleRate = 44100;
            audioConvertParam.outputChannels = 2;
            audioConvertParam.outputSampleFmt = 2;
            audioConvertParam.audioList = arrayList;
            audioConvertParam.durationMs = exporter.timeline.updateLength();

            exporter.audioMixer = new AudioComposer(exporter.context, audioConvertParam, str);
            exporter.audioMixer.listener = new AudioMixCallback(exporter);
            exporter.audioMixer.startCompose();
            return;
        }
        exporter.handler.sendEmptyMessage(280);
    }
}
