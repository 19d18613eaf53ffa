package org.cyvirix.audioutils.jninative;

import java.util.List;

/**
 * Output format and sources of an audio composition; the native composer reads these fields by
 * name.
 */
public class AudioConvertParam {
    public String outputFileName;
    public int outputSampleRate;
    public int outputChannels;
    public int outputSampleFmt;
    /**
     * The only format field with a default. The others stay 0 until they are set.
     */
    public int inputSampleFmt = 2;
    public int durationMs;
    public List<AudioComposeItem> audioList;
}
