/*
 * Tests two circles for overlap via squared distances, so touching counts as apart.
 */
package mellevex.guns_trial_gp;

public class HIT {
	public static boolean Hitc(int x1,int x2 ,int y1,int y2,int han1,int han2){
		return (((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2))<((han1+han2)*(han1+han2)));
	}
}
