/*
 * Deletes each encrypted file in the given list through EncryptFile.removeFiles, in order. Each
 * path counts as a result and raises doneCount, with throttled progress reports under status 0. A
 * stop request ends the loop before the next file without any status event.
 */
package com.bravimex.secrecy.task;

import android.content.Context;

import com.bravimex.secrecy.crypt.EncryptFile;

import java.util.ArrayList;

public class DeleteTask extends AbstractEncryptTask {

	public DeleteTask(Context context, ArrayList<String> encrypts, TaskListener listener) {
		super(context, encrypts, listener);
	}

	protected ArrayList<String> deleteFiles(Void... params) {
		
		for (String encrypt : this.paths) {
			if (this.stopRequested) {
				break;
			}
			EncryptFile encryptedFile = new EncryptFile(context, encrypt, false);
			encryptedFile.removeFiles();
			this.results.add(encrypt);
			this.doneCount++;
			reportProgress(0);
		}
		
		return this.results;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return deleteFiles((Void[]) params);
	}

}
