/*
 * Wraps an Android SurfaceHolder for a game that draws into a shared 480×480 off-screen bitmap,
 * then scales that bitmap onto the real surface once per frame. Most draw methods target the
 * static offcanv and multiply game coordinates by Canv_f, so a game point (10,20) lands on bitmap
 * pixel (20,40). Each frame, lock() opens the surface canvas. unlock() then paints the black
 * border, the background, the off-screen bitmap shifted by the static offsets and the UI, and
 * posts the result. setoffscreen() must run before any off-screen drawing, and setDrawArea()
 * before lock(), because lock() clips to drawArea2.
 */
package mellevex.guns_trial_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.SurfaceHolder;

public class Graphics {
public static final float Canv_f=2.0f ;
	
	public static final int CanvSize_w=480;
	public static final int CanvSize_h=480;
	public static final int CanvSizebg_w=800;
	
	public static  float Canv_X=0;
	public static  float Canv_Y=0;
	
	public Canvas canv;
	private Paint paint;
	public Rect drawArea;
	public Rect drawArea2;
	public SurfaceHolder hollder;
	public static int BLACK=0xFF000000;
	
	P_SmartPhoneUI Ui=P_SmartPhoneUI.getInstance();
	
	public Graphics(SurfaceHolder hol) {
		hollder=hol;
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(22);//letterサイズ
		paint.setColor(Color.rgb(0, 0, 0));

		drawArea=new Rect(0,0,240,240);

	}
	/**
	 * drawArea2 is the on-screen rectangle in surface pixels. drawArea is the scaled game square
	 * anchored at the origin; with fit=1.5 it becomes 720×720. Because drawArea always starts at
	 * (0,0), Canv_X and Canv_Y are reset to 0 here.
	 */
	public void setDrawArea(int x,int y,int w,int h){
		drawArea2=new Rect(x,y,x+w,y+h);
		
		drawArea=new Rect(0,0,(int)((float)CanvSize_w*DrawFit.fit),(int)((float)CanvSize_h*DrawFit.fit));
		
		Canv_X=drawArea.left;
		Canv_Y=drawArea.top;
	}
	public void setAlpha(int a){
		paint.setAlpha(a);
	}
	/**
	 * Builds an opaque ARGB int; for example (255,128,0) gives 0xFF000000+0xFF0000+0x8000 =
	 * 0xFFFF8000.
	 */
	public static int getColorOfRGB(int r,int g,int b){
		return 0xFF000000+(r<<16)+(g<<8)+b;
	}
	public static int getColorOfRGB(int r,int g,int b,int a){
		int col=0;
		// Shifting a=255 into the top byte makes the int negative, which is still the correct ARGB
		// bit pattern.
		col+=(a<<24);
		col+=(r<<16)+(g<<8)+b;
		return col;
	}
	
