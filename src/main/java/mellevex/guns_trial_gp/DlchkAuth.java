package mellevex.guns_trial_gp;

/** 走行環境依存 チェッククラス */
public class DlchkAuth extends Auth {

	/**
	 * コンストラクタ
	 * 
	 * @param code
	 */
	public DlchkAuth(byte code) {
		super(code);
	}

	@Override
	byte check(String uuid) {
		Utils.outprintln("url:uuid:" + uuid);
		byte[] tmp = P_CrWrapper.load(2, 1);
		Global global = Global.getInstance();
		Utils.outprintln("url:" + global.appParam[0]);
		// Nothing after this changes sys_code, so check always returns AUTH_OK.
		sys_code = AUTH_OK;
		// The first URL is requested only while the uuid flag is false, then slot 2 records 1; the
		// second URL is requested every time.
		if (!P_CrWrapper.getUuidflag()) {
			cw.httpconn(global.appParam[0] + uuid);
			tmp = Utils.N2B(1, 1);

			P_CrWrapper.save(2, tmp);
		}
		cw.httpconn(global.appParam[1] + uuid);

		return sys_code;
	}
	public byte check(String[] appParam,String uuid){
		Utils.outprintln("url:uuid:" + uuid);
		byte[] tmp = P_CrWrapper.load(0, 1);
		Utils.outprintln("url:" + appParam[0]);
		sys_code = AUTH_OK;
		// This overload sends the first URL when the flag is set and records to slot 0.
		if (P_CrWrapper.getUuidflag()) {	
			cw.httpconn(appParam[0] + uuid);
			tmp = Utils.N2B(1, 1);

			P_CrWrapper.save(0, tmp);
		}
		cw.httpconn(appParam[1] + uuid);

		return sys_code;
	}
}
