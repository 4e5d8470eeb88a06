/*
 * Bridges a game's drawing, sound, input, storage, networking and resource loading onto Android
 * APIs, through one lazily created instance plus many static helpers. The static Context stored by
 * setcont is read by the resource, file and sound calls, so it has to be set before they run. The
 * drawing helpers read the static graFlip that setFlipMode writes, and they mirror coordinates
 * across a 240-pixel extent to match it. Background music runs through ap[0], with playno and vol
 * tracking what is loaded and how loud. Sound effects go through a SoundPool filled by setAudio,
 * which must run before any play call. The key helpers poll and consume the static key fields, and
 * save data lives in private files named from a slot number.
 */
package mellevex.guns_trial_gp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class P_CrWrapper implements MediaPlayer.OnCompletionListener {

    /**
     * Key codes accepted by setSoftLabel; they hold the same values as KEY_SOFT1 to KEY_SOFT3.
     */
    final static int SOFT_KEY_1 = 29;
    final static int SOFT_KEY_2 = 47;
    final static int SOFT_KEY_3 = 52;

    static String[] Softkey_B = { "A", "S", "Z" };
    static String[] Softkey = { "", "", "決定" };

    /**
     * Indexes into vol and ap as setVolume uses them: 0 for background music, 1 for sound effects.
     */
    static int STYPE_BGM = 0;
    static int STYPE_SE = 1;

    /**
     * Values compared against graFlip by setFlipMode and the draw helpers; the two rotation values
     * are acted on only by the four-argument Graphics drawImage.
     */
    static final int FLIP_NONE = 0;
    static final int FLIP_ROTATE_LEFT = -90;
    static final int FLIP_VERTICAL = 180;
    static final int FLIP_HORIZONTAL = 270;
    static final int FLIP_ROTATE_RIGHT = 90;

    static final int KEY_NONE = 0;
    /**
     * The direction and digit values equal the Android KeyEvent codes for the D-pad (19 to 22) and
     * for the digits 0 to 9 (7 to 16).
     */
    static final int KEY_UP = 19;
    static final int KEY_RIGHT = 22;
    static final int KEY_LEFT = 21;
    static final int KEY_DOWN = 20;
    static final int KEY_0 = 7;
    static final int KEY_1 = 8;
    static final int KEY_2 = 9;
    static final int KEY_3 = 10;
    static final int KEY_4 = 11;
    static final int KEY_5 = 12;
    static final int KEY_6 = 13;
    static final int KEY_7 = 14;
    static final int KEY_8 = 15;
    static final int KEY_9 = 16;
    static final int KEY_SELECT = 54;
    static final int KEY_SOFT1 = 29;
    static final int KEY_SOFT2 = 47;
    static final int KEY_SOFT3 = 52;
    static final int KEY_SOFT4 = 31;

    static final int KEY_TYPE_OFF = 0;
    static final int KEY_TYPE_KEEP = 1;

    /**
     * Maps a sound-effect index to the SoundPool sample ID returned by load; setAudio fills it and
     * playSE reads it.
     */
    private static HashMap<Integer, Integer> soundPoolMap;
    /**
     * Two players indexed like vol. playBGM loads tracks only into ap[0]. playno holds the loaded
     * track id for each player, and -1 means nothing is loaded.
     */
    MediaPlayer ap[] = new MediaPlayer[2];
    int playno[] = new int[2];
    /**
     * Current mirror mode, shared by every drawing helper and written only by setFlipMode.
     */
    static int graFlip;

    /**
     * Looping flag that playBGM chooses from the slot.
     */
    boolean sndLoop = false;

    /**
     * Colour drawn behind text by drawStringShadow; it is computed once, when the class loads.
     */
    static int shadow_color = getColorOfRGB(0x2a, 0x26, 0x26);

    byte[] bgmno = new byte[3];
    /**
     * HTTP status of the last request. Each httpconn call resets it to 0, and it stays 0 when a
     * request fails before the status is read.
     */
    int lastHttpRCode = 0;

    Graphics g;
    Canvas kcanv;

    /**
     * Singleton created by getInstance; cont and se are shared by all the static helpers.
     */
    static P_CrWrapper cw;
    static Context cont;
    static SoundPool se;

    /**
     * Must be called before any helper that loads resources, opens files or plays sound, since
     * those read cont.
     */
    public static void setcont(Context _cont) {
        cont = _cont;
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static P_CrWrapper getInstance() {
        if (cw == null) {
            cw = new P_CrWrapper();
        }
        return cw;

    }

    private P_CrWrapper() {
    }

    static void drawPad(Canvas c) {
    }


    /**
     * 素材
     */
    static Image getImage(int id) {
        // Decodes the resource with this ID into a Bitmap and wraps it in an Image.
        Bitmap bitmap = BitmapFactory.decodeResource(cont.getResources(), id);
        return new Image(bitmap);
    }

    /**
     * 素材
     */
    static Image getImage(byte[] res) {
        // Decodes the whole array, so res must hold one complete encoded image; a null array
        // throws when its length is read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(res, 0, res.length);
        return new Image(bitmap);
    }

    /**
     * 素材
     */
    static Image disposeImage(Image img) {
        if (img != null) return null;
        return img;
    }

    /**
     * サウンド
     */
    static MediaPlayer getSound(String pathName) {
        // Looks the track up by name in res/raw. MediaPlayer.create returns a player that is
        // already prepared, or null if the resource cannot be opened.
        int id = cont.getResources().getIdentifier(pathName, "raw",
                cont.getPackageName());
        return MediaPlayer.create(cont
                , id);
    }

    /**
     * 画像合成
     */
    static void drawImage(Graphics g, Image img, int x, int y) {
        // Applies the image's own alpha for this draw and restores full opacity afterwards, so
        // later draws are not faded. Under FLIP_VERTICAL the y is mirrored: a 32-pixel-high image
        // at y = 10 lands at 240 - (32 + 10) = 198. FLIP_HORIZONTAL mirrors x the same way, using
        // the width.
        g.setAlpha(img.alpha);
        switch (graFlip) {
        case FLIP_ROTATE_LEFT:
            g.drawImage(img.rot(-90), x, y);
            break;
        case FLIP_NONE:
            g.drawImage(img.img, x, y);
            break;
        case FLIP_ROTATE_RIGHT:
            g.drawImage(img.rot(90), x, y);
            break;
        case FLIP_VERTICAL:
            g.drawImage(img.img, x, 240 - (img.getHeight() + y));
            break;
        case FLIP_HORIZONTAL:
            g.drawImage(img.img, 240 - (img.getWidth() + x), y);
            break;
        }
        g.setAlpha(255);
    }

    /**
     * 画像合成
     */
    static void drawImage(Canvas canv, Image img, int x, int y) {
        // Canvas variant with no alpha handling and no rotation cases; for any graFlip value other
        // than the three listed, nothing is drawn.
        switch (graFlip) {
        case FLIP_NONE:
            Graphics.drawImage(canv, img.img, x, y);
            break;
        case FLIP_VERTICAL:
            Graphics.drawImage(canv, img.img, x, 240 - (img.getHeight() + y));
            break;
        case FLIP_HORIZONTAL:
            Graphics.drawImage(canv, img.img, 240 - (img.getWidth() + x), y);
            break;
        }
    }

    /**
     * 画像合成
     */
    static void drawImage(Graphics g, Image img, int x, int y, int srcx,
                          int srcy, int w, int h) {
        // Draws the w by h region that starts at srcx, srcy. Mirroring uses the region size rather
        // than the image size: with h = 16 at y = 100, FLIP_VERTICAL draws at 240 - 116 = 124.
        g.setAlpha(img.alpha);
        switch (graFlip) {
        case FLIP_NONE:
            g.drawImage(img.img, x, y, srcx, srcy, w, h);
            break;
        case FLIP_VERTICAL:
            g.drawImage(img.img, x, 240 - (y + h), srcx, srcy, w, h);
            break;
        case FLIP_HORIZONTAL:
            g.drawImage(img.img, 240 - (x + w), y, srcx, srcy, w, h);
            break;
        }
        g.setAlpha(255);
    }

    /**
     * 画像合成
     */
    static void drawImage(Canvas canv, Image img, int x, int y, int srcx,
                          int srcy, int w, int h) {
        // Uses the same region-sized mirroring as the Graphics variant, but draws straight onto
        // the canvas without alpha.
        switch (graFlip) {
        case FLIP_NONE:
            Graphics.drawImage(canv, img.img, x, y, srcx, srcy, w, h);
            break;
        case FLIP_VERTICAL:
            Graphics.drawImage(canv, img.img, x, 240 - (y + h), srcx, srcy, w,
                    h);
            break;
        case FLIP_HORIZONTAL:
            Graphics.drawImage(canv, img.img, 240 - (x + w), y, srcx, srcy, w,
                    h);
            break;
        }
    }

    /**
     * 透過率ALL設定
     */
    static void drawImageAlpha(Graphics g, Image img, int x, int y, int a) {
        // Uses the caller's alpha a instead of img.alpha, then resets the alpha to 255.
        g.setAlpha(a);

        switch (graFlip) {
        case FLIP_NONE:
            g.drawImage(img.img, x, y);
            break;
        case FLIP_VERTICAL:
            g.drawImage(img.img, x, 240 - (img.getHeight() + y));
            break;
        case FLIP_HORIZONTAL:
            g.drawImage(img.img, 240 - (img.getWidth() + x), y);
            break;
        }
        g.setAlpha(255);
    }

    /**
     * 透過率ALL設定
     */
    static void drawImageAlpha(Graphics g, Image img, int x, int y, int srcx,
                               int srcy, int w, int h, int a) {
        // Region form of drawImageAlpha: alpha a, region-sized mirroring, and opacity reset
        // afterwards.
        g.setAlpha(a);

        switch (graFlip) {
        case FLIP_NONE:
            g.drawImage(img.img, x, y, srcx, srcy, w, h);
            break;
        case FLIP_VERTICAL:
            g.drawImage(img.img, x, 240 - (y + h), srcx, srcy, w, h);
            break;
        case FLIP_HORIZONTAL:
            g.drawImage(img.img, 240 - (x + w), y, srcx, srcy, w, h);
            break;
        }
        g.setAlpha(255);
    }

    /**
     * 画像スケーリング
     */
    static void drawScaledImage(Graphics g, Image img, int x, int y, int srcx,
                                int srcy, int srcw, int srch, int destw, int desth) {
        // Scales the srcw by srch source region into a destw by desth area at x, y; graFlip and
        // alpha are not applied here. The Graphics call takes the destination size before the
        // source origin.
        g.drawImage(img.img, x, y, destw, desth, srcx, srcy, srcw, srch);
    }

    /**
     * RGBカラー制御
     */
    static int getColorOfRGB(int r, int g, int b) {
        // Delegates to Graphics. The static initializer of shadow_color calls it, so it runs at
        // class load.
        return Graphics.getColorOfRGB(r, g, b);
    }

    /**
     * RGBカラー制御
     */
    static int getColorOfRGB(int r, int g, int b, int a) {
        return Graphics.getColorOfRGB(r, g, b, a);
    }

    /**
     * Vertical offset added to the y of every string drawn by the two helpers below.
     */
    static int str_y = 0;
    /**
     * 文字列出力
     */
    static void drawString(Graphics g, String s, int x, int y, int col) {
        g.setColor(col);
        g.drawString(s, x, str_y + y);
    }

    static void drawStringShadow(Graphics g, String s, int x, int y, int col) {
        // Draws the shadow colour three times (one pixel right, one down, one diagonal), then
        // draws the text in col last so it sits on top.
        g.setColor(shadow_color);
        g.drawString(s, x + 1, str_y + y);
        g.drawString(s, x, y + 1 + str_y);
        g.drawString(s, x + 1, y + 1 + str_y);
        g.setColor(col);
        g.drawString(s, x, str_y + y);

    }

    static int getBackPosX(String str, int width){
        int rtn = 0;
        try {
            // Estimates pixel width as 6 per Shift_JIS byte, so a full-width character counts 12
            // and an ASCII character 6. For "AB決" that is 4 bytes, or 24 pixels, and with width
            // 100 the result is 76. Returns 0 if encoding fails.
            byte[] b = str.getBytes("SJIS");
            int lng = b.length * 6;

            rtn = width - lng;
        } catch (Exception e){}
        return rtn;
    }

    static int getStrCenterX(String str, int width){
        int rtn = 0;
        try {
            // Centres using the same 6-pixels-per-byte estimate: 4 bytes in width 100 gives (100 -
            // 24) / 2 = 38.
            byte[] b = str.getBytes("SJIS");
            int lng = b.length * 6;

            rtn = (width - lng) / 2;
        } catch (Exception e){}
        return rtn;
    }

    public static int getStrCenterX(Graphics g, String str, int width) {
        // Halves the measured paint width before centring. An 80-pixel string in width 240 gives i
        // = 40 and returns 100, whereas getStrCenterButX returns 80 for the same input.
        int i = (int) g.getpaint().measureText(str) / 2;
        return (width - i) / 2;
    }


    static int getStrRightX(String str, int width){
        int rtn = 0;
        try {
            // Same arithmetic as getBackPosX: width minus 6 pixels per Shift_JIS byte, or 0 on
            // failure.
            byte[] b = str.getBytes("SJIS");
            int lng = b.length * 6;

            rtn = width - lng;
        } catch (Exception e){}
        return rtn;
    }

    public static int getStrCenterButX(Graphics g, String str, int width) {
        // Centres using the full measured width: an 80-pixel string in width 240 returns 80.
        int i = (int) g.getpaint().measureText(str);
        return (width - i) / 2;
    }


    /**
     * 回転
     */
    void setFlipMode(Graphics g, int flip) {
        // Stores the mode before configuring g, so the draw helpers that read graFlip stay in step
        // with the canvas transform. FLIP_NONE resets the transform and returns. The vertical and
        // horizontal modes set a -1 scale on one axis. Any other value, including the rotation
        // ones, leaves the scale at 1, 1.
        graFlip = flip;
        float scalex = 1;
        float scaley = 1;
        switch (flip) {
        case FLIP_NONE:
            g.setFlipMode_init();
            return;
        case FLIP_VERTICAL:
            scalex = 1;
            scaley = -1;
            break;
        case FLIP_HORIZONTAL:
            scalex = -1;
            scaley = 1;
            break;
        }
        g.setFlipMode(scalex, scaley);
    }

    /**
     * バイナリ系
     */

    static int getPal(byte[] gif) {
        // Reads the low three bits of the packed byte at offset 10 as the palette size exponent:
        // 0x87 gives 1 << 8 = 256 entries, and 0x82 gives 8.
        return 1 << ((gif[10] & 7) + 1);
    }

    static void chgPalette(byte[] gif, int[] toColor) {
        // Throws unless the data starts with the GIF signature, has an 87a or 89a version, and has
        // the global colour table flag (bit 7 of byte 10) set.
        boolean signature = gif[0] == 'G' && gif[1] == 'I' && gif[2] == 'F';
        if (!signature)
            throw new IllegalArgumentException("Bad GIF signature!");

        boolean versionGif87a = gif[3] == '8' && gif[4] == '7' && gif[5] == 'a';

        boolean versionGif89a = gif[3] == '8' && gif[4] == '9' && gif[5] == 'a';

        if (!versionGif87a && !versionGif89a)
            throw new IllegalArgumentException("Unknown format version!");

        boolean globalColorTableFlag = (gif[10] & 0x80) == 0x80;
        if (!globalColorTableFlag) {
            throw new IllegalArgumentException("This GIF image doesn't use global palette entry!");
        }

        // Writes at most as many entries as the table holds: with an 8-entry table and 16 colours,
        // only the first 8 entries are replaced.
        int entriesInPalette = toColor.length;
        if ((1 << (((gif[10] & 7) + 1))) < toColor.length)
            entriesInPalette = (1 << (((gif[10] & 7) + 1)));

        for (int i = 0; i < entriesInPalette; i++) {
            // The global table starts after the 13-byte header and screen descriptor, with 3 bytes
            // per entry. Bits 16 to 23 of each colour go to the entry's third byte, and the low
            // byte goes to its first.
            int palOffset = i * 3 + 13;
            gif[palOffset + 2] = (byte)((toColor[i] >> 16) & 0xff);
            gif[palOffset + 1] = (byte)((toColor[i] >> 8) & 0xff);
            gif[palOffset + 0] = (byte)(toColor[i] & 0xff);
        }
    }

    /**
     * Computes the CRC over the four bytes before off plus the len data bytes, and stores it
     * big-endian in the four bytes after the data. This needs off >= 4 and room for len + 4 bytes
     * past off. For off = 12 and len = 13, the CRC covers bytes 8 to 24 and is written to bytes 25
     * to 28.
     */
    static void updateCRC(byte[] b, int off, int len) {
        long crc;
        crc = crc(b, off - 4, len + 4);
        b[off + len ] = (byte)((crc >>> 24) & (long)0xff);
        b[off + len + 1] = (byte)((crc >>> 16) & (long)0xff);
        b[off + len + 2] = (byte)((crc >>> 8) & (long)0xff);
        b[off + len + 3] = (byte)(((crc) & (long)0xff));
    }

    /**
     * Set to 1 once initCRC has filled crc_tb; crc builds the table on first use.
     */
    static int crc_tb_make = 0;
    static long[] crc_tb = new long[256];

    static void initCRC() {
        int i, j;
        long c;
        for (i = 0; i < 256; i++) {
            c = (long)i;
            for (j = 0; j < 8; j++) {
                // Builds the reflected CRC-32 table from polynomial 0xedb88320, with eight shift
                // steps per byte value.
                c = (c & 1) != 0 ? (0xedb88320L ^ (c >> 1)) : (c >> 1);
            }
            crc_tb[i] = c;
        }
        crc_tb_make = 1;
    }

    static long crc(byte[] buf, int off, int len) {
        long c;
        int n;
        if (crc_tb_make != 1) initCRC();
        // Standard CRC-32, with an all-ones initial value and final XOR; for the ASCII bytes
        // "123456789" it returns 0xCBF43926.
        c = 0xffffffffL;
        for (n = 0; n < len; n++) {
            c = crc_tb[(int)((c ^ (long)(buf[off + n] & 0xff)) & 0xffL)] ^ (c >> 8);
        }
        return (c ^ 0xffffffffL);
    }

    /**
     * Starts a frame. Lock failures are only printed, and the transform is reset to no flip and
     * unit scale whether or not the lock succeeded.
     */
    public static void lock(Graphics g) {
        try {
            g.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }

        g.setFlipMode_init();
        g.scale(1.0f, 1.0f);
    }

    /**
     * Ends a frame. It restores unit flip and white colour before g.unlock(true), then resets the
     * transform again so the next frame starts from identity.
     */
    public static void unlock(Graphics g, boolean on) {
        g.setFlipMode(1.0f, 1.0f);
        g.setColor(getColorOfRGB(255,255,255));
        g.unlock(true);
        g.setFlipMode_init();
        g.scale(1.0f, 1.0f);
    }

    /**
     * 振動
     */
    static void runBackLight() {
    }

    int devVibloop;
    /**
     * Only device 1 keeps a vibration count; runVib counts it down on each call while the game is
     * not paused, stopping at 0.
     */
    void setVib(int devid, int loop) {
        if (devid == 1) devVibloop = loop;
    }
    void runVib(boolean pause, int devid) {
        if (!pause && devid == 1) {
            if (devVibloop > 0) {
                devVibloop--;
            }
        }
    }

    static void setSoundVol(int vol) {
    }

    /**
     * WEBSITE
     */
    static void webto(String url) {
        // Opens the URL in whatever app handles ACTION_VIEW, started from the activity that P_App
        // returns.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        P_App.GetActivity().startActivity(i);
    }

    static String[] getArgs() {
        String tmp0 = null;
        String[] tmp2 = null;
        try {
            Utils.outprintln("getArgs:" + cont.getPackageName());
            // Reads the manifest meta-data string AppParam and splits it on spaces; any exception
            // along the way makes the method return null.
            ApplicationInfo ai = cont.getPackageManager().getApplicationInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
            tmp0 = ai.metaData.getString("AppParam");;
            Utils.outprintln("getArgs:tmp1:" + tmp0);
            tmp2 = Utils.parseString(tmp0, ' ');
            Utils.outprintln("getArgs:tmp2:" + tmp2);
        } catch (Exception e) {}
        return tmp2;
    }

    static String getUuid() {
        return Uuid.id(cont);
    }
    static boolean getUuidflag() {
        return Uuid.fgetid;
    }

    static void terminate() {
        System.exit(0);
    }

    String getSourceURL() {
        return "";
    }

    /**
     * Sends a GET and reads the body into memory in 256-byte chunks. The status is stored only
     * after the body is read, so a failure while connecting or reading leaves lastHttpRCode at 0
     * and returns null.
     */
    byte[] httpconn(String url) {
        InputStream is = null;
        HttpURLConnection urlC = null;
        byte[] work = new byte[256];
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        lastHttpRCode = 0;
        try {
            URL u = new URL(url);
            urlC = (HttpURLConnection) u.openConnection();
            urlC.setRequestMethod("GET");
            urlC.connect();
            is = urlC.getInputStream();
            while (true) {
                int al = is.read(work);
                if (al < 0) break;
                arr.write(work, 0, al);
            }
            lastHttpRCode = urlC.getResponseCode();
            is.close();
            urlC.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (is != null) is.close();
                if (urlC != null) urlC.disconnect();
            } catch (Exception e1) {
                    urlC.disconnect();
                    e1.printStackTrace();
            }
            return null;
        }
        return arr.toByteArray();
    }

    /**
     * Sends a POST with a form-encoded body. The status is read before the body, so it stays in
     * lastHttpRCode even when getInputStream then fails and null is returned. str is encoded with
     * the platform default charset.
     */
    byte[] httpconn(String url, String str) {
        InputStream is = null;
        HttpURLConnection urlC = null;
        byte[] work = new byte[256];
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        lastHttpRCode = 0;
        try {
            URL u = new URL(url);
            urlC = (HttpURLConnection) u.openConnection();
            urlC.setDoOutput(true);
            urlC.setRequestMethod("POST");
            urlC.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = urlC.getOutputStream();
            os.write(str.getBytes());
            os.close();
            lastHttpRCode = urlC.getResponseCode();
            is = urlC.getInputStream();
            while (true) {
                int al = is.read(work);
                if (al < 0) break;
                arr.write(work, 0, al);
            }
            is.close();
            urlC.disconnect();
        } catch (Exception e) {
            try {
                if (is != null) is.close();
                if (urlC != null) urlC.disconnect();
                urlC.setDoOutput(false);
            } catch (Exception e1) {}
            return null;
        }
        return arr.toByteArray();
    }

    /**
     * Same POST flow as the two-argument httpconn, plus an explicit connect() after the body is
     * written; returns the body bytes, or null on any exception.
     */
    byte[] httpconnget(String url, String str) {
        InputStream is = null;
        HttpURLConnection urlC = null;
        byte[] work = new byte[256];
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        lastHttpRCode = 0;
        try {
            URL u = new URL(url);
            urlC = (HttpURLConnection) u.openConnection();
            urlC.setDoOutput(true);
            urlC.setRequestMethod("POST");
            urlC.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            OutputStream os = null;
            os = urlC.getOutputStream();
            os.write(str.getBytes());
            os.close();
            urlC.connect();
            lastHttpRCode = urlC.getResponseCode();
            is = urlC.getInputStream();
            while (true) {
                int al = is.read(work);
                if (al < 0) {
                    break;
                }
                arr.write(work, 0, al);
            }
            is.close();
            urlC.disconnect();
        } catch (Exception e) {
            try {
                if (is != null) is.close();
                if (urlC != null) urlC.disconnect();
                urlC.setDoOutput(false);
            } catch (Exception e1) {}
            return null;
        }
        return arr.toByteArray();
    }

    /**
     * サウンド
     */
    void setAudio(int num) throws Exception {
        // Must run before playBGM, playSE, restartSound or stopSound. It creates both players,
        // marks them empty with -1, and builds the effect pool with num streams on stream type 3,
        // the music stream.
        for (int i = 0; i < ap.length; i++) {
            ap[i] = new MediaPlayer();
            playno[i] = -1;
        }
        ap[0].setOnCompletionListener(this);
        se = new SoundPool(num, 3, 100);

        soundPoolMap = new HashMap<Integer, Integer>();
        // se0, se1, ... を順に読み込む
        for(int i = 0; i < num; i++){
            Utils.outprintln("P_CrWrapper::i=" + i);
            // Effect i is the raw resource named se followed by i, and its SoundPool ID is stored
            // under key i for playSE.
            soundPoolMap.put(i, se.load(cont, cont.getResources().getIdentifier("se" + i, "raw",
                    cont.getPackageName()), 1));
        }
        
        for (int i = 0; i < bgmno.length; i++) {
            bgmno[i] = -1;
        }
    }

    /**
     * Slot passed to the last playBGM call that reached start.
     */
    int play_slot;

    /**
     * Cleared by onCompletion once ap[0] reports that it is no longer playing.
     */
    boolean bgm_wait;
    @Override
    public void onCompletion(MediaPlayer player) {
        if (!ap[0].isPlaying()) {
            bgm_wait = false;
        }
    }

    /**
     * Does nothing for a negative id. A new track is loaded only when id differs from playno[0];
     * the old player is released first and vol[0] is reapplied. The player is then stopped and
     * prepared again, since a stopped MediaPlayer must be prepared before start. Slots 0 and 1
     * loop, and slot 2 and above play once.
     */
    synchronized void playBGM(int slot, int id) {
        if (id >= 0) {
            try {
                if (playno[0] != id) {
                    ap[0].release();
                    ap[0] = getSound("bg" + id);
                    ap[0].setOnCompletionListener(this);
                    ap[0].setVolume(vol[0], vol[0]);
                }
            } catch(Exception e) {
            }

            try {
                ap[0].stop();
            } catch (Exception e1) {
                try {
                    e1.printStackTrace();
                } catch (Exception e) {
                    playno[0] = slot;
                    return;
                }
            }
            try {
                Thread.sleep(20);
                if (slot < 2) {
                    sndLoop = true;
                } else {
                    sndLoop = false;
                }
                ap[0].setLooping(sndLoop);
                ap[0].prepare();
                play_slot = slot;
                playno[0] = id;
                ap[0].seekTo(0);
                ap[0].start();
            } catch (Exception e) {
                // On failure, playno[0] takes the slot number rather than the id, so a later call
                // reloads the track unless its id equals that slot.
                playno[0] = slot;
                return;
            }
        }
    }

    synchronized void playSE(int id) {
		try{
			// id is the index used in setAudio. An unknown index makes get return null, and the
			// unboxing then throws, which is caught and printed. Both channels use vol[1], with
			// priority 1, no loop and normal rate.
			se.play(soundPoolMap.get(id), vol[1], vol[1], 1, 0, 1f);
		} catch (Exception e){
			e.printStackTrace();
		}
    }

    synchronized void restartSound(int no) {
        try {
            // Resumes player no at its stored volume, only if a track is loaded; errors are
            // ignored.
            if (playno[no] != -1) {
                ap[no].setVolume(vol[no], vol[no]);
                ap[no].start();
            }
        } catch (Exception e) {
            return;
        }

    }

    synchronized void stopSound(int no) {
        try {
            // Stops the player and marks it empty, so restartSound no longer resumes it.
            if (playno[no] != -1) {
                ap[no].stop();
                playno[no] = -1;
            }
        } catch (Exception e) {
            return;
        }
    }


    void setVolume(int stype, int vol) {
        // Each volume step is 0.33 of full scale: vol 3 gives 0.99, and vol 0 silences. The value
        // goes into the shared vol array, so playBGM and playSE also apply it to later loads and
        // effects.
        this.vol[stype] = 0.33f * vol;
        ap[stype].setVolume(this.vol[stype], this.vol[stype]);

    }

    public void stoppause(int no) {
        try {
            // Stops playback but keeps playno, so restartSound and playBGM still see the track as
            // loaded.
            if (playno[no] != -1) {
                ap[no].stop();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Volume per type, with index 0 for music and 1 for effects, shared across instances; it stays
     * 0 until setVolume runs.
     */
    static float[] vol = new float[2];

    /**
     * サブ・・・Key
     *
     */
    static boolean key_wait_f = false;
    static long key_wait_time = 0;

    static int re_key = 0;
    static boolean key_keep = false;
    /**
     * Pending key code; the getters compare against it and reset it to 0 when they consume it.
     */
    static int key = 0;
    static boolean key_lp = false;
    static boolean key_sp = false;
    /**
     * Last key reported by getKeyData; that key cannot be reported again while it stays here.
     */
    static int key_d = 0;

    static boolean getKeyData(int i) {
        boolean flag = false;
        // One-shot read. With key = 19 and key_d = 0, getKeyData(19) returns true, clears key and
        // sets key_d to 19, so a second press of 19 returns false until key_d changes.
        if (key_d != i) {
            if (key == i) {
                flag = true;
                key = 0;
                key_d = i;
            }
        }
        return flag;
    }

    static boolean getKeykeepData(int i, int keySt) {
        boolean flag = false;
        // Auto-repeat read. The first call for the held key stamps the time and returns true. With
        // a stamp at 1000 ms, a call at 1400 returns false and sets key_sp, and a call at 1700
        // returns true.
        if (i == key) {
            flag = true;
            if (i == key) {
                flag = true;
                if (key_wait_time == 0) {
                    key_wait_time = System.currentTimeMillis();
                } else {
                    // 押し始めから600ms未満は無効
                    if (System.currentTimeMillis() < (key_wait_time + 600)) {
                        flag = false;
                        key_sp = true;
                    }
                }
                // Once the touch is released the hold ends: the stamp and key are reset, so the
                // next press starts a new delay.
                if (!P_SmartPhoneUI.touch_flag) {
                    flag = false;
                    key_wait_time = 0;
                    key = 0;
                }
            }

        }
        return flag;
    }

    static boolean getKeyLiveData(int i, int keySt) {
        // Reports whether i equals the key state passed in, without touching the shared key
        // fields.
        return i == keySt;
    }

    /**
     * RecordStore
     */
    static int save(int i, byte[] b) {
        // Slot i maps to the private file guns<i>.sp, which is overwritten whole; returns 1 on
        // success and 0 on any failure.
        String f = "guns" + i + ".sp";
        int flag = 0;
        try {
            OutputStream out = cont.openFileOutput(f, Context.MODE_PRIVATE);
            out.write(b);
            out.close();
            flag = 1;
        } catch (FileNotFoundException e) {
            flag = 0;
        } catch (Exception e) {
        }
        return flag;
    }

    static int initRS() {
        int flag = 1;
        try {
            byte[] buff = null;
            // Loading one byte of slot 0 checks whether save data exists. If none does, slot 0 is
            // created with 1024 zero bytes and slot 1 with 8000. The result is 1 unless an
            // exception escapes; the save results do not affect it.
            buff = load(0, 1);
            if (buff == null) {
                buff = new byte[1024];
                buff[0] = 0;
                save(0, buff);
                buff = new byte[8000];
                save(1, buff);
            }
        } catch (Exception e) {
            flag = 0;
        }
        return flag;
    }

    static byte[] load(int i, int size) {
        // Returns exactly size bytes: a shorter file is zero-padded and a longer one truncated, so
        // a 1024-byte file loaded with size 8000 fills only the first 1024. A missing or
        // unreadable file returns null. The file length is taken from available(), and one read
        // call fills buff.
        byte[] out = new byte[size];
        try {
            String f = "guns" + i + ".sp";
            InputStream in = cont.openFileInput(f);
            int f_size = in.available();
            byte[] buff = new byte[f_size];
            in.read(buff, 0, buff.length);
            in.close();
            int load_size = buff.length;
            if (load_size >= out.length) {
                load_size = out.length;
            }
            System.arraycopy(buff, 0, out, 0, load_size);
        } catch (Exception e) {
            out = null;
        }
        return out;
    }

    /**
     * RecordStore
     */
    public static int initpay() {
        int flag = 1;
        try {
            byte[] buff = null;
            // Applies the same create-if-missing pattern as initRS to the single file guns_pay.sp,
            // seeded with 8000 zero bytes.
            buff = loadpay(1);
            if (buff == null) {
                buff = new byte[8000];
                buff[0] = 0;
                savepay(buff);
            }
        } catch (Exception e) {
            flag = 0;
        }
        return flag;
    }

    public static int savepay(byte[] b) {
        // Writes the whole array to guns_pay.sp. Returns 1 on success and also when the file
        // cannot be opened; it returns 0 only for other exceptions, which are printed.
        String f = "guns_pay.sp";
        int flag = 0;
        try {
            OutputStream out = cont.openFileOutput(f, Context.MODE_PRIVATE);
            out.write(b);
            out.close();
            flag = 1;
        } catch (FileNotFoundException e) {
            flag = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static byte[] loadpay(int i) {
        // Follows the same size rules as load: returns i bytes, zero-padded or truncated, or null
        // on any failure.
        byte[] out = new byte[i];
        try {
            String f = "guns_pay.sp";
            InputStream in = cont.openFileInput(f);
            int f_size = in.available();
            byte[] buff = new byte[f_size];
            in.read(buff, 0, buff.length);
            in.close();
            int load_size = buff.length;
            if (load_size >= out.length) {
                load_size = out.length;
            }
            System.arraycopy(buff, 0, out, 0, load_size);
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    static void setSoftLabel(int key, String value) {
        // Routes the three soft-key codes to the matching P_SmartPhoneUI button; other codes are
        // ignored.
        if (SOFT_KEY_1 == key) {
            P_SmartPhoneUI.setSoftkey(P_SmartPhoneUI.BUT_SOFT1, value);
        } else  if (SOFT_KEY_2 == key) {
            P_SmartPhoneUI.setSoftkey(P_SmartPhoneUI.BUT_SOFT2, value);
        } else if (SOFT_KEY_3 == key) {
            P_SmartPhoneUI.setSoftkey(P_SmartPhoneUI.BUT_SOFT3, value);
        }
    }

    /**
     * CSV
     */
    static String getStringData(String url) {
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        byte[] work = new byte[256];
        String rtn = null;
        try {
            InputStream is = null;

            // Looks the name up in res/raw and decodes the whole content as Shift_JIS; a missing
            // resource or any read error returns null.
            int id = cont.getResources().getIdentifier(url, "raw", cont.getPackageName());
            is = cont.getResources().openRawResource(id);
            if (is != null) {
                while (true) {
                    int dt = is.read(work);
                    if (dt < 0)
                        break;
                    arr.write(work, 0, dt);
                }
                is.close();
            }
            rtn = new String(arr.toByteArray(), "sjis");
        } catch (Exception e) {
        }
        return rtn;
    }

    /**
     * CSV
     */
    static String getCSV(String url) {
        return getStringData(url);
    }

    /**
     * CSV
     */
    static String getString(String url) {
        return getStringData(url);
    }

    static byte[] getByteImage(String url) throws Exception {
        byte[] work = new byte[256];
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        // Reads a drawable resource as raw bytes, unlike getImage, which decodes it. Exceptions,
        // such as one for an unknown name, propagate to the caller.
        int id = cont.getResources().getIdentifier(url, "drawable", cont.getPackageName());
        InputStream is = cont.getResources().openRawResource(id);
        if (is != null) {
            while (true) {
                int dt = is.read(work);
                if (dt < 0)
                    break;
                arr.write(work, 0, dt);
            }
            is.close();
        }
        return arr.toByteArray();
    }

    static String getString(InputStream is) {
        // Reads character by character using the platform default charset, then closes both reader
        // and stream. A null stream gives an empty string, and a read error gives null.
        StringBuffer buff = new StringBuffer(256);
        if (is != null) {
            try {
                InputStreamReader br = new InputStreamReader(is);
                for (;;) {
                    int idata = br.read();
                    if (idata == -1)
                        break;
                    buff.append((char) idata);
                }
                br.close();
                is.close();
            } catch (Exception e) {
                return null;
            }
        }
        return buff.toString();
    }

    static String B2STR(byte[] b) {
        String rtn = null;
        try {
            // Decodes the bytes as Shift_JIS; returns null on any exception, including a null
            // array.
            rtn = new String(b, "sjis");
        } catch (Exception e) {}
        return rtn;
    }

    /**
     * CSV
     */
    static byte[] getByte(String url) throws Exception {
        byte[] work = new byte[256];
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        // Raw-folder counterpart of getByteImage; getBytePal and getByteData both return its
        // result unchanged.
        int id = cont.getResources().getIdentifier(url, "raw", cont.getPackageName());
        InputStream is = cont.getResources().openRawResource(id);
        if (is != null) {
            while (true) {
                int dt = is.read(work);
                if (dt < 0)
                    break;
                arr.write(work, 0, dt);
            }
            is.close();
        }
        return arr.toByteArray();
    }

    static byte[] getBytePal(String url) throws Exception {
        return getByte(url);
    }

    static byte[] getByteData(String url) throws Exception {
        return getByte(url);
    }

    static Image getImage(String pathName) {
		// An unknown name gives resource ID 0, which is answered with null before any decode is
		// tried.
		int id = cont.getResources().getIdentifier(pathName, "drawable",
                cont.getPackageName());
		Utils.outprintln("P_CrWrapper::getImage[" + pathName + "]=" + id);
		if(id == 0){
			return null;
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(cont.getResources(), id);
			return new Image(bitmap);
		}
    }

    /**
     * Pass-throughs to Graphics with no graFlip mirroring applied.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h){
        g.fillRect(x, y, w, h);
    }

    public static void filltouchRect(Graphics g, int x, int y, int w, int h) {
        g.fillTouchRect(x, y, w, h);
    }

}
