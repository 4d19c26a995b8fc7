/* Stand-in for the native DWIME pinyin engine (its .so and this JNI class are not in the tree): the
   called members in plain Java, doing the engine's work on the plain word lists of
   assets/enterprise/*.data (lines "phrase pin'yin freq"; en.data "word freq"; py.data syllables).
   Pinyin 26-key and 9-key (digits 2-9) with full, partial and initial-only syllables, candidates by
   frequency, partial selection, a composed sentence, association, fuzzy pinyin, English words, and a
   user dictionary (pinyin, custom phrases, English, contacts) that learns from selections. */
package com.bradara.hw;

import android.content.Context;

import com.github.promeg.pinyinhelper.Pinyin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class DWIMECore {
    static final int TYPE_PY = 31088;
    static final int TYPE_CUSTOM = 7566691;
    static final int TYPE_EN = 28261;
    static final int TYPE_CONTACTS = 1953394531;
    static final int TYPE_LEARNED = 0;
    private static final int ATTR_FREQ = 1902473830;
    private static final int DATA_SYLLABLES = 2;
    private static final int DATA_EN = 6;
    private static final int DATA_EMOJI = 0x20;
    private static final int KEY_BACKSPACE = 134;
    private static final int MAX_CANDS = 60;
    private static final String[] T9 = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    /** Fuzzy pairs, one bit each in this order: z/zh c/ch s/sh n/l f/h r/l an/ang en/eng in/ing. */
    private static final String[][] FUZZY = {{"zh", "z"}, {"ch", "c"}, {"sh", "s"}, {"n", "l"}, {"f", "h"},
            {"r", "l"}, {"ang", "an"}, {"eng", "en"}, {"ing", "in"}};

    static final class Word {
        final String phrase;
        final String[] syl;
        int freq;
        final int source;

        Word(String phrase, String code, int freq, int source) {
            this.phrase = phrase;
            this.syl = code.isEmpty() ? new String[0] : code.split("'");
            this.freq = freq;
            this.source = source;
        }

        String code() {
            return String.join("'", syl);
        }
    }

    private static final class Cand {
        final String text;
        final int consumed;
        final int rank;
        final String letters;
        boolean composed;

        Cand(String text, int consumed, int rank, String letters) {
            this.text = text;
            this.consumed = consumed;
            this.rank = rank;
            this.letters = letters;
        }
    }

    private static final class Match {
        final int end;
        final int abbrev;
        final String letters;

        Match(int end, int abbrev, String letters) {
            this.end = end;
            this.abbrev = abbrev;
            this.letters = letters;
        }

        boolean betterThan(Match o) {
            return o == null || end > o.end || end == o.end && abbrev < o.abbrev;
        }
    }

    private static final Map<Integer, List<Word>> data = new TreeMap<>();
    private static final Set<String> syllables = new HashSet<>();
    private static final Map<Integer, List<Word>> userDb = new LinkedHashMap<>();
    private static final Map<String, Integer> options = new HashMap<>();
    private static final Map<String, List<String>> fuzzyCache = new HashMap<>();
    private static int pyFuzzy;
    private static boolean inited;
    private static int lang;
    private static int keyType = 26;
    private static final StringBuilder input = new StringBuilder();
    private static final List<Cand> selections = new ArrayList<>();
    private static List<Cand> cands = new ArrayList<>();
    private static boolean associating;
    private static String commit;
    private static boolean canCommit;

    private DWIMECore() {
    }

    /** The engine is bound to this app's package: 0 there, an error code anywhere else. */
    public static int appBinding(Context context) {
        return "com.evnotec.inputmethod".equals(context.getPackageName()) ? 0 : -1;
    }

    /** Version 5 is the one whose data IMDecoderManager loads. */
    public static int getEngineVersion() {
        return 5;
    }

    /** Reads one UTF-8 word list; unreadable lines (e.g. a binary cell file) are skipped. */
    public static synchronized int dataAdd(int id, byte[] bytes) {
        if (bytes == null) return -1;
        List<Word> words = new ArrayList<>();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            if (id == DATA_SYLLABLES) {
                for (String s : f) syllables.add(s);
            } else if (id == DATA_EN) {
                words.add(new Word(f[0], f[0].toLowerCase(Locale.ROOT), f.length > 1 ? parse(f[1]) : 0, id));
            } else if (f.length >= 2 && f[1].matches("[a-z']+")) {
                words.add(new Word(f[0], f[1], f.length > 2 ? parse(f[2]) : 0, id));
            }
        }
        data.put(id, words);
        fuzzyCache.clear();
        return 0;
    }

    public static synchronized int dataClear() {
        data.clear();
        syllables.clear();
        fuzzyCache.clear();
        return 0;
    }

    /** lang 8 Chinese or 13 English; keyType 26 or 9; the mode is implied by lang here. */
    public static synchronized int init(int language, int keys, int mode) {
        lang = language;
        keyType = keys;
        inited = true;
        clearSession();
        return 0;
    }

    public static synchronized int deinit() {
        inited = false;
        clearSession();
        return 0;
    }

    public static synchronized int reset() {
        clearSession();
        return 0;
    }

    public static synchronized int setOption(int option, int value) {
        options.put(String.valueOf(option), value);
        return 0;
    }

    /** Kept with the options; this engine makes no spelling corrections. */
    public static synchronized int setCorrect(int value) {
        options.put("correct", value);
        return 0;
    }

    public static synchronized int setPYFuzzy(int bits) {
        pyFuzzy = bits;
        fuzzyCache.clear();
        return 0;
    }

    /** 0 when the key was taken; control keys 135 and up are accepted and change nothing. */
    public static synchronized int processKey(int key, int arg1, int arg2) {
        if (!inited) return -1;
        if (key == KEY_BACKSPACE) {
            if (input.length() == 0) {
                if (!associating) return 1;
                clearSession();
                return 0;
            }
            if (!selections.isEmpty()) {
                selections.remove(selections.size() - 1);
            } else {
                input.setLength(input.length() - 1);
            }
        } else if (key > KEY_BACKSPACE) {
            return 0;
        } else if (key == '\'' || key == '1' && keyType == 9) {
            if (input.length() == 0 || input.charAt(input.length() - 1) == '\'') return 1;
            input.append('\'');
        } else if (key >= 'a' && key <= 'z' || lang == 13 && key >= 'A' && key <= 'Z'
                || keyType == 9 && key >= '2' && key <= '9') {
            if (associating) clearSession();
            input.append((char) key);
        } else {
            return 1;
        }
        associating = false;
        canCommit = false;
        update();
        return 0;
    }

    public static synchronized char[] getInputString() {
        return input.toString().toCharArray();
    }

    /** The chosen text followed by the unconverted keys as typed. */
    public static synchronized char[] getCompString() {
        if (input.length() == 0) return null;
        return (selectedText() + input.substring(consumed())).toCharArray();
    }

    /** The chosen text followed by the pinyin of the best reading, syllables split by "'". */
    public static synchronized char[] getFormatPinyin(int length) {
        if (input.length() == 0) return null;
        String rest = input.substring(consumed());
        for (Cand c : cands) {
            if (c.letters != null) {
                return (selectedText() + c.letters + rest.substring(Math.min(c.consumed, rest.length()))).toCharArray();
            }
        }
        return (selectedText() + rest).toCharArray();
    }

    public static synchronized int getCandCount() {
        return cands.size();
    }

    public static synchronized char[] getCandString(int index) {
        return index >= 0 && index < cands.size() ? cands.get(index).text.toCharArray() : null;
    }

    /** Converts the keys the candidate covers; once all are converted the text can be committed. */
    public static synchronized int setCandSelect(int index) {
        if (index < 0 || index >= cands.size()) return -1;
        Cand cand = cands.get(index);
        if (associating || lang == 13) {
            finishCommit(cand.text);
            if (lang == 13) learn(TYPE_EN, cand.text, cand.text.toLowerCase(Locale.ROOT));
            return 0;
        }
        selections.add(cand);
        if (consumed() < input.length()) {
            update();
            return 0;
        }
        String text = selectedText();
        StringBuilder code = new StringBuilder();
        for (Cand c : selections) {
            if (code.length() > 0) code.append('\'');
            code.append(c.letters == null ? "" : c.letters);
        }
        boolean phrase = selections.size() > 1 || cand.composed;
        finishCommit(text);
        if (phrase) {
            addLearnedPhrase(text, code.toString());
        } else if (cand.letters != null) {
            learn(TYPE_LEARNED, text, code.toString());
        }
        return 0;
    }

    public static synchronized int isCanCommit() {
        return canCommit ? 1 : 0;
    }

    /** Hands the text over once; association candidates for it follow when option 1 is on. */
    public static synchronized char[] getCommitString() {
        if (!canCommit || commit == null) return null;
        String text = commit;
        canCommit = false;
        cands = lang == 8 && option(1) ? association(text) : new ArrayList<>();
        associating = !cands.isEmpty();
        return text.toCharArray();
    }

    public static synchronized int getSyllableCount() {
        return syllableList().size();
    }

    public static synchronized char[] getSyllableString(int index) {
        List<String> list = syllableList();
        return index >= 0 && index < list.size() ? list.get(index).toCharArray() : null;
    }

    /** Fixes the first unconverted digits to the chosen syllable. */
    public static synchronized int setSyllableSelect(int index) {
        List<String> list = syllableList();
        if (index < 0 || index >= list.size()) return -1;
        String s = list.get(index);
        int at = firstDigit();
        int end = at + s.length();
        String tail = input.substring(end);
        input.replace(at, input.length(), s + (tail.isEmpty() || tail.startsWith("'") ? "" : "'") + tail);
        update();
        return 0;
    }

    public static synchronized int userDBGetCount(int type) {
        return users(type).size();
    }

    public static synchronized char[] userDBGetPhr(int type, int index) {
        List<Word> list = users(type);
        return index >= 0 && index < list.size() ? list.get(index).phrase.toCharArray() : null;
    }

    public static synchronized char[] userDBGetCode(int type, int index) {
        List<Word> list = users(type);
        return index >= 0 && index < list.size() ? list.get(index).code().toCharArray() : null;
    }

    public static synchronized int userDBGetAttr(int type, int index, int attr) {
        List<Word> list = users(type);
        return attr == ATTR_FREQ && index >= 0 && index < list.size() ? list.get(index).freq : 0;
    }

    public static synchronized int userDBAdd(int type, char[] phr, char[] code) {
        return userDBAdd2(type, phr, code, 1);
    }

    /** Type 0 is a pinyin word. An existing entry takes the higher frequency. */
    public static synchronized int userDBAdd2(int type, char[] phr, char[] code, int freq) {
        int t = type == 0 ? TYPE_PY : type;
        String p = new String(phr).trim();
        String c = new String(code).trim().toLowerCase(Locale.ROOT);
        if (p.isEmpty() || c.isEmpty()) return 1;
        if (t != TYPE_EN && t != TYPE_CUSTOM && !c.matches("[a-z]+('[a-z]+)*")) return 2;
        if (t == TYPE_CUSTOM && !c.matches("[a-z]+")) return 2;
        Word w = findUser(t, p, c);
        if (w != null) {
            w.freq = Math.max(w.freq, freq);
        } else {
            users(t).add(new Word(p, t == TYPE_EN ? p.toLowerCase(Locale.ROOT) : c, freq, t));
        }
        if (inited) update();
        return 0;
    }

    public static synchronized int userDBDelPhr(int type, int index) {
        List<Word> list = users(type);
        if (index < 0 || index >= list.size()) return -1;
        list.remove(index);
        return 0;
    }

    public static synchronized int userDBDelPhr2(int type, char[] phr) {
        String p = new String(phr);
        return users(type).removeIf(w -> w.phrase.equals(p)) ? 0 : -1;
    }

    /** Adds each name whose characters all have a reading; returns how many were added. */
    public static synchronized int userDBImportContacts(char[] names, char[] separator) {
        int added = 0;
        for (String name : new String(names).split(java.util.regex.Pattern.quote(new String(separator)))) {
            name = name.trim();
            if (name.isEmpty()) continue;
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < name.length() && code != null; i++) {
                String r = reading(name.substring(i, i + 1));
                if (r == null) code = null; else code.append(i > 0 ? "'" : "").append(r);
            }
            if (code != null && findUser(TYPE_CONTACTS, name, code.toString()) == null) {
                users(TYPE_CONTACTS).add(new Word(name, code.toString(), 1, TYPE_CONTACTS));
                added++;
            }
        }
        return added;
    }

    /* ---- for UserDBManager: the user dictionary as text ---- */

    static synchronized String userDBExport() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, List<Word>> e : userDb.entrySet()) {
            for (Word w : e.getValue()) {
                sb.append(e.getKey()).append('\t').append(w.freq).append('\t').append(escape(w.code()))
                        .append('\t').append(escape(w.phrase)).append('\n');
            }
        }
        return sb.toString();
    }

    static synchronized void userDBImport(String text) {
        userDb.clear();
        for (String line : text.split("\n")) {
            String[] f = line.split("\t", -1);
            if (f.length == 4) {
                int type = parse(f[0]);
                users(type).add(new Word(unescape(f[3]), unescape(f[2]), parse(f[1]), type));
            }
        }
    }

    static synchronized void userDBClear() {
        userDb.clear();
    }

    /* ---- the engine ---- */

    private static void clearSession() {
        input.setLength(0);
        selections.clear();
        cands = new ArrayList<>();
        associating = false;
        commit = null;
        canCommit = false;
    }

    private static void finishCommit(String text) {
        clearSession();
        commit = text;
        canCommit = true;
    }

    private static boolean option(int id) {
        Integer v = options.get(String.valueOf(id));
        return v != null && v != 0;
    }

    private static int consumed() {
        int n = 0;
        for (Cand c : selections) n += c.consumed;
        return n;
    }

    private static String selectedText() {
        StringBuilder sb = new StringBuilder();
        for (Cand c : selections) sb.append(c.text);
        return sb.toString();
    }

    private static List<Word> users(int type) {
        return userDb.computeIfAbsent(type, k -> new ArrayList<>());
    }

    private static Word findUser(int type, String phrase, String code) {
        for (Word w : users(type)) {
            if (w.phrase.equals(phrase) && (type == TYPE_CUSTOM || type == TYPE_EN || w.code().equals(code))) return w;
        }
        return null;
    }

    private static void learn(int type, String phrase, String code) {
        Word w = findUser(type, phrase, code);
        if (w == null && type == TYPE_LEARNED) w = findUser(TYPE_PY, phrase, code);
        if (w != null) {
            w.freq++;
        } else if (type == TYPE_LEARNED) {
            users(TYPE_LEARNED).add(new Word(phrase, code, 1, TYPE_LEARNED));
        }
    }

    /** A phrase built from several selections becomes a user word. */
    private static void addLearnedPhrase(String phrase, String code) {
        Word w = findUser(TYPE_PY, phrase, code);
        if (w != null) w.freq++;
        else users(TYPE_PY).add(new Word(phrase, code, 1, TYPE_PY));
    }

    private static int boost(Word w) {
        if (w.source == TYPE_LEARNED) return 0;
        for (Word l : users(TYPE_LEARNED)) {
            if (l.phrase.equals(w.phrase) && l.code().equals(w.code())) return l.freq * 1000;
        }
        return 0;
    }

    private static List<Word> dictionary() {
        List<Word> all = new ArrayList<>();
        for (Map.Entry<Integer, List<Word>> e : data.entrySet()) {
            if (e.getKey() == DATA_EN || e.getKey() == DATA_EMOJI && !option(14)) continue;
            all.addAll(e.getValue());
        }
        all.addAll(users(TYPE_PY));
        all.addAll(users(TYPE_CONTACTS));
        return all;
    }

    private static void update() {
        cands = lang == 13 ? englishCandidates() : chineseCandidates();
    }

    private static List<Cand> chineseCandidates() {
        String rest = input.substring(consumed());
        int skip = 0;
        while (skip < rest.length() && rest.charAt(skip) == '\'') skip++;
        String in = rest.substring(skip);
        if (in.isEmpty()) return new ArrayList<>();
        Map<String, Cand> best = new LinkedHashMap<>();
        List<Cand> custom = new ArrayList<>();
        for (Word w : users(TYPE_CUSTOM)) {
            if (w.code().equals(in.replace("'", ""))) {
                custom.add(new Cand(w.phrase, skip + in.length(), Integer.MAX_VALUE, null));
            }
        }
        for (Word w : dictionary()) {
            Match m = match(w.syl, 0, in, 0);
            if (m == null) continue;
            int rank = m.end * 1_000_000 - m.abbrev * 100_000 + Math.min(w.freq + boost(w), 99_999);
            String key = w.phrase + "\u0000" + m.end;
            Cand old = best.get(key);
            if (old == null || old.rank < rank) best.put(key, new Cand(w.phrase, skip + m.end, rank, m.letters));
        }
        List<Cand> list = new ArrayList<>(best.values());
        list.sort((a, b) -> Integer.compare(b.rank, a.rank));
        boolean whole = !list.isEmpty() && list.get(0).consumed == rest.length();
        if (!whole && option(3)) {
            Cand sentence = sentence(rest, skip);
            if (sentence != null) list.add(0, sentence);
        }
        if (option(16) && keyType == 26 && in.matches("[a-z]+")) {
            for (Word w : data.getOrDefault(DATA_EN, new ArrayList<>())) {
                if (w.code().equals(in)) {
                    int at = 0;
                    while (at < list.size() && list.get(at).consumed == rest.length()) at++;
                    list.add(Math.min(at, 3), new Cand(w.phrase, rest.length(), 0, null));
                    break;
                }
            }
        }
        custom.addAll(list);
        return custom.size() > MAX_CANDS ? new ArrayList<>(custom.subList(0, MAX_CANDS)) : custom;
    }

    /** Left to right, the longest and most frequent word at each point; null when a point has none. */
    private static Cand sentence(String rest, int skip) {
        StringBuilder text = new StringBuilder();
        StringBuilder letters = new StringBuilder();
        int at = skip;
        int pieces = 0;
        List<Word> dict = dictionary();
        while (at < rest.length()) {
            if (rest.charAt(at) == '\'') {
                at++;
                continue;
            }
            String in = rest.substring(at);
            Word pick = null;
            Match pickMatch = null;
            for (Word w : dict) {
                Match m = match(w.syl, 0, in, 0);
                if (m != null && m.abbrev == 0 && (m.betterThan(pickMatch) || m.end == pickMatch.end
                        && w.freq + boost(w) > pick.freq + boost(pick))) {
                    pick = w;
                    pickMatch = m;
                }
            }
            if (pick == null) return null;
            text.append(pick.phrase);
            letters.append(letters.length() > 0 ? "'" : "").append(pickMatch.letters);
            at += pickMatch.end;
            pieces++;
        }
        if (pieces < 2) return null;
        Cand cand = new Cand(text.toString(), rest.length(), Integer.MAX_VALUE - 1, letters.toString());
        cand.composed = true;
        return cand;
    }

    /**
     * Matches syllables i.. of a word against in from p. A syllable takes its full spelling, or at
     * the end of the input a leading part of it, or its initial (first letter, or zh/ch/sh) alone.
     */
    private static Match match(String[] syl, int i, String in, int p) {
        if (i == syl.length) return new Match(p, 0, "");
        if (i > 0 && p < in.length() && in.charAt(p) == '\'') p++;
        if (p >= in.length()) return null;
        Match best = null;
        for (String s : variants(syl[i])) {
            int k = 0;
            while (k < s.length() && p + k < in.length() && keyMatches(in.charAt(p + k), s.charAt(k))) k++;
            if (k == 0) continue;
            boolean inputEnds = p + k == in.length();
            int initial = s.length() > 2 && "zcs".indexOf(s.charAt(0)) >= 0 && s.charAt(1) == 'h' && k >= 2 ? 2 : -1;
            int[] takes = {k == s.length() ? k : -1, inputEnds && k < s.length() ? k : -1, s.length() > 1 ? 1 : -1, initial};
            for (int t : takes) {
                if (t <= 0) continue;
                Match rest = match(syl, i + 1, in, p + t);
                if (rest == null) continue;
                String letters = s.substring(0, t) + (rest.letters.isEmpty() ? "" : "'" + rest.letters);
                Match m = new Match(rest.end, rest.abbrev + (t < s.length() && !(inputEnds && t == k) ? 1 : 0), letters);
                if (m.betterThan(best)) best = m;
            }
        }
        return best;
    }

    private static boolean keyMatches(char key, char letter) {
        if (key >= '2' && key <= '9') return T9[key - '0'].indexOf(letter) >= 0;
        return key == letter;
    }

    private static List<String> variants(String s) {
        if (pyFuzzy == 0) return List.of(s);
        List<String> cached = fuzzyCache.get(s);
        if (cached != null) return cached;
        List<String> out = new ArrayList<>();
        out.add(s);
        for (int b = 0; b < FUZZY.length; b++) {
            if ((pyFuzzy & (1 << b)) == 0) continue;
            String a = FUZZY[b][0], z = FUZZY[b][1];
            boolean finals = b >= 6;
            for (String v : new ArrayList<>(out)) {
                String alt = null;
                if (finals) {
                    if (v.endsWith(a)) alt = v.substring(0, v.length() - a.length()) + z;
                    else if (v.endsWith(z)) alt = v + a.substring(z.length());
                } else if (v.startsWith(a) && !(a.equals("n") && v.startsWith("ng"))) {
                    alt = z + v.substring(a.length());
                } else if (v.startsWith(z) && !(z.length() == 1 && v.length() > 1 && v.charAt(1) == 'h')) {
                    alt = a + v.substring(z.length());
                }
                if (alt != null && !out.contains(alt) && (syllables.isEmpty() || syllables.contains(alt))) out.add(alt);
            }
        }
        fuzzyCache.put(s, out);
        return out;
    }

    private static List<Cand> englishCandidates() {
        String in = input.toString();
        if (in.isEmpty()) return new ArrayList<>();
        String lower = in.toLowerCase(Locale.ROOT);
        boolean allUpper = in.length() > 1 && in.equals(in.toUpperCase(Locale.ROOT));
        boolean firstUpper = Character.isUpperCase(in.charAt(0));
        List<Word> words = new ArrayList<>(data.getOrDefault(DATA_EN, new ArrayList<>()));
        words.addAll(users(TYPE_EN));
        List<Cand> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        seen.add(lower);
        for (Word w : words) {
            String word = w.phrase.toLowerCase(Locale.ROOT);
            if (word.startsWith(lower) && seen.add(word)) {
                String shown = allUpper ? word.toUpperCase(Locale.ROOT)
                        : firstUpper ? Character.toUpperCase(word.charAt(0)) + word.substring(1) : w.phrase;
                list.add(new Cand(shown, in.length(), w.freq + boost(w), null));
            }
        }
        list.sort((a, b) -> Integer.compare(b.rank, a.rank));
        list.add(0, new Cand(in, in.length(), Integer.MAX_VALUE, null));
        return list.size() > MAX_CANDS ? new ArrayList<>(list.subList(0, MAX_CANDS)) : list;
    }

    /** Words that begin with the committed text (else its last character), the rest of each offered. */
    private static List<Cand> association(String text) {
        List<Cand> list = associationOf(text);
        return list.isEmpty() && text.length() > 1 ? associationOf(text.substring(text.length() - 1)) : list;
    }

    private static List<Cand> associationOf(String text) {
        Map<String, Integer> rest = new LinkedHashMap<>();
        for (Word w : dictionary()) {
            if (w.phrase.length() > text.length() && w.phrase.startsWith(text)) {
                rest.merge(w.phrase.substring(text.length()), w.freq + boost(w), Math::max);
            }
        }
        List<Cand> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : rest.entrySet()) list.add(new Cand(e.getKey(), 0, e.getValue(), null));
        list.sort((a, b) -> Integer.compare(b.rank, a.rank));
        return list.size() > 20 ? new ArrayList<>(list.subList(0, 20)) : list;
    }

    private static int firstDigit() {
        for (int i = consumed(); i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) return i;
        }
        return -1;
    }

    /** In 9-key mode: syllables (longest first) and letters the first unconverted digits can spell. */
    private static List<String> syllableList() {
        List<String> list = new ArrayList<>();
        int at = keyType == 9 ? firstDigit() : -1;
        if (at < 0) return list;
        int end = at;
        while (end < input.length() && Character.isDigit(input.charAt(end))) end++;
        String digits = input.substring(at, end);
        List<String> found = new ArrayList<>();
        for (String s : syllables) {
            if (s.length() > 1 && s.length() <= digits.length() && spells(digits, s)) found.add(s);
        }
        found.sort((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));
        list.addAll(found);
        for (char c : T9[digits.charAt(0) - '0'].toCharArray()) list.add(String.valueOf(c));
        return list;
    }

    private static boolean spells(String digits, String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!keyMatches(digits.charAt(i), s.charAt(i))) return false;
        }
        return true;
    }

    /** The reading of a single character with the highest frequency; TinyPinyin's for a Chinese one the tables lack. */
    private static String reading(String ch) {
        Word pick = null;
        for (Word w : dictionary()) {
            if (w.phrase.equals(ch) && w.syl.length == 1 && (pick == null || w.freq > pick.freq)) pick = w;
        }
        if (pick != null) return pick.syl[0];
        char c = ch.charAt(0);
        return Pinyin.isChinese(c) ? Pinyin.toPinyin(c).toLowerCase(Locale.ROOT) : null;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
