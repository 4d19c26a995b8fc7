/*
 * Wraps a native input engine that is reached only through static DWIMECore calls, and caches the
 * mode, language and key layout it was last initialised with so that a repeated init can be
 * skipped. In normal use, onCreate loads dictionary data, one of pyInit, wbInit or enInit
 * initialises the engine, keyInput feeds keys, and the candidate, syllable and commit getters turn
 * the engine's char arrays into Java strings. The user-dictionary methods (import, add, list,
 * delete) pick an engine by dictionary type code, work on the engine's user dictionary, persist
 * through UserDBManager when something changed, and most of them then deinit, so typing needs a
 * fresh init afterwards. The option fields cache settings, and setOptions pushes them to the
 * engine on every init.
 */
package com.bradara.hw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evnotec.inputmethod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evnotec.inputmethod.utils.FileUtils;
import net.evnotec.inputmethod.utils.LogUtils;
import net.evnotec.inputmethod.utils.ResourceUtils;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;
import net.evnotec.inputmethod.vo.DictWord;

public class IMDecoderManager {
    /**
     * Layout values passed to DWIMECore.init. pyInit and enInit send any key type other than 26 as
     * 9, so the two braille values also reach the engine as the 9-key layout.
     */
    public static final int KEY_TYPE_9 = 9;
    public static final int KEY_TYPE_26 = 26;
    public static final int KEY_TYPE_BRAILLE = 6;
    public static final int KEY_TYPE_HALF_BRAILLE = 7;
    private static final String DB_THREAD_NAME = "db_thread";
    private static final int VALUE_NONE = -1;
    /**
     * Values in the range setOptionShuangpin accepts (0 to 7). The stored value reaches the engine
     * as option 15 in setOptions.
     */
    public static final int SP_MICROSOFT = 1;
    public static final int SP_PYJIAJIA = 2;
    public static final int SP_SMARTABC = 3;
    public static final int SP_SOUGO = 4;
    public static final int SP_XIAOHE = 5;
    public static final int SP_ZIGUANG = 6;
    public static final int SP_ZIRAN_DATA = 7;
    /**
     * Read once in the constructor. It picks the user-dictionary file name, and loadData registers
     * asset data only when it equals 5.
     */
    private final int engineVersion;
    /**
     * Filled by getCandidates only while isSingle is set. It maps a position in the filtered list
     * to the engine's own candidate index, and selectCand uses it to translate a tapped position
     * back.
     */
    public HashMap<Integer, Integer> singleMap;
    private UserDBManager userDBManager;
    /**
     * Set from outside. selectCand clears it after one selection, so the filter covers a single
     * pick.
     */
    public boolean isSingle;
    private static final String TAG = "IMDecoderManager";
    private boolean optionAssociateChinese;
    private boolean optionAssociateEnglish;
    private boolean optionSentence;
    private boolean optionCorrect;
    private boolean optionPunctuation;
    private boolean optionEmoji;
    private boolean optionFuzzy;
    private boolean optionEnmix;
    private int optionShuangpin;
    private int pyFuzzy;
    /**
     * currentKeyType, mCurrentMode and mCurrentLang drop to -1 on deinit, which keeps the next
     * init from short-circuiting. pyInit sets mode 1 and lang 8, wbInit sets 3 and 8, and enInit
     * sets 11 and 13.
     */
    private int currentKeyType;
    private int mCurrentMode;
    private int mCurrentLang;
    private OnInputChangedListener inputChangedListener;
    private String inputString;
    /**
     * Set to true by selectCand after each in-range selection.
     */
    private boolean isUserDbChanged;

