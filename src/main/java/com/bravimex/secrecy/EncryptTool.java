/*
 * Static helpers for the encryption feature, with no state of their own. getDecryptedPath and
 * reencryptDecrypted share the TempDecryptManager records keyed by file id: the first decrypts a
 * file once and records its plain path, and the second encrypts it again and drops that record, so
 * it does nothing unless the first ran. saveFilePathList or saveFilePathSet writes a list of paths
 * to one fixed file in the external cache dir. readPathsFromFile reads such a file back and
 * deletes it. The other helpers check whether the feature is present, build fitted thumbnails,
 * pick unused file names and keep per-key prompt flags in the default shared preferences.
 */
package com.bravimex.secrecy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.bravimex.SystemProperties;
import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileManagerConfig;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.crypt.EncryptFile;
import com.bravimex.secrecy.crypt.EncryptedFile;
import com.bravimex.secrecy.media.TempDecryptRecord;
import com.bravimex.secrecy.provider.TempDecryptManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EncryptTool {

    /**
     * Returns null when the internal storage path is unknown; otherwise a hidden subfolder under
     * it, e.g. /x gives /x/.tnmyfs/files2.
     */
    public static String getEncryptFilesDir() {
        String mountPath = StorageManager.getInstance().getInternalPath();
        return mountPath == null ? null : mountPath + File.separator + ".tnmyfs/files2";
    }

    /**
     * Returns the plaintext path for an encrypted file id. The file is decrypted only once,
     * and a record of owner 1 keyed by the id is kept. Later calls then return the stored path
     * without decrypting again.
     */
    public static String getDecryptedPath(Context context, long id) {
        TempDecryptManager mTempDecryptManager = TempDecryptManager.getInstance(context);
        String plainPath;
        TempDecryptRecord record = mTempDecryptManager.findByFileId(id);
        // No record means this id has not been decrypted yet, or reencryptDecrypted has since
        // removed its record, so decrypt now and store the plain path.
        if (record == null) {
            EncryptFile encryptFile = new EncryptFile(context, id);
            encryptFile.decryptIfNeeded();
            record = new TempDecryptRecord();
            record.setFileId(id);
            record.setFilePath(encryptFile.getPlainPath());
            record.setOwner(1);
            mTempDecryptManager.insert(record);
            plainPath = encryptFile.getPlainPath();
        } else {
            plainPath = record.getFilePath();
        }
        return plainPath;
    }

    /**
     * Re-encrypts a file that was decrypted earlier and drops its temp record. Returns false
     * when there is no record for the id.
     */
    public static boolean reencryptDecrypted(Context context, long id) {
        TempDecryptManager mTempDecryptManager = TempDecryptManager.getInstance(context);
        TempDecryptRecord record = mTempDecryptManager.findByFileId(id);
        boolean flag = false;
        if (record != null) {
            EncryptedFile encryptedFile = new EncryptedFile(context, id);
            // The record is deleted whatever encryptFile returns; only a non-null encrypted path
            // makes the result true.
            String encryptedPath = encryptedFile.encryptFile(true);
            mTempDecryptManager.deleteByFileId(id);
            flag = encryptedPath != null;
        }
        return flag;
    }

    /**
     * True only when FileManagerConfig enables encryption and an installed package has exactly the
     * name below; the scan stops at the first match.
     */
    public static boolean isEncryptManagerInstalled(Context context) {
        boolean flag = false;
        if (FileManagerConfig.isHaveEncrypt()) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.bravimex.encryptmanager")) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Inserts a space and a counter before the extension until the name is free. Each attempt is
     * rebuilt from the original string, so counters do not pile up. If FileUtils splits /a/b.txt
     * into /a/b and txt, and that file exists, the tries are /a/b 1.txt, then /a/b 2.txt, and so
     * on. A free original name is returned unchanged.
     */
    public static File getUniqueFile(String fileStr) {
        File f = new File(fileStr);
        int number = 1;
        while (f.exists()) {
            String partName = FileUtils.removeExtension(fileStr);
            String suffix= FileUtils.getExtension(fileStr);
            StringBuilder sb = new StringBuilder();
            sb.append(partName);
            sb.append(" ");
            sb.append(number);
            sb.append(".");
            sb.append(suffix);
            f = new File(sb.toString());
            number++;
        }
        return f;
    }

    /**
     * Returns null when the file is missing or no frame can be taken. The micro thumbnail is
     * centre-cropped to at most width by height, never enlarged, and OPTIONS_RECYCLE_INPUT
     * recycles the uncropped bitmap.
     */
    public static Bitmap decodeVideoThumbnail(String filePath, final int width, final int height) {
        File image = new File(filePath);
        if (!image.exists()) {
            return null;
        }
        Bitmap tempBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        if (tempBitmap != null) {
            int bWidth = tempBitmap.getWidth() < width ? tempBitmap.getWidth() : width;
            int bHeight = tempBitmap.getHeight() < height ? tempBitmap.getHeight() : height;
            tempBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, bWidth, bHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return tempBitmap;
    }

    /**
     * Type 1 is decoded as an image and type 3 as a video frame; any other type yields null.
     */
    public static Bitmap loadThumbnail(String filePath, int maxWidth, int maxHeight,
            int type) {
        Bitmap bitmap = null;
        switch (type) {
        case 1:
            bitmap = decodeCroppedBitmap(filePath, maxWidth, maxHeight);
            break;
        case 3:
            bitmap = decodeVideoThumbnail(filePath, maxWidth, maxHeight);
            break;
        default:
            break;
        }
        return bitmap;
    }

    /**
     * Returns null for a zero box dimension, which also prevents division by zero below. The first
     * decode only fills outWidth and outHeight, so the full image is not loaded just to measure
     * it.
     */
    public static Bitmap decodeCroppedBitmap(String path, int maxWidth, int maxHeight) {
        if (maxWidth == 0 || maxHeight == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        final int wm = opts.outWidth;
        final int hm = opts.outHeight;

        // Match the target box orientation to the image orientation
        if ((wm - hm) * (maxWidth - maxHeight) < 0) {
            int temp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = temp;
        }

        // The sample size is the smaller of the two integer ratios, at least 1, so the decoded
        // image keeps at least the box size on one side, e.g. 4000x3000 into 400x300 asks for 10.
        // BitmapFactory may round this down to a power of two.
        final int wMultiTime = opts.outWidth / maxWidth;
        final int hMultiTime = opts.outHeight / maxHeight;
        int remainder = (wMultiTime < hMultiTime) ? wMultiTime : hMultiTime;
        if (remainder < 1) {
            remainder = 1;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = remainder;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        Bitmap dstBitmap = null;

        // After the real decode, outWidth and outHeight hold the subsampled size. They are not
        // positive when the file could not be decoded, and then the result is null.
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            final float widthScale = ((float) maxWidth) / opts.outWidth;
            final float heightScale = ((float) maxHeight) / opts.outHeight;
            // The smaller scale fits the whole image inside the box, and the cap at 1 keeps small
            // images from being enlarged, e.g. 500x375 into 400x300 gives 0.8 and yields 400x300.
            float scale = (widthScale < heightScale) ? widthScale : heightScale;
            if (scale > 1.0f) {
                scale = 1.0f;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            // The crop offsets centre the box on the scaled bitmap and clamp at 0. The width and
            // height clamp to the bitmap, so an image smaller than the box is returned whole.
            int x = ((bitmap.getWidth() - maxWidth) / 2) <= 0 ? 0 : (bitmap.getWidth() - maxWidth) / 2;
            int y = ((bitmap.getHeight() - maxHeight) / 2) <= 0 ? 0 : (bitmap.getHeight() - maxHeight) / 2;
            int w = maxWidth >= bitmap.getWidth() ? bitmap.getWidth() : maxWidth;
            int h = maxHeight >= bitmap.getHeight() ? bitmap.getHeight() : maxHeight;
            dstBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
        }
        return dstBitmap;
    }

    /**
     * Needs the encrypt config flag. From API 24 a system property must equal "1", with "0" as its
     * default; on older releases an activity must answer at least one of two check actions.
     */
    public static boolean isEncryptSupported(Context context) {
        boolean isEncryptSupported = false;
        if (FileManagerConfig.isHaveEncrypt()) {
            if (Build.VERSION.SDK_INT >= 24) {
                isEncryptSupported = "1".equals(SystemProperties.get("ro.tinno.fingerprint.support", "0"));
            } else {
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> lists = packageManager.queryIntentActivities(
                        new Intent("action.encryptmanager.check.activity"), PackageManager.GET_ACTIVITIES);
                List<ResolveInfo> listss = packageManager.queryIntentActivities(
                        new Intent("action.settings.encryptmanager.check.activity"), PackageManager.GET_ACTIVITIES);
                // False only when both query results are null or empty.
                isEncryptSupported = !((lists == null || lists.isEmpty()) && (listss == null || listss.isEmpty()));
            }
        }
        return isEncryptSupported;
    }

    /**
     * Reads one path per line; a null path gives an empty list. A missing file or a read error is
     * logged, and the lines read so far are returned. The file is deleted in finally, even after
     * an error, so each saved list is consumed by one read.
     */
    public static ArrayList<String> readPathsFromFile(String path) {
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        ArrayList<String> paths = new ArrayList<String>();
        if (path != null) {
            try {
                inputStream = new FileInputStream(path);
                reader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(reader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    paths.add(line);
                    AppLog.debug("EncryptTool", "读取文件中存放的路径：" + line);
                }
            } catch (FileNotFoundException e) {
                AppLog.debug("EncryptTool", "The File doesn't not exist.");
            } catch (IOException e) {
                AppLog.debug("EncryptTool", e.getMessage());
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        AppLog.debug("EncryptTool", e.getMessage());
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        AppLog.debug("EncryptTool", e.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLog.debug("EncryptTool", e.getMessage());
                    }
                }
                // Deletion runs only after all three streams have been closed.
                File file = new File(path);
                file.delete();
            }
        }
        return paths;
    }

    /**
     * Writes each filePath plus CRLF to needEncryptFilesPath.txt in the external cache dir,
     * replacing any earlier list, and returns that path even when writing failed. getBytes uses
     * the platform default charset, and readPathsFromFile reads the lines back.
     */
    public static String saveFilePathList(Context context, ArrayList<FileItem> fileItemArrayList) {
        String str = context.getExternalCacheDir() + "/needEncryptFilesPath.txt";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(str);
            for (FileItem fileItem : fileItemArrayList) {
                fileOutputStream.write((fileItem.filePath + "\r\n").getBytes());
            }
            fileOutputStream.flush();
            AppLog.debug("EncryptTool", "add need_encrypt_files_path success !");
        } catch (FileNotFoundException e) {
            AppLog.debug("EncryptTool", "The File doesn't not exist.");
        } catch (IOException e) {
            AppLog.debug("EncryptTool", e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    AppLog.debug("EncryptTool", e.getMessage());
                }
            }
        }
        return str;
    }

    /**
     * Same as saveFilePathList, but line order follows HashSet iteration rather than insertion.
     * Both methods write to the same file, so the latest call replaces the earlier list.
     */
    public static String saveFilePathSet(Context context, HashSet<FileItem> fileItemArrayList) {
        String str = context.getExternalCacheDir() + "/needEncryptFilesPath.txt";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(str);
            for (FileItem fileItem : fileItemArrayList) {
                fileOutputStream.write((fileItem.filePath + "\r\n").getBytes());
            }
            fileOutputStream.flush();
            AppLog.debug("EncryptTool", "add need_encrypt_files_path success !");
        } catch (FileNotFoundException e) {
            AppLog.debug("EncryptTool", "The File doesn't not exist.");
        } catch (IOException e) {
            AppLog.debug("EncryptTool", e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    AppLog.debug("EncryptTool", e.getMessage());
                }
            }
        }
        return str;
    }

    /**
     * Each key has its own boolean stored under the prefix withoutUsbPrompted_; a key that was
     * never set reads as false.
     */
    public static boolean isWithoutUsbPrompted(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("withoutUsbPrompted_" + key, false);
    }

    public static void setWithoutUsbPrompted(Context context, String key, boolean status) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the preference synchronously on the calling thread before returning.
        preferences.edit().putBoolean("withoutUsbPrompted_" + key, status).commit();
    }
}
