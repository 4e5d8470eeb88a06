/*
 * Runs a screen-fade counter over a 240 by 240 area: set chooses the pattern and direction, proc
 * steps the counter once per call, and draw paints the current pattern in f_color. A fade-out that
 * passes its limit turns into a full fill that stays until the next set or reset. A fade-in of a
 * pattern type ends at zero and switches the fade off. Both endings clear P_CrWrapper.key.
 */
package mellevex.guns_trial_gp;

/**
 * <p> フェード処理
 * 
 */
final class Fade {

    /** フェードタイプ */
    final static byte F_TYPE_FILL = 0;
    final static byte F_TYPE_FADE1 = 1;
    final static byte F_TYPE_FADE2 = 2;
    final static byte F_TYPE_FEDE_BT = 3;
    final static byte F_TYPE_FADE3 = 4;
    final static byte F_TYPE_NONE = -1;
    final static byte F_TYPE_PAY = 10;

    /** フェードイン、フェードアウト */
    final static byte FADE_IN = -1;
    final static byte FADE_OUT = 1;

    /** フェードの幅 */
    final static byte F_DEPTH = 12;

    /** フレーム */
    short f_loop;

    /** フェード色 */
    int f_color;

    /** フェードフラグ */
    byte f_add;

    /** フェードタイプ */
    int f_type = F_TYPE_NONE;

    public Fade() {

    }

    /**
     * フェード色を設定
     * 
     * @param color
     */
    void setColor(int color) {
        f_color = color;
    }

    /**
     * リセット
     */
    void reset() {
        set(F_TYPE_NONE, 0, 0);
    }

    /**
     * セッター
     * 
     * @param type フェードタイプ
     * @param f_mode フェードモード
     * @param add
     */
    void set(int type, int f_mode, int add) {
        f_type = type;
        // The step is add times the mode, so FADE_IN makes it negative. A negative step starts the
        // counter at the type's limit (20, 21 or 5) and counts down, while a positive step starts
        // at 0.
        f_add = (byte) (add * f_mode);
        f_loop = 0;

        if (f_add < 0) {
            if (f_type == F_TYPE_FADE1) {
                f_loop = 20;

            } else if (f_type == F_TYPE_PAY) {
                f_loop = 21;
            } else {
                f_loop = 5;
            }
        }

    }

    /** 
     * フェードの処理
     */
    void proc() {
        if (f_type == F_TYPE_NONE) {
            return;
        }
        f_loop += f_add;

        int max_loop;
        // フェードタイプによってインターバルを制御
        if (f_type == F_TYPE_FADE1) {
            max_loop = 20;
        } else if (f_type == F_TYPE_PAY) {
            max_loop = 21;
        } else {
            max_loop = 5;
        }

        // 0以下の場合は状態をリセット
        if (f_loop < 0) {
            // A fade-in has finished, so the counter and step are cleared.
            f_loop = 0;
            f_add = 0;
            P_CrWrapper.key = 0;

            // 最大の表示帧数を超えた場合も状態をリセット
        } else if (f_loop > max_loop) {
            // A fade-out has passed its limit, so the screen stays covered as F_TYPE_FILL; with
            // FADE1 and step 1 this happens on the 21st call.
            f_loop = 0;
            f_add = 0;
            f_type = F_TYPE_FILL;
            P_CrWrapper.key = 0;
        }

        // Any pattern type whose step is 0, whether it just stopped or was set with add 0, becomes
        // NONE; FILL is 0 and is kept.
        if (f_add == 0 && f_type >= 1) {
            f_add = 0;
            f_type = F_TYPE_NONE;
        }
    }

    /**
     * フェードの描画
     * 
     * @param g
     */
    void draw(Graphics g) {
        g.setColor(f_color);

        switch (f_type) {
            case F_TYPE_FILL:
                g.fillRect(0, 0, 240, 240);
                break;

            case F_TYPE_FADE1:
                // Four edge bars, each f_loop*12 deep; at 10 they cover the whole 240 square.
                g.fillRect(0, 0, 240, f_loop * F_DEPTH);
                g.fillRect(0, 240 - f_loop * F_DEPTH, 240, f_loop * F_DEPTH);
                g.fillRect(0, 0, f_loop * F_DEPTH, 240);
                g.fillRect(240 - f_loop * F_DEPTH, 0, f_loop * F_DEPTH, 240);
                break;

            case F_TYPE_FADE2:
                // 24 stripes spaced 10 apart, each f_loop*2 tall, which close the gaps at 5.
                for (int i = 0; i < 24; i++) {
                    g.fillRect(0, i * 10, 240, f_loop * 2);
                }
                break;

            case F_TYPE_FADE3:
                // Only the bottom five stripes, starting from y 190.
                for (int i = 19; i < 24; i++) {
                    g.fillRect(0, i * 10, 240, f_loop * 2);
                }
                break;
            case F_TYPE_PAY:
                // The limit of 21 gives an alpha of at most 252.
                g.setAlpha(f_loop * 12); // 0－255
                g.fillRect(0, 0, 240, 240);
                break;
        }

    }

    /**
     * FILL and NONE both count as not fading.
     */
    boolean isFade() {
        return f_type > 0;
    }
}