    /**
     * Mode starts at 0, so the first pyInit or enInit never takes its early-return path. Lang
     * starts at 8, which makes isCnMode true before any init.
     */
    public IMDecoderManager(Context context) {
        optionAssociateChinese = true;
        optionAssociateEnglish = true;
        optionSentence = true;
        optionCorrect = true;
        optionPunctuation = true;
        optionEmoji = false;
        optionFuzzy = false;
        optionEnmix = true;
        optionShuangpin = 0;
        pyFuzzy = 0;
        inputString = "";
        isSingle = false;
        singleMap = new HashMap<>();
        engineVersion = DWIMECore.getEngineVersion();
        mCurrentMode = 0;
        mCurrentLang = 8;
        File filesDir = context.getFilesDir();
        // The file name depends on the engine version, so each version reads and writes its own
        // user dictionary.
        File userDBFile = new File(filesDir, UserDBManager.getUserDBName(engineVersion));
        if (!userDBFile.exists()) {
            // migrate a user db left in external storage into internal storage
            File externalFilesDir = context.getExternalFilesDir(null);
            File externalUserDBFile = new File(externalFilesDir, UserDBManager.getUserDBName(engineVersion));
            if (externalUserDBFile.exists()) {
                // The copy runs only when the internal file is missing, so an existing internal
                // file is never overwritten. The external copy stays where it is.
                FileUtils.writeData(userDBFile, FileUtils.readData(externalUserDBFile));
            }
        }
        userDBManager = new UserDBManager(engineVersion, filesDir);
    }

    /**
     * True only when the engine's binding call returns 0.
     */
    public boolean apkBinding(Context context) {
        int result = DWIMECore.appBinding(context);
        return result == 0;
    }

