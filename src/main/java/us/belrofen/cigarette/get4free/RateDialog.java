/*
 * Inflates dialog_rate as a title-less dialog and wires its two buttons. The rated flag goes into
 * the shared preferences named after the package, the same file the tests read, before the market
 * intent is tried.
 */
package us.belrofen.cigarette.get4free;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

/**
 * Asks the user to rate the app. "Rate" remembers it in the prefs that FirstActivity reads and
 * opens the app's market page; "Later" only closes the dialog.
 */
public class RateDialog extends Dialog {

    public RateDialog(final FirstActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the flag is stored even when the market page
                // then fails to open and only the ad is shown.
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putBoolean("wasRated", true).commit();
                dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Any exception from starting the activity, such as no app taking market:
                    // links, falls back to an ad.
                    activity.showAds();
                }
            }
        });
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
