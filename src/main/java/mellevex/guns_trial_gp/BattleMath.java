package mellevex.guns_trial_gp;

/**
 *バトルの計算処理群
 **/
public class BattleMath {
	static final short WHP_DOWN_POINT = 30;
	static final short WTYPE_HIT = 120;
	static final short WHP_DOWN_ATK_POINT = 70;
	static final short WHP_MAGZERO_ATK_POINT = 5;
	static final short WHP_DOWN_HIT_POINT = 70;

	static public int DMG_BASE(int atk, short[][] stud, int base, int crt,int skilladd) {
		// The bonuses are percentages added to 100: with stud[0][0] 10, no skill, crt or random
		// offset, atk 200 adds 110*200/100 = 220.
		int at = (stud[0][0] + 100 + skilladd + Utils.rand(20, -10) + crt) * atk / 100;
		return base + at;
	}

	static public int HEAR_BASE(int atk, short[][] stud, int base,int skilladd) {
		int at = (atk / 2) * (stud[0][0] + 100 + skilladd + Utils.rand(20, -10)) / 100;
		return base + at;
	}

	static public int DEF_BASE(int def, short[][] stud,int skilladd) {
		// The percentage scales def: 150 with def 40 gives 60.
		return (100+skilladd+stud[1][0]) * def / 100;
	}

	static public int DMG(int dmgbase, int skill, int no_shot, int bul) {
		int dmg=dmgbase;
		//攻撃スキル処理
		dmg = dmg * (100 + skill) / 100;

		if (no_shot == 1) {
			// A no-shot attack keeps only 5%: 400 becomes 20.
			dmg = dmg * 5 / 100;
		}
		return dmg;
	}

	static public int hit(int base, short[] stud, int skill, Weapon weapon,
			int e_type) {
		int hit;
		hit = base * (100 + Utils.rand(20, -10)) / 100;
		// 弱点処理
		if (weapon.getWhittype() == e_type) {
			hit = hit *WTYPE_HIT/ 100;
		}

		// Skill 1 sets hit to exactly 100, ignoring base, randomness and weak type.
		if (skill == 1) {
			hit = 100;
		}
		return hit;
	}

	static public int avoid(int base, short[][] stud, int skill) {
		return base * (stud[2][0] + Utils.rand(20, -10) + 100) / 100;
	}

	static public int sp(int base, int sp, byte[][] stud) {
		int bonus = sp * (stud[2][0] + 100) / 100;

		return base + bonus;
	}

	/**
	 * Counts decimal digits: 345 gives 3, 0 gives 1; with more than max digits the result stops at
	 * max+1.
	 */
	static public int getplacenum(int base, int max) {
		int i = 0;
		for (i = 0; i < max; i++) {
			base = base / 10;
			if (base == 0) {
				return i + 1;
			}
		}
		return i + 1;
	}

	static public int per(int base, int max) {
		// max of zero throws ArithmeticException.
		return base * 100 / max;
	}


	static public int wariper(int base,int max){
		return base*max/100;
	}
	static public int gage(int base,int dmax,int max){
		return base*dmax/max;
	}


	// [攻撃ユニットLv-防御ユニットLv]×2+アビリティ=クリティカル発生確率％

	static public int ct(int attackerLv, int targetLv, int skill, int def) {
		int chance;
		chance = 5;

		chance = chance + def;
		// Attacker 20, target 10, no skill or def: 5 + 20 = 25.
		chance = chance + ((attackerLv - targetLv) * 2 + skill);

		// Clamped to 5..95; 100 only when skill is exactly 100 and the sum passed 95.
		if (chance < 5) {
			chance = 5;
		}

		if (chance > 95) {
			chance = 95;
			if (skill == 100) {
				chance = 100;
			}
		}
		return chance;
	}
}
