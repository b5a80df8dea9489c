/*
 * Builds a title-less dialog whose only content is the given bitmap. Tapping the image closes the
 * dialog and asks the system to view the market page of otherAppPackage. If that start throws, the
 * activity's ad is shown instead.
 */
package us.belrofen.cigarette.get4free;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the promotion image; a tap on it opens the promoted app's market page.
 */
public class AdDialog extends Dialog {

    public AdDialog(final FirstActivity activity, final String otherAppPackage, Bitmap bitmap) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the intent is tried, so it closes whether the
                // market page opens or the ad is shown.
                dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + otherAppPackage));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    activity.showAds();
                }
            }
        });
        setContentView(image);
    }
}
