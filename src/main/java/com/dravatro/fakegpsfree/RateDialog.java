package com.dravatro.fakegpsfree;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Rating prompt with three choices. "never_rate" is set for "never" and for any rating of 4 or
 * more, and the last rating is kept under "rate".
 */
public class RateDialog extends Dialog {
  private TextView neverView;
  private TextView laterView;
  private TextView rateNowView;
  private RatingBar ratingBar;
  private int rating = 0;

  public RateDialog(Context context) {
    super(context, R.style.Theme_Dialog);
    setContentView(R.layout.rate_dialog);
    ratingBar = (RatingBar) findViewById(R.id.ratingBar);
    neverView = (TextView) findViewById(R.id.tvNever);
    laterView = (TextView) findViewById(R.id.tvLater);
    rateNowView = (TextView) findViewById(R.id.tvRateNow);

    neverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPrefs.putBoolean(getContext(), "never_rate", true);
        dismiss();
      }
    });

    laterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    rateNowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The cast truncates, so 3.5 stars counts as 3 and does not open the store.
        rating = (int) ratingBar.getRating();
        // good ratings are sent to the store page and never asked again
        if (rating >= 4) {
          try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
          } catch (ActivityNotFoundException anfe) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
          }
          SharedPrefs.putBoolean(getContext(), "never_rate", true);
          Toast.makeText(getContext(), getContext().getResources().getString(R.string.please_add_your_review_for_this_app), Toast.LENGTH_LONG).show();
        }

        // Saved for every "rate now" tap, including low ratings and 0.
        SharedPrefs.putInt(getContext(), "rate", rating);
        dismiss();
      }
    });
  }

  public void hideNeverButton() {
    neverView.setVisibility(View.GONE);
  }
  public void showNeverButton() {
    neverView.setVisibility(View.VISIBLE);
  }

  @Override
  public void show() {
    // Cleared on every show so an earlier choice does not carry over when the dialog is reused.
    ratingBar.setRating(0);
    super.show();
  }
}
