/*
 * Places one cigarette sprite on a baseline, counting right to left by index, and keeps its
 * drawable's bounds in the shared packageView array in step with its own coordinates.
 * PackageActivity.packageView must already exist and its cigaretteDrawables array must have a slot
 * at index before construction or setTop. The constructor rests the box on baseY, and setTop moves
 * it vertically by replacing the drawable in that slot.
 */
package us.belrofen.cigarette.get4free;

public class CigaretteBox {
	private int left;
	private int right;
	private int top;
	private int bottom;
	private int boxHeight, boxWidth;
	private int index;

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
		// This reduces to top + boxHeight, so the box keeps its height as it moves.
		this.bottom = baseY - (baseY - top - boxHeight);
		PackageActivity.packageView.cigaretteDrawables[index] = PackageActivity.packageView
				.getResources().getDrawable(R.drawable.cigarettebox);
		PackageActivity.packageView.cigaretteDrawables[index].setBounds(left, top, right,
				bottom);
	}

	public int getRight() {
		return right;
	}

	public int getLeft() {
		return left;
	}

	private int baseY;
	private final int gap = 1;

	public CigaretteBox(int boxWidth, int boxHeight, int index, int baseY, int rightX) {
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		this.index = index;
		this.baseY = baseY;
		// Example: rightX 500 and boxWidth 50 give left 500 - 50 - 1 - 10 = 439 for index 0 and
		// 388 for index 1. Each later box sits one width plus a one-pixel gap further left, with a
		// fifth of a width left clear before rightX.
		this.left = rightX - (index + 1) * boxWidth - (index + 1) * gap - boxWidth / 5;
		this.right = left + boxWidth;
		this.top = baseY - boxHeight;
		this.bottom = baseY;

		PackageActivity.packageView.cigaretteDrawables[index] = PackageActivity.packageView
				.getResources().getDrawable(R.drawable.cigarettebox);
		PackageActivity.packageView.cigaretteDrawables[index].setBounds(left, top, right, top
				+ boxHeight);
	}

	public int getBoxHeight() {
		return boxHeight;
	}

	public int getBottom() {
		return bottom;
	}

}
