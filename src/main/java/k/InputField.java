package k;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * An input row: the text, a button beside it and an alert icon. The button clears the text, or
 * for a password field shows and hides the password. The alert icon marks a rejected value
 * until the user types again.
 */
public class InputField {

    protected EditText editText;
    protected ImageView actionView;
    protected ImageView alertView;

    private boolean password = false;
    private boolean passwordShown = false;

    public InputField(EditText editText, ImageView actionView, ImageView alertView) {
        this.editText = editText;
        this.actionView = actionView;
        this.alertView = alertView;
        alertView.setVisibility(View.GONE);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password) {
                    passwordShown = !passwordShown;
                    showPassword(passwordShown);
                } else {
                    InputField.this.editText.setText("");
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputField.this.alertView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Empties a rejected field and marks it with the alert icon.
     */
    public void clear() {
        editText.setText("");
        alertView.setVisibility(View.VISIBLE);
    }

    /**
     * A password type makes the action button the show/hide toggle.
     */
    public void setInputType(int type) {
        editText.setInputType(type);
        password = (type & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        passwordShown = false;
    }

    private void showPassword(boolean shown) {
        int variation = shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        editText.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        editText.setSelection(editText.getText().length());
    }
}
