package com.belmeno.mgpa.foldscreen;

public interface OnFoldChangeNotifier {
    /** FoldScreenHelper.STATUS_FLAT, STATUS_HALF_FOLD or STATUS_FOLD. */
    void onFoldChange(int foldStatus);
}
