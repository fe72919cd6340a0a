/*
 * Shared groundwork for hiding a file: a reversible byte scrambler, a header writer, a short MD5
 * fingerprint, destination naming and a throttled copy. xorRange and xorRangeReverse undo each
 * other and are applied both to file heads and to the length field that FileHeader builds.
 * buildEncryptedPath must run before fileMd5 is read, since it stores the fingerprint there.
 * moveFile and subclasses report their outcome through status, read with getStatus after the call,
 * and cancel raises a flag that the copy loop and subclasses poll.
 */
package com.bravimex.secrecy.crypt;

import android.content.Context;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.media.MediaRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class EncryptBase {

    /**
     * Set by subclasses such as EncryptedFile; this class never assigns it.
     */
    protected MediaRecord fileInfo;
    protected Context context;
    /**
     * Filled by buildEncryptedPath with the MD5 of the file head; null before that call or when
     * hashing fails.
     */
    protected String fileMd5;
    // 0: ok, 1: not enough space, 2: source not found, 3: move failed, 4: cancelled
    protected int status;
    /**
     * Set by cancel; moveFile checks it after each read, so a copy stops at the next buffer
     * boundary.
     */
    protected boolean cancelled = false;

    public EncryptBase(Context context) {
        this.context = context;
    }

    /**
     * Overwrites the first bytesRead entries of bytes with a header block of the same size. With 5
     * or more, positions 0-4 get FileHeader(0xa1, bytesRead).toBytes() and the rest random filler;
     * with fewer, only the marker at index 0 is written and the other positions keep what the
     * array already held. bytes must hold at least bytesRead entries, and at least 5 when
     * bytesRead is 5 or more.
     */
    protected static void fillHeader(byte[] bytes, int bytesRead) {
        int i = 0, j = 0;
        Random random = new Random();
        if (bytesRead < 5) {
            bytes[0] = (byte) 0xa1;
        } else {
            FileHeader header = new FileHeader(0xa1, bytesRead);
            byte[] hBytes = header.toBytes();
            while (i < hBytes.length) {
                bytes[j] = hBytes[i++];
                j++;
            }
            while (j < bytesRead) {
                // nextInt() % 256 can be negative; the byte cast keeps only the low 8 bits, so any
                // value serves as filler.
                bytes[j++] = (byte) (random.nextInt() % 256);
            }
        }
    }

    /**
     * Rotates the len bytes from start one place left and XORs each with 0x81: [a, b, c] becomes
     * [b^0x81, c^0x81, a^0x81]. The first byte is saved in last because the loop overwrites it;
     * len must be at least 1.
     */
    protected static void xorRange(byte[] bytes, final int start, final int len){
        int endPos = start + len - 1;
        int last = bytes[start];
        int i = start;
        while (i < endPos) {
            bytes[i] = (byte) ( (int) 0x81 ^ bytes[i + 1] );
            i++;
        }
        bytes[i] = (byte) ( (int) 0x81 ^ last );
    }

    /**
     * Exact inverse of xorRange: rotates one place right and XORs with 0x81, so [b^0x81, c^0x81,
     * a^0x81] returns to [a, b, c]. The last byte is saved first because the loop walks down from
     * the end.
     */
    protected static void xorRangeReverse(byte[] bytes, final int start, final int len){
        int endPos = start + len - 1;
        int last = bytes[endPos];
        int i = endPos;
        while (i > start) {
            bytes[i] = (byte) ( (int) 0x81 ^ bytes[i - 1] );
            i--;
        }
        bytes[i] = (byte) ( (int) 0x81 ^ last );
    }

    /**
     *   文件md5计算函数（只读取文件开头的一块，最多2048字节）
     *
     */
    public static String getFileMD5(String filePath) {
        long beginTime = System.currentTimeMillis();
        String value = null;
        MessageDigest digest;
        FileInputStream fis;
        byte[] buffer = new byte[2048];
        int len;
        byte[] md5Bytes;

        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(filePath);

            if (digest == null) {
                fis.close();
                return value;
            }

            try {
                // One read only, so a short read hashes fewer than 2048 bytes; an empty file is
                // hashed as empty input.
                if ((len = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An unread file has no MD5.
                return value;
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            md5Bytes = digest.digest();
            if (md5Bytes != null) {
                StringBuilder sb = new StringBuilder();
                String temp;
                // Each byte becomes two lowercase hex digits, zero-padded (0x0f gives "0f"), so
                // the result is 32 characters.
                for (int i = 0; i < md5Bytes.length; i++) {
                    temp = Integer.toHexString(0xff & md5Bytes[i]);
                    if (temp == null || sb == null) {
                        return value;
                    }

                    if (temp.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(temp);
                }
                long duration = System.currentTimeMillis() - beginTime;
                AppLog.debug("EncryptBase", "getFileMD5, filePath:" + filePath + ", dur:" + duration);
                value = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Copies srcPath to the file EncryptTool.getUniqueFile gives for destPath and returns its
     * absolute path, or null with status set; the source is left in place. Missing parent
     * directories are created before the space check.
     */
    public String moveFile(String srcPath, String destPath) {
        FileUtils.normalizePath(srcPath);
        String normalizedDestPath = FileUtils.normalizePath(destPath);

        String result = null;

        File destFile = EncryptTool.getUniqueFile(destPath);
        File dir = destFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // check free space
        long freeSpace = FileUtils.getSpaceInfo(normalizedDestPath).freeSpace;
        // Needs at least 1 MiB free and the source size plus 1 MiB below the free space: with 10
        // MiB free, a 9 MiB source fails because 9 + 1 >= 10.
        if (freeSpace < 1048576L) {
            status = 1;
            return result;
        } else {
            File srcFile = new File(srcPath);
            long srcFileSize = srcFile.length();
            if (srcFileSize + 1048576L >= freeSpace) {
                status = 1;
                return result;
            }
        }

        long beginTime = System.currentTimeMillis();
        // then copy the file
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // whether the necessary file is created
            if (!destFile.createNewFile()) {
                status = 3;
                return result;
            }

            in = new FileInputStream(new File(
                    srcPath));
            out = new FileOutputStream(destFile);
            boolean bUsbStorage = StorageManager.getInstance().isUnderUsbOtgPath(normalizedDestPath);
            // 512 KiB buffers for a USB OTG destination, 2 MiB elsewhere.
            int bufferSize = bUsbStorage ? 512 * 1024 : 2048 * 1024;
            byte[] buffer = new byte[bufferSize];
            int read;
            int counter = 0;
            int syncCounter = 2;
            // if it is in cancel mode , we need to try to delete
            // the incomplete file
            while ((read = in.read(buffer, 0, buffer.length)) != -1 && !cancelled) {
                out.write(buffer, 0, read);
                counter++;
                // Every second buffer the data is flushed and fsynced, then the thread sleeps 50
                // ms on USB or 20 ms otherwise.
                if (counter % syncCounter == 0) {
                    out.flush();
                    out.getFD().sync();
                    Thread.sleep(bUsbStorage ? 50 : 20);
                }
            }
            long duration = System.currentTimeMillis() - beginTime;
            AppLog.debug("EncryptBase", "moveFile, after copy, dur:" + duration);
            result = destFile.getAbsolutePath();
            status = 0;
        } catch (FileNotFoundException e) {
            status = 2;
            e.printStackTrace();
        } catch (IOException e) {
            status = 3;
            e.printStackTrace();
        } catch (Exception e) {
            status = 3;
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // The final flush and sync sit in try-finally so the stream is closed even if sync
                // throws.
                if (out != null) {
                    try {
                        out.flush();
                        out.getFD().sync();
                    } finally {
                        //  Close the output stream
                        out.close();
                    }
                }
                long duration = System.currentTimeMillis() - beginTime;
                AppLog.debug("EncryptBase", "moveFile, after flush, dur:" + duration);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A failed copy leaves no partial file behind.
        if (result == null) {
            destFile.delete();
        }
        // A cancelled copy still set result above, so the partial file is removed here; result is
        // cleared only if that delete succeeds.
        if (cancelled) {
            status = 4;
            if (destFile.delete()) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Builds <internal storage>/.tnmyfs/files2/<current millis>_<first 31 of the 32 MD5 hex
     * digits>, creating the directory if absent, and stores the hash in fileMd5 as a side effect.
     * Returns null when there is no internal path or hashing fails; the target file itself is not
     * created.
     */
    public String buildEncryptedPath(String filePath) {
        String targetPath = null;
        String storagePath = StorageManager.getInstance().getInternalPath();
        if (storagePath != null) {
            StringBuilder dir = new StringBuilder(storagePath);
            dir.append(File.separator).append(".tnmyfs/files2");
            File destDir = new File(dir.toString());
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            fileMd5 = getFileMD5(filePath);
            if (fileMd5 != null) {
                dir.append(File.separator);
                dir.append(System.currentTimeMillis()).append("_");
                dir.append(fileMd5.substring(0, 31));
                targetPath = dir.toString();
            }
        }
        return targetPath;
    }

    /**
     * Holds the code left by the last moveFile or encryptFile call, using the codes listed on
     * status.
     */
    public int getStatus() {
        return status;
    }

    public void cancel() {
        cancelled = true;
    }
}
