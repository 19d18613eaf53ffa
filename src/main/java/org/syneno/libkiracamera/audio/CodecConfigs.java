package org.syneno.libkiracamera.audio;

import java.nio.ByteBuffer;

public final class CodecConfigs {
    // Shared holder for the last codec config buffers and their concatenated bytes.
    public static final class CodecConfig
    {
        /**
         * These are static, so the last addTrack overwrites them for every muxer.
         */
        public static ByteBuffer csd0;
        public static ByteBuffer csd1;

        /**
         * csd-0 bytes followed by csd-1 bytes.
         */
        public static byte[] csdBytes;
    }
}
