package form;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import k.InputField;

/**
 * An account input row whose stage marks a rejected value itself, without clearing it.
 */
public class UsernameField extends InputField {

    public UsernameField(EditText editText, ImageView clearView, ImageView alertView) {
        super(editText, clearView, alertView);
    }

    public void showAlert() {
        alertView.setVisibility(View.VISIBLE);
    }
}
