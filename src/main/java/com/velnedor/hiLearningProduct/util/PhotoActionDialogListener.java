/*
 * Callbacks for the two buttons of PhotoActionDialogHelper's dialog.
 */
package com.velnedor.hiLearningProduct.util;

public interface PhotoActionDialogListener {
    void onNewPageClick();
    void onCurrentPageClick();
}
