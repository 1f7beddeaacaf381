/*
 * Reformats the content of an EditText after each edit. It strips the existing commas, regroups
 * the digits through NumberFormatter.formatWithCommas, writes the result back and moves the cursor
 * to the end.
 */
package ir.torverex.irancelli.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ir.torverex.irancelli.config.NumberFormatter;

public class PhoneTextWatcher implements TextWatcher {

    EditText editText;

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String sPhone;

        if (editable.length() > 0) {
            // Detach while rewriting the text so this watcher isn't re-triggered
            editText.removeTextChangedListener(this);
            try {
                String originalString = editable.toString();
                // Commas are removed first so that formatting starts from bare digits; for example
                // "1,2345" becomes "12345" before regrouping.
                String str = originalString.replace(",", "");
                sPhone = NumberFormatter.formatWithCommas(str);

                editText.setText(sPhone);
                // setText resets the selection, so the cursor is moved back to the end of the new
                // text.
                editText.setSelection(editText.getText().length());

            } catch (Throwable throwable) {
            }
            // The watcher is re-attached even when formatting throws, so it keeps working; empty
            // text is left untouched.
            editText.addTextChangedListener(this);
        }
    }
}
