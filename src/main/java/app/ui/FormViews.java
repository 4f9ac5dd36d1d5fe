/*
 * Inflates the setup-form layout and gathers its buttons, text inputs, spinners, title and four
 * card bindings into one holder. Only the card bindings are checked for required children; the
 * other references come straight from findViewById.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravatix.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FormViews {
    public final Button primaryButton;
    public final Button secondaryButton;
    public final TextInputEditText emailInput;
    public final TextInputEditText usernameInput;
    public final TextInputEditText latitudeInput;
    public final TextInputEditText longitudeInput;
    public final LinearLayout container;
    /**
     * Each card field wraps a card that CardViewBinding.bind has validated.
     */
    public final CardViewBinding statusCard;
    public final CardViewBinding timeCard;
    public final CardViewBinding locationCard;
    public final CardViewBinding photoCard;
    public final Spinner typeSpinner;
    public final Spinner categorySpinner;
    public final TextView titleView;
    /**
     * Root of the inflated layout.
     */
    public final ScrollView scrollView;

    /**
     * Arguments are stored as they are, with no null checks; scrollView is passed first and is the
     * inflated root.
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

    /**
     * Inflates with attachToRoot false so the parent only supplies layout params, then adds the
     * view itself when attachToParent is true, so parent must be non-null in that case.
     */
    public static FormViews inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout root must be a ScrollView or the cast throws. findViewById returns null for
        // an absent id, so plain fields may be null, while bind throws NullPointerException when a
        // card lacks its button or image.
        return new FormViews((ScrollView) root, root.findViewById(R.id.primaryButton), root.findViewById(R.id.secondaryButton),
                root.findViewById(R.id.emailInput), root.findViewById(R.id.usernameInput), root.findViewById(R.id.latitudeInput),
                root.findViewById(R.id.longitudeInput), root.findViewById(R.id.container),
                CardViewBinding.bind(root.findViewById(R.id.statusCard)), CardViewBinding.bind(root.findViewById(R.id.timeCard)),
                CardViewBinding.bind(root.findViewById(R.id.locationCard)), CardViewBinding.bind(root.findViewById(R.id.photoCard)),
                root.findViewById(R.id.typeSpinner), root.findViewById(R.id.categorySpinner), root.findViewById(R.id.titleView));
    }
}
