package com.bravimex.secrecy.task;

import android.content.Context;

import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.statistics.AnalyticsTracker;
import com.bravimex.secrecy.crypt.EncryptFile;

import java.io.File;
import java.util.ArrayList;

public class DecryptTask extends AbstractEncryptTask {
	/**
	 * the target dir into which we are going to decrypt the encrypted files
	 */
	private String targetDir;
	private EncryptFile currentCrypt = null;

	public DecryptTask(Context context, ArrayList<String> encrypts, TaskListener listener, String targetDir) {
		super(context, encrypts, listener);
		this.targetDir = targetDir;
	}

	/**
	 * start decrypt
	 * @param params
	 * @return results
	 */
	protected ArrayList<String> decryptFiles(Void... params) {
		AnalyticsTracker.logFileOperation(context, "file_decrypt");

		for (String srcPath : paths) {
			if (this.stopRequested) {
				reportProgress(4);
				break;
			}

			String destPath = null;
			if (targetDir != null) {
				// If targetDir ends with a separator, the separator is not added again.
				if (targetDir.endsWith(File.separator)) {
					destPath = targetDir + FileUtils.getFileName(srcPath);
				} else {
					destPath = targetDir + File.separator + FileUtils.getFileName(srcPath);
				}
			}

			EncryptFile encrypt = new EncryptFile(context, srcPath, false);
			currentCrypt = encrypt;
			// A null destPath is passed through when no target dir was given.
			String result = encrypt.restore(destPath);

			// doneCount counts failed files as well, before the null check stops the loop.
			this.doneCount++;
			reportProgress(encrypt.getStatus());

			// The first failure ends the batch; later files are left untouched.
			if (result == null) {
				break;
			}
			this.results.add(result);
		}

		currentCrypt = null;
		return this.results;
	}

    @Override
    public void requestStop() {
        super.requestStop();
        // Cancels the file in progress instead of waiting for it to finish before the flag is
        // checked. The field is read once, since the background loop may clear it meanwhile.
        EncryptFile current = currentCrypt;
        if (current != null) {
            current.cancel();
        }
    }

	@Override
	protected Object doInBackground(Object[] params) {
		return decryptFiles((Void[]) params);
	}

}
