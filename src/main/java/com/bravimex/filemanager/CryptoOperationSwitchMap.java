package com.bravimex.filemanager;

import com.bravimex.secrecy.selector.FileOperation;

/**
 * Ordinal-to-case table for FileOperation; a constant missing at run time leaves its slot 0
 * instead of failing the class load.
 */
class CryptoOperationSwitchMap {

	static final int $SwitchMap$com$ape$secrecy$selector$FileOperation[];

	static {
		$SwitchMap$com$ape$secrecy$selector$FileOperation = new int[FileOperation
				.values().length];
		try {
			$SwitchMap$com$ape$secrecy$selector$FileOperation[FileOperation.encrypt
					.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror2) {
		}
		try {
			$SwitchMap$com$ape$secrecy$selector$FileOperation[FileOperation.decrypt
					.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror1) {
		}
		try {
			$SwitchMap$com$ape$secrecy$selector$FileOperation[FileOperation.delete
					.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
	}
}
