package org.cyvirix.audioutils.jninative;

/**
 * Audio properties returned by the native AudioNativeUtils.getAudioInfo.
 */
public class AudioInfo {
}
