/*
 * Keeps two number pickers in order as one of them changes. When the new value passes the anchor
 * picker's current value, the bound picker is set to the anchor's value. Mode 0 acts when the new
 * value is above the anchor, and any other mode acts when it is below.
 */
package app.dating;

import android.widget.NumberPicker;

public final class PickerSyncListener implements NumberPicker.OnValueChangeListener {
    // 0: clamp the bound picker down to the anchor, otherwise clamp it up to the anchor
    public final int mode;
    public final NumberPicker anchorPicker;
    public final NumberPicker boundPicker;

    public PickerSyncListener(NumberPicker anchor, NumberPicker bound, int mode) {
        this.mode = mode;
        this.anchorPicker = anchor;
        this.boundPicker = bound;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        int value;
        switch (this.mode) {
            case 0: {
                NumberPicker anchor = this.anchorPicker;
                // For example, with the anchor at 30, a new value of 35 sets the bound picker to
                // 30, while a new value of 30 or less changes nothing.
                if (newValue > anchor.getValue()) {
                    value = anchor.getValue();
                    this.boundPicker.setValue(value);
                    return;
                }
                return;
            }
            default: {
                NumberPicker anchor = this.anchorPicker;
                // For example, with the anchor at 30, a new value of 25 sets the bound picker to
                // 30, while 30 or more changes nothing.
                if (newValue < anchor.getValue()) {
                    value = anchor.getValue();
                    this.boundPicker.setValue(value);
                    return;
                }
                return;
            }
        }
    }
}
