/*
 * Shows one non-cancelable confirm dialog at a time from a process-wide holder, and runs the
 * caller's callback when OK is pressed. Every caller shares the single dialog reference. A request
 * made while a dialog is showing is ignored, and both buttons clear the reference after closing.
 */
package com.dravatro.fakegpsfree;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class DialogManager {

    private Dialog dialog;
    private static DialogManager instance;

    private DialogManager() {
    }

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }

        return instance;
    }

    public void showConfirmDialog(Context context, final OnConfirmListener listener) {
        if (context == null) return;
        // Returns without building a new dialog while one is on screen, so repeated taps produce
        // only one dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(context, R.style.Theme_Dialog);
        // Back and outside touches are blocked, so the user must choose OK or Cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.common_dialog);

        TextView cancelView = (TextView)dialog.findViewById(R.id.tvCancel);
        TextView okView = (TextView)dialog.findViewById(R.id.tvOk);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The holder is process-wide; a closed dialog must not keep its activity alive.
                dialog = null;
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, while the dialog is still showing.
                listener.onConfirm();
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
