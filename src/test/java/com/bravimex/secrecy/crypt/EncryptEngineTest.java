/*
 * Robolectric tests of the encrypt engine, run without any screen. EncryptedFile.encryptFile moves
 * a plain file into the box's storage folder under root as a scrambled copy of the same length,
 * together with a _crypt side file and a provider record, and returns the stored path.
 * EncryptFile.restore reverses this, to the original path or a given one, and removes all three.
 * When encrypting fails it returns null, keeps the source and sets a status, which these tests pin
 * as 1 for too little space, 2 for a missing source and 3 for a record that cannot be stored.
 */
package com.bravimex.secrecy.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.media.MediaRecord;
import com.bravimex.secrecy.provider.EncryptFileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class EncryptEngineTest {
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        // The storage manager is set up after boot, so the engine can resolve the storage folder
        // under root.
        StorageManager.getInstance().init(app);
    }

    private File createFile(String name, int size) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // The random generator is seeded with the size, so each test's content is the same on
        // every run.
        new Random(size).nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void encryptThenRestoreGivesBackTheExactBytes() throws Exception {
        File source = createFile("Documents/report.txt", 5000);
        byte[] original = Files.readAllBytes(source.toPath());

        String stored = new EncryptedFile(app, source.getPath()).encryptFile(false);
        assertNotNull(stored);
        assertFalse(source.exists());
        assertEquals(new File(root, ".tnmyfs/files2").getPath(), new File(stored).getParent());
        assertTrue(new File(stored + "_crypt").exists());
        byte[] scrambled = Files.readAllBytes(new File(stored).toPath());
        assertEquals(original.length, scrambled.length);
        assertFalse(java.util.Arrays.equals(original, scrambled));
        assertNotNull(MediaRecord.findByPathOrEncrypted(app, stored, true));

        // A null target restores to the original path and returns that path.
        String restored = new EncryptFile(app, stored, true).restore(null);
        assertEquals(source.getPath(), restored);
        assertArrayEquals(original, Files.readAllBytes(source.toPath()));
        assertFalse(new File(stored).exists());
        assertFalse(new File(stored + "_crypt").exists());
        assertNull(MediaRecord.findByPathOrEncrypted(app, stored, true));
    }

    @Test
    public void aFileThatNeedsNoDecryptionIsRestored() throws Exception {
        File source = createFile("plain.bin", 600);
        RandomAccessFile first = new RandomAccessFile(source, "rw");
        first.write(0xa2);
        first.close();
        byte[] original = Files.readAllBytes(source.toPath());
        String stored = new EncryptedFile(app, source.getPath()).encryptFile(false);
        // Decrypted in place, as when it is opened: its first byte now says it needs no decryption.
        assertTrue(new EncryptFile(app, stored, true).decryptIfNeeded());
        assertEquals(source.getPath(), new EncryptFile(app, stored, true).restore(null));
        assertArrayEquals(original, Files.readAllBytes(source.toPath()));
    }

    @Test
    public void restoreToAnotherFolder() throws Exception {
        File source = createFile("a.bin", 300);
        byte[] original = Files.readAllBytes(source.toPath());
        String stored = new EncryptedFile(app, source.getPath()).encryptFile(false);
        File dest = new File(root, "Restored/a.bin");
        // A given target path is used instead of the original, and the original is not recreated.
        assertEquals(dest.getPath(), new EncryptFile(app, stored, true).restore(dest.getPath()));
        assertArrayEquals(original, Files.readAllBytes(dest.toPath()));
        assertFalse(source.exists());
    }

    @Test
    public void tooLittleSpaceKeepsTheSource() throws Exception {
        File source = createFile("big.bin", 4000);
        // The storage folder gets 100 blocks with one free, too little for 4000 bytes, so
        // encrypting stops with status 1.
        ShadowStatFs.registerStats(new File(root, ".tnmyfs/files2"), 100, 1, 1);
        EncryptedFile encrypted = new EncryptedFile(app, source.getPath());
        assertNull(encrypted.encryptFile(false));
        assertEquals(1, encrypted.getStatus());
        assertTrue(source.exists());
    }

    @Test
    public void sourceIsKeptWhenItsRecordCannotBeStored() throws Exception {
        File source = createFile("c.bin", 700);
        ContentValues clash = new ContentValues();
        clash.put("_data", source.getPath());
        // A provider row already holds the source path, so storing the new record fails and
        // encrypting stops with status 3.
        app.getContentResolver().insert(EncryptFileProvider.filesUri(), clash);
        EncryptedFile encrypted = new EncryptedFile(app, source.getPath());
        assertNull(encrypted.encryptFile(false));
        assertEquals(3, encrypted.getStatus());
        assertTrue(source.exists());
    }

    @Test
    public void missingSourceIsReported() {
        EncryptedFile encrypted = new EncryptedFile(app, new File(root, "gone.txt").getPath());
        assertNull(encrypted.encryptFile(false));
        assertEquals(2, encrypted.getStatus());
    }

    @Test
    public void damagedSideFileIsNotRestored() throws Exception {
        File source = createFile("b.bin", 2048);
        String stored = new EncryptedFile(app, source.getPath()).encryptFile(false);
        RandomAccessFile side = new RandomAccessFile(stored + "_crypt", "rw");
        // Changes four bytes of the side file at offset 1100; restore then returns null, leaving
        // the source absent and the record in place.
        side.seek(1100);
        side.write(new byte[]{1, 2, 3, 4});
        side.close();
        assertNull(new EncryptFile(app, stored, true).restore(null));
        assertFalse(source.exists());
        assertNotNull(MediaRecord.findByPathOrEncrypted(app, stored, true));
    }
}
