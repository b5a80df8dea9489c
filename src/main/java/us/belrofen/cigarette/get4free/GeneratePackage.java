/*
 * A SurfaceView that animates a cigarette box on its own thread. startThread launches run, which
 * loops until stopThread clears running. On the first valid frame it lays out the box bounds,
 * creates ten CigaretteBox objects and loads the drawables. Each frame paints black, then draws
 * the opened-box layer and the cigarette drawables, the lower box, and the closed-box overlay. The
 * lid's alpha steps 30 per frame toward shown or hidden according to boxClosed, which callers set
 * through setCigareteBoxAsClosed while querying hits and positions with the public methods.
 */
package us.belrofen.cigarette.get4free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GeneratePackage extends SurfaceView implements Runnable{

	private final int boxHeightPercent = 80;
	private final int lowerPercent = 30; 
	private final int dropPercent = 70;
	private final int startOffset = 0; 
	private final int closeThreshold = 60;
	private final int cigaretteCount = 10;
	private final double scaleFactor = 9.7;

	public Drawable[] cigaretteDrawables = new Drawable[cigaretteCount];
	
	double boxLeft;
	double boxTop;
	double boxRight;
	double boxBottom;
	
	private final double boxScale = 0.8;

	private SurfaceHolder surfaceHolder;
	/**
	 * volatile because these flags are written from the UI side and read by the animation thread.
	 */
	private volatile boolean running = true, boxClosed = true;

	private Thread animThread = null;

    boolean needsLayout = true;

	Drawable boxDrawable = null;
	Drawable openedBoxDrawable;
	Drawable closedBoxDrawable;
	CigaretteBox[] cigarettes;
    int alpha = 0;
	
	public GeneratePackage(Context context) {
		super(context);
		surfaceHolder = getHolder();
		
		cigarettes = new CigaretteBox[cigaretteCount];
	}
	
	Canvas canvas = null;
	
	public void run(){
		while(running){
			// Spins without sleeping until the surface exists.
			if(!surfaceHolder.getSurface().isValid()) {
				continue;
			}
			try{
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				canvas = surfaceHolder.lockCanvas();
				// Locks on the holder so layout and drawing do not interleave with other code that
				// synchronises on it.
				synchronized(surfaceHolder){
					Paint paint = new Paint(); 
					paint.setColor(Color.BLACK); 
					canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
					
					if (needsLayout) {
                        layoutBox();
                        for (int i = 0; i < cigaretteCount; ++i) {
							// Cigarette width is 9.7% of the box width. For example, a 500 px box
							// gives 500 * 9.7 / 100 = 48 px.
							cigarettes[i] = new CigaretteBox((int) ((int) Math.abs(boxLeft - boxRight) * scaleFactor / 100), 
									getMeasuredHeight() * dropPercent / 100, 
									i, 
									getMeasuredHeight(), 
									getMeasuredWidth());
						}

                        loadBoxDrawables();

                        needsLayout = false;
					}
					
					drawCigarettes(canvas, boxClosed);
					
					boxDrawable.draw(canvas);
					
					drawOverlay(canvas);
				}
			} finally {
				if(canvas!=null){
			 		surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	private void layoutBox() {
		// The box is 80% of the view height tall and 0.8 of that wide, centred horizontally. On
		// 1080x1920: height 1536, width 1228.8, left (1080 - 1228.8) / 2 = -74.4, clamped to 0, so
		// right is 1080 and top is 384.
		boxLeft = ((getMeasuredWidth() - (getMeasuredHeight() * boxHeightPercent / 100) * boxScale)/2);
		boxLeft = (boxLeft < 0) ? 0 : boxLeft;
		boxTop = (getMeasuredHeight() - getMeasuredHeight() * boxHeightPercent / 100);
		boxRight = getMeasuredWidth() - (int) boxLeft;
		boxBottom = getMeasuredHeight();
		
		boxDrawable = getResources().getDrawable(R.drawable.boxdown);
		boxDrawable.setBounds((int) boxLeft, (int) boxTop, (int) boxRight, (int) boxBottom);
	}
	
	public int findCigaretteAt(int x, int y) {
		if(!boxClosed) {
			// Hits count only above the line at 41% of the height from the top, and only while the
			// box is open.
			int boundary = getMeasuredHeight() - getMeasuredHeight() * 59 / 100; 
			for(int i = 0; i < cigaretteCount; ++i) {
	        	if (cigarettes[i].getLeft() <= x && cigarettes[i].getRight() >= x && cigarettes[i].getTop() <= y && boundary >= y) {
	        		//if cigarette is hit and box is not closed yet
	        		System.out.println("IM RETURNING " + i);
	        		return i;
	        	}
	        }
		}
        return -1;
	}
	
	public boolean allCigarettesLanded() {
		for(int i = 0; i < cigaretteCount; ++i) {
			// A cigarette counts as landed when its top is within 20 px of its resting position,
			// the view height minus its box height.
			if(cigarettes[i].getTop() < getMeasuredHeight() - cigarettes[i].getBoxHeight() - 20) {
				return false;
			}
		}
		
		return true;
	}
	
	public void pullCigarette(int i, int y) {
		int newPos = cigarettes[i].getTop() - y;
		// Clamps only downward, so a pull never pushes a cigarette below its resting top; upward
		// movement is unbounded.
		newPos = (newPos > getMeasuredHeight() - cigarettes[i].getBoxHeight()) ? getMeasuredHeight() - cigarettes[i].getBoxHeight() : newPos;
		cigarettes[i].setTop(newPos);
	}

	private void loadBoxDrawables() {
        openedBoxDrawable = getResources().getDrawable(R.drawable.boxupopened);
        closedBoxDrawable = getResources().getDrawable(R.drawable.boxupclosed);

        openedBoxDrawable.setBounds((int) boxLeft, (int) boxTop, (int) boxRight, (int) boxBottom);
        closedBoxDrawable.setBounds((int) boxLeft, (int) boxTop, (int) boxRight, (int) boxBottom);
	}
	
	private void drawOverlay(Canvas canvas) {
		closedBoxDrawable.setAlpha(255 - alpha);
		closedBoxDrawable.draw(canvas);
	}

	private void drawCigarettes(Canvas canvas, boolean boxClosed) {
		int max = 255;
		
		// Alpha moves 30 per frame, so going from 0 to fully opaque takes 9 frames, the last step
		// clamped from 270 to 255.
		if (boxClosed && alpha > 0)
			alpha-=30;
		else if (!boxClosed && alpha < 255)
			alpha+=30;

		if (alpha > max)
			alpha = max;
		else if (alpha < 0)
			alpha = 0;

		openedBoxDrawable.setAlpha(alpha);
		openedBoxDrawable.draw(canvas);
		
		//drawing
		for (int i = 0; i < cigarettes.length; ++i) {
			cigaretteDrawables[i].draw(canvas);
		}
	}

	public void stopThread() {
		running = false;
		try {
			// Blocks the caller until run sees running false and returns.
			animThread.join();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		animThread = null;
	}
	
	public boolean anyCigaretteVisible() {
		for(int i = 0; i < cigaretteCount; ++i) {
			// Uses the first cigarette's box height as the threshold for all of them: visible
			// means the bottom sits more than 60% of that height above the view's bottom edge.
			if(cigarettes[i].getBottom() < (getMeasuredHeight() - cigarettes[0].getBoxHeight()*closeThreshold/100)) {
				return true;
			}
		}
		
		return false;
	}

	public void startThread() {
		running = true;

		animThread = new Thread(this);
		animThread.start();
	}
	
	public void setCigareteBoxAsClosed(boolean isOverlayVisible) {
		// true means closed, which fades the lid overlay in and the opened layer out.
		boxClosed = isOverlayVisible;
	}
}
