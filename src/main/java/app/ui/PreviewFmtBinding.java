/*
 * A mutable holder whose fields start null. Something must assign them before use, because nothing
 * here finds or inflates views.
 */
package app.ui;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

/** The preview screen's views (R.layout.preview_fmt), under the names PreviewFragment gives them. */
public final class PreviewFmtBinding {
    public Button backButton;
    public FrameLayout root;
    public TextView nameText;
    public TextView bioText;
    public TextView preferenceText;
    public ViewPager2 photoPager;
    public TextView heightText;
    public TextView ageText;
}
