package org.cyvirix.audioutils.jninative;

/**
 * One source of an audio composition: the cut range of fileName placed at composeStartMs. The
 * native composer reads these fields by name.
 */
public class AudioComposeItem {
    /**
     * The native composer looks fields up by name, so renaming or retyping one breaks it.
     */
    public String fileName;
    public String wavFileName;
    public int composeStartMs;
    public int mCutStartMs;
    public int mCutEndMs;
    public int mAudioDurationMs;
    public float audioVolume = 1.0f;
    public boolean isRepeat;
    public int sampleRate;
    public int sampleChannels;
    public int sampleFormat;
}
