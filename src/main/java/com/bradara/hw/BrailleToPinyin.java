/*
 * Converts a string of braille dot digits into pinyin. split cuts the digits into cells, each an
 * ascending run of dots, and records a '0' as an empty separator entry; parse then looks up every
 * cell in pointsPy and emits initials and finals in order. The initials g, k and h go through
 * ruleGKH, which peeks at the following cell, and z, c, s, zh, ch, sh and r go through addI, which
 * checks I_MAP. Finals pick a spelling through Point.getPy based on what was emitted just before.
 * For example "124524" splits into "1245" and "24" and yields "ji".
 */
package com.bradara.hw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BrailleToPinyin {

    /**
     * Marks a separator in the list split returns and is also the join string in parse, so
     * syllables come out run together, kept apart only by apostrophes.
     */
    static final String DELIMER = "";
    /**
     * Initials whose spelling may change to j, q or x depending on the next cell.
     */
    static List<String> GKH = Arrays.asList("g", "k", "h");
    /**
     * Static fields are set in textual order when the class loads, so pointsPy and I_MAP are
     * filled before any static method here can run.
     */
    static Map<String, Point> pointsPy = getPointsPy();
    static Map<String, List<String>> I_MAP = getIMap();
    /**
     * Each of these is itself a key in pointsPy and also an ascending run that split keeps as one
     * cell; splitAdd checks two joined cells against them.
     */
    static List<String> SPECIAL = Arrays.asList("1235", "12345", "12356", "123456", "13456");

    /**
     * Returns "" when isWrongStr rejects the input or any cell has no table entry; otherwise each
     * syllable ends with an apostrophe and only the trailing one is removed.
     */
    public static String parse(String braille) {
        if (isWrongStr(braille))
            return "";

        List<String> splits = split(braille);
        LinkedList<String> results = new LinkedList<>();
        for (int i = 0; i < splits.size(); i++) {
            String cur = splits.get(i);
            // Separator entries emit nothing themselves; they only shift the g/k/h look-ahead.
            boolean delimer = DELIMER.equals(cur);
            if (!delimer) {
                Point point = pointsPy.get(cur);
                // An unknown cell aborts the whole conversion with an empty string rather than a
                // partial result.
                if (point == null) {
                   return "";
                } else {
                    // vowel is true for the entries treated as initials; only pys[0] is read here,
                    // and the j/q/x form of g/k/h comes from ruleGKH.
                    if (point.vowel) {
                        String py = point.pys[0];
                        // Substring test: among initial spellings only the single letters b, p, m,
                        // f, d, t, n and l match, so zh, ch and sh fall through to the later
                        // branches.
                        if ("bpmfdtnl".contains(py))
                            //  bpmfdtnl 声母直接输出
                            results.addLast(py);
                        else if (GKH.contains(py)) {
                            // If the next entry is a separator, the look-ahead starts one step
                            // later, so in ["1245", "", "24"] the g still sees "24" and becomes j.
                            Point next = getNext(i + 1 < splits.size() && DELIMER.equals(splits.get(i + 1)) ? i + 1 : i, splits);
                            results.addLast(ruleGKH(py, next));
                        }
                        else {
                            // Unlike the g/k/h branch, this look-ahead does not step over a
                            // separator entry.
                            Point next = getNext(i, splits);
                            addI(py, next, results);
                        }
                    } else {
                        // Separator entries never reach this branch, so isLast is true only for a
                        // final with nothing emitted before it, which then takes pys[1]; "24"
                        // alone gives "yi".
                        boolean isLast = delimer || results.isEmpty();
                        // last is either an initial such as "j" or the apostrophe after a
                        // syllable, and since no rule list holds an apostrophe, a final following
                        // a final also takes pys[1].
                        String py = point.getPy(!results.isEmpty() ? results.getLast() : null, isLast);
                        results.addLast(py);
                        results.addLast("'");
                    }
                }
            }
        }
        // getLast needs at least one entry; every cell that gets this far has added one.
        if (results.getLast().equals("'"))
            results.removeLast();

        // "3424" gives ["zhi", "'", "yi", "'"] before the trailing apostrophe is dropped, so the
        // result is "zhi'yi".
        return String.join(DELIMER, results);
    }

    /**
     * Checks only the last cell. Walking back from the end, it collects digits while each is
     * smaller than the one after it, starting below '7' so that only 1 to 6 qualify. Empty input
     * returns true.
     */
    public static boolean isWrongStr(String braille) {
        StringBuilder sb = new StringBuilder();
        char tmp = '7';
        for (int i = braille.length() - 1; i >= 0; i--) {
            char c = braille.charAt(i);
            //  0 为分隔符
            if (c == '0') {
                // Breaking here limits the check to the cell after the last interior 0.
                if (i != braille.length() - 1)
                    break;  //  只允许最后一位为 0
                continue;
            }
            // Digits 7 to 9, or any digit not smaller than the one after it, end the scan at the
            // start of the last cell.
            if (c >= tmp)
                break;
            else {
                sb.append(c);
                tmp = c;
            }
        }
        // A run of one digit or none is rejected, as is a run with no table entry; the run was
        // built backwards, hence the reverse. "1245160" collects "61", reversed to "16", a key, so
        // the result is false.
        return sb.length() <= 1 || pointsPy.get(sb.reverse().toString()) == null;
    }

    /**
     * A cell ends whenever a digit is not greater than the one before it, so two cells whose
     * digits rise across the boundary, like "12" then "35", read as the single cell "1235" unless
     * a '0' sits between them.
     */
    public static List<String> split(String code ) {
        List<String> list = new ArrayList<>();
        // Starting at '0' lets any digit from 1 to 9 open the first cell.
        char lastAdd = '0';
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c > lastAdd) {  //  同一个盲文对象中按小到大的顺序排列
                sb.append(c);
                // The last cell is added here only when the final character extends it.
                if (i == code.length() - 1)
                    list.add(sb.toString());
            }
            else {
                // A '0' adds a separator only right after a non-empty cell, so leading or repeated
                // zeros add nothing; "1245016" gives ["1245", "", "16"].
                if (sb.length() > 0) {
                    list.add(sb.toString());
                    sb.setLength(0);
                    if (c == '0')
                        list.add(DELIMER);
                }
                // A non-zero digit here starts the next cell.
                if (c != '0')
                    sb.append(c);
            }
            lastAdd = c;
        }
        return list;
    }

    /**
     * Appends code to a split list, unless the list ends in a separator and the cell before it
     * joined with code forms a SPECIAL string; then code replaces the separator. ["12", ""] with
     * "35" becomes ["12", "35"], while "24" gives ["12", "", "24"].
     */
    public static void splitAdd(String code, List<String> list) {
        //  用于两个盲文对象之间由 0 分隔, 根据最后的特殊情况处理
        int lastIndex = list.size() - 1;
        // Needs at least two entries so that a cell exists before the separator.
        if (lastIndex >= 0 && lastIndex - 1 >= 0) {
            String last = list.get(lastIndex);
            if (last.equals(DELIMER)) {
                String special = list.get(lastIndex - 1) + code;
                if (SPECIAL.contains(special)) {
                    list.set(lastIndex, code);
                    return;
                }
            }
        }
        list.add(code);
    }


    /**
     * Emits code alone when any spelling of next is in code's I_MAP list; otherwise it emits code
     * plus "i" and an apostrophe, closing the syllable. Codes absent from I_MAP pass through
     * unchanged. z before "35" gives "z", which the final then makes "za"; z with no next cell
     * gives "zi'".
     */
    public static void addI(String code, Point next, List<String> list) {
        //  z/c/s/zh/ch/sh/r 后面没有可拼的韵母时补 i
        List<String> nexts = I_MAP.get(code);
        if (nexts == null)
            list.add(code);
        else {
            if (next != null) {
                // Every spelling of next is tried, so "2456" matches z through "ui" even though it
                // also holds "wei".
                for (String s : next.pys) {
                    if (nexts.contains(s)) {
                        list.add(code);
                        return;
                    }
                }
            }
            list.add(code + "i");
            list.add("'");
        }
    }

    /**
     * Returns the Point for the entry after idx, or null when past the end or when that entry has
     * no table key.
     */
    public static Point getNext(int idx, List<String> splits) {
        int i = idx + 1;
        if (i < splits.size()) {
            return pointsPy.get(splits.get(i));
        }
        return null;
    }

    /**
     * Keeps g, k or h when the next cell is an initial or a final whose first spelling starts with
     * neither i nor v. Otherwise, including when next is null, it returns j, q or x. "13" alone
     * gives "q", and "13" before "35" gives "k".
     */
    public static String ruleGKH(String code, Point next) {
        //  g/j, k/q, h/x
        if (next != null && (next.vowel || !"iv".contains(next.pys[0].charAt(0) + ""))) {
            return code;
        }
        switch (code) {
            case "g":
                return "j";
            case "k":
                return "q";
            case "h":
                return "x";
            default: return code;
        }
    }

    /**
     * A table entry: pys holds candidate spellings, vowel is true for the entries parse treats as
     * initials, and rule lists the preceding outputs after which a final keeps pys[0].
     */
    public static class Point {
        public String[] pys;
        public boolean vowel;
        public List<String> rule;

        public Point(String[] pys, boolean vowel, List<String> rule) {
            this.pys = pys;
            this.vowel = vowel;
            this.rule = rule;
        }

        /**
         * With no rule, pys[0] is always returned. Otherwise pys[1] is used when isDelimer is true
         * or when last is not in rule; "26" gives "o" after b but "e" after d or at the start.
         */
        public String getPy(String last, boolean isDelimer) {
            if (this.rule == null)
                return pys[0];
            if (isDelimer)
                return pys[1];
            if (last != null && this.rule.contains(last))
                return pys[0];
            return pys[1];
        }
    }

    /**
     * Keys are dot digits in ascending order, matching the cells split produces. Finals with two
     * spellings use pys[1] as the form at the start, after another final, or after an initial not
     * in their rule.
     */
    public static Map<String, Point> getPointsPy() {
        Map<String, Point> map = new HashMap<>();
        String[] _b = {"b"};
        map.put("12", new Point(_b, true, null));
        map.put("1234", new Point(new String[]{"p"}, true, null));
        map.put("134", new Point(new String[]{"m"}, true, null));
        map.put("124", new Point(new String[]{"f"}, true, null));
        map.put("145", new Point(new String[]{"d"}, true, null));
        map.put("2345", new Point(new String[]{"t"}, true, null));
        map.put("1345", new Point(new String[]{"n"}, true, null));
        map.put("123", new Point(new String[]{"l"}, true, null));
        map.put("1245", new Point(new String[]{"g", "j"}, true, null));    //  g/j 特殊处理
        map.put("13", new Point(new String[]{"k", "q"}, true, null));
        map.put("125", new Point(new String[]{"h", "x"}, true, null));
        map.put("1356", new Point(new String[]{"z"}, true, null));
        map.put("14", new Point(new String[]{"c"}, true, null));
        map.put("234", new Point(new String[]{"s"}, true, null));
        map.put("34", new Point(new String[]{"zh"}, true, null));
        map.put("12345", new Point(new String[]{"ch"}, true, null));
        map.put("156", new Point(new String[]{"sh"}, true, null));
        map.put("245", new Point(new String[]{"r"}, true, null));
        map.put("246", new Point(new String[]{"ai"}, false, null));
        map.put("2346", new Point(new String[]{"ei"}, false, null));
        List<String> _d_t_g_k_h_z_c_s_zh_ch_sh_r = Arrays.asList("d","t","g","k","h","z","c","s","zh","ch","sh","r");
        map.put("2456", new Point(new String[]{"ui", "wei"}, false, _d_t_g_k_h_z_c_s_zh_ch_sh_r));
        map.put("235", new Point(new String[]{"ao"}, false, null));
        map.put("12356", new Point(new String[]{"ou"}, false, null));
        List<String> _m_d_n_l_j_q_x = Arrays.asList("m","d","n","l","j","q","x");
        map.put("1256", new Point(new String[]{"iu", "you", "yo"}, false, _m_d_n_l_j_q_x));
        List<String> _b_p_m_d_t_n_l_j_q_x = Arrays.asList("b","p","m","d","t","n","l","j","q","x");
        map.put("15", new Point(new String[]{"ie", "ye"}, false, _b_p_m_d_t_n_l_j_q_x));
        List<String> _n_l_j_q_x = Arrays.asList("n","l","j","q","x");
        map.put("23456", new Point(new String[]{"ve", "yve"}, false, _n_l_j_q_x));
        map.put("1235", new Point(new String[]{"er"}, false, null));
        map.put("1236", new Point(new String[]{"an"}, false, null));
        map.put("356", new Point(new String[]{"en"}, false, null));
        List<String> _b_p_m_n_l_j_q_x = Arrays.asList("b","p","m","n","l","j","q","x");
        map.put("126", new Point(new String[]{"in", "yin"}, false, _b_p_m_n_l_j_q_x));
        List<String> _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r = Arrays.asList("d","t","n","l","g","k","h","z","c","s","zh","ch","sh","r");
        map.put("25", new Point(new String[]{"un", "wen"}, false, _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r));
        List<String> _j_q_x = Arrays.asList("j","q","x");
        map.put("456", new Point(new String[]{"vn", "yvn"}, false, _j_q_x));
        map.put("236", new Point(new String[]{"ang"}, false, null));
        map.put("3456", new Point(new String[]{"eng"}, false, null));
        List<String> _b_p_m_d_t_n_l_j_q_x_ = Arrays.asList("b","p","m","d","t","n","l","j","q","x");
        map.put("16", new Point(new String[]{"ing", "ying"}, false, _b_p_m_d_t_n_l_j_q_x_));
        List<String> _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_ = Arrays.asList("d","t","n","l","g","k","h","z","c","s","zh","ch","sh","r");
        map.put("256", new Point(new String[]{"ong", "weng"}, false, _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_));
        List<String> _b_p_m_d_t_n_l_j_q_x__ = Arrays.asList("b","p","m","d","t","n","l","j","q","x");
        map.put("146", new Point(new String[]{"ian", "yan"}, false, _b_p_m_d_t_n_l_j_q_x__));
        List<String> _b_p_m_f_d_t_n_l_j_q_x = Arrays.asList("b","p","m","f","d","t","n","l","j","q","x");
        map.put("345", new Point(new String[]{"iao", "yao"}, false, _b_p_m_f_d_t_n_l_j_q_x));
        List<String> _j_q_x_ = Arrays.asList("j","q","x");
        map.put("1456", new Point(new String[]{"iong", "yong"}, false, _j_q_x_));
        List<String> _n_l_j_q_x_ = Arrays.asList("n","l","j","q","x");
        map.put("1346", new Point(new String[]{"iang", "yang"}, false, _n_l_j_q_x_));
        List<String> _g_k_h_zh_ch_sh = Arrays.asList("g","k","h","zh","ch","sh");
        map.put("2356", new Point(new String[]{"uang", "wang"}, false, _g_k_h_zh_ch_sh));
        map.put("35", new Point(new String[]{"a"}, false, null));
        List<String> _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_2 = Arrays.asList("d","t","n","l","g","k","h","z","c","s","zh","ch","sh","r");
        map.put("135", new Point(new String[]{"uo", "wo"}, false, _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_2));
        List<String> _b_p_f_m = Arrays.asList("b","p","f","m");
        map.put("26", new Point(new String[]{"o", "e"}, false, _b_p_f_m));
        List<String> _b_p_m_f_d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_ = Arrays.asList("b","p","m","f","d","t","n","l","g","k","h","z","c","s","zh","ch","sh","r");
        map.put("136", new Point(new String[]{"u", "wu"}, false, _b_p_m_f_d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_));
        List<String> _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_3 = Arrays.asList("d","t","n","l","g","k","h","z","c","s","zh","ch","sh","r");
        map.put("12456", new Point(new String[]{"uan", "wan"}, false, _d_t_n_l_g_k_h_z_c_s_zh_ch_sh_r_3));
        List<String> _g_k_h_zh_ch_sh_ = Arrays.asList("g","k","h","zh","ch","sh");
        map.put("13456", new Point(new String[]{"uai", "wai"}, false, _g_k_h_zh_ch_sh_));
        List<String> _g_k_h_zh_ch_sh_r = Arrays.asList("g","k","h","zh","ch","sh","r");
        map.put("123456", new Point(new String[]{"ua", "wa"}, false, _g_k_h_zh_ch_sh_r));
        List<String> _b_p_m_d_t_n_l_j_q_x__2 = Arrays.asList("b","p","m","d","t","n","l","j","q","x");
        map.put("24", new Point(new String[]{"i", "yi"}, false, _b_p_m_d_t_n_l_j_q_x__2));
        List<String> _n_l_j_q_x__ = Arrays.asList("n","l","j","q","x");
        map.put("346", new Point(new String[]{"v", "yv"}, false, _n_l_j_q_x__));
        List<String> _j_q_x__ = Arrays.asList("j","q","x");
        map.put("12346", new Point(new String[]{"van", "yuan"}, false, _j_q_x__));
        List<String> _d_l_j_q_x_ = Arrays.asList("d","l","j","q","x");
        map.put("1246", new Point(new String[]{"ia", "ya"}, false, _d_l_j_q_x_));
        return map;
    }

    /**
     * For each of z, c, s, zh, ch, sh and r, lists the finals that may follow it directly; addI
     * compares the next cell's spellings against these lists and appends i when none match.
     */
    public static Map<String, List<String>> getIMap() {
        Map<String, List<String>> map = new HashMap<>();
        //  z, c, s
        List<String> _a_uo_e_u_ai_ei_ui_ao_ou_an_en_un_ang_eng_ong_uan = Arrays.asList("a","uo","e","u","ai","ei","ui","ao","ou","an","en","un","ang","eng","ong","uan");
        map.put("z", _a_uo_e_u_ai_ei_ui_ao_ou_an_en_un_ang_eng_ong_uan);
        List<String> _a_uo_e_u_ai_ui_ao_ou_an_en_un_ang_eng_ong_uan = Arrays.asList("a","uo","e","u","ai","ui","ao","ou","an","en","un","ang","eng","ong","uan");
        map.put("c", _a_uo_e_u_ai_ui_ao_ou_an_en_un_ang_eng_ong_uan);
        List<String> _a_uo_e_u_ai_ui_ao_ou_an_en_un_ang_eng_ong_uan_2 = Arrays.asList("a","uo","e","u","ai","ui","ao","ou","an","en","un","ang","eng","ong","uan");
        map.put("s", _a_uo_e_u_ai_ui_ao_ou_an_en_un_ang_eng_ong_uan_2);
        //  zh, ch, sh, r
        List<String> _a_uo_e_u_ai_ei_ui_ao_ou_an_en_un_ang_eng_ong_uan_uai_ua_uang = Arrays.asList("a","uo","e","u","ai","ei","ui","ao","ou","an","en","un","ang","eng","ong","uan","uai","ua","uang");
        map.put("zh", _a_uo_e_u_ai_ei_ui_ao_ou_an_en_un_ang_eng_ong_uan_uai_ua_uang);
        List<String> _a_uo_e_u_ai_ui_ao_ou_an_en_un_ang_eng_ong_uan_uai_ua_uang = Arrays.asList("a","uo","e","u","ai","ui","ao","ou","an","en","un","ang","eng","ong","uan","uai","ua","uang");
        map.put("ch", _a_uo_e_u_ai_ui_ao_ou_an_en_un_ang_eng_ong_uan_uai_ua_uang);
        List<String> _a_uo_e_u_ai_ei_ui_ao_ou_an_en_un_ang_eng_uan_uai_ua_uang = Arrays.asList("a","uo","e","u","ai","ei","ui","ao","ou","an","en","un","ang","eng","uan","uai","ua","uang");
        map.put("sh", _a_uo_e_u_ai_ei_ui_ao_ou_an_en_un_ang_eng_uan_uai_ua_uang);
        // r's list lacks a, ai, ei, uai and uang, so "24535" (r then a) yields "ri'a".
        List<String> _uo_e_u_ui_ao_ou_an_en_un_ang_eng_ong_uan_ua = Arrays.asList("uo","e","u","ui","ao","ou","an","en","un","ang","eng","ong","uan","ua");
        map.put("r", _uo_e_u_ui_ao_ou_an_en_un_ang_eng_ong_uan_ua);
        return map;
    }
}
