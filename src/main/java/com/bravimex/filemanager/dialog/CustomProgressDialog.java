/*
 * Builds a progress dialog whose settings can be set before or after it is created. Each setter
 * applies its value to the ProgressBar once it exists and otherwise stores it in a field. onCreate
 * inflates the horizontal layout when style is 1, replays the stored values through the same
 * setters and then calls the superclass. In that layout ProgressUpdateHandler refreshes the text
 * views when sendUpdate asks it to; current and total live only in this class and are shown as a
 * count, while the percent comes from the bar. setStyle has to be called before the dialog is
 * created, since onCreate reads style once.
 */
package com.bravimex.filemanager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.filemanager.R;

import java.text.NumberFormat;

public class CustomProgressDialog extends AlertDialog {
    private int progress, secondaryProgress;
    ProgressBar progressBar;
    /**
     * Sums of increments requested before the bar exists; onCreate replays each sum in one call.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private Button cancelButton;
    /**
     * Current and total are kept here, not on the bar; the handler shows them as "current/total".
     */
    private int current;
    private int total;

    // Style: 1 is the horizontal layout
    private int style = 0;
    private Drawable indeterminateDrawable;
    private boolean indeterminate;

    private Drawable progressDrawable;

    // Horizontal
    private TextView fileNameView;
    TextView progressPercentView;
    String progressFormat;
    NumberFormat percentFormat;
    TextView progressNumberView;
    /**
     * Created only for style 1, so no other style gets text updates.
     */
    private Handler updateHandler;
    private int max;
    private CharSequence message;

    /**
     * True between onStart and onStop; setCurrent requests a text refresh only while it is true.
     */
    private boolean shown;
    private Context context;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initFormat();
    }

    private void initFormat() {
        // With this format, current 3 and total 10 show as "3/10"; the percent format has no
        // fraction digits, so 0.25 shows as 25%.
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Only one refresh message is queued at a time: while message 0 is pending, further calls add
     * nothing, and the handler then reads the newest values. Outside style 1 nothing happens.
     */
    private void sendUpdate() {
        if (style == 1) {
            if (updateHandler != null && !updateHandler.hasMessages(0)) {
                updateHandler.sendEmptyMessage(0);
            }
        }
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Until the bar exists, the value is only stored, and onCreate applies it later.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            sendUpdate();
        } else {
            progress = value;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }

    }

    /**
     * cancelButton is assigned only in onCreate with style 1, so call this after the dialog is
     * created in that style.
     */
    public void setCancelButtonListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public int getTotal() {
        return total;
    }

    /**
     * Stores the value either way; the refresh is requested only while the dialog is shown.
     */
    public void setCurrent(int value) {
        if (shown) {
            current = value;
            sendUpdate();
        } else {
            current = value;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Stores the value either way; the refresh is requested only once the bar exists.
     */
    public void setTotal(int value) {
        if (progressBar != null) {
            total = value;
            sendUpdate();
        } else {
            total = value;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendUpdate();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            this.max = max;
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdate();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout comes from the progressLayout attribute of CustomProgressDialogStyle, falling
        // back to R.layout.progress_dialog.
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.CustomProgressDialog, R.attr.CustomProgressDialogStyle, 0);

        // Inflate the progress dialog style depending on the 'style' member
        // variable
        if (style == 1) {
            updateHandler = new ProgressUpdateHandler(this);
            View view = inflater.inflate(a.getResourceId(
                    R.styleable.CustomProgressDialog_progressLayout,
                    R.layout.progress_dialog), null);
            fileNameView = (TextView) view.findViewById(R.id.file_name_message);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressNumberView = (TextView) view
                    .findViewById(R.id.progress_number);
            progressPercentView = (TextView) view
                    .findViewById(R.id.progress_percent);
            cancelButton = (Button) view.findViewById(R.id.cancel_button);

            setView(view);
        }
        a.recycle();

        // Replay runs after the views exist, so each setter now reaches the bar. Only positive
        // numbers and non-null drawables and message are replayed, so a stored 0 or negative value
        // leaves the bar's default. Max is set before progress because ProgressBar clamps progress
        // to its current max.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (total > 0) {
            setTotal(total);
        }
        if (current > 0) {
            setCurrent(current);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            setMessage(message);
        }
        // Indeterminate is replayed every time, even when false.
        setIndeterminate(indeterminate);
        // One final refresh fills the text views with the replayed values.
        sendUpdate();
        // The superclass runs last, after setView, so it builds the dialog with the custom layout.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * Without the horizontal layout the dialog's own message shows it. Until the bar exists, the
     * message is only stored, and onCreate applies it later.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == 1) {
                fileNameView.setText(message);
            } else {
                fileNameView.setText(message);
            }
        } else if (style != 1) {
            super.setMessage(message);
        } else {
            this.message = message;
        }
    }

}
