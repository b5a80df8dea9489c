/*
 * A SurfaceView that draws a cigarette on its own thread and burns it down by microphone loudness.
 * start launches the frame loop and a SoundMeter, and stop clears running, joins the thread and
 * releases the meter. Each frame paints the view black, then draws the unburned part of the
 * cigarette bitmap and a mark band. It then draws a heat glow whose alpha grows with the sampled
 * level. burnedCigarette, a percentage, grows a little every frame and faster while the level is
 * above amplitudeThreshold. updateLayout derives all positions and the cropped bitmap from the
 * view size and that percentage.
 */
package us.belrofen.cigarette.get4free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.plattysoft.leonids.ParticleSystem;

public class MyLightingCigarette extends SurfaceView implements Runnable {

	private final int step = 1;
	private final int alphaOffset = 90;
	SoundMeter meter;
	private final double heightPercent = 70.0;
	private final double widthPercent = 9;
	/**
	 * A loud frame only raises smokeLevel while less than this percentage has burned, and
	 * getBURN_UNTIL_PROC exposes the value.
	 */
	private final double burnLimit = 65.0;
	private final double amplitudeThreshold = 15000.0;
	/**
	 * This is 0.6 percent added on each loud frame.
	 */
	private final double burnStep = 600.0 / 100 / 10;
	/**
	 * This is 0.02 percent added on each quiet frame, roughly 0.4 percent a second at the 50 ms
	 * frame delay.
	 */
	private final double burnIncrement = 20.0 / 1000;
	int amplitude;
	private int smokeLevel = 0;
	private int heatTopPx;
	private int heatBottomPx;
	private int heatLeft;
	private int heatRight;
	public Drawable heatDrawable;
	public Drawable notSmokingDrawable;
	Bitmap smokeBitmap;
	private double burnedCigarette = 0;
	private Thread thread = null;
	private double smokeLeft;
	private double smokeOffsetY;
	private double smokeRight;
	private double measuredHeight;
	private double smokeBottom;
	private double smokeTop;
	private final int frameDelayMs = 50;
	private boolean needsLayout = true;

	public int getBURN_UNTIL_PROC() {
		return (int) burnLimit;
	}

	public int getBurnedCigaretteInProcentages() {
		return (int) burnedCigarette;
	}

	private SurfaceHolder holder;
	/**
	 * The UI thread writes this flag and the render thread reads it, so it is volatile.
	 */
	private volatile boolean running = false;
	private android.graphics.Canvas canvas = null;

	/**
	 * join blocks the caller until the current frame ends, and start must have run first because
	 * thread is dereferenced.
	 */
	public void stop() {
		running = false;

		try {
			thread.join();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		try {
			meter.stopRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
		meter = null;

		thread = null;
	}

	public void onFinish() {
	}

	public MyLightingCigarette(Context context) {
		super(context);
		holder = getHolder();
		// The cast requires an Activity context. On API 11 and later it emits a one-shot burst of
		// 500 dust particles from this view, from a pool of 1000 that live 100000 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ParticleSystem((Activity) this.getContext(), 1000, R.drawable.dust, 100000L).setSpeedRange(0.02f,
					0.05f).oneShot(this, 500);
		}
	}

