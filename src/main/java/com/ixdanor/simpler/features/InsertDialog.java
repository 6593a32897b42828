/*
 * Shows a non-cancelable dialog that asks for one line of text, using the insert_dialog layout.
 * Save and Cancel run listeners supplied by the caller, and Save stays disabled while the field is
 * empty. After CreateDialog has run, getTextData reads whatever is in the field.
 */
package com.ixdanor.simpler.features;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdanor.simpler.R;

public class InsertDialog {

    private Activity activity;
    /**
     * Set only in CreateDialog, so it holds the field of the most recently created dialog and is
     * null before the first call.
     */
    private EditText addDataEditText;

    public InsertDialog(Activity activity) {
        this.activity = activity;
    }

    public void CreateDialog(String title, String defaultText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder addListDialog = new AlertDialog.Builder(activity);
        // Because the dialog can't be cancelled, it closes only through Save or Cancel, and each
        // of those runs a caller's listener.
        addListDialog.setCancelable(false);
        addListDialog.setTitle(title);
        View viewDialog = activity.getLayoutInflater().inflate(R.layout.insert_dialog, null);
        addDataEditText = viewDialog.findViewById(R.id.add_list_edit_text);
        addListDialog.setView(viewDialog);

        if (defaultText != null) {
            addDataEditText.append(defaultText);
        }

        addListDialog.setPositiveButton("Save", positiveListener);
        addListDialog.setNegativeButton("Cancel", negativeListener);
        AlertDialog dialog = addListDialog.create();
        // AlertDialog hands out its buttons only once shown, so the colour and the disabled state
        // are applied after show().
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.darkGray));
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        // disable positive button if editText is empty and watch for changes
        addDataEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single space, enables Save. For example, typing "a"
                // enables it and deleting back to "" disables it again.
                if (addDataEditText.getText().toString().equals("")) {
                    positiveButton.setEnabled(false);
                } else {
                    if (!positiveButton.isEnabled()) {
                        positiveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Must run after CreateDialog, since the field is assigned there.
     */
    public String getTextData() {
        return addDataEditText.getText().toString();
    }
}
