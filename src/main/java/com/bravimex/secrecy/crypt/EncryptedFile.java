/*
 * Encrypts one file by scrambling only its head. A path-based instance names a destination, copies
 * the file there with moveFile, replaces its first bytes (up to 1024) with a header and random
 * filler, and keeps those original bytes scrambled in a sibling "_crypt" file. Once the media
 * record is saved, the source is removed from the media index and deleted. An id-based instance
 * loads an existing record and points both paths at its stored encrypted file.
 */
package com.bravimex.secrecy.crypt;

import android.content.Context;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.media.MediaStoreHelper;
import com.bravimex.secrecy.media.MediaRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptedFile extends EncryptBase {
    /**
     * Planned destination; encryptFile replaces it with the path moveFile actually used, or null
     * on failure or cancel.
     */
    private String encryptedPath;
    private String sourcePath;

    /**
     * If no record exists, both paths stay null and encryptFile returns null at once.
     */
    public EncryptedFile(Context context, long id) {
        super(context);
        fileInfo = MediaRecord.findById(context, id);
        if (fileInfo != null) {
            encryptedPath = fileInfo.getEncryptPath();
            sourcePath = encryptedPath;
        }
    }

    /**
     * The destination and fileMd5 are computed first; only if that works is the record found by
     * path and given the MD5, encrypted path and thumbnail. encryptFile stores the record later.
     */
    public EncryptedFile(Context context, String filePath) {
        super(context);

        if (filePath != null) {
            sourcePath = filePath;
            encryptedPath = buildEncryptedPath(filePath);
            if (encryptedPath != null) {
                fileInfo = MediaRecord.findByPath(context, filePath);
                fileInfo.setMd5(fileMd5);
                fileInfo.setEncryptPath(encryptedPath);
                fileInfo.loadThumbnail(context);
            }
        }
    }

    /**
     * Works on srcFile in place: reads its first min(length, 1024) bytes, overwrites them with a
     * header block of the same size, and writes <path>_crypt as a 1024-byte header (length field
     * 1024) followed by those original bytes run through xorRange. Later bytes are untouched.
     * Returns false for a missing or empty file or any I/O error. Example: a 3-byte file [x, y, z]
     * becomes [0xa1, 0, 0], and _crypt ends with [y^0x81, z^0x81, x^0x81].
     */
    private boolean encryptFileV1(File srcFile) {
        boolean success = false;
        long fileLen = srcFile.length();
        if (srcFile.exists() && fileLen != 0) {
            RandomAccessFile rafSrc = null;
            RandomAccessFile rafDec = null;

            int bufLen = (int) (fileLen <= 1024 ? fileLen : 1024);
            byte[] bytes = new byte[bufLen];
            byte[] headBytes = new byte[1024];
            AppLog.debug("EncryptBase", "In encryptFileV1, srcFile.len:" + fileLen + ", bufLen:" + bufLen);

            try {
                rafSrc = new RandomAccessFile(srcFile, "rws");
                rafSrc.seek(0);
                int bytesRead = rafSrc.read(bytes, 0, bytes.length);
                // Rewinds so the header overwrites exactly the bytes just read.
                rafSrc.seek(0);

                // 写头文件
                fillHeader(headBytes, bytesRead);
                rafSrc.write(headBytes, 0, bytesRead);

                // 打乱原始开头字节
                xorRange(bytes, 0, bytesRead);

                // 原始开头字节另存到 _crypt 文件
                String decPath = srcFile.getAbsolutePath() + "_crypt";
                rafDec = new RandomAccessFile(decPath, "rws");
                // headBytes is reused and rewritten as a full 1024-byte header, so the saved bytes
                // always start at offset 1024 of _crypt.
                fillHeader(headBytes, 1024);
                rafDec.write(headBytes, 0, headBytes.length);
                rafDec.write(bytes, 0, bytesRead);

                success = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rafSrc != null) {
                    try {
                        rafSrc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (rafDec != null) {
                    try {
                        rafDec.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns encryptedPath on success, or null with status giving the reason. With inPlace the
     * file at sourcePath is scrambled directly and no record is saved here; otherwise it is first
     * copied to encryptedPath.
     */
    public String encryptFile(boolean inPlace) {
        String encryptedFilePath = null;
        if (sourcePath == null) {
            return encryptedFilePath;
        }

        boolean encryptResult = false;

        File srcFile = new File(sourcePath);
        if (encryptedPath == null
                || !srcFile.exists()) {
            status = 2;
            return encryptedFilePath;
        } else {
            File encryptedFile;
            if (inPlace) {
                encryptedFile = srcFile;
            } else {
                encryptedPath = moveFile(srcFile.getAbsolutePath(), encryptedPath);
                if (encryptedPath == null) {
                    return encryptedFilePath;
                }
                encryptedFile = new File(encryptedPath);
            }
            long beginTime = System.currentTimeMillis();
            // header marker 0xa1 selects the V1 format
            int encryptVersion = -95;
            // -95 is 0xa1 read as a signed byte (161 - 256), the marker fillHeader writes.
            switch (encryptVersion) {
                case -95: {
                    encryptResult = encryptFileV1(encryptedFile);
                    break;
                }
            }
            // A cancel seen here discards the result even if the scramble succeeded.
            if (cancelled) {
                status = 4;
                encryptedPath = null;
                encryptResult = false;
            }
            long duration = System.currentTimeMillis() - beginTime;
            AppLog.debug("EncryptBase", "encrypt file, dur0:" + duration);
            if (encryptResult && !inPlace) {
                // The source goes only once its record is stored; without one it could not come back.
                if (fileInfo.save(context)) {
                    // The media store entry goes first, then the file itself.
                    MediaStoreHelper mediaStoreHelper = new MediaStoreHelper(context);
                    mediaStoreHelper.delete(sourcePath);
                    srcFile.delete();
                } else {
                    // If the record cannot be saved, the source is kept and the call fails with
                    // status 3.
                    status = 3;
                    encryptResult = false;
                }
            }
            duration = System.currentTimeMillis() - beginTime;
            AppLog.debug("EncryptBase", "encrypt file, dur:" + duration + ", encryptResult:" + encryptResult);
            encryptedFilePath = encryptResult ? encryptedPath : null;
        }
        return encryptedFilePath;
    }
}
