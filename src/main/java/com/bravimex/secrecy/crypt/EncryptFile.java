/*
 * Looks up the stored record for one protected file and works on two files on disk: the file at
 * the record's encrypt path, and a companion file at the same path with "_crypt" appended.
 * decryptIfNeeded must succeed before restore moves anything. It reads the file's first byte as a
 * version, may rebuild the start of the file from the companion, and then compares the file's MD5
 * with the stored one. restore then moves the file out and, on status 0, deletes the record and
 * both files; on status 1 it hands the record id to EncryptedFile.encryptFile. fileInfo, context
 * and status are shared with the base class.
 */
package com.bravimex.secrecy.crypt;

import android.content.Context;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.filemanager.media.MediaStoreHelper;
import com.bravimex.secrecy.media.MediaRecord;
import com.bravimex.secrecy.provider.TempDecryptManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptFile extends EncryptBase {
	private File plainFile;  	 //当前文件对象。
	/**
	 * Holds the same path as plainFile plus "_crypt"; recoverFromBackup reads the saved start of
	 * plainFile from it. Both fields stay null when no record is found.
	 */
	private File encryptedFile;  //加密后的文件对象。
	
	/**
	 * Loads the record by its provider id. If none exists, fileInfo and both file fields stay
	 * null, and decryptIfNeeded then returns false with status 2.
	 */
	public EncryptFile(Context context, long fileId) {
		super(context);
		fileInfo = MediaRecord.findById(context, fileId);
		if (fileInfo != null) {
			String plainFilePath = fileInfo.getEncryptPath();
			plainFile		= new File(plainFilePath);			
			encryptedFile = new File(plainFilePath + "_crypt");
		}
	}
	
	/**
	 * Finds the record by its encrypt path when isEncryptedPath is true, otherwise by its original
	 * path. A null path skips the lookup and leaves every field null.
	 */
	public EncryptFile(Context context, String filePath, boolean isEncryptedPath) {
		super(context);
		if (filePath != null) {
			fileInfo = MediaRecord.findByPathOrEncrypted(context, filePath, isEncryptedPath);
			if (fileInfo != null) {
				plainFile		= new File(fileInfo.getEncryptPath());				
				encryptedFile = new File(fileInfo.getEncryptPath() + "_crypt");
			}
		}
	}
	
	/**
	 * Reads the first byte as a signed value, so the result lies in -128..127. Any failure to open
	 * or read yields 0, which decryptIfNeeded treats like any version it does not list.
	 */
	private int readVersion() {
		int versionNo = 0;
		RandomAccessFile rafDecryped = null;
		try {
			rafDecryped = new RandomAccessFile(this.plainFile, "rws");
			versionNo = rafDecryped.readByte();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rafDecryped != null) {
				try {
					rafDecryped.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return versionNo;
	}

	/**
	 * Both files begin with a header parsed from up to 5 bytes. The companion's header length says
	 * where the saved bytes start, and the plain file's header length says how many to copy. For
	 * example, lengths 5 and 1024 copy bytes 5..1028 of the companion over bytes 0..1023 of the
	 * plain file. The method returns true only when the markers match and the whole count was
	 * read.
	 */
	private boolean recoverFromBackup() {
		boolean success = false;
		RandomAccessFile rafEncrypted = null;
		RandomAccessFile rafDecryped = null;
		try {
			rafEncrypted = new RandomAccessFile(encryptedFile, "rws");
			rafDecryped = new RandomAccessFile(plainFile, "rws");
			
			byte[] buf = new byte[5];
			int readNum = 0;
			readNum = rafEncrypted.read(buf);
			FileHeader heaEncrypted = FileHeader.parse(buf, readNum);
			
			readNum = rafDecryped.read(buf);
			FileHeader heaDecrypted = FileHeader.parse(buf, readNum);

			// An unparsable plain header or a marker mismatch leaves the file untouched, and the
			// method returns false.
			if (heaDecrypted == null || heaDecrypted.getMarker() != heaEncrypted.getMarker()) {
				//不匹配的备份文件。
			} else {
				byte[] originContent = new byte[heaDecrypted.getLength()];
				rafEncrypted.seek(heaEncrypted.getLength());
				int num = rafEncrypted.read(originContent);
				if (num == originContent.length) {  //成功读取需要的字节数。
					// xorRangeReverse turns the saved bytes back in place before they overwrite
					// the start of the file.
					xorRangeReverse(originContent, 0, num);
					//恢复文件到原来的位置。
					rafDecryped.seek(0);
					rafDecryped.write(originContent, 0, num);
					
					success = true;
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			AppLog.error("EncryptBase", "error:, file:" + this.plainFile);
			e.printStackTrace();
		} finally {
			if (rafEncrypted != null) {
				try {
					rafEncrypted.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rafDecryped != null) {
				try {
					rafDecryped.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
	/**
	 * Throws NullPointerException when no record was found, because plainFile is then null.
	 */
	public String getPlainPath() {
		return plainFile.getAbsolutePath();
	}
	
	/**
	 * Returns the path the file ended up at, or null when decryption or the move fails. A null
	 * restoreFilePath means the record's original path is used.
	 */
	public String restore(String restoreFilePath) {
		String resultFilePath = null;
		if (decryptIfNeeded()) {
			if (fileInfo != null) {
				if (restoreFilePath == null) {
					restoreFilePath = fileInfo.getPath();
					//如果在外置sdcard，则判断当前的外置sdcard是否和数据库中的相同
					if (fileInfo.isSdcardFile()) {
						String curSdcardPath = StorageManager.getInstance().getExternalPath();
						// When the stored path no longer starts with the current external storage
						// root, the old root is cut off and the current one is put in front. For
						// example, /storage/A/DCIM/x.jpg with origin /storage/A and current root
						// /storage/B becomes /storage/B/DCIM/x.jpg. With no stored origin, the cut
						// uses the current root's length instead.
						if (curSdcardPath != null
								&& !restoreFilePath.startsWith(curSdcardPath)  //当前文件并不在外置Sdcard的位置。需要更新记录中外置SDcard的路径
								) {
							String originSdcardPath = fileInfo.getOriginSdcardPath();
							int offset = curSdcardPath.length();
							if (originSdcardPath != null && !originSdcardPath.isEmpty()) {
								offset = originSdcardPath.length();
							}
							restoreFilePath = curSdcardPath + restoreFilePath.substring(offset);
						}
					}
				}
				
				AppLog.info("EncryptBase", "restore, restoreFilePath:" + restoreFilePath);
				resultFilePath = moveFile(plainFile.getAbsolutePath(), restoreFilePath);

				// The record, the companion and the source file are removed only when the move
				// gave a path and status is 0. Status 1 sends the record id to
				// EncryptedFile.encryptFile instead.
				if (resultFilePath != null && status == 0) {
					fileInfo.delete(context);
					encryptedFile.delete();
					plainFile.delete();
					new MediaStoreHelper(context).refreshFile(resultFilePath);   //刷新进文件管理目录中。
				} else if (status == 1) {
					new EncryptedFile(context, fileInfo.getId()).encryptFile(true);
				}
			}
		}
		AppLog.info("EncryptBase", "In restore, resultFilePath:" + resultFilePath);
		return resultFilePath;
		
	}
	
	/**
	 * Returns true when the file at the plain path is ready to use. If TempDecryptManager already
	 * holds the file, only that entry is dropped and no check runs. Otherwise version -95 runs
	 * recoverFromBackup, and every other version, -94 included, keeps success true. After that,
	 * the file's MD5 must equal the stored one.
	 */
	public boolean decryptIfNeeded() {
		boolean success = true;
		if (this.plainFile != null 
				&& this.plainFile.exists() 
				&& this.encryptedFile.exists()) {
			//检查文件是否已经在临时解密目录中，如果已经存在，则只需要删除清理记录。
			if (TempDecryptManager.getInstance(context).findByFileId(fileInfo.getId()) != null) {
				TempDecryptManager.getInstance(context).deleteByFileId(fileInfo.getId());
			} else {
				int versionNo = readVersion();
				long ts1 = System.currentTimeMillis();
				AppLog.info("EncryptBase", "decrpt file, versionNo:" + versionNo);
				//其他版本号按正常的加密文件处理。
				switch (versionNo) {
				case -95:  //加密文件错误，需要从编码文件中恢复。
					success = recoverFromBackup();
					break;
				case -94:  //无需解密。
					success = true;
					break;
				}
				
				if (success && this.plainFile != null) {
					String md5 = getFileMD5(plainFile.getAbsolutePath());
					if (md5 == null || !md5.equals(fileInfo.getMd5())) {
						success = false;
					}
				}
				
				long dur = System.currentTimeMillis() - ts1;
				AppLog.info("EncryptBase", "decrpt file, dur:" + dur + ", result:" + success);
			}
		} else {
			// Status 2 marks that the record or one of the two files is missing.
			success = false;
			this.status = 2;
		}
		return success;
	}
	
	/**
	 * Deletes the record and both files without checking each result, and returns true whenever a
	 * record was found.
	 */
	public boolean removeFiles() {
		boolean success = false;
		if (this.fileInfo != null) {
			this.fileInfo.delete(context);
			encryptedFile.delete();
			plainFile.delete();
			success = true;
		}
		return success;
	}

}
