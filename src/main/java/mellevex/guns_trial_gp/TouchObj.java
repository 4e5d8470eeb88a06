/*
 * Pairs a touch rectangle with an integer draw position for one on-screen object.
 */
package mellevex.guns_trial_gp;

import android.graphics.RectF;

public class TouchObj {
	boolean Touch;
	RectF rect_touch;
	boolean isDebug = false;

	int[] draw_pos;
	boolean noTouch = false;

	public TouchObj() {
		rect_touch = new RectF();
		draw_pos = new int[2];
	}

	public void setPos(float l, float t, float r, float b) {
		noTouch = false;
		rect_touch.set(l, t, r, b);
		// The draw position follows the rectangle's left-top corner, truncated to int.
		draw_pos[0] = (int) l;
		draw_pos[1] = (int) t;
	}

	// 描画位置のセット
	public void setImagePos(int dx, int dy) {
		noTouch = false;
		draw_pos[0] = dx;
		draw_pos[1] = dy;

	}

	// 描画位置の加算
	public void addImagePos(int dx, int dy) {
		noTouch = false;
		draw_pos[0] += dx;
		draw_pos[1] += dy;

	}

	// センタリングする
	public void centeringPos(float x, float y) {
		// Reads right and bottom as width and height: with right 40 and bottom 20, centering on
		// (100, 50) sets left to 80 and top to 40.
		rect_touch.left = (x - rect_touch.right / 2);
		rect_touch.top = (y - rect_touch.bottom / 2);
	}

	// X・Yの加算
	public void addXY(float x, float y) {
		rect_touch.right += x;
		rect_touch.top += y;

		draw_pos[0] += (int) x;
		draw_pos[1] += (int) y;
	}

	// W・Hの加算
	public void addWH(float w, float h) {
		rect_touch.left += w;
		rect_touch.bottom += h;
	}

	// Xの値を取得(rect_touch.rightを返す)
	public float getX() {
		return rect_touch.right;
	}

	// Yの値を取得(rect_touch.topを返す)
	public float getY() {
		return rect_touch.top;
	}

	// タッチされたかどうかをチェック(常にfalse)
	public boolean isTouch() {
		return false;
	}

	// hitの矩形がこの矩形に含まれるときにtrueを返す
	public boolean isHit(TouchObj hit) {
		boolean flag = false;
		// RectF.contains also requires this rectangle to be non-empty, so an empty one never
		// reports a hit.
		if (this.rect_touch.contains(hit.rect_touch))
			flag = true;
		return flag;
	}

	// オブジェクトの描画
	public void fillRect(Graphics g) {
	}

	public void drawImage(Graphics g, Image img) {
		P_CrWrapper.drawImage(g, img, draw_pos[0], draw_pos[1]);
	}
}