    /**
     * Registers asset blobs with the engine under fixed numeric slot ids, then adds the cell
     * dictionaries the user has chosen. When engineVersion is anything but 5, nothing is loaded.
     */
    public void loadData(Context context) {
        AssetManager assets = context.getAssets();
        if (engineVersion == 5) {
            DWIMECore.dataAdd(1, ResourceUtils.readAssetData(assets, "enterprise/md.data"));
            DWIMECore.dataAdd(2, ResourceUtils.readAssetData(assets, "enterprise/py.data"));
            DWIMECore.dataAdd(3, ResourceUtils.readAssetData(assets, "enterprise/sl.data"));
            DWIMECore.dataAdd(6, ResourceUtils.readAssetData(assets, "enterprise/en.data"));
            DWIMECore.dataAdd(0x1f, ResourceUtils.readAssetData(assets, "enterprise/cell_1.data"));
            DWIMECore.dataAdd(0x20, ResourceUtils.readAssetData(assets, "enterprise/cell_bq.data"));
            DWIMECore.dataAdd(0x21, ResourceUtils.readAssetData(assets, "enterprise/cell_ext.data"));
            DWIMECore.dataAdd(0x22, ResourceUtils.readAssetData(assets, "enterprise/custom_cell.data"));
            SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context);
            // Null when the preference has never been saved, and the guard below then skips all
            // cell files.
            Set<String> dictChoose = sp.getStringSet(context.getString(R.string.pref_selected_cell_dict_key), null);
            if (dictChoose != null && !dictChoose.isEmpty()) {
                File cellsDir = new File(context.getExternalFilesDir(null), "cells/");
                File[] files = cellsDir.listFiles();
                if (files != null && files.length != 0) {
                    // selected cell dictionaries follow the four built-in ones
                    int firstId = 4;

                    // Slots are assigned in listFiles order, which is unspecified. With two chosen
                    // files, for example, they land in slots 0x23 and 0x24, because 0x1f + 4 =
                    // 0x23.
                    for (File f : files) {
                        // A set entry matches the file name with ".data" removed, so news.data is
                        // loaded when the set holds "news". Files with other extensions are
                        // ignored.
                        if (f.getName().endsWith(".data") && dictChoose.contains(f.getName().replace(".data", ""))) {
                            byte[] data = ResourceUtils.readFile(f);
                            DWIMECore.dataAdd(0x1f + firstId, data);
                            firstId++;
                        }
                    }
                }
            }
        }

    }

    public void unloadData() {
        DWIMECore.dataClear();
    }

    /**
     * Returns at once when the engine is already in pinyin mode with the same key type. Otherwise
     * it tears the engine down and rebuilds it, and it returns false when DWIMECore.init reports a
     * nonzero result.
     */
    public boolean pyInit(int keyType) {
        if (keyType == currentKeyType && mCurrentMode == 1 && mCurrentLang == 8) {
            return true;
        } else {
            deinit();
            LogUtils.v("IMDecoderManager", "py init");
            // The mode must be set before setOptions runs, because setOptions reads mCurrentMode
            // to choose the association value.
            mCurrentMode = 1;
            mCurrentLang = 8;
            currentKeyType = keyType;
            // The user dictionary is loaded before init, so the engine starts with it in place.
            userDBManager.loadUserDB();
            setOptions();
            int result = DWIMECore.init(8, keyType != KEY_TYPE_26 ? KEY_TYPE_9 : KEY_TYPE_26, 1);
            if (result != 0) {
                return false;
            } else {
                // Only the pinyin path applies the cached correction flag. setOptionCorrect has no
                // effect until the next full pyInit.
                DWIMECore.setCorrect(optionCorrect ? 1 : 0);
                // These fixed key codes are sent right after a successful init, in this order, and
                // their results are not checked.
                DWIMECore.processKey(154, 0, 0);
                DWIMECore.processKey(150, 0, 0);
                DWIMECore.processKey(158, 0, 1);
                return true;
            }
        }
    }

    /**
     * Has no early-return check, so every call reinitialises. currentKeyType stays at -1 from
     * deinit, which keeps isPy9Mode false and makes a later pyInit rebuild.
     */
    public boolean wbInit(Context context) {
        deinit();
        mCurrentMode = 3;
        mCurrentLang = 8;
        userDBManager.loadUserDB();
        setOptions();
        int result = DWIMECore.init(8, KEY_TYPE_26, 3);
        if (result != 0) {
            return false;
        } else {
            DWIMECore.processKey(154, 0, 1);
            DWIMECore.processKey(150, 0, 1);
            return true;
        }
    }

    /**
     * The English counterpart of pyInit. It short-circuits only for mode 11, lang 13 and the same
     * key type, and it logs the engine's error code when init fails.
     */
    public boolean enInit(int keyType) {
        if (keyType == currentKeyType && mCurrentMode == 11 && mCurrentLang == 13) {
            return true;
        } else {
            deinit();
            LogUtils.v("IMDecoderManager", "en init");
            mCurrentMode = 11;
            mCurrentLang = 13;
            currentKeyType = keyType;
            userDBManager.loadUserDB();
            setOptions();
            int result = DWIMECore.init(13, keyType != KEY_TYPE_26 ? KEY_TYPE_9 : KEY_TYPE_26, 11);
            if (result != 0) {
                LogUtils.e("IMDecoderManager", "init en failed %d", result);
                return false;
            } else {
                DWIMECore.processKey(154, 0, 0);
                DWIMECore.processKey(150, 0, 0);
                return true;
            }
        }
    }

    /**
     * Resetting the cached fields to -1 makes every is*Mode check false and forces the next init
     * to run in full.
     */
    public void deinit() {
        DWIMECore.deinit();
        currentKeyType = -1;
        mCurrentMode = -1;
        mCurrentLang = -1;
    }

    public boolean isEnMode() {
        return mCurrentMode == 11 && mCurrentLang == 13;
    }

    /**
     * Checks only the language, so it is true after both pyInit and wbInit.
     */
    public boolean isCnMode() {
        return mCurrentLang == 8;
    }

    public boolean isPy9Mode() {
        return mCurrentMode == 1 && mCurrentLang == 8 && currentKeyType == KEY_TYPE_9;
    }

    public void saveUserDBIfChanged() {
        if (isUserDbChanged) {
            isUserDbChanged = false;
        }
    }

    /**
     * Shuts the engine down as deinit does, but leaves the cached mode fields unchanged.
     */
    public boolean keyboardEnd() {
        int result = DWIMECore.deinit();
        return result == 0;
    }

    /**
     * Key 134 is handled specially. With no typed input but candidates showing, it resets the
     * engine and reports success. With typed input, it is forwarded. With neither, it returns
     * false without calling the engine. Every other key is forwarded, and a nonzero result is
     * logged and returns false.
     */
    public boolean keyInput(int key) {
        int result;
        if (key == 134) {
            boolean hasKeyInput = hasKeyInput();
            if (!hasKeyInput && getCandCount() > 0) {
                reset();
                return true;
            } else {
                if (hasKeyInput) {
                    result = DWIMECore.processKey(key, 0, 0);
                    return result == 0;
                } else {
                    return false;
                }
            }
        } else {
            result = DWIMECore.processKey(key, 0, 0);
            if (result != 0) {
                LogUtils.v("IMDecoderManager", "key input failed %d,%d", key, result);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Callers pass typed characters; the key code is the character's value.
     */
    public boolean keyInput(char key) {
        return keyInput((int) key);
    }

    public String getInputString() {
        char[] chars = DWIMECore.getInputString();
        return chars != null ? String.valueOf(chars, 0, chars.length) : null;
    }

    /**
     * In mode 1 the formatted pinyin of the requested length is preferred, and a null from it
     * falls back to the raw composing string. Returns null when the engine has no composing string
     * at all.
     */
    public String getComposingString(int length) {
        char[] chars = DWIMECore.getCompString();
        if (chars != null) {
            char[] pys;
            if (mCurrentMode == 1) {
                pys = DWIMECore.getFormatPinyin(length);
                if (pys != null) {
                    return String.valueOf(pys, 0, pys.length);
                }
            }

            return String.valueOf(chars, 0, chars.length);
        } else {
            return null;
        }
    }

    public int getCandCount() {
        return DWIMECore.getCandCount();
    }

    public String getCandString(int indexInPage) {
        char[] candidate = DWIMECore.getCandString(indexInPage);
        return candidate != null ? String.valueOf(candidate, 0, candidate.length) : null;
    }

    /**
     * Clears singleMap on each call. In single mode only one-character candidates are kept. Engine
     * candidates ["我们","我","哦"], for example, give ["我","哦"] with singleMap {0→1, 1→2}.
     */
    public List<String> getCandidates() {
        List<String> list = new ArrayList();
        int count = getCandCount();
        singleMap.clear();
        int j = 0;

        for (int i = 0; i < count; ++i) {
            String candidate = getCandString(i);
            if (isSingle) {
                if (candidate.length() == 1) {
                    if (TextUtils.isEmpty(candidate)) {
                        candidate = "";
                    }

                    list.add(candidate);
                    singleMap.put(j, i);
                    ++j;
                }
            } else {
                // In the full list, a null or empty candidate becomes "" instead of being dropped,
                // so list positions stay equal to engine indexes.
                if (TextUtils.isEmpty(candidate)) {
                    candidate = "";
                }

                list.add(candidate);
            }
        }

        return list;
    }

    /**
     * Out-of-range indexes are ignored, with nothing selected and nothing saved. In single mode
     * the index is translated through singleMap and isSingle is cleared, so the next getCandidates
     * returns the full list.
     */
    public void selectCand(int indexInPage) {
        if (indexInPage < getCandCount() && indexInPage >= 0) {
            if (isSingle) {
                isSingle = false;
                if (indexInPage < singleMap.size()) {
                    DWIMECore.setCandSelect(singleMap.get(indexInPage));
                }
            } else {
                DWIMECore.setCandSelect(indexInPage);
            }

            // Runs after every in-range selection, including a single-mode index that singleMap
            // did not cover.
            userDBManager.saveUserDB();
            isUserDbChanged = true;
        }
    }

    /**
     * The engine signals that a commit is possible with any nonzero value.
     */
    public static boolean allowCommit() {
        int canCommit = DWIMECore.isCanCommit();
        return canCommit != 0;
    }

    /**
     * Notifies the listener with the old inputString and "" before reading the commit text, then
     * returns that text trimmed. Returns null, with no notification, when the engine reports
     * nothing to commit.
     */
    public String getCommitString() {
        if (allowCommit()) {
            if (inputChangedListener != null) {
                inputChangedListener.onInputChanged(inputString, "");
                inputString = "";
            }

            char[] chars = DWIMECore.getCommitString();
            return String.valueOf(chars, 0, chars.length).trim();
        } else {
            return null;
        }
    }

    public static int getSyllableNum() {
        return DWIMECore.getSyllableCount();
    }

    public String getSyllableString(int i) {
        char[] chars = DWIMECore.getSyllableString(i);
        return chars != null ? String.valueOf(chars, 0, chars.length) : null;
    }

    /**
     * Drops repeated syllables and keeps the first occurrence in engine order, so ["ni","ni","mi"]
     * becomes ["ni","mi"]. After a drop, later positions no longer equal engine syllable indexes.
     */
    public List<String> getSyllableStrings() {
        List<String> list = new ArrayList();
        Set<String> set = new HashSet();
        int syllNum = getSyllableNum();

        for (int i = 0; i < syllNum; ++i) {
            String syllableString = getSyllableString(i);
            if (set.add(syllableString)) {
                list.add(syllableString);
            }
        }

        return list;
    }

    /**
     * Takes an engine syllable index. When there are no syllables at all, it sends key 134 through
     * keyInput and retries if the index is now in range. Any other out-of-range index is ignored.
     */
    public void selectSyllable(int i) {
        int syllNum = getSyllableNum();
        if (i < syllNum) {
            DWIMECore.setSyllableSelect(i);
        } else if (syllNum == 0) {
            keyInput(134);
            if (i < getSyllableNum()) {
                DWIMECore.setSyllableSelect(i);
            }
        }

    }

    /**
     * True only when candidates exist while the engine's input string is null or empty.
     */
    public boolean isAssociate() {
        int candCount = DWIMECore.getCandCount();
        if (candCount > 0) {
            char[] chars = DWIMECore.getInputString();
            return chars == null || chars.length == 0;
        } else {
            return false;
        }
    }

    /**
     * keyInput(134) uses this check to decide between reset, forwarding and refusal.
     */
    public boolean hasKeyInput() {
        char[] inputString = DWIMECore.getInputString();
        return inputString != null && inputString.length > 0;
    }

    public boolean clearCandidates() {
        int result = reset();
        return result == 0;
    }

    public int reset() {
        return DWIMECore.reset();
    }

    /**
     * Pushed to the engine immediately only while pinyin mode is active. It is always cached so
     * that setOptions applies it on the next init.
     */
    public void setOptionAssociateChinese(boolean option) {
        if (mCurrentMode == 1) {
            DWIMECore.setOption(1, option ? 1 : 0);
            DWIMECore.setOption(2, option ? 1 : 0);
        }

        optionAssociateChinese = option;
    }

    /**
     * The same as the Chinese setter, but pushed immediately only in mode 11.
     */
    public void setOptionAssociateEnglish(boolean option) {
        if (mCurrentMode == 11) {
            DWIMECore.setOption(1, option ? 1 : 0);
            DWIMECore.setOption(2, option ? 1 : 0);
        }

        optionAssociateEnglish = option;
    }

    /**
     * This setter and the plain ones below only cache their value. The engine sees it at the next
     * pyInit, wbInit or enInit through setOptions.
     */
    public void setOptionSentence(boolean option) {
        optionSentence = option;
    }

    public void setOptionCorrect(boolean option) {
        optionCorrect = option;
    }

    public void setOptionPunctuation(boolean option) {
        optionPunctuation = option;
    }

    public void setOptionEmoji(boolean option) {
        optionEmoji = option;
    }

    public void setOptionFuzzy(boolean option) {
        optionFuzzy = option;
    }

    /**
     * Rebuilds the mask from scratch by OR-ing each entry parsed as an integer, so {"1","4"} gives
     * 5. A null or empty set gives 0. optionFuzzy is then overwritten to match, so this overrides
     * setOptionFuzzy. A non-numeric entry throws NumberFormatException and leaves pyFuzzy partly
     * built.
     */
    public void setPyFuzzy(Set<String> set) {
        pyFuzzy = 0;
        if (set != null && !set.isEmpty()) {
            Iterator<String> iterator = set.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                LogUtils.v("IMDecoderManager", "fuzzy %s", key);
                pyFuzzy |= Integer.parseInt(key);
            }
        }

        optionFuzzy = pyFuzzy != 0;
    }

    public void setOptionEnmix(boolean option) {
        optionEnmix = option;
    }

    /**
     * Out-of-range values are ignored and the previous scheme is kept.
     */
    public void setOptionShuangpin(int option) {
        if (option >= 0 && option <= 7) {
            optionShuangpin = option;
        }

    }

    /**
     * Called by every init method before DWIMECore.init. Association is turned on only when the
     * current mode's own flag is set, so mode 3 always gets 0. Options 6, 8 and 20 are fixed
     * values.
     */
    private void setOptions() {
        DWIMECore.setOption(6, 1);
        DWIMECore.setOption(8, 1);
        int value = 0;
        if (mCurrentMode == 1 && optionAssociateChinese || mCurrentMode == 11 && optionAssociateEnglish) {
            value = 1;
        }

        DWIMECore.setOption(1, value);
        DWIMECore.setOption(2, value);
        DWIMECore.setOption(3, optionSentence ? 1 : 0);
        DWIMECore.setOption(17, optionPunctuation ? 1 : 0);
        DWIMECore.setOption(14, optionEmoji ? 1 : 0);
        DWIMECore.setOption(18, optionFuzzy ? 1 : 0);
        DWIMECore.setOption(16, optionEnmix ? 1 : 0);
        DWIMECore.setOption(20, 0);
        DWIMECore.setOption(15, optionShuangpin);
        DWIMECore.setPYFuzzy(pyFuzzy);
    }

    public void setOnInputChangedListener(OnInputChangedListener listener) {
        inputChangedListener = listener;
    }

    /**
     * Joins the contacts with ';' and strips the trailing separator, so ["Ann","Bo"] becomes
     * "Ann;Bo;" and then "Ann;Bo". The file is saved only when the engine returns a positive
     * result. Returns that result, or 0 for a null or empty list, and leaves the engine
     * deinitialised.
     */
    public int importContacts(Context context, List<String> contacts) {
        if (contacts != null && contacts.size() != 0) {
            pyInit(KEY_TYPE_26);
            StringBuilder builder = new StringBuilder();
            Iterator<String> iterator = contacts.iterator();

            while (iterator.hasNext()) {
                builder.append(iterator.next()).append(";");
            }

            int lastSeparatorIndex = builder.length() - 1;
            String joinedContacts = builder.delete(lastSeparatorIndex, builder.length()).toString();
            int result = DWIMECore.userDBImportContacts(joinedContacts.toCharArray(), ";".toCharArray());
            if (result > 0) {
                userDBManager.saveUserDBToFile();
            }

            deinit();
            return result;
        } else {
            return 0;
        }
    }

    public int deleteImportedContacts() {
        pyInit(KEY_TYPE_26);
        // user db type of imported contacts
        int code = 1953394531;
        // Deletes index 0 totalCount times, then returns how many entries actually went. With 5
        // entries and 1 remaining, for example, it returns 4.
        int totalCount = DWIMECore.userDBGetCount(code);
        if (totalCount <= 0) {
            LogUtils.w("IMDecoderManager", "user db empty");
            return 0;
        } else {
            for (int i = 0; i < totalCount; ++i) {
                int result = DWIMECore.userDBDelPhr(code, 0);
                LogUtils.v("IMDecoderManager", "delete %d result %d", new Object[]{i, result});
            }

            int remaining = DWIMECore.userDBGetCount(code);
            LogUtils.v("IMDecoderManager", "contacts count %d", new Object[]{remaining});
            userDBManager.saveUserDBToFile();
            deinit();
            return totalCount - remaining;
        }
    }

    /**
     * Reads two dictionary types with the pinyin engine, then the English type with the English
     * engine. Each list is sorted by ascending frequency and returned under the keys "pys",
     * "customs" and "ens".
     */
    public Map<String, List<DictWord>> getUserDb() {
        Map<String, List<DictWord>> map = new HashMap();
        pyInit(KEY_TYPE_26);
        List<DictWord> pys = getDictWords(31088);
        List<DictWord> customs = getDictWords(7566691);
        // This bypasses deinit, so the cached fields still say pinyin. enInit therefore does not
        // short-circuit and runs a full init.
        DWIMECore.deinit();
        enInit(KEY_TYPE_26);
        List<DictWord> ens = new ArrayList();
        int count = DWIMECore.userDBGetCount(28261);

        for (int i = 0; i < count; ++i) {
            DictWord word = new DictWord();
            char[] chars = DWIMECore.userDBGetPhr(28261, i);
            int freq = DWIMECore.userDBGetAttr(28261, i, 1902473830);
            // Null phrases are skipped. The lowercased phrase becomes the display phrase, while
            // the original case is kept as the code.
            if (chars != null) {
                String ph = new String(chars);
                word.setDpType(28261);
                word.setInPhr(ph.toLowerCase());
                word.setInPys(ph);
                word.setFreq(freq);
                ens.add(word);
            }
        }

        deinit();
        sortByFreqAsc(pys);
        sortByFreqAsc(customs);
        sortByFreqAsc(ens);
        map.put("pys", pys);
        map.put("ens", ens);
        map.put("customs", customs);
        return map;
    }

    /**
     * Adds under type 0 with the pinyin engine and saves to file only when the engine returns 0.
     * The engine is deinitialised either way.
     */
    public boolean userDBAdd(Context context, String py, String phr) {
        pyInit(KEY_TYPE_26);
        int result = DWIMECore.userDBAdd(0, phr.toCharArray(), py.toCharArray());
        boolean ok = result == 0;
        if (ok) {
            LogUtils.v("IMDecoderManager", "add %s success", phr);
            userDBManager.saveUserDBToFile();
        } else {
            LogUtils.e("IMDecoderManager", "add to user db failed, %s,code = %d", phr, result);
        }

        deinit();
        return ok;
    }

    public void deleteLocalDict(int dpType) {
        // pinyin and custom dictionaries need the pinyin engine, the english one the english engine
        if (dpType == 28261) {
            enInit(KEY_TYPE_26);
        } else if (dpType == 31088 || dpType == 7566691) {
            pyInit(KEY_TYPE_26);
        }

        // For a type not matched above, no init runs here and the engine's current state is used.
        int count = DWIMECore.userDBGetCount(dpType);

        // Index 0 each time: the list shrinks with every delete.
        for (int i = 0; i < count; ++i) {
            DWIMECore.userDBDelPhr(dpType, 0);
        }

        deinit();
    }

    /**
     * Each entry records its engine index, so callers can refer back to its position in the user
     * dictionary.
     */
    public List<DictWord> getCustomPhr() {
        pyInit(KEY_TYPE_26);
        int count = DWIMECore.userDBGetCount(7566691);
        List<DictWord> list = new ArrayList();

        for (int i = 0; i < count; ++i) {
            DictWord word = new DictWord();
            char[] phr = DWIMECore.userDBGetPhr(7566691, i);
            char[] pys = DWIMECore.userDBGetCode(7566691, i);
            String ph = new String(phr);
            String py = new String(pys);
            word.setDpType(7566691);
            word.setInPhr(ph);
            word.setInPys(py);
            word.setIndex(i);
            list.add(word);
        }

        deinit();
        return list;
    }

    /**
     * Always uses the pinyin engine, whatever dpType is, and deletes by phrase text instead of by
     * index. Per-phrase results are only logged, and the count before and after is logged for
     * comparison.
     */
    public void deletePhr(int dpType, List<String> phrs) {
        pyInit(KEY_TYPE_26);
        int totalCount = DWIMECore.userDBGetCount(dpType);
        if (totalCount <= 0) {
            LogUtils.w("IMDecoderManager", "user db empty");
        } else {
            Iterator<String> iterator = phrs.iterator();

            while (iterator.hasNext()) {
                String phr = iterator.next();
                char[] phrChars = phr.toCharArray();
                int result = DWIMECore.userDBDelPhr2(dpType, phrChars);
                LogUtils.v("IMDecoderManager", "delete %s;result %d", new Object[]{phr, result});
            }

            int remaining = DWIMECore.userDBGetCount(dpType);
            LogUtils.v("IMDecoderManager", "total count %d,delete count %d,after delete %d", new Object[]{totalCount, phrs.size(), remaining});
            userDBManager.saveUserDBToFile();
            deinit();
            currentKeyType = -1;
        }
    }

    /**
     * No init is done here, so the engine must already be initialised for the custom type.
     */
    public boolean importCustomPhr(String phr, String pys) {
        int result = DWIMECore.userDBAdd(7566691, phr.toCharArray(), pys.toCharArray());
        return result == 0;
    }

    /**
     * Writes to the type that getUserDb reads with the English engine. There is no init, so the
     * current engine must accept it, and the file is saved only on success.
     */
    public boolean userDbAddWhenInput(String py, String phr) {
        int result = DWIMECore.userDBAdd(28261, phr.toCharArray(), py.toCharArray());
        boolean ok = result == 0;
        if (ok) {
            LogUtils.v("IMDecoderManager", "add %s success", phr);
            userDBManager.saveUserDBToFile();
        } else {
            LogUtils.e("IMDecoderManager", "add to user db failed, %s,code = %d", phr, result);
        }

        return ok;
    }

    /**
     * Keys are codes and values are phrases. Returns the pairs that failed, or null for a null or
     * empty map. The outer loop body runs once. The file is saved when at least one add succeeded:
     * with 3 entries and 1 failure, for example, 1 < 3 triggers the save.
     */
    public Map<String, String> userDBAdd(int dpType, Map<String, String> map) {
        if (map != null && map.size() != 0) {
            if (dpType == 28261) {
                enInit(KEY_TYPE_26);
            } else if (dpType == 31088 || dpType == 7566691) {
                pyInit(KEY_TYPE_26);
            }

            Map<String, String> results = new HashMap();
            Iterator<String> iterator = map.keySet().iterator();

            while (true) {
                while (iterator.hasNext()) {
                    String py = iterator.next();
                    String phr = map.get(py);
                    int result = DWIMECore.userDBAdd(dpType, phr.toCharArray(), py.toCharArray());
                    boolean ok = result == 0;
                    if (!ok) {
                        results.put(py, phr);
                    }
                }

                if (results.size() < map.size()) {
                    userDBManager.saveUserDBToFile();
                }

                deinit();
                return results;
            }
        } else {
            return null;
        }
    }

    /**
     * The custom type is added without a frequency, and every other type passes the word's
     * frequency to userDBAdd2. Failures are keyed by code, so two failing words with the same code
     * keep only the last one.
     */
    public Map<String, String> userDBAdd2(int dpType, List<DictWord> phrs) {
        if (phrs != null && phrs.size() != 0) {
            if (dpType == 28261) {
                enInit(KEY_TYPE_26);
            } else if (dpType == 31088 || dpType == 7566691) {
                pyInit(KEY_TYPE_26);
            }

            Map<String, String> results = new HashMap();
            Iterator<DictWord> iterator = phrs.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    DictWord dictWord = iterator.next();
                    char[] phrChars = dictWord.getInPhr().toCharArray();
                    char[] pysChars = dictWord.getInPys().toCharArray();
                    boolean ok;
                    int result;
                    if (dpType == 7566691) {
                        result = DWIMECore.userDBAdd(dpType, phrChars, pysChars);
                        ok = result == 0;
                    } else {
                        result = DWIMECore.userDBAdd2(dpType, phrChars, pysChars, dictWord.getFreq());
                        ok = result == 0;
                    }

                    if (!ok) {
                        results.put(dictWord.getInPys(), dictWord.getInPhr());
                    }
                }

                if (results.size() < phrs.size()) {
                    userDBManager.saveUserDBToFile();
                }

                deinit();
                return results;
            }
        } else {
            return null;
        }
    }

    /**
     * Logs each code and phrase of the contacts type. It does no init, so it reads whatever engine
     * is current.
     */
    public void logPhr() {
        int dpType = 1953394531;
        int count = DWIMECore.userDBGetCount(dpType);
        if (count <= 0) {
            LogUtils.w("IMDecoderManager", "user db empty");
        }

        for (int i = 0; i < count; ++i) {
            char[] code = DWIMECore.userDBGetCode(dpType, i);
            char[] phr = DWIMECore.userDBGetPhr(dpType, i);
            LogUtils.v("IMDecoderManager", "index %d : %s -> %s", new Object[]{i, new String(code), new String(phr)});
        }

    }

    /**
     * Data must be registered with the engine before user-dictionary setup. onDestroy undoes both
     * steps in the same order.
     */
    public void onCreate(Context context) {
        loadData(context);
        userDBManager.init();
    }

    public void onDestroy() {
        unloadData();
        userDBManager.clear();
    }

    public void writeUserDB() {
        userDBManager.writeToFile();
    }

    public void clearCustomData() {
    }

    /**
     * The engine must already be initialised for dpType. Entries whose phrase or code comes back
     * null are skipped, and the fixed attribute id supplies the frequency.
     */
    private List<DictWord> getDictWords(int dpType) {
        List<DictWord> list = new ArrayList();
        int count = DWIMECore.userDBGetCount(dpType);

        for (int i = 0; i < count; ++i) {
            DictWord word = new DictWord();
            char[] phr = DWIMECore.userDBGetPhr(dpType, i);
            char[] pys = DWIMECore.userDBGetCode(dpType, i);
            int freq = DWIMECore.userDBGetAttr(dpType, i, 1902473830);
            if (phr != null && pys != null) {
                String ph = new String(phr);
                String py = new String(pys);
                word.setDpType(dpType);
                word.setInPhr(ph);
                word.setInPys(py);
                word.setFreq(freq);
                list.add(word);
            }
        }

        return list;
    }

    /**
     * Sorts in place. Collections.sort is stable, so words with equal frequency keep the engine's
     * order.
     */
    private void sortByFreqAsc(List<DictWord> words) {
        Collections.sort(words, Comparator.comparingInt(DictWord::getFreq));
    }

    /**
     * getCommitString fires this with the previous input and "" just before it reads the commit
     * text.
     */
    public interface OnInputChangedListener {
        void onInputChanged(String oldText, String newText);
    }
}
