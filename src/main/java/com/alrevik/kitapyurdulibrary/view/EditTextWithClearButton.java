/*
 * Wraps an inflated layout holding an EditText and a clear ImageButton into one vertical
 * component. A text watcher shows the button while the field has text and hides it when the field
 * is empty, and clicking the button empties the field. Editor actions from the field are
 * forwarded, with the current text, to the single OnEditorActionListener set by the host. The hint
 * comes from the clearableHint XML attribute or from setHint.
 */
package com.alrevik.kitapyurdulibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrevik.kitapyurdulibrary.R;

public class EditTextWithClearButton extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageButton clearEditTextButton;
    private EditText editText;
    /**
     * Kept only so initView can read styled attributes; it stays null with the one-argument
     * constructor, so there is no XML to read and the hint read from it comes back null.
     */
    private AttributeSet attrs;
    private OnEditorActionListener onEditorActionListener;

    public EditTextWithClearButton(Context context) {
        super(context);
        initView();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        initView();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        initView();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attrs = attrs;
        initView();
    }

    private void initView() {

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOrientation(VERTICAL);

        // The inflated layout is added as a child, which is why the field and button can be found
        // with findViewById on this view right after.
        this.addView(inflate(getContext(), R.layout.component_edit_text_with_clear_button, null));

        //EditText
        this.editText = (EditText) findViewById(R.id.editTextField);
        editText.setOnEditorActionListener(this);
        // textWatcher is a field initialised before any constructor body runs, so it is already
        // set when initView reaches this line.
        editText.addTextChangedListener(textWatcher);

        TypedArray attributes = getContext().obtainStyledAttributes(this.attrs, R.styleable.EditTextWithClearButton, 0, 0);
        try {
            editText.setHint(attributes.getString(R.styleable.EditTextWithClearButton_clearableHint));
        } finally {
            // Recycling in finally returns the TypedArray even if setting the hint throws.
            attributes.recycle();
        }

        //Button
        clearEditTextButton = (ImageButton) findViewById(R.id.clearFieldButton);
        clearEditTextButton.setOnClickListener(this);
    }

    public void setOnEditorActionListener(OnEditorActionListener onEditorActionListener) {
        this.onEditorActionListener = onEditorActionListener;
    }

    public interface OnEditorActionListener {
        void onEnterKeyAction(View v, String text);
    }

    public void setHint(int id) {
        this.editText.setHint(getContext().getResources().getString(id));
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text shows the button; empty text, including the text left by onClick,
            // hides it with GONE so it takes no space.
            if (editText.getText().toString().length() > 0)
                clearEditTextButton.setVisibility(VISIBLE);
            else
            clearEditTextButton.setVisibility(GONE);
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.clearFieldButton){
            // setText fires the watcher, which already hides the button for empty text; the
            // explicit GONE keeps it hidden either way.
            editText.setText("");
            clearEditTextButton.setVisibility(GONE);
        }
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
        int id = v.getId();

        // A hardware Enter sends a down and an up event; ignoring all but ACTION_DOWN makes the
        // listener run once per press, while null events from soft-keyboard actions pass through.
        if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // Every action that gets past the check above is consumed by returning true, whether or
        // not a listener is set.
        if (id == R.id.editTextField) {
            if(this.onEditorActionListener != null)
                this.onEditorActionListener.onEnterKeyAction(this, this.getText());

            return true;
        }
        return true;
    }
}
