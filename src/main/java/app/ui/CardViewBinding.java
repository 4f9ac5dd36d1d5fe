/*
 * Checks that an inflated card view contains its remove button and its image before wrapping it as
 * a MaterialCardView binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dravatix.R;
import com.google.android.material.card.MaterialCardView;

import app.work2.ContextHelper;

public final class CardViewBinding {
    public final MaterialCardView cardView;

    public CardViewBinding(MaterialCardView cardView) {
        this.cardView = cardView;
    }

    public static CardViewBinding bind(View view) {
        // id tracks the child being checked, so the exception names the first one missing; for
        // example, a card with the button but no image reports cardImage.
        int id = R.id.removeCardImageButton;
        ImageButton imageButton = (ImageButton) ContextHelper.findChildViewById(view, R.id.removeCardImageButton);
        if (imageButton == null) {
        } else {
            id = R.id.cardImage;
            if (((ImageView) ContextHelper.findChildViewById(view, R.id.cardImage)) != null) {
                // The root itself must be a MaterialCardView, or this cast throws
                // ClassCastException.
                MaterialCardView materialCardView = (MaterialCardView) view;
                return new CardViewBinding(materialCardView);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
