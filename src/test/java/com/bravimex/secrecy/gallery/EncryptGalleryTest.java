/*
 * Drives the encrypted-picture gallery under Robolectric. Setup writes three small PNGs and
 * encrypts each of them. It then unlocks the encrypted area, opens the picture category and taps
 * the second picture in the list. Finally it starts the gallery activity with the intent that the
 * tap produced. The tests check the title and counter while moving between pictures, that a tap
 * hides and shows the control bars, that deleting pictures one by one finishes the activity, and
 * that decrypting works to the original folder or to a picked one.
 */
package com.bravimex.secrecy.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.R;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.category.EncryptCategoryActivity;
import com.bravimex.secrecy.category.EncryptMainActivity;
import com.bravimex.secrecy.crypt.EncryptedFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EncryptGalleryTest {
    private FileManagerApplication app;
    private File root;
    private EncryptGalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        // root is the storage root that boot returns; the DCIM pictures, the Saved folder and the
        // encrypted store checked at the end all sit under it.
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        for (String name : new String[]{"one.png", "two.png", "three.png"}) {
            File picture = new File(root, "DCIM/" + name);
            picture.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(picture);
            // An 8×8 ARGB bitmap compressed to PNG gives each file real, decodable image content
            // rather than empty bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            com.bravimex.filemanager.StorageManager.getInstance().init(app);
            // All three pictures are encrypted before the main screen is built, so the picture
            // category later lists exactly three entries.
            new EncryptedFile(app, picture.getPath()).encryptFile(false);
        }
        EncryptMainActivity home = Robolectric.buildActivity(EncryptMainActivity.class,
                new Intent(app, EncryptMainActivity.class).putExtra("need_token", true)).setup().get();
        AndroidHost.answerPasswordScreen(home, true);
        ((AdapterView<?>) home.findViewById(R.id.category_buttons_grid)).performItemClick(null, 0, 0);
        final EncryptCategoryActivity pictures = Robolectric.buildActivity(EncryptCategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Polls until the category holds all three pictures, so the tap below lands on a filled
        // list.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getItemCount() == 3;
            }
        });
        // The user taps the second picture of the list (list position 2, after the header).
        ((ListView) pictures.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        Intent open = shadowOf(pictures).getNextStartedActivity();
        // List position 2 less the one header row gives gallery index 1, so the extra shows the
        // gallery counts pictures without the header.
        assertEquals(1, open.getIntExtra("first_index", -1));
        gallery = Robolectric.buildActivity(EncryptGalleryActivity.class, open).setup().get();
        // The gallery fills its adapter on its own; tests start only once all three pictures are
        // in it.
        waitForPictures(3);
    }

    /**
     * Polls the gallery adapter size. It is used after setup and after each delete or decrypt,
     * each of which removes one picture from the gallery.
     */
    private void waitForPictures(final int count) throws Exception {
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.adapter.getCount() == count;
            }
        });
    }

    private String shown(int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedPictureAndSwipesThroughThem() throws Exception {
        assertEquals("two.png", shown(R.id.cloudphoto_top_title));
        // The counter is the one-based position over the total: index 1 of 3 shows "2/3".
        assertEquals("2/3", shown(R.id.cloudphoto_top_count));
        // currentIndex follows the selection, so the test waits for it to reach 0 before reading
        // the labels.
        gallery.gallery.setSelection(0);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.currentIndex == 0;
            }
        });
        // Index 0 holds three.png, so the gallery order is not the order the files were written
        // in.
        assertEquals("three.png", shown(R.id.cloudphoto_top_title));
        assertEquals("1/3", shown(R.id.cloudphoto_top_count));
    }

    @Test
    public void tapShowsAndHidesTheBars() {
        View top = gallery.findViewById(R.id.cloudphoto_top_controls);
        View bottom = gallery.findViewById(R.id.cloudphoto_bottom_controls);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The first tap on a picture hides both bars and the second brings them back; only the
        // bottom bar is checked after the second tap.
        gallery.gallery.performItemClick(null, 1, 1);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        gallery.gallery.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void deleteRemovesTheShownPictureAndClosesWithTheLast() throws Exception {
        // Runs for left = 3 and 2. Each pass confirms the delete dialog, waits for the count to
        // fall to left − 1 and expects the success toast. This leaves one picture.
        for (int left = 3; left > 1; left--) {
            gallery.findViewById(R.id.cloudphoto_bottom_control_delete_img).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForPictures(left - 1);
            assertEquals(app.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        }
        // substring(1) drops the one-digit position, so only the total of 1 is compared.
        assertEquals("/1", shown(R.id.cloudphoto_top_count).substring(1));
        gallery.findViewById(R.id.cloudphoto_bottom_control_delete_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last picture finishes the activity through main-looper work; idle runs it
        // before isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
        // After all three deletes, the .tnmyfs/files2 folder under root must hold no entries.
        assertEquals(0, new File(root, ".tnmyfs/files2").list().length);
    }

    @Test
    public void decryptToTheOriginalFolderOrAnother() throws Exception {
        gallery.findViewById(R.id.cloudphoto_bottom_control_download_img).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // Choice 0 decrypts to the original folder: DCIM/two.png exists again and the gallery
        // shrinks from 3 to 2 pictures.
        choices.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "DCIM/two.png").exists());
        waitForPictures(2);

        gallery.findViewById(R.id.cloudphoto_bottom_control_download_img).performClick();
        choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // Choice 1 starts a folder picker for a result, typed files/SelectFolder. The test answers
        // it with RESULT_OK and the file URI of a new Saved folder.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals("files/SelectFolder", pick.getType());
        File folder = new File(root, "Saved");
        folder.mkdirs();
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        // The decrypted picture lands in Saved only: Saved holds one entry, and no file with that
        // name is back in DCIM.
        assertEquals(1, folder.list().length);
        assertFalse(new File(root, "DCIM/" + folder.list()[0]).exists());
    }
}
