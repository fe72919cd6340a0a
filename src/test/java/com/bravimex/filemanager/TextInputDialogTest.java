/*
 * Tests the rename-style text input dialog: long names are cut so their byte count stays within
 * 255, and a blank name disables the positive button.
 */
package com.bravimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputDialogTest {
    @Test
    public void namesAreCappedAt255BytesAndBlankOnesCannotBeConfirmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The validator accepts everything, so the button state below depends only on the blank
        // check.
        TextInputDialog dialog = new TextInputDialog(activity, "Rename", "", "a.txt", new InputValidator() {
            @Override
            public boolean validate(String text) {
                return true;
            }
        });
        dialog.show();
        EditText edit = dialog.getInputEdit();
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            wide.append('\u4e2d');
        }
        edit.setText("x" + wide);
        // Of 200 three-byte characters only 84 are kept: 1 + 3 * 84 = 253 bytes, and an 85th would
        // reach 256, over the 255 cap.
        assertEquals(1 + 3 * 84, dialog.countBytes(edit.getText().toString()));
        edit.setText("");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        edit.setText("b.txt");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }
}
