/*
 * Base text watcher that rewrites a field of more than four characters into spaced card format
 * when it isn't already, with the cursor at the end; subclasses supply the other callbacks.
 */
package ir.torverex.irancelli.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ir.torverex.irancelli.model.BankCard;

public abstract class TextWatcherBase implements TextWatcher {
	EditText edit;
	
	public TextWatcherBase(EditText editText){
		edit = editText;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 4){
			String curNum = s.toString();
			if (!BankCard.isSpacedFormat(curNum)) {
				// Detached during setText so the rewrite doesn't re-enter this watcher; formatting
				// errors are swallowed and it is re-attached in every case.
				edit.removeTextChangedListener(this);
				try{
					String formatted = BankCard.formatWithSpaces(curNum);
					edit.setText(formatted);
					edit.setSelection(formatted.length());
				} catch (Throwable ignored) {}
				edit.addTextChangedListener(this);
			}
		}
	}
	
}
