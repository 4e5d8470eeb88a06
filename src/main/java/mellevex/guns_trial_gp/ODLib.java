/*
 * Cuts the string at the first ';', splits that at ':', and rejoins parts two and three.
 */
package mellevex.guns_trial_gp;

/**
 * ODライブラリ
 */
final class ODLib {

	static String DocomoMarketURL(String tp)
	{
		tp = Utils.parseString(tp, ';')[0];
		String[] data = Utils.parseString(tp, ':');
		
		return data[1] + ":" + data[2];
	}
	
	static String getBBSURL(String tp)
	{
		return DocomoMarketURL(tp);
	}	
}
