package com.talvenia.voicerecordingvisualizer;

public final class R {
    public static final class anim {
        public static final int anim_wave = 2131034125;
    }

    public static final class attr {
        public static final int numColumns = 2130772675;
        public static final int renderColor = 2130772676;
        public static final int renderRange = 2130772677;
        public static final int renderType = 2130772678;
    }

    public static final class dimen {
        public static final int spacing_large = 2131362157;
        public static final int spacing_medium = 2131362158;
        public static final int spacing_small = 2131362159;
        public static final int spacing_xlarge = 2131362160;
        public static final int spacing_xsmall = 2131362161;
    }

    public static final class id {
        public static final int bar = 2131820644;
        public static final int both = 2131820643;
        public static final int bottom = 2131820606;
        public static final int fade = 2131820645;
        public static final int pixel = 2131820646;
        public static final int top = 2131820610;
    }

    public static final class styleable {
        public static final int visualizerView_numColumns = 0;
        public static final int visualizerView_renderColor = 1;
        public static final int visualizerView_renderRange = 2;
        public static final int visualizerView_renderType = 3;
        public static final int[] visualizerView = new int[]{2130772675, 2130772676, 2130772677, 2130772678};
    }
}
