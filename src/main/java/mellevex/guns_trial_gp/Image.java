/*
 * Holds a Bitmap together with an optional canvas for drawing into it. getWidth and getHeight
 * report game units by dividing by Graphics.Canv_f (a 64-pixel bitmap gives 32), while the Bg
 * getters give raw pixels. rot returns a new same-size bitmap turned r degrees about its centre,
 * so corners that leave the frame are cut off.
 */
package mellevex.guns_trial_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Image {

	Canvas offcanv;

	Bitmap img;
	int alpha;

	public Image(Bitmap bg) {
		img=bg;
		alpha=255;
	}

	/**
	 * The returned image has its own offcanv, unlike images made through the constructor.
	 */
	static public Image createImage(int width,int hight){
		
		Image img = new Image(Bitmap.createBitmap( width, hight,Bitmap.Config.ARGB_8888));
		img.offcanv =new Canvas(img.img);
		img.offcanv.setBitmap( img.img );
		return img;
	}
	public int getWidth(){
		return (int)(img.getWidth()/Graphics.Canv_f);
	}
	public int getHeight(){
		return (int)(img.getHeight()/Graphics.Canv_f);
	}
	public int getBgWidth(){
		return img.getWidth();
	}
	public int getBgHeight(){
		return img.getHeight();
	}
	public void setAlpha(int a){
		alpha=a;
	}
	public int getPixel(int x,int y){
		return img.getPixel(x, y);
	}
	
	public Bitmap rot(int r){
		Image img = new Image(Bitmap.createBitmap(this.img.getWidth(), this.img.getHeight(),Bitmap.Config.ARGB_8888));
		img.offcanv =new Canvas(img.img);
		img.offcanv.setBitmap( img.img );
		img.offcanv.rotate(r,img.getBgWidth()/2 ,img.getBgHeight()/2);
		img.offcanv.drawBitmap(this.img, 0,0, new Paint());
		return img.img;
	}
}
