/*
 * Checks that progress and message values set on a CustomProgressDialog before show appear in its
 * views once shown.
 */
package com.bravimex.filemanager.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomProgressDialogTest {
    @Test
    public void valuesSetBeforeShowAreShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressDialog horizontal = new CustomProgressDialog(activity, 0);
        // Style 1 gives the layout holding the progress bar; the 40 set before show must reach
        // that bar.
        horizontal.setStyle(1);
        horizontal.setMax(100);
        horizontal.setProgress(40);
        horizontal.show();
        assertEquals(40, ((ProgressBar) horizontal.findViewById(R.id.progress)).getProgress());

        // Default style, with only a message set before show.
        CustomProgressDialog plain = new CustomProgressDialog(activity, 0);
        plain.setMessage("Copying");
        plain.show();
        assertEquals("Copying", ((TextView) plain.findViewById(android.R.id.message)).getText().toString());
    }
}
