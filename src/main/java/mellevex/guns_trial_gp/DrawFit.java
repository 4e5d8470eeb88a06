package mellevex.guns_trial_gp;

public class DrawFit {
	//スケーリング値
	static  float fit=0.0f;
	//横軸の計算用
	static  float W;
	//縦軸の計算用
	static  float H;
	static  DrawFit df;
	//合わせ込み用x軸
	static int addx=0;
	//合わせ込み用y軸
	static int addy=0;

	public static DrawFit getInstance(){
		if (df==null){
			df=new DrawFit();
		}
		return df;
	}
	public void initfit(){
		float fit_w;
		float fit_h;
		W = P_App.w;
		H = P_App.h;
		if (W>Global.WIDTH){
			fit_w=W/Global.WIDTH;
			fit_h=H/Global.HEIGHT;
		}else{
			fit_w=W/Global.WIDTH;
			fit_h=H/Global.HEIGHT;
		}

		// The smaller ratio keeps an 800x480 layout on screen: 1280x720 gives 1.5.
		if (fit_w<fit_h){
			fit=fit_w;
		}else{
			fit=fit_h;
		}
		// Centres the 800x480 layout: width 1280 at fit 1.5 gives (1280-1200)/2 = 40.
		addx=(int)((W-Global.WIDTH*fit)/2);
		addy=(int)((H-Global.HEIGHT*fit)/2);
		
		Utils.outprintln("fit:fit_w:"+fit_w);
		Utils.outprintln("fit:fit_h:"+fit_h);

		Utils.outprintln("fit:w:"+W);
		Utils.outprintln("fit:h:"+H);
		
	}
	public static void setrot(){
		int tmp=addx;
		addx=addy;
		addy=tmp;
	}
	
}
