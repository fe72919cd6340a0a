/*
 * Static table from each FileOperation ordinal to a case number: encrypt 1, decrypt 2, delete 3;
 * any other operation stays 0.
 */
package com.bravimex.filemanager;

import com.bravimex.secrecy.selector.FileOperation;

class CryptoOperationSwitchMap {

	static final int[] fileOperationCases;

	static {
		fileOperationCases = new int[FileOperation
				.values().length];
		// Each store has its own try, so a missing enum constant leaves only that slot at 0.
		try {
			fileOperationCases[FileOperation.encrypt
					.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			fileOperationCases[FileOperation.decrypt
					.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			fileOperationCases[FileOperation.delete
					.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
