package com.bravimex.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

/**
 * Text input dialog limited to 255 bytes. OK closes it only when the validator accepts the trimmed
 * text.
 */
public class TextInputDialog extends AlertDialog {

	String text;
	InputValidator validator;
	boolean confirmed = false;
	boolean cancelled = false;

	private String title;
	private String message;
	private View contentView;
	private Handler handler;
	EditText inputEdit;
	Context appContext;

	public TextInputDialog(Context context, 
			String title, String message, String text, InputValidator validator) {
		super(context);
		this.title = title;
		this.message = message;
		this.validator = validator;
		this.text = text;
		appContext= context.getApplicationContext();
	}

	/**
	 * @param text
	 *            : This Str.
	 * @return number of bytes.
	 */
	final int countBytes(String text) {
		// Counts bytes per char: 0x0001–0x007E count 1, up to 0x07FF count 2, above that 3. "aé€"
		// gives 1 + 2 + 3 = 6. 0x0000 and 0x007F count 2, and each surrogate half counts 3.
		int strBytesSize = 0;
		if (!(text == null || text.isEmpty())) {
			int inStrSize = text.length();
			for (int i = 0; i < inStrSize; i++) {
				// Possibility this string containing unicodes chars.
				// Make sure that unicode char's(surrogate code points)
				// are supported in your environment.
				char unicode = text.charAt(i);
				if ((unicode >= 0x0001) && (unicode <= 0x007E)) {// determine whether it is single byte string
					strBytesSize++;
				} else {// multi byte chars
					if (unicode > 0x07FF) {// three-byte encoding
						strBytesSize += 3;
					} else {// two-byte encoding
						strBytesSize += 2;
					}
				} 
			}
			AppLog.debug("TextInputDialog","getStrBytesNum, inStr size =" + strBytesSize + ",inStr =" + text);
		}
		return strBytesSize;
	}

	/**
	 * Setting the textEdit so that only the specified number of bytes can be
	 * entered.
	 * 
	 * @param textEdit
	 * @param maxbytes
	 */

	private void setMaxLength(EditText textEdit, int maxbytes) {
		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new ByteLengthFilter(this, maxbytes, maxbytes);
		textEdit.setFilters(fArray);
	}
	public EditText getInputEdit(){
		return inputEdit;
	}

	protected void attachLengthLimit(EditText textEdit, AlertDialog dialog) {
		// The 255-byte cap is enforced as typing happens by ByteLengthFilter. It replaces any
		// filters already set on the field.
		int maxbytes = 255;
		setMaxLength(textEdit, maxbytes);

		textEdit.addTextChangedListener(new InputTextWatcher(this, dialog));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contentView = getLayoutInflater()
				.inflate(R.layout.textinput_dialog, null);
		setTitle(title);
		setMessage(message);
		
		inputEdit = (EditText) contentView.findViewById(R.id.text);
		inputEdit.setText(text);

		/**
		 * select only the part before the last dot (the file name without
		 * its suffix); otherwise select the whole text.
		 */
		int pos = text.lastIndexOf(".");
		Editable etext = inputEdit.getText();
		if (pos > 0) {
			Selection.setSelection(etext, 0, pos);
		} else {
			Selection.setSelection(etext, 0, text.length());
		}

		attachLengthLimit(inputEdit, this);
		setView(contentView);
		// The null listener is replaced later by PositiveButtonBinder, so OK does not dismiss
		// before validation.
		setButton(AlertDialog.BUTTON_POSITIVE, appContext.getString(android.R.string.ok), (OnClickListener) null);

		// The button exists only after super.onCreate builds the dialog view, so binding is posted
		// for later.
		contentView.postDelayed(new PositiveButtonBinder(this), 300);

		setButton(AlertDialog.BUTTON_NEGATIVE, appContext.getString(android.R.string.cancel), (OnClickListener) null);
		// super.onCreate runs last so the view and buttons set above are part of the built dialog.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLog.debug("TextInputDialog", "TextInputDialog onStart ...");

		inputEdit.setFocusable(true);
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();

		handler = new Handler();
		// The keyboard is requested 100 ms after focus. onStop drops the pending request if the
		// dialog closes first.
		handler.postDelayed(new ShowKeyboardRunnable(this), 100);
	}

	@Override
	protected void onStop() {
		super.onStop();

		AppLog.debug("TextInputDialog", "TextInputDialog onStop ...");
		if(handler != null)
			handler.removeCallbacksAndMessages(null);

	}
}