	public void setColor(int color){
		int a=(color>>24)&0xFF;
		int r=(color>>16)&0xFF;
		int g=(color>>8)&0xFF;
		int b=(color>>0)&0xFF;
		paint.setColor(Color.argb(a, r, g, b));
	}
	/**
	 * The alpha byte of color is ignored; a supplies the alpha instead.
	 */
	public void setColor(int color,int a){
		int r=(color>>16)&0xFF;
		int g=(color>>8)&0xFF;
		int b=(color>>0)&0xFF;
		paint.setColor(Color.argb(a, r, g, b));
	}
	/**
	 * All drawing on the surface is clipped to drawArea2 until unlock posts the frame. While the
	 * surface is not valid canv is null, and the frame is neither drawn nor posted.
	 */
	public void lock(){
		canv=hollder.lockCanvas();
		if (canv != null) canv.clipRect(drawArea2);
	}
	static Bitmap offscreen = null;
	 static Canvas offcanv = null; 
	/**
	 * Does nothing when lock() got no canvas, so a frame drawn while the surface is invalid is
	 * dropped.
	 */
	public void unlock(boolean flag){
		if (canv!= null){
			paint.setStyle(Paint.Style.FILL);
			setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
			canv.drawRect(drawArea2, paint);
			
			
			// Everything drawn after this point is in game-bitmap pixels, which fit stretches to
			// fill drawArea.
			canv.scale(DrawFit.fit, DrawFit.fit);
			paint.setStyle(Paint.Style.FILL);
			
			setColor(BLACK);
			paint.setAlpha(255);
			drawBG(Global.bg);
			// The off-screen bitmap is placed at drawArea's corner, shifted by the static offsets
			// declared below the clip getters.
			canv.drawBitmap(Graphics.offscreen, drawArea.left+canv_addx + addX, drawArea.top+canv_addy + addY, paint);
			Ui.drawImage(this);
			
			// Clears the scale applied above before the canvas is handed back and posted.
			canv.setMatrix(new Matrix());
			hollder.unlockCanvasAndPost(canv);
		}
	}
	public void drawString(String str,int x,int y){
		final float f=Canv_f;
		offcanv.drawText(str, x*f, y*f, paint);
	}
	/**
	 * Draws directly on the surface canvas, not the off-screen bitmap, so it only works between
	 * lock() and unlock(). A black copy one pixel down-right is drawn first as a shadow, then
	 * white text centred in pos on a baseline at pos.top+48.
	 */
	public void drawSoft(String str,RectF pos){
		paint.setTextSize(24);
		paint.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
		canv.drawText(str, pos.left+P_CrWrapper.getStrCenterButX(this,str,(int)(pos.right-pos.left))+1, pos.top+24+24+1, paint);
		paint.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
		canv.drawText(str, pos.left+P_CrWrapper.getStrCenterButX(this,str,(int)(pos.right-pos.left)), pos.top+24+24, paint);
		paint.setTextSize(24);
	}
	/**
	 * Needs at least two strings in str. Both are drawn at size 18 with the same shadow trick,
	 * with baselines at pos.top+40 and pos.top+61, and the size is restored to 24 afterwards.
	 */
	public void drawSoftkoukoku(String[] str,RectF pos){
		paint.setTextSize(18);
		paint.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
		canv.drawText(str[0], pos.left+P_CrWrapper.getStrCenterButX(this,str[0],(int)(pos.right-pos.left))+1, pos.top+24+16+1, paint);
		paint.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
		canv.drawText(str[0], pos.left+P_CrWrapper.getStrCenterButX(this,str[0],(int)(pos.right-pos.left)), pos.top+24+16, paint);
		paint.setColor(P_CrWrapper.getColorOfRGB(0, 0, 0));
		canv.drawText(str[1], pos.left+P_CrWrapper.getStrCenterButX(this,str[1],(int)(pos.right-pos.left))+1, pos.top+24+18+16+3+1, paint);
		paint.setColor(P_CrWrapper.getColorOfRGB(255,255,255));
		canv.drawText(str[1], pos.left+P_CrWrapper.getStrCenterButX(this,str[1],(int)(pos.right-pos.left)), pos.top+24+18+16+3, paint);
		paint.setTextSize(24);
	}
	public void drawImage(Bitmap img,int x,int y){
		final float f=Canv_f;
		offcanv.drawBitmap(img, x*f, y*f, paint);
	}
	/**
	 * Uses a fresh default Paint, so colour and alpha set on this object do not apply.
	 */
	public static void drawImage(Canvas canv,Bitmap img,int x,int y){
		final float f=Canv_f;
		Paint paint=new Paint();
		canv.drawBitmap(img, x*f, y*f, paint);
	}
	/**
	 * Source and destination both use game units scaled by Canv_f; srcx=10, w=16 reads bitmap
	 * columns 20 to 52.
	 */
	public void drawImage(Bitmap img,int x,int y,int srcx,int srcy,int w,int h){
		final float f=Canv_f;
		Rect sr=new Rect((int)(srcx*f)+0,(int)(srcy*f)+0,(int)((srcx+w)*f) , (int)((h+srcy)*f));
		Rect dr=new Rect((int)(x*f),(int)(y*f),(int)((x+w)*f),(int)((y+h)*f));
		offcanv.drawBitmap(img, sr, dr, paint);
	}
	/**
	 * Unlike the overload above, the destination size (dx,dy) can differ from the source size
	 * (w,h), which stretches the image.
	 */
	public void drawImage(Bitmap img,int x,int y,int dx,int dy,int srcx,int srcy,int w,int h){
		final float f=Canv_f;
		
		
		Rect sr=new Rect((int)(srcx*f)+0,(int)(srcy*f)+0,(int)((srcx+w)*f) , (int)((h+srcy)*f));
		Rect dr=new Rect((int)(x*f),(int)(y*f),(int)((x+dx)*f),(int)((y+dy)*f));
		offcanv.drawBitmap(img, sr, dr, paint);
	}
	public static void drawImage(Canvas canv,Bitmap img,int x,int y,int srcx,int srcy,int w,int h){
		final float f=Canv_f;
		Paint paint=new Paint();
		Rect sr=new Rect((int)(srcx*f)+0,(int)(srcy*f)+0,(int)((srcx+w)*f) , (int)((h+srcy)*f));
		Rect dr=new Rect((int)(x*f),(int)(y*f),(int)((x+w)*f),(int)((y+h)*f));
		canv.drawBitmap(img, sr, dr, paint);
	}
	/**
	 * Points are raw bitmap pixels and are not scaled by Canv_f. Only the first polyline entries
	 * of x and y are used.
	 */
	public void fillPolygon(int[] x,int[] y,int polyline){
		paint.setStyle(android.graphics.Paint.Style.FILL); // 塗りつぶし
		Path path = new Path();
		path.moveTo(x[0], y[0]);
		for (int j = 1; j < polyline; j++) {
			
		    path.lineTo(x[j], y[j]);
		}

		offcanv.drawPath(path, paint);
	}
	

