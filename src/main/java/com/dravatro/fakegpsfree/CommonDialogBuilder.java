/*
 * Builds a custom-layout dialog with an optional title, an HTML message and up to two buttons, and
 * returns it through getDialog for the caller to show. The constructor creates the dialog and
 * looks up its views once. The setters then fill and reveal those views. Each button's handler
 * closes the dialog before running the caller's listener.
 */
package com.dravatro.fakegpsfree;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonDialogBuilder {
    private Dialog dialog;
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private ImageView iconView;

    public CommonDialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_Dialog);
        // The no-title feature must be requested before setContentView, because a window rejects
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, nothing is drawn behind the inflated layout, so
        // only the layout's own shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_common);

        titleView = (TextView)dialog.findViewById(R.id.tvTitle);
        messageView = (TextView)dialog.findViewById(R.id.tvMessage);
        leftButton = (TextView)dialog.findViewById(R.id.tvLeft);
        rightButton = (TextView)dialog.findViewById(R.id.tvRight);
        iconView = (ImageView)dialog.findViewById(R.id.ivIcon);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setTitle(String title) {
        // The title is made visible only when one is set, so a dialog built without calling this
        // never relies on the title view's text.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(String text, final View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setVisibility(View.VISIBLE);
        // The handler dismisses first and then calls the listener. Passing a null listener turns
        // this into a plain close button.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void setMessage(String text) {
        // API 24 is the first level with the two-argument Html.fromHtml that takes a mode flag.
        // Older devices use the one-argument form, which is why the deprecation warning is
        // suppressed above.
        if (Build.VERSION.SDK_INT >= 24) {
            AppLog.logInfo("text html N");
            messageView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            AppLog.logInfo("text html");
            messageView.setText(Html.fromHtml(text));
        }
    }

    public void setCancelable(boolean b) {
        // With false, neither the back key nor a touch outside closes the dialog, so the buttons
        // are the only way out.
        dialog.setCancelable(b);
    }

    public void setRightButton(String text, final View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
        // Works the same way as the left button: it dismisses, then runs the optional listener.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }
}
