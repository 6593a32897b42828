package com.ixdanor.simpler.features;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixdanor.simpler.R;

/**
 * Builds a confirmation dialog that only its two buttons can close. The negative listener may be
 * null, in which case Cancel only dismisses.
 */
public class RemoveDialog {

    private Activity activity;

    public RemoveDialog(Activity activity) {
        this.activity = activity;
    }

    public void CreateDialog(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder removeDialog = new AlertDialog.Builder(activity);
        removeDialog.setCancelable(false);
        removeDialog.setTitle(title);
        removeDialog.setMessage(message);
        removeDialog.setPositiveButton("Delete", positiveListener);
        removeDialog.setNegativeButton("Cancel", negativeListener);
        AlertDialog dialog = removeDialog.create();
        // getButton returns null until the dialog is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.darkGray));
    }
}