	public void drawRect(){
		offcanv.drawRect(drawArea, paint);
	}
	public void drawRect(int x,int y,int dx,int dy){
		paint.setStyle(Paint.Style.FILL);
		Rect draw=new Rect((int)(x*Canv_f),(int)(y*Canv_f),(int)((x+dx)*Canv_f),(int)((y+dy)*Canv_f));
		offcanv.drawRect(draw, paint);
	}
	/**
	 * Here dx and dy are end coordinates, not sizes, inset by p on the top-left and p+1 on the
	 * bottom-right; (0,0,10,10,1) outlines pixels (1,1) to (18,18).
	 */
	public void drawRect(int x,int y,int dx,int dy,int p){
		paint.setStyle(Paint.Style.STROKE);
		Rect draw=new Rect((int)(x*Canv_f)+p,(int)(y*Canv_f)+p,(int)(dx*Canv_f)-(p+1),(int)(dy*Canv_f)-(p+1));
		offcanv.drawRect(draw, paint);
	}
	/**
	 * Coordinates are unscaled bitmap pixels, inset by px and py on each side.
	 */
	public void drawRect(int x,int y,int dx,int dy,int px,int py){
		paint.setStyle(Paint.Style.STROKE);
		Rect draw=new Rect(x+px,y+py,(x)+dx-px,y+dy-py);
		offcanv.drawRect(draw, paint);
	}
	public void fillRect(int x,int y,int dx,int dy){
		paint.setStyle(Paint.Style.FILL);
		Rect draw=new Rect((int)(x*Canv_f),(int)(y*Canv_f),(int)((x+dx)*Canv_f),(int)((y+dy)*Canv_f));
		offcanv.drawRect(draw, paint);
	}
	/**
	 * dx and dy are the scaled bottom-right corner rather than a width and height.
	 */
	public void fillTouchRect(int x,int y,int dx,int dy){
		paint.setStyle(Paint.Style.FILL);
		Rect draw=new Rect((int)(x*Canv_f),(int)(y*Canv_f),(int)(dx*Canv_f),(int)(dy*Canv_f));
		offcanv.drawRect(draw, paint);
	}
	/**
	 * Unscaled: x, y, dx and dy are bitmap pixels.
	 */
	public void fillRect_b(int x,int y,int dx,int dy){
		paint.setStyle(Paint.Style.FILL);
		Rect draw=new Rect(x,y,x+dx,y+dy);
		offcanv.drawRect(draw, paint);
	}
	public void fillRect_b(Rect rec){
		paint.setStyle(Paint.Style.FILL);
		// The rectangle's right and bottom are read as width and height, so Rect(10,20,30,40)
		// fills (10,20) to (40,60).
		Rect draw=new Rect(rec.left,rec.top,rec.left+rec.right,rec.top+rec.bottom);
		offcanv.drawRect(draw, paint);
	}
	public void fillRect(int x,int y,int dx,int dy,int p){
		paint.setStyle(Paint.Style.FILL);
		Rect draw=new Rect((int)(x*Canv_f)+p,(int)(y*Canv_f)+p,(int)((dx+x)*Canv_f)-p,(int)((dy+y)*Canv_f)-p);
		offcanv.drawRect(draw, paint);
	}
	/**
	 * px and py shift the whole rectangle in bitmap pixels after scaling; they do not inset it.
	 */
	public void fillRect(int x,int y,int dx,int dy,int px,int py){
		paint.setStyle(Paint.Style.FILL);
		Rect draw=new Rect((int)(x*Canv_f)+px,(int)(y*Canv_f)+py,(int)((dx+x)*Canv_f)+px,(int)((dy+y)*Canv_f)+py);
		offcanv.drawRect(draw, paint);
	}
	/**
	 * Paints dark grey bars on the surface between drawArea2's edges and drawArea's left and right
	 * edges, then leaves the paint colour black.
	 */
	public void clip(){
		setColor(getColorOfRGB(32, 32, 32));
		paint.setStyle(Paint.Style.FILL);
		
		Rect draw=new Rect(drawArea2.left,drawArea2.top,drawArea.left,drawArea.bottom);
		canv.drawRect(draw, paint);
		
		setColor(getColorOfRGB(32, 32, 32));
		Rect draw1=new Rect(drawArea.right,drawArea.top,drawArea2.right,drawArea.bottom);
		canv.drawRect(draw1, paint);
		setColor(getColorOfRGB(0, 0, 0));
	}
	public void drawbut(Image img,float x,float y){
		canv.drawBitmap(img.img, x, y, paint);
	}
	/**
	 * Resets any earlier flip, then scales about (240,240), the centre of the 480×480 bitmap;
	 * sx=-1 mirrors horizontally.
	 */
	public void setFlipMode(float sx,float sy){
		offcanv.setMatrix(new Matrix());
		offcanv.scale(sx, sy,240,240);
	}
	public void scale(float sx,float sy){
		if (canv != null){
			canv.scale(sx, sy);
		}
	}
	
