/*
 * Selection modes; parseIntent only reads SelectOtherFiles as an intent subtype and turns it into
 * SelectFiles.
 */
package com.bravimex.secrecy.selector;

public enum SelectType {
	SelectFiles,
	SelectFolder,
	SelectOtherFiles,
}
