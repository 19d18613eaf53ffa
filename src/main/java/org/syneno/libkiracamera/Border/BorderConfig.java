package org.syneno.libkiracamera.Border;

/**
 * The frame a capture is composed into. A frame type is the number of its layout: 1 is the
 * single picture, 2 the square one, 3 to 12 the frames of the S and R sets (S1 and R1 are
 * layout 1 and so on).
 */
public final class BorderConfig {

    public static final class BorderType {
        public static final int DEFAULT = 0;
        public static final int NONE = 1;
        public static final int SQUARE = 2;
        /**
         * S and R numbers equal the layout numbers, so S1 and R1 equal NONE, and S2 and R2 equal
         * SQUARE.
         */
        public static final int S1 = 1, S2 = 2, S3 = 3, S4 = 4, S5 = 5, S6 = 6,
                S7 = 7, S8 = 8, S9 = 9, S10 = 10, S11 = 11, S12 = 12;
        public static final int R1 = 1, R2 = 2, R3 = 3, R4 = 4, R5 = 5, R6 = 6,
                R7 = 7, R8 = 8, R9 = 9, R10 = 10, R11 = 11, R12 = 12;
    }

    /**
     * This starts as NONE, the single picture.
     */
    public int borderType = BorderType.NONE;
    /** Number of the animated frame asset set. */
    public int indexType;

    public void setBorderType(int type) {
        this.borderType = type;
    }
}