	public void start() {
		running = true;

		thread = new Thread(this);
		thread.start();
		meter = new SoundMeter();
		try {
			meter.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		while (running) {
			// Until the surface exists, nothing is drawn.
			if (holder.getSurface().isValid()) {
				try {
					Thread.sleep(frameDelayMs);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try {
					canvas = holder.lockCanvas();

					synchronized (holder) {
						if (needsLayout) {
							updateLayout();
						}

						Paint paint = new Paint();
						paint.setColor(Color.BLACK);
						canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), paint);

						canvas.drawBitmap(smokeBitmap, (int) smokeLeft, (int) smokeOffsetY, null);
						notSmokingDrawable.draw(canvas);

						// This is a no-op while a recorder exists, so calling it each frame
						// retries a microphone start that failed.
						meter.startRecording();
						amplitude = (int) meter.getAmplitude();
						if ((amplitude > amplitudeThreshold) && (burnedCigarette < burnLimit)) {
							smokeLevel = 1;
						}

						// smokeLevel below 1 counts as 1, so the base is 35. Example: amplitude
						// 16000 gives 35 + 125 = 160, which reaches 250 once alphaOffset is added.
						int heatAlpha = (int) (35 * Math.sqrt(smokeLevel < 1 ? 1 : smokeLevel) + amplitude / 128);
						// The sum is clamped to 255, the largest alpha.
						heatDrawable.setAlpha(heatAlpha + alphaOffset > 255 ? 255 : heatAlpha + alphaOffset);
						heatDrawable.draw(canvas);

						if (amplitude > amplitudeThreshold) {
							// Above the threshold heatAlpha is at least 35 + 117 = 152, and 152 *
							// 0.6 / 255 ≈ 0.36 exceeds 0.02, so this branch adds burnStep.
							double increment = (heatAlpha * burnStep / 255.0 < burnIncrement) ? burnIncrement
									: burnStep;

							burnedCigarette = burnedCigarette + increment;
						} else {
							burnedCigarette = burnedCigarette + burnIncrement;
						}

						// The 1 set on a loud frame decays back to 0 on the next frame.
						smokeLevel = smokeLevel > 0 ? smokeLevel - step : 0;
					}
				} finally {
					// Only a canvas that lockCanvas actually returned is posted back.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}

		}
	}

	private void updateLayout() {
		// The strip is centred and its width is 9% of the view height. Example: for 1080x1920 it
		// is 172.8 wide, so smokeLeft is 453.6 and smokeRight is 626.4.
		smokeLeft = (this.getMeasuredWidth() - widthPercent * this.getMeasuredHeight() / 100) / 2;
		// The strip starts at 30% of the height and moves down by the burned share of its 70%
		// length. With height 1920 and 10% burned, this gives 576 + 134.4 = 710.4.
		smokeOffsetY = (int) (this.getMeasuredHeight() - heightPercent * this.getMeasuredHeight() / 100)
				+ this.getHeight() * heightPercent / 100 * burnedCigarette / 100;
		smokeRight = (this.getMeasuredWidth() + widthPercent * this.getMeasuredHeight() / 100) / 2;
		measuredHeight = this.getMeasuredHeight();
		// The mark band spans from 7% of the height above smokeOffsetY to 5% below it.
		smokeBottom = smokeOffsetY + measuredHeight / 20;
		smokeTop = smokeOffsetY - heightPercent * this.getMeasuredHeight() / 1000;

		smokeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cigarettesmoke);
		smokeBitmap = Bitmap.createScaledBitmap(smokeBitmap, (int) (smokeRight - smokeLeft),
				(int) (this.getMeasuredHeight() * heightPercent / 100), false);
		// Cropping drops the top burnedCigarette percent of the scaled image, so the remaining
		// part starts at smokeOffsetY.
		smokeBitmap = Bitmap.createBitmap(smokeBitmap, 0,
				(int) (smokeBitmap.getHeight() * burnedCigarette / 100), smokeBitmap.getWidth(),
				(int) (smokeBitmap.getHeight() - smokeBitmap.getHeight() * burnedCigarette / 100));

		notSmokingDrawable = getResources().getDrawable(R.drawable.notsmoking);
		assert notSmokingDrawable != null;
		notSmokingDrawable.setBounds((int) smokeLeft, (int) smokeTop, (int) smokeRight, (int) smokeBottom);

		heatDrawable = getResources().getDrawable(R.drawable.heat);

		// The glow spans the strip's width and the middle third of the mark band. Its centre goes
		// to moveEmitter, so the context must be a LightActivity.
		heatLeft = (int) smokeLeft;
		heatTopPx = (int) (smokeTop + (smokeBottom - smokeTop) / 3);
		heatRight = (int) (smokeRight);
		heatBottomPx = (int) (smokeBottom - (smokeBottom - smokeTop) / 3);

		((LightActivity) getContext()).moveEmitter((heatLeft + heatRight) / 2, (heatTopPx + heatBottomPx) / 2);

		assert heatDrawable != null;
		heatDrawable.setBounds(heatLeft, heatTopPx, heatRight, heatBottomPx);
	}

}
