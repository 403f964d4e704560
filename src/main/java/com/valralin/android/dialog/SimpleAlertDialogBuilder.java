/*
 * Wraps an AlertDialog.Builder so an alert can be built with chained calls. Each constructor runs
 * init first, which gives a dialog that cannot be cancelled and shows the system alert icon. The
 * title, message, icon and button setters then change that one builder. The hasButtons flag
 * records whether a button was set, so that create can add an OK button when none was.
 */
package com.valralin.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valralin.android.client.my.R;

/**
 * Build a simple alert dialog.
 */
public class SimpleAlertDialogBuilder {

    /**
     * Shared by every setter and replaced only by init, which each constructor calls before
     * anything else.
     */
    private AlertDialog.Builder builder;
    /**
     * Becomes true once a positive or negative button is set, and create reads it.
     */
    private boolean hasButtons;

    public SimpleAlertDialogBuilder(Context context) {
        init(context);
    }

    public SimpleAlertDialogBuilder(Context context, String title, String message) {
        init(context);
        setTitleAndMessage(title, message);
    }

    public SimpleAlertDialogBuilder(Context context, int title, int message) {
        init(context);
        setTitleAndMessage(title, message);
    }

    private void init(Context context) {
        builder = new AlertDialog.Builder(context);
        // A dialog that cannot be cancelled can't be closed by back press or an outside touch, so
        // the user needs a button, which is why create adds one when none was set.
        builder.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert);
        hasButtons = false;
    }

    public SimpleAlertDialogBuilder setIcon(int drawable) {
        builder.setIcon(drawable);
        return this;
    }

    public SimpleAlertDialogBuilder setTitleAndMessage(CharSequence title, CharSequence message) {
        builder.setMessage(message).setTitle(title);
        return this;
    }

    public SimpleAlertDialogBuilder setTitleAndMessage(int title, int message) {
        builder.setMessage(message).setTitle(title);
        return this;
    }

    public SimpleAlertDialogBuilder setPositiveButton(
            int textId, DialogInterface.OnClickListener clickListener) {
        builder.setPositiveButton(textId, clickListener);
        hasButtons = true;
        return this;
    }

    public SimpleAlertDialogBuilder setOKButton(
            DialogInterface.OnClickListener clickListener) {
        // Goes through setPositiveButton so that hasButtons is set as well.
        return setPositiveButton(R.string.button_ok, clickListener);
    }

    public SimpleAlertDialogBuilder setNegativeButton(
            int textId, DialogInterface.OnClickListener clickListener) {
        builder.setNegativeButton(textId, clickListener);
        hasButtons = true;
        return this;
    }

    public SimpleAlertDialogBuilder setCancelButton(
            DialogInterface.OnClickListener clickListener) {
        return setNegativeButton(R.string.button_cancel, clickListener);
    }

    public AlertDialog create() {
        // With no button set, an OK button with a null listener is added. For example, new
        // SimpleAlertDialogBuilder(ctx, t, m).create() shows a single OK button that closes the
        // dialog.
        if (!this.hasButtons) {
            this.setOKButton(null);
        }
        return builder.create();
    }
}
