package com.beltevan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Clears the error a screen set on its field once the user types in it. */
public class GenericTextWatcher implements TextWatcher {

	private final EditText editText;

	public GenericTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editText.getError() != null && s.length() > 0) {
			editText.setError(null);
		}
	}
}
