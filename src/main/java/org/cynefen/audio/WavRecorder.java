/*
 * Copies a raw 16-bit PCM file into a new WAV file. It writes a 44-byte header built from the
 * input's size, sample rate and channel count, then streams the samples after it in chunks of the
 * given buffer size. A lazily created singleton holds the copy flag and an optional progress
 * listener, which receives a fraction after each chunk.
 */
package org.cynefen.audio;

import android.media.AudioRecord;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将 PCM 音频文件转换为 wav 格式。
 */
public final class WavRecorder
{
  private static WavRecorder instance;

  /**
   * Called on the converting thread after each chunk with bytes copied so far divided by the RIFF
   * size, so the value stays below 1.0: a 1000-byte PCM file ends at 1000 / 1036 ≈ 0.965.
   */
  public static interface ProgressListener
  {
    void onProgress(float progress);
  }

  private static int channels = 1;
  private static int sampleRate = 44100;
  private static int channelConfig = 16;
  private static int audioFormat = 2;
  private static int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
  private boolean ready = false;

  private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tmp/";
  private String wavFileName = "testRecord.wav";
  private String pcmFileName = "testRecord.pcm";
  private String wavPath = this.storageDir + "/" + this.wavFileName;
  private String pcmPath = this.storageDir + "/" + this.pcmFileName;

  private boolean recording = false;
  ProgressListener progressListener = null;

  private WavRecorder()
  {
  }

  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized WavRecorder getInstance()
  {
    if (instance == null)
      instance = new WavRecorder();
    return instance;
  }

  public boolean convertToWav(String pcmPath, String wavPath, int RECORDER_SAMPLERATE, int bufferSize, int nChannels)
  {
  
    // Set before copying because the loop checks it per chunk; clearing it mid-copy stops the copy
    // and makes the method return false.
    this.recording = true;

    long samplesPerSecond = RECORDER_SAMPLERATE;
    // The byte rate assumes 2 bytes per sample, so 44100 Hz mono gives 44100 * 16 * 1 / 8 = 88200;
    // it is computed in int before being widened to long.
    long avgBytesPerSecond = RECORDER_SAMPLERATE * 16 * nChannels / 8;
    byte[] rawData = new byte[bufferSize];

    try
    {

      FileInputStream in = new FileInputStream(pcmPath);
      FileOutputStream fout = new FileOutputStream(wavPath);

      long dataSize = in.getChannel().size();
      // The RIFF size field counts everything after the header's first 8 bytes, which is 44 - 8 =
      // 36 plus the sample data.
      long riffSize = dataSize + 36L;

      // 44-byte RIFF/WAVE header: 16-bit PCM, block align channels * 2
      byte[] whBytes = { 82, 73, 70, 70, (byte)(riffSize & 255), (byte)(riffSize >> 8 & 255), (byte)(riffSize >> 16 & 255), (byte)(riffSize >> 24 & 255), 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, (byte)nChannels, 0, (byte)(samplesPerSecond & 255), (byte)(samplesPerSecond >> 8 & 255), (byte)(samplesPerSecond >> 16 & 255), (byte)(samplesPerSecond >> 24 & 255), (byte)(avgBytesPerSecond & 255), (byte)(avgBytesPerSecond >> 8 & 255), (byte)(avgBytesPerSecond >> 16 & 255), (byte)(avgBytesPerSecond >> 24 & 255), (byte)(nChannels * 2), 0, 16, 0, 100, 97, 116, 97, (byte)(dataSize & 255), (byte)(dataSize >> 8 & 255), (byte)(dataSize >> 16 & 255), (byte)(dataSize >> 24 & 255) };

      fout.write(whBytes, 0, 44);

      int totalRead = 0;
      int numberOfRead = 0;
      // bufferSize must be positive, because reading into a zero-length array returns 0 rather
      // than -1.
      while ((this.recording) && ((numberOfRead = in.read(rawData)) != -1))
      {
        totalRead += numberOfRead;
        fout.write(rawData, 0, numberOfRead);
        if (this.progressListener != null) this.progressListener.onProgress(totalRead * 1.0F / riffSize);
      }
      in.close();
      fout.flush();
      fout.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }

    // Reached after a full copy or an early stop; only the early stop reports failure.
    if (!this.recording) {
      return false;
    }

    return true;
  }

}
