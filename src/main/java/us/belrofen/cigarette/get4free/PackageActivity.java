/*
 * Shows the package view full screen and turns touches into cigarette moves. A press records which
 * cigarette lies under the finger. Each move pulls that cigarette by the vertical distance since
 * the last event, and once any cigarette is visible the activity finishes a single time with
 * RESULT_OK. Releasing lower than the press point while every cigarette has landed marks the box
 * closed. The view's thread starts in onResume and stops in onPause.
 */
package us.belrofen.cigarette.get4free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class PackageActivity extends Activity implements View.OnTouchListener {

	private StartAppAd ad = new StartAppAd(this);

	/**
	 * This is static so CigaretteBox can reach the view, and each onCreate replaces it.
	 */
	static GeneratePackage packageView;
	float touchX, touchStartY, lastTouchY;

	/**
	 * -1 means no cigarette is held, and every release resets it.
	 */
	int pressedIndex = -1;

	/**
	 * Move events keep arriving after finish, and this flag keeps setResult and finish from
	 * running more than once.
	 */
	private boolean finishRequested = false;

	@Override
	public void onBackPressed() {
		ad.onBackPressed();
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StartAppSDK.init(this, FirstActivity.startAppId, true);

		packageView = new GeneratePackage(this);
		packageView.setOnTouchListener(this);
		setContentView(packageView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchStartY = event.getY();
			lastTouchY = event.getY();
			pressedIndex = packageView.findCigaretteAt((int) event.getX(), (int) event.getY());

			break;
		case MotionEvent.ACTION_MOVE:

			if (pressedIndex != -1) {

				// Screen y grows downward, so an upward drag gives a positive pull. For example,
				// moving from 800 to 780 passes 20.
				packageView.pullCigarette(pressedIndex, (int) (lastTouchY - event.getY()));
			}
			lastTouchY = event.getY();
			if (packageView.anyCigaretteVisible() && !finishRequested) {
				finishRequested = true;
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
			break;

		case MotionEvent.ACTION_UP:
			// This is true only when the finger ends lower on screen than where it pressed.
			boolean setBoxClosed = touchStartY < event.getY();
			setBoxClosed = setBoxClosed && packageView.allCigarettesLanded();
			updateBoxClosed(setBoxClosed);
			pressedIndex = -1;
			break;

		}
		return true;
	}

	private void updateBoxClosed(boolean setBoxClosed) {
		packageView.setCigareteBoxAsClosed(setBoxClosed);
		Log.e("SETTING BOX CLOSED ON: ", "" + setBoxClosed);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		packageView.stopThread();
	}

	@Override
	protected void onResume() {
		super.onResume();
		packageView.startThread();
	}

}
