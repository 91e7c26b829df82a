// Stand-in for the Tencent LiteAV SDK (not served by any registry): the beauty filter applied to
// camera frames. It keeps its settings; frames pass through unchanged.
package com.tencent.liteav.beauty;

import android.content.Context;

public class TXCVideoPreprocessor {
    private final Context context;
    private boolean released;
    private int beautyStyle;
    private int beautyLevel;
    private int whitenessLevel;
    private int ruddyLevel;
    private int filterType;

    public TXCVideoPreprocessor(Context context, boolean useTexture) {
        this.context = context;
    }

    public void setBeautyStyle(int style) {
        this.beautyStyle = style;
    }

    public void setBeautyLevel(int level) {
        this.beautyLevel = level;
    }

    public void setWhitenessLevel(int level) {
        this.whitenessLevel = level;
    }

    public void setRuddyLevel(int level) {
        this.ruddyLevel = level;
    }

    public void setFilterType(int type) {
        this.filterType = type;
    }

    /** Answers 0 when the frame was taken (left as it is), -1 for no frame or after release. */
    public int processFrame(byte[] data, int width, int height, int rotation, int inFormat, int outFormat) {
        return released || data == null ? -1 : 0;
    }

    public void release() {
        released = true;
    }
}
