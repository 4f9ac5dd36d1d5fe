package app.ui;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

/** The preview screen's views (R.layout.preview_fmt), under the names PreviewFragment gives them. */
public final class PreviewFmtBinding {
    public Button savedState;
    public FrameLayout map;
    public TextView initializer;
    public TextView pendingInitializer;
    public TextView activity;
    public ViewPager2 pendingQueue;
    public TextView mapFragment;
    public TextView pendingListeners;
}
