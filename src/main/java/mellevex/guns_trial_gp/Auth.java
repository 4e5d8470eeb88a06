package mellevex.guns_trial_gp;

/** 走行環境依存 チェッククラス抽象クラス */
abstract class Auth {
	/**
	 * Current check state, set by the constructor and overwritten by check; getCode returns it
	 * unchanged.
	 */
	byte sys_code;
	
	/** チェック未実施 */
	static final byte AUTH_NONE = 0;
	/** エラー */
	static final byte AUTH_ERR = -1;
	/** チェック未完了 */
	static final byte AUTH_NG = -2;
	/** チェック済み */
	static final byte AUTH_CHECK = 1;
	/** 有効判定済み */
	static final byte AUTH_OK = 2;
	P_CrWrapper cw = P_CrWrapper.getInstance();
	/**
	 * コンストラクタ
	 * @param code
	 */
	public Auth(byte code){
		sys_code = code;
	}
	
	/**
	 * 現在のコード状態を返す
	 * @return　byte　コード状態
	 */
	byte getCode(){
		return sys_code;
	}
	
	abstract byte check(String uuid);
}
