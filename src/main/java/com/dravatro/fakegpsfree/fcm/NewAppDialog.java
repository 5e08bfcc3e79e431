/*
 * Dialog offering another app, with "later" and "get now" buttons. The constructor keeps the
 * package name. onCreate inflates the layout and wires both buttons. "Get now" opens the store
 * page for that package before closing. "Later" only closes.
 */
package com.dravatro.fakegpsfree.fcm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravatro.fakegpsfree.AppUtils;
import com.dravatro.fakegpsfree.R;

public class NewAppDialog extends Dialog {
    public NewAppDialog(Context context, String packageName) {
        super(context, R.style.Theme_Dialog);

        this.packageName = packageName;
    }

    /**
     * Set once in the constructor and read when "get now" is tapped.
     */
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before findViewById, or the lookups find no views.
        setContentView(R.layout.dialog_new_app);

        TextView tvLater = (TextView) findViewById(R.id.tvLater);
        TextView tvGetNow = (TextView) findViewById(R.id.tvGetNow);

        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        tvGetNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store page first, then dismisses, so the dialog closes either way.
                AppUtils.openMarketPage(getContext(), packageName);

                dismiss();
            }
        });
    }
}
