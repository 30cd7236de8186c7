/*
 * Offers static helpers for EditText fields, used without an instance. The TextWatcher and click
 * listener that setListenerClearButton adds stay attached to the views.
 */
package com.alrevik.kitapyurdulibrary.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * The clear button is shown only while the field has text. Tapping it empties the field.
     */
    public static void setListenerClearButton(final EditText editText, final View clearButton) {
        // Sets the starting state here because the watcher runs only on later edits; without this
        // a prefilled field would keep the button's layout visibility.
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") fires afterTextChanged, which hides the button, so the click needs
                // no visibility change of its own.
                editText.setText("");
            }
        });
    }
}