	public void setFlipMode_init(){
		offcanv.setMatrix(new Matrix());
	}
	/**
	 * Coordinates are raw bitmap pixels; this overload forces full opacity, while the float one
	 * keeps the current alpha.
	 */
	public void drawLine(int sx,int sy,int ex,int ey){
		paint.setAlpha(255);
		offcanv.drawLine(sx, sy, ex, ey, paint);
	}
	public void drawLine(float sx,float sy,float ex,float ey){
		offcanv.drawLine(sx, sy, ex, ey, paint);
	}
	public Paint getpaint() {
		return paint;
	}
	public void setFontSize(int size){
		paint.setTextSize(size);
	}
	
	/**
	 * offscreen and offcanv are static, so every Graphics instance shares the same bitmap, and
	 * calling this again discards what was drawn.
	 */
	public void setoffscreen(){
		offscreen = Bitmap.createBitmap( CanvSize_w, CanvSize_h,Bitmap.Config.ARGB_8888);
		offcanv =new Canvas(offscreen);
        offcanv.setBitmap( offscreen );
	}
	
	public void setClip(int x,int y,int w, int h){

		// REPLACE discards any earlier clip on offcanv; the rectangle is given in unscaled bitmap
		// pixels.
		offcanv.clipRect(new Rect(x,y,x+w,y+h),Region.Op.REPLACE);
	}
	
	/**
	 * These four getters return fixed values regardless of setClip; 240 is the 480-pixel bitmap
	 * divided by Canv_f.
	 */
	public int getClipX(){
		return 0;
	}
	public int getClipY(){
		return 0;
	}
	public int getClipWidth(){
		 return 240 ;
	}
	public int getClipHeight(){
		return 240;
	}
	 static int canv_addx = 0;    
	 static int canv_addy = 0;
	 static int addX = 0;	//画面ブレ
	 static int addY = 0;	//画面ブレ
	
	 static int bg_x = 227;			//座標
	 static int bg_y = 37;			//座標
	 static int bg_addX = 0;	//BGスクロール
	 static int bg_addY = 0;	//BGスクロール
	
		 
	/**
	 * Drawn on the surface canvas after unlock() has applied the fit scale, so the bg offsets are
	 * in game-bitmap pixels.
	 */
	public void drawBG(Image img){
		canv.drawBitmap(img.img, bg_addX, bg_addY, paint);
	}
}
