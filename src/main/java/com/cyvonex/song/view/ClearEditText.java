/*
 * EditText that watches its own text and focus to show or hide a clear icon in the end
 * compound-drawable slot. A touch released over that icon empties the field. Every constructor
 * runs init. updateClearControl alone decides whether the icon shows; it is called from init, from
 * each focus change and after each text change.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * EditText with a clear control at its end, shown while it has focus and text. After each change
 * the state listener hears EditorInfo.IME_ACTION_DONE when the trimmed text is non-empty, else
 * EditorInfo.IME_ACTION_NONE.
 */
public class ClearEditText extends EditText implements TextWatcher {

    private Drawable clearDrawable;
    private EditTextStateListener editTextStateListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized here as
        // a square the height of the text size.
        clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        addTextChangedListener(this);
        // Sets the icon state once at creation, before any focus or text event arrives.
        updateClearControl();
    }

    public void setEditTextStateListener(EditTextStateListener editTextStateListener) {
        this.editTextStateListener = editTextStateListener;
    }

    private void updateClearControl() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only slot 2, the right side, is replaced. Start, top and bottom drawables set elsewhere
        // are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearControl();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null slot means the icon is hidden, so such taps fall through to normal editing. The
        // hit zone is the icon's width just inside the right padding and is checked horizontally
        // only.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Clearing fires afterTextChanged, which hides the icon and reports IME_ACTION_NONE.
            // Returning true keeps EditText from handling this release.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearControl();
        if (editTextStateListener != null) {
            // The text is trimmed first, so a field holding only spaces is reported as empty.
            editTextStateListener.editTextStateChange(TextUtils.isEmpty(s.toString().trim())
                    ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE);
        }
    }

    public interface EditTextStateListener {
        void editTextStateChange(int state);
    }
}
