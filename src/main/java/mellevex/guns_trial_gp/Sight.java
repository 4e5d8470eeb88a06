/*
 * Tracks an aiming sight at (px, py). Each proc call moves it by speed for a direction key, then
 * applies a drift that alternates between a waiting phase and a burst of one-pixel random steps,
 * and finally clamps the position. Three off-screen layers are filled with a base color: ishit
 * reports which layer shows another color under the sight, and cl refills a layer. setbure loads
 * the drift timings and recenters the sight.
 */
package mellevex.guns_trial_gp;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Aiming sight moved by key codes and shaken by a timed random drift; its position is kept within
 * 0-200 by 0-139, inside the 210 by 140 layer images.
 */
public class Sight {
		int speed = 0;
		Paint paint;
		Image snapshots[];
		Canvas canvases[];
		int radius=25;
		int dx=0;
		int dy=0;
		/**
		 * t_br_t_s is the number of proc calls to wait before drifting, t_br_t_e is the number of
		 * steps per drift burst, and t_br_c counts both phases.
		 */
		int t_br_t_s=10;
		int t_br_t_e=5;
		byte t_br_mode=0;
		int t_br=1;
		int t_br_c=0;
		/**
		 * The drift direction is re-rolled whenever t_br_c is a multiple of this value.
		 */
		int t_br_dir_init_c=3;
		int t_br_dir=0;
		int px=120;
		int py=120;
		
		
		Sight(){
			paint = new Paint();
			snapshots = new Image[3];
			canvases = new Canvas[3];
			dx=20;
			dy=20;
			paint.setColor(P_CrWrapper.getColorOfRGB(0xff, 0x00, 0xff, 0xff));

			speed=3;
			
			for(int i=0;i<canvases.length;i++){
				snapshots[i] = (Image.createImage(210, 140));
				canvases[i] = snapshots[i].offcanv;
				// Each layer starts filled with the base color that ishit compares against.
				canvases[i].drawRect(0, 0, 240.0f, 240.0f, paint);
			}
			
		}
		
	    public void draw(Graphics g,Image img) {
	    	// Draws img centered on the sight position.
	    	P_CrWrapper.drawImage(g, img, px-(img.getWidth()/2), py-(img.getHeight()/2));
	    }
	    
	    public void proc(int keySt){
	    	if(keySt==P_CrWrapper.KEY_UP){
	    		py-=speed;
	    	}else if(keySt==P_CrWrapper.KEY_DOWN){
	    		py+=speed;
	    	}else if(keySt==P_CrWrapper.KEY_LEFT){
	    		px-=speed;
	    	}else if(keySt==P_CrWrapper.KEY_RIGHT){
	    		px+=speed;
	    	}
	    	
	    	// ブレ開始までのカウント
	        if(t_br_mode==0){
	        	// Waiting phase: after t_br_t_s calls the drift starts with a fresh direction and
	        	// the counter restarts.
	        	t_br_c++;
	        	if(t_br_c==t_br_t_s){
	        		t_br_mode=1;
	        		t_br_c=0;
	        		t_br_dir=Utils.rand(8, 0);
	        	}
	        }
	        
	        // ブレによる不規則移動
	       		if((t_br_c % t_br_dir_init_c)==0){
	       			// This check runs in both phases; with t_br_dir_init_c 2 the direction changes
	       			// at every even count.
	       			t_br_dir=Utils.rand(8, 0);
	       		}
	       		if(t_br_mode==1){
	       			int haba=1;
	       			// Directions 0-2 step up (to the left, straight, to the right), 3 and 4 step
	       			// left or right, and 5-7 step down (to the left, straight, to the right).
	       			switch(t_br_dir){
	       				case 0:
	       					py-=haba;
	       					px-=haba;
	       					break;
	       				case 1:
	       					py-=haba;
	       					break;
	       				case 2:
	       					px+=haba;
	       					py-=haba;
	       					break;
	       				case 3:
	       					px-=haba;
	       					break;
	       				case 4:
	       					px+=haba;
	       					break;
	       				case 5:
	       					py+=haba;
	       					px-=haba;
	       					break;
	       				case 6:
	       					py+=haba;
	       					break;
	       				case 7:
	       					py+=haba;
	       					px+=haba;
	       					break;
	       			}

	       			t_br_c++;
	       	         // With t_br_t_e 5, a burst moves at most 5 pixels on each axis before the
	       	         // waiting phase resumes.
	       	         if(t_br_c==t_br_t_e){
	       	        	t_br_c=0;
	       	        	t_br_mode=0;
	       	         }
	       		}

	    	
	    	if(px<0)px=0;
	    	if(px>200)px=200;
	    	if(py<0)py=0;
	    	if(py>139)py=139;
	    }
	
	    int ishit(){
	    	int ret=-1;
	    	
	    	for(int i=0;i<canvases.length;i++){
	    		// The first layer whose pixel under the sight differs from the base color wins; -1
	    		// means all three layers still hold the base color there.
	    		if(snapshots[i].getPixel(px, py)!= P_CrWrapper.getColorOfRGB(0xff, 0x00, 0xff, 0xff)){
	    			ret=i;
	    			break;
	    		}		
	    	}	
	    	return ret;
	    }
	    
	    
	    public boolean isexhit(Enemy e){
	    	return e.exhit(px,py);
	    }
	    
	    public byte isexhitAndr(Enemy e){
	    	return e.exhitAndr(px,py);
	    }

	    
		public void setbure(short ps[]){
			t_br=1;
			// Indices 6 and 7 of ps give the waiting length and the drift length.
			t_br_t_s=ps[6];
			t_br_t_e=ps[7];
			t_br_c=0;
			t_br_dir_init_c=Utils.rand(2, 1);
			px=100;
			py=100;

		}
	
		public void cl(int index){
			paint.setColor(P_CrWrapper.getColorOfRGB(0xff, 0x00, 0xff));
			canvases[index].drawRect(0, 0, 240.0f, 240.0f, paint);
			
		}
	
}
