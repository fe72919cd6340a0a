/*
 * Encrypts each listed file through EncryptedFile in order and collects the returned paths as
 * results. Each attempted file raises doneCount and reports its encryptor's status. A stop request
 * reports status 4 and ends the loop.
 */
package com.bravimex.secrecy.task;

import android.content.Context;

import com.bravimex.filemanager.statistics.AnalyticsTracker;
import com.bravimex.secrecy.crypt.EncryptedFile;

import java.io.File;
import java.util.ArrayList;

/**
 * used to encrypt file
 */
public class EncryptTask extends AbstractEncryptTask {
	private EncryptedFile currentEncrypt = null;

	public EncryptTask(Context context, ArrayList<String> paths, TaskListener listener) {
		super(context, paths, listener);
	}

	protected ArrayList<String> encryptFiles(Void... params) {
		AnalyticsTracker.logFileOperation(context, "file_encrypt");

		for (String src : this.paths) {
			if (this.stopRequested) {
				reportProgress(4);
				break;
			}
			// Null paths and deleted empty files are skipped without raising doneCount, so done
			// can end below total.
			if (src == null) {
				continue;
			}

			File file = new File(src);
			// remove empty files
			if (file.exists() && file.length() <= 0) {
				file.delete();
			} else {
				currentEncrypt = new EncryptedFile(context, src);
				String result = currentEncrypt.encryptFile(false);

				this.doneCount++;
				reportProgress(currentEncrypt.getStatus());

				// A null result ends the whole batch, so later files are left unencrypted.
				if (result == null) {
					break;
				}
				this.results.add(result);
			}
		}

		currentEncrypt = null;
		return this.results;
	}

	@Override
	public void requestStop() {
		super.requestStop();
		// Read once: the background loop may clear the field meanwhile.
		EncryptedFile current = currentEncrypt;
		if (current != null) {
			current.cancel();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return encryptFiles((Void[]) params);
	}
}
