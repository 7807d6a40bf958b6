/*
 * Builds and shows AlertDialogs on an Activity from plain or HTML text, with one or two buttons.
 * Each method creates a fresh AlertDialog.Builder, fills it and calls show() at once, so callers
 * keep no dialog reference and react only through the click listeners they pass in.
 */
package com.braveto.lifestyleindex.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;

public class AlertHelper {

    /**
     * Shows a one-button dialog whose button label comes from the app's label_ok string resource
     * and whose listener is null, so a click simply closes the dialog.
     */
    public static void displayMessage(Activity activity, String title, String message) {
        displayMessage(activity, title, message, App.getInstance().getString(R.string.label_ok), null);
    }

    public static void displayMessage(Activity activity, String title, String message, String btnLabel, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btnLabel, onClickListener);
        builder.show();
    }

    /**
     * Puts the message in a TextView instead of using setMessage, so that HTML links in it can be
     * tapped. The dialog cannot be cancelled by back or by an outside touch, which leaves the
     * button as its only exit.
     */
    public static void displayLinkMessage(Activity activity, String title, String message, String btnLabel, DialogInterface.OnClickListener onClickListener) {

            LinearLayout llMessage = new LinearLayout(activity);
            llMessage.setOrientation(LinearLayout.VERTICAL);
            int[] attrs = {android.R.attr.dialogPreferredPadding};
            TypedArray ta = activity.obtainStyledAttributes(attrs);
            // Falls back to 0 pixels when the theme lacks dialogPreferredPadding. The value is
            // read into an int before recycle() releases the TypedArray.
            int padding = ta.getLayoutDimension(0, 0);
            ta.recycle();
            llMessage.setPadding(padding, padding, padding, padding);
            TextView tvMessage = new TextView(activity);
            tvMessage.setText(Html.fromHtml(message));
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            llMessage.addView(tvMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setView(llMessage);
            builder.setPositiveButton(btnLabel, onClickListener);
        builder.setCancelable(false);
            builder.show();
    }

    public static void displayMessage(Activity activity, String title, String message, String positiveMsg, String negativeMsg, DialogInterface.OnClickListener onPositiveClick, DialogInterface.OnClickListener onNegativeClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveMsg, onPositiveClick);
        builder.setNegativeButton(negativeMsg, onNegativeClick);
        builder.show();
    }

}
