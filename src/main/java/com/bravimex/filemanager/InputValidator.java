/*
 * Decides whether entered text is accepted; PositiveClickListener dismisses the dialog only on
 * true.
 */
package com.bravimex.filemanager;

public interface InputValidator {
	boolean validate(String text);
}
