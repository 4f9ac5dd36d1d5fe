package app.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds the form screen's views: the root ScrollView, two buttons, four text inputs, a container,
 * four card bindings, two spinners and a title. All are fixed at construction.
 */
public final class FormViews {
    public final Button primaryButton;
    public final Button secondaryButton;
    public final TextInputEditText emailInput;
    public final TextInputEditText usernameInput;
    public final TextInputEditText latitudeInput;
    public final TextInputEditText longitudeInput;
    public final LinearLayout container;
    public final CardViewBinding statusCard;
    public final CardViewBinding timeCard;
    public final CardViewBinding locationCard;
    public final CardViewBinding photoCard;
    public final Spinner typeSpinner;
    public final Spinner categorySpinner;
    public final TextView titleView;
    public final ScrollView scrollView;

    /**
     * Parameter order differs from field order, with the scroll view first and the title last, so
     * callers must pass views in this order.
     */
    public FormViews(ScrollView scrollView, Button primaryButton, Button secondaryButton, TextInputEditText emailInput, TextInputEditText usernameInput, TextInputEditText latitudeInput, TextInputEditText longitudeInput, LinearLayout container, CardViewBinding statusCard, CardViewBinding timeCard, CardViewBinding locationCard, CardViewBinding photoCard, Spinner typeSpinner, Spinner categorySpinner, TextView titleView) {
        this.scrollView = scrollView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.emailInput = emailInput;
        this.usernameInput = usernameInput;
        this.latitudeInput = latitudeInput;
        this.longitudeInput = longitudeInput;
        this.container = container;
        this.statusCard = statusCard;
        this.timeCard = timeCard;
        this.locationCard = locationCard;
        this.photoCard = photoCard;
        this.typeSpinner = typeSpinner;
        this.categorySpinner = categorySpinner;
        this.titleView = titleView;
    }
}
