/*
 * Builds untitled, full-screen dialogs from dialog_error_custom, with the message in red for
 * errors or dark green for success. Callers must call show on the returned dialog.
 */
package com.dev.alamin.untils_notif;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dev.alamin.R;

public class createMessageDialog {
    private final Activity activity;

    public createMessageDialog(Activity activity) {
        this.activity = activity;
    }

    public Dialog createErrorDialog(String message) {
        return createDialog(message, Color.RED);
    }

    public Dialog createSuccessDialog(String message) {
        return createDialog(message, Color.rgb(0, 128, 0));
    }

    private Dialog createDialog(String message, int color) {
        final Dialog dialog = new Dialog(activity);
        // requestFeature must run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        // A transparent window background lets the layout's own shape show without the default
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageText = dialog.findViewById(R.id.message);
        messageText.setText(message);
        messageText.setTextColor(color);

        // The close button only dismisses the dialog; nothing is returned to the caller.
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
