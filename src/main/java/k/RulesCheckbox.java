/*
 * The tick state lives in a plain boolean rather than a widget. The constructor draws the starting
 * state, and each click on the row flips the boolean, redraws the image by drawable name, then
 * tells the listener.
 */
package k;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import util.ResourceUtil;

/**
 * The user-agreement tick box: clicking its row toggles it, and the box shows
 * garnetix_checkbox_on or garnetix_checkbox_off. The listener gets a null buttonView.
 */
public class RulesCheckbox {

    private final ImageView box;
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener listener;

    public RulesCheckbox(View layout, ImageView box, boolean checked) {
        this.box = box;
        this.checked = checked;
        // Drawn at once so the box matches the starting value before any click; the listener is
        // not called for this.
        showState();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulesCheckbox.this.checked = !RulesCheckbox.this.checked;
                showState();
                // With no listener set, clicks still toggle and redraw, and nobody is told.
                if (listener != null) {
                    listener.onCheckedChanged(null, RulesCheckbox.this.checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void showState() {
        String name = checked ? "garnetix_checkbox_on" : "garnetix_checkbox_off";
        box.setImageResource(ResourceUtil.getDrawableId(box.getContext(), name));
    }
}
