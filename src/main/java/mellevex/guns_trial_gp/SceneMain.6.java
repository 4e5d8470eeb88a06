package mellevex.guns_trial_gp;

class SceneMain extends Scene
{
    short[] list;
    boolean menu_f;
    int mn_cur;
    int shop_mn_cur;
    int[] warp_list;
    boolean bed;
    byte gift_no_flag;
    int city_type;

    private void drawLy1(Graphics g, int ly, int[] cur, int mn_mo) {
        int color_w = P_CrWrapper.getColorOfRGB(255, 255, 255);
        int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        int i;
        switch (gb.getMd(ly).mode) {
            case 100:
                drawTkWnd(g, 2);
                drawTkMsg(g, 2, wnd.conf[0]);
                break;
            case 101:
                {
                    int[] pos = wnd.draw(g, 7);
                    P_CrWrapper.drawStringShadow(g, mst.getName_key((byte) 17, sd.map_no, 1, gb.getMd(0).getCur()) + "", pos[0], pos[1] + wnd.conf[0], color_w);
                    // m_wtype 1 draws the focused look only on the window whose mode matches
                    // mn_mo. It is reset to 0 right after so later windows in the frame draw
                    // unfocused.
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    pos = wnd.draw(g, 8);
                    wnd.m_wtype = 0;
                    Global.drawStringCenter(g, "買う", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    Global.drawStringCenter(g, "売る", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    // The selector splits the window into two halves. shop_mn_cur 0 or 1 picks the
                    // left or right half, so a width of 200 puts the box at x offset 0 or 100.
                    gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 * shop_mn_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
                    break;
                }
            case 102:
                {
                    int[] pos = wnd.draw(g, 7);
                    P_CrWrapper.drawStringShadow(g, mst.getName_key((byte) 17, sd.map_no, 1, gb.getMd(0).getCur()) + "", pos[0], pos[1] + wnd.conf[0], color_w);
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    pos = wnd.draw(g, 8);
                    wnd.m_wtype = 0;
                    Global.drawStringCenter(g, "改造", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    Global.drawStringCenter(g, "修理", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0] + 1 + wnd.fillrectpos[2] / 2 * shop_mn_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
                    break;
                }
            case 123:
                {
                    int[] pos = wnd.draw(g, 13, 0, -60);
                    P_CrWrapper.drawStringShadow(g, "セーブが完了しました", pos[0], pos[1] + wnd.conf[0], color_w);
                    break;
                }
            case 126:
                {
                    drawTkWnd(g, 2);
                    drawTkMsg(g, 2, wnd.conf[0]);
                    // The money and price panel appears only when bed is false. The price is
                    // column 2 of the shop record for city_type.
                    if (!bed) {
                        int[] pos = wnd.draw(g, 35, -11, -55);
                        short[] param = gb.shop_db.getNumParam_key(city_type, 1, 0);
                        P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1], color_w);
                        P_CrWrapper.drawStringShadow(g, "宿代　：" + Utils.padStr(param[2], 7, ' ') + "G", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    }
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -93);
                    wnd.m_wtype = 0;
                    P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
                    break;
                }
            case 149:
                {
                    drawTkWnd(g, 2);
                    drawTkMsg(g, 2, wnd.conf[0]);
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -70);
                    P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    // This cursor steps 16 pixels per row rather than wnd.conf[0], so it lines up
                    // only while the text row height is 16.
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + gb.getMd(ly).getCur() * 16, wnd.fillrectpos[2], 16, ly);
                    break;
                }
            case 160:
                {
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 62, -60, 0);
                    wnd.m_wtype = 0;
                    int[] key_id = new int[3];
                    int[] col = new int[3];
                    key_id[0] = sd.map_no;
                    key_id[1] = city_type;
                    key_id[2] = 0;
                    col[0] = 1;
                    col[1] = 3;
                    col[2] = 5;
                    // Draws maxCur - 1 entries from list, so list must hold at least that many;
                    // the final cursor index is reserved for "Back".
                    for (i = 0; i < gb.getMd().maxCur - 1; i++) {
                        P_CrWrapper.drawStringShadow(g, mst.getName_key_and((byte) 18, key_id, col, list[i]), pos[0], pos[1] + wnd.conf[0] * (i + 1), color);
                    }
                    if (cur[ly] == gb.getMd().maxCur - 1) {
                        gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * 8, wnd.fillrectpos[2], 16, ly);
                    } else {
                        gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
                    }
                    P_CrWrapper.drawStringShadow(g, "戻る", pos[0], pos[1] + wnd.conf[0] * 9, color);
                    wnd.m_wtype = 0;
                    wnd.draw(g, 2);
                    break;
                }
            case 161:
                {
                    int[] pos = wnd.draw(g, 7);
                    P_CrWrapper.drawStringShadow(g, mst.getName_key((byte) 17, sd.map_no, 1, gb.getMd(0).getCur()) + "", pos[0], pos[1] + wnd.conf[0], color_w);
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    pos = wnd.draw(g, 8);
                    wnd.m_wtype = 0;
                    Global.drawStringCenter(g, "道具", wnd.fillrectpos[0], pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    Global.drawStringCenter(g, "武器", wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2, pos[1] + wnd.conf[0], wnd.fillrectpos[2] / 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0] + wnd.fillrectpos[2] / 2 * mn_cur, pos[1] + 2, wnd.fillrectpos[2] / 2, 15, ly);
                    break;
                }
            case 170:
                {
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -102, 90, 60);
                    color = color_w;
                    // rld_lv is indexed by city_type - 40, so this mode requires city_type of at
                    // least 40 and within rld_lv. Column 5 of the record is the inn price.
                    short[] param = mst.getNumParam((byte) 27, sd.rld_lv[city_type - 40]);
                    // The test is <= 0, so having exactly the price still greys out "stay". For
                    // example, 300G against a 300G price gives 0 and greys it.
                    if (sd.p_money - param[5] <= 0) {
                        color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                    }
                    P_CrWrapper.drawStringShadow(g, "泊まる", pos[0], pos[1] + wnd.conf[0] * 1, color);
                    color = color_w;
                    if (gift_no_flag == 0) {
                        color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                    }
                    P_CrWrapper.drawStringShadow(g, "贈り物", pos[0], pos[1] + wnd.conf[0] * 2, color);
                    P_CrWrapper.drawStringShadow(g, "泊まらない", pos[0], pos[1] + wnd.conf[0] * 3, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + gb.getMd(ly).getCur() * 14, wnd.fillrectpos[2], 16, ly);
                    wnd.m_wtype = 0;
                    pos = wnd.draw(g, 35, -11, -55);
                    param = mst.getNumParam((byte) 27, sd.rld_lv[city_type - 40]);
                    P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1], color_w);
                    P_CrWrapper.drawStringShadow(g, "宿代　：" + Utils.padStr(param[5], 7, ' ') + "G", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    break;
                }
            case 171:
                {
                    // Unlike the shop selectors, this uses mn_cur rather than shop_mn_cur.
                    if (mn_mo == gb.getMd(ly).mode) {
                        wnd.m_wtype = 1;
                    }
                    int[] pos = wnd.draw(g, 12, 0, -85);
                    P_CrWrapper.drawStringShadow(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawStringShadow(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + gb.getMd(ly).getCur() * 16, wnd.fillrectpos[2], 16, ly);
                    pos = wnd.draw(g, 35, -11, -55);
                    P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1], color_w);
                    // The required amount shown here is always 500, whatever any record holds.
                    P_CrWrapper.drawStringShadow(g, "必要代金：" + Utils.padStr(500, 7, ' ') + "G", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    break;
                }
            case 180:
                {
                    wnd.m_wtype = 0;
                    if (menu_f) {
                        drawMenu(g);
                    }
                    String[] menu_map = {
                        "道具", "装備", "魔法", "強さ", "クエスト", "設定", "ヘルプ", "図鑑", "マップ", "タイトル"
                    };
                    if (mn_mo == 180) {
                        wnd.m_wtype = 1;
                    }
                    // Window height is one row per entry plus one, at 14 pixels each, plus 2. With
                    // 10 entries that gives 11 * 14 + 2 = 156.
                    int[] pos = wnd.drawH(g, 1, 0, 0, (menu_map.length + 1) * 14 + 2);
                    wnd.m_wtype = 0;
                    for (i = 0; i < menu_map.length; i++) {
                        color = color_w;
                        // Index 2 is greyed while go_do is set (above -1). Index 8 is greyed
                        // unless map_type is 3.
                        if (i == 2 && sd.go_do > -1) {
                            color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                        }
                        if (i == 8 && sd.map_type != 3) {
                            color = P_CrWrapper.getColorOfRGB(128, 128, 128);
                        }
                        P_CrWrapper.drawStringShadow(g, menu_map[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), color);
                    }
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + 2 + wnd.conf[0] * cur[ly], wnd.fillrectpos[2], 16, ly);
                    pos = wnd.draw(g, 35);
                    P_CrWrapper.drawStringShadow(g, "戦闘回数：" + Utils.padStr(sd.bt_num, 7, ' '), pos[0], pos[1], color_w);
                    pos = wnd.draw(g, 35, 112, 0);
                    P_CrWrapper.drawImage(g, gb.imgRes[7], pos[0] + 21, pos[1] - 15, 15, 0, 15, 15);
                    // Unlike the other counters, the bullet count is zero-padded to 7 digits.
                    P_CrWrapper.drawStringShadow(g, "×" + Utils.padStr(sd.bullet, 7, '0'), pos[0] + 15 + 21, pos[1], color_w);
                    P_CrWrapper.drawStringShadow(g, "所持金：" + Utils.padStr(sd.p_money, 7, ' ') + "G", pos[0], pos[1] + 14, color_w);
                    break;
                }
            case 181:
                {
                    P_CrWrapper.drawImage(g, gb.imgTrial, 9, 38);
                    P_CrWrapper.drawString(g, "体験版(Trial)", 140, 130, P_CrWrapper.getColorOfRGB(197, 186, 145));
                    int[] pos = wnd.draw(g, 2);
                    color = P_CrWrapper.getColorOfRGB(255, 255, 255);
                    P_CrWrapper.drawString(g, "製品版にバージョンアップしますか？", pos[0], pos[1] + wnd.conf[0] * 1, color);
                    P_CrWrapper.drawString(g, "タイトルの｢製品版にバージョンアップ」", pos[0], pos[1] + wnd.conf[0] * 2, color);
                    P_CrWrapper.drawString(g, "でも同じことが可能です。", pos[0], pos[1] + wnd.conf[0] * 3, color);
                    pos = wnd.draw(g, 12, 0, -70);
                    gb.drawCurRect(g, wnd.fillrectpos[0], pos[1] + gb.getMd(ly).getCur() * 16, wnd.fillrectpos[2], 16, ly);
                    P_CrWrapper.drawString(g, "はい", pos[0], pos[1] + wnd.conf[0] * 1, color_w);
                    P_CrWrapper.drawString(g, "いいえ", pos[0], pos[1] + wnd.conf[0] * 2, color_w);
                    break;
                }
            case 182:
                {
                    P_CrWrapper.drawImage(g, gb.imgTrial, 9, 38);
                    P_CrWrapper.drawString(g, "体験版(Trial)", 140, 130, P_CrWrapper.getColorOfRGB(197, 186, 145));
                    break;
                }
        }
    }

    void drawMap(Graphics g, int cur, int ly) {
        g.setColor(P_CrWrapper.getColorOfRGB(76, 114, 212));
        g.fillRect(0, 0, 240, 240);
        P_CrWrapper.drawImage(g, gb.imgMap[0], 0, 0);
        int i;
        // Each marker frame is picked by param[2] times 15 in a 15-pixel-wide strip. Type 1
        // markers also get the imgMap[3] overlay while countmap of their map_flag entry (param[1]
        // % 100) is 0.
        for (i = 0; i < warp_list.length; i++) {
            short[] param = mst.getNumParam((byte) 23, warp_list[i]);
            P_CrWrapper.drawImage(g, gb.imgMap[1], param[3], param[4], param[2] * 15, 0, 15, 15);
            if (param[2] == 1) {
                if (Global.countmap(sd.map_flag[param[1] % 100]) == 0) {
                    P_CrWrapper.drawImage(g, gb.imgMap[3], param[3], param[4]);
                }
            }
            if (i == gb.getMd(ly).getCur()) {
                int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
                // blink the selected marker
                if (Global.tick % 5 < 2) {
                    P_CrWrapper.drawImage(g, gb.imgMap[2], param[3], param[4], param[2] * 15, 0, 15, 15);
                }
            }
        }
        // warp_list must be non-empty and the layer's cursor must index inside it, or these
        // lookups fail.
        short[] param = mst.getNumParam((byte) 23, warp_list[gb.getMd(ly).getCur()]);
        String name = mst.getName((byte) 23, warp_list[gb.getMd(ly).getCur()]);
        // The window width comes from the encoded byte length of the name, not its character
        // count. It is 6 pixels per byte plus 10, so it depends on the default charset.
        int[] pos = wnd.drawW(g, 69, 0, 0, name.getBytes().length * 6 + 10);
        int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        // When go_do is set, any destination whose param[1] / 100 is not 1 is shown greyed.
        if (param[1] / 100 != 1 && sd.go_do > -1) {
            color = P_CrWrapper.getColorOfRGB(128, 128, 128);
        }
        P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0], color);
        String[] dt = mst.getDetail((byte) 23, warp_list[gb.getMd(ly).getCur()]);
        pos = wnd.draw(g, 39);
        // A null detail means no detail lines are drawn; the window itself is still shown.
        if (dt != null) {
            color = P_CrWrapper.getColorOfRGB(255, 255, 255);
            for (i = 0; i < dt.length; i++) {
                P_CrWrapper.drawStringShadow(g, dt[i], pos[0], pos[1] + wnd.conf[0] * (i + 1), color);
            }
        }
    }

    void drawTkWnd(Graphics g, int no) {
        int addx = 0;
        // Nothing is drawn when scr_wnd_off is 1 or scr_talk_id is -2.
        if (gb.cevt.scr_wnd_off != 1 && gb.cevt.scr_talk_id != -2) {
            wnd.m_wtype = 0;
            int[] pos = wnd.draw(g, no);
            wnd.m_wtype = 0;
            String name = null;
            int color = P_CrWrapper.getColorOfRGB(255, 255, 255);
            // A speaker name is looked up only for ids 0 to 9899. On map_type 0 the id must also
            // exceed 9000, so only 9001 to 9899 qualify there.
            if ((sd.map_type != 0 || (sd.map_type == 0 && gb.cevt.scr_talk_id > 9000)) && gb.cevt.scr_talk_id > -1 && gb.cevt.scr_talk_id < 9900) {
                name = gb.h_map_db.getInName(gb.cevt.scr_talk_id);
            }
            if (gb.cevt.scr_bsup_no > -1) {
                int i;
                // The bust-up image index is the position of scr_bsup_no in scr_bsup_tb, and only
                // the first match is drawn. The face layer goes on top of it only when scr_fsno is
                // positive.
                for (i = 0; i < gb.cevt.scr_bsup_tb.length; i++) {
                    if (gb.cevt.scr_bsup_no == gb.cevt.scr_bsup_tb[i]) {
                        P_CrWrapper.drawImage(g, gb.imgBustUp[i], pos[0] - 4 - 2, pos[1] - 124 + 20);
                        if (gb.cevt.scr_fsno > 0) {
                            P_CrWrapper.drawImage(g, gb.imgFace, pos[0] - 4 - 2, pos[1] - 124 + 20);
                        }
                        break;
                    }
                }
            }
            if (name != null) {
                wnd.m_wtype = 2;
                // The name plate is 7 pixels per encoded byte plus 10 wide. addx is always 0 here.
                pos = wnd.drawW(g, 59, addx, 0, name.getBytes().length * 7 + 10);
                wnd.m_wtype = 0;
                P_CrWrapper.drawStringShadow(g, name, pos[0], pos[1] + wnd.conf[0] * 1, color);
            }
        }
    }

    void drawTkMsg(Graphics g, int no, int dy) {
        int str_color = P_CrWrapper.getColorOfRGB(255, 255, 255);
        // Talk id -3 forces the fixed yellow and takes priority over scr_txcol. Otherwise any
        // scr_txcol of 0 or more is used directly as the colour value.
        if (gb.cevt.scr_talk_id == -3) {
            str_color = P_CrWrapper.getColorOfRGB(229, 207, 20);
        } else if (gb.cevt.scr_txcol > -1) {
            str_color = gb.cevt.scr_txcol;
        }

        int[] pos = wnd.getWndPos(no, true);
        // The free-position offsets apply only while the window is hidden and both are
        // non-negative. Otherwise text follows the window position. dy is added in both cases.
        if (gb.cevt.scr_wnd_off == 1 && gb.cevt.scr_talk_draw_addx >= 0 && gb.cevt.scr_talk_draw_addy >= 0) {
            gb.msg.drawStr(g, gb.cevt.scr_talk_draw_addx, gb.cevt.scr_talk_draw_addy + dy, 1, str_color);
        } else {
            gb.msg.drawStr(g, pos[0], pos[1] + dy, 1, str_color);
        }
    }
}
