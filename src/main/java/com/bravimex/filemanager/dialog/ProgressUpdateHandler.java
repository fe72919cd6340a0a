/*
 * Refreshes the text of a CustomProgressDialog's horizontal layout on each message it receives.
 * The number view shows current and total through the dialog's progressFormat. The percent view
 * shows the bar's progress over its max in bold through percentFormat. A missing format blanks its
 * view.
 */
package com.bravimex.filemanager.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

class ProgressUpdateHandler extends Handler {
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, which
     * is the thread running the dialog's onCreate.
     */
    ProgressUpdateHandler(CustomProgressDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        int current = dialog.getCurrent();
        int total = dialog.getTotal();
        if (dialog.progressFormat != null) {
            String format = dialog.progressFormat;
            dialog.progressNumberView.setText(String.format(format, current, total));
        } else {
            dialog.progressNumberView.setText("");
        }
        if (dialog.percentFormat != null) {
            // Double division, so a max of 0 yields NaN or infinity rather than throwing; e.g.
            // progress 50 of max 200 gives 0.25, shown as 25%.
            double percent = (double) progress / (double) max;
            SpannableString tmp = new SpannableString(dialog.percentFormat.format(percent));
            // Bold covers the whole percent text.
            tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp
                            .length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.progressPercentView.setText(tmp);
        } else {
            dialog.progressPercentView.setText("");
        }
    }

    final CustomProgressDialog dialog;
}
