/*
 * Keeps the field's text in a phone layout that begins with "+90", inserting and removing
 * separators as the user types. All the work happens in onTextChanged, which looks at the length
 * of the new text and, at fixed lengths, rewrites it with setText and moves the cursor to the end.
 * Because setText runs the watcher again, each rewritten text is checked once more, so no branch
 * may match the text another branch produces.
 */
package com.alrevik.kitapyurdulibrary.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class PhoneEditText extends EditText {

    public PhoneEditText(Context context) {
        super(context);
        this.init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init();
    }

    private void init() {
        // The field starts out holding the prefix; init ends by placing the cursor after it.
        setText("+90");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves the cursor to the end, so edits happen at the tail where the
                // length rules below expect them.
                setSelection(getText().length());
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int deletedCount, int addedCount) {
                boolean isDeleting = false;
                // Any change that adds no characters counts as a deletion; a replacement that adds
                // text counts as typing.
                if (addedCount == 0) {
                    isDeleting = true;
                }

                String str = charSequence.toString();
                // Text not starting with '+' is repaired: it gets a '+' prefix if it has none,
                // otherwise it is cut to start at its first '+'.
                if (!str.startsWith("+")) {

                    int index = str.indexOf("+");
                    if(index == -1)
                        setText("+" + str);
                    else{
                        String strFixed = str.substring(index);
                        setText(strFixed);
                    }

                    setSelection(getText().length());
                } else {
                    if (str.startsWith("+90")) {
                        // Typing the first digit after the prefix gives length 4, e.g. "+905"
                        // becomes "+90 (5"; the new length 6 matches no branch, so the re-entered
                        // watcher leaves it alone.
                        if (str.length() == 4 && !isDeleting) {
                            String strLastChar = str.substring(str.length() - 1);
                            setText(str.substring(0, str.length() - 1) + " (" + strLastChar);
                            setSelection(getText().length());
                        } else if (str.length() == 5 && isDeleting) {
                            setText(str.substring(0, 3));
                            setSelection(getText().length());
                        }  else if (str.length() == 9 && !isDeleting) {
                            String strLastChar = str.substring(str.length() - 1);
                            setText(str.substring(0, str.length() - 1) + ") " + strLastChar);
                            setSelection(getText().length());
                        } else if (str.length() == 9 && isDeleting) {
                            setText(str.substring(0, 7));
                            setSelection(getText().length());
                        } else if (str.length() == 14 && !isDeleting) {
                            String strLastChar = str.substring(str.length() - 1);
                            setText(str.substring(0, str.length() - 1) + " " + strLastChar);
                            setSelection(getText().length());
                        } else if (str.length() == 13 && isDeleting) {
                            setText(str.substring(0, 12));
                            setSelection(getText().length());
                        } else if (str.length() == 17 && !isDeleting) {
                            String strLastChar = str.substring(str.length() - 1);
                            setText(str.substring(0, str.length() - 1) + " " + strLastChar);
                            setSelection(getText().length());
                        } else if (str.length() == 16 && isDeleting) {
                            setText(str.substring(0, 15));
                            setSelection(getText().length());
                        } else if (str.length() == 20) {
                            setText(str.substring(0, 19));
                            setSelection(getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setLongClickable(true);
        // This runs after the watcher is attached and leaves the cursor after the prefix that was
        // set before it.
        setSelection(getText().length());
    }
}
