/*
 * Shared base for the app's screens. It sets the text of a custom title bar with an optional back
 * button, draws a count badge on the pending-notifications icon, and owns one progress dialog that
 * subclasses open and close around network work. The dialog is closed in onPause, so a screen that
 * leaves during a request does not keep it showing.
 */
package com.braveto.lifestyleindex.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.widgets.BadgeDrawable;

public abstract class BaseActivity extends ActionBarActivity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        hideProgressBar();
        super.onPause();
    }

    /**
     * A null onBack leaves the nav button as the layout has it; otherwise the button is shown with
     * the back icon and wired to the listener.
     */
    public void title(String title, View.OnClickListener onBack) {
        if (onBack != null) {
            ImageButton navButton = (ImageButton) findViewById(R.id.nav_button);
            navButton.setVisibility(View.VISIBLE);
            navButton.setImageResource(R.drawable.abc_ic_ab_back_material);
            navButton.setOnClickListener(onBack);
        }
        title(title, true);
    }

    public void title(int title, View.OnClickListener onBack) {
        if (onBack != null) {
            ImageButton navButton = (ImageButton) findViewById(R.id.nav_button);
            navButton.setVisibility(View.VISIBLE);
            navButton.setImageResource(R.drawable.abc_ic_ab_back_material);
            navButton.setOnClickListener(onBack);
        }
        title(title);
    }

    public void title(int title) {
        title(getString(title), true);
    }

    public void title(String title) {
        title(title, true);
    }

    public void title(String title, boolean showicon) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
        textView.setTypeface(FontHelper.getNeoSansFont());
    }

    /**
     * The icon's drawable must be a LayerDrawable with an ic_badge layer, or the cast fails. A
     * count of 0 first resets the image to badge_icon. An existing BadgeDrawable in that layer is
     * reused; otherwise a new one is created.
     */
    public void showpendingNotifications(int count) {
        final ImageButton imageView = (ImageButton) findViewById(R.id.ic_pending_notifications);
        imageView.setVisibility(View.VISIBLE);

        if (count == 0)
            imageView.setImageResource(R.drawable.badge_icon);

        LayerDrawable icon = (LayerDrawable) imageView.getDrawable();

        BadgeDrawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }
        badge.setCount(count);

        // mutate gives this view its own drawable state, so changing the layer does not alter
        // other users of the same drawable resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        imageView.setImageDrawable(icon);
    }

    public void showProgressBar(int msg) {
        showProgressBar(getString(msg));
    }

    /**
     * Any open dialog is closed first, so only one is held at a time; the new one has no title and
     * cannot be cancelled by the user.
     */
    public void showProgressBar(String msg) {
        hideProgressBar();
        progressDialog = ProgressDialog.show(this, "", msg, false, false);
    }

    /**
     * Safe to call repeatedly or before any dialog exists; the reference is kept after dismiss.
     */
    public void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hide(View... views) {
        for (View v : views)
            v.setVisibility(View.GONE);
    }

    public void invisible(View... views) {
        for (View v : views)
            v.setVisibility(View.INVISIBLE);
    }

    public void visible(View... views) {
        for (View v : views)
            v.setVisibility(View.VISIBLE);
    }
}
