/*
 * Keeps the input method's user settings in an in-memory map of SettingUnit objects keyed by
 * preference name, loaded from the inherited preference store and written back through it.
 * getInstance creates one shared instance, and init must run before get. init's group loaders fill
 * the map with WEAK units from stored values or defaults, migrate legacy handwriting keys, then
 * remove obsolete keys. set replaces a value as FORCE and persists it, and initSet stores a WEAK
 * unit and persists it. saveFile writes only Integer, Boolean, Long, Float and String values, and
 * updateSettings copies another store's entries in and reruns init.
 */
package com.evnotec.inputmethod.setting.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.inputmethod.setting.data.SettingUnit.EffectiveType;
import com.evnotec.util.PhoneInfoUtils;
import com.evnotec.util.system.BaseSettings;

import java.util.Map;
import java.util.TreeMap;

/**
 * The inherited getInt/getBoolean/putInt/contains/remove/save calls perform every read and write
 * of the store passed to the constructor.
 */
public class UserSettings extends BaseSettings {
    // 基本设置1:
    // 1.1输入法设置
    public final static String TRADITIONAL_CHINESE_KEY = "setting_traditional_chinese";// 繁简
    /** 模糊音 */
    public final static String FUZZY_RULE_KEY = "setting_fuzzy_rule";
    /** 联想联词 */
    public final static String PREDICTION_KEY = "setting_show_suggestions";
    /** 空格选词 */
    public final static String SPACE_SELECT_CANDIDATE_ENABLE_KEY = "setting_space_select_candidate_enable";
    /** 连打纠错 */
    public final static String CORRECTION_KEY = "setting_correction";
    /** 混拼输入 */
    public final static String MIX_INPUT_ENABLE_KEY = "setting_mix_input_enable";
    /** 记忆单字 */
    public final static String MEMORY_SINGLE_WORD_ENABLE_KEY = "setting_memory_single_word_enable";
    /** 自动插空 */
    public final static String AUTO_ADD_SPACE_ENABLE_KEY = "setting_auto_add_space_enable";
    public final static String HARDKEYBOARD_ENGLISH_INPUT_KEY = "setting_hardkeyboard_english_input_enable";
    public final static String KEY_RECENT_SYMBOLS = "recent_symbols"; // 常用符号收藏的记录
    /** 屏幕大写键盘开关 */
    public final static String ENGLISH_CAPITALIZE_KEY = "setting_english_capitalize_enable";
    public final static String SHUANGPIN_SETTING_KEY = "shuangpin_setting_key";
    public final static String HADRKEYBOARD_SUPPORT_KEY = "hardkeyboard_support";
    // 1.2显示样式设置
    /** 显示样式 */
    public final static String KEY_INPUT_DISPLAY_STYLE_KEY = "setting_input_display_style_key";
    /** 隐藏或显示输入窗口 */
    public final static String KEY_INPUT_WINDOW_KEY = "setting_input_window_key";
    /** 气泡显示 */
    public final static String BALLOON_ENABLE_KEY = "setting_balloon_enable";
    /** 候选扩展显示 */
    public final static String KEY_CANDIDATE_TEXT_SIZE_RATIO_KEY = "setting_candidate_text_size_ratio";
    /** 昼夜模式 */
    public final static String NIGHT_MODE_KEY = "setting_night_mode";
    /** skin */
    public final static String SKIN_SELECT_KEY = "skin_select";
    /** 皮肤高度 */
    public final static String SKIN_HEIGHT_KEY = "skin_height_key";
    /** 设置皮肤高度是否改变 */
    public final static String SKIN_HEGIHT_KEY_CHANGE = "skin_hegiht_key_change";

    /** 设置键盘透明度 */
    public final static String KEY_KEYBOARD_ALPHA_KEY = "setting_keyboard_alpha";

    /** 键盘护眼模式透明度 */
    public final static String KEY_THEME_ALPHA_KEY = "setting_keyborad_theme_alpha";

    /** 设置竖屏键盘高度 */
    public final static String KEY_KEYBOARD_HEIGHT_ZOOM_RATIO_KEY = "setting_keyboard_height_modify_ratio";
    /** 设置横屏键盘铺满 */
    public final static String KEY_LAND_KEYBOARD_FULL_KEY = "setting_land_keyboard_full";
    /** 设置横屏键盘高度 */
    public final static String KEY_LAND_KEYBOARD_HEIGHT_ZOOM_RATIO_KEY = "setting_land_keyboard_height_modify_ratio";
    /** 全键盘手势操作 */
    public final static String KEYGESTURE_ENABLE_KEY = "setting_key_gesture_enable";
    /** 字号设置 */
    public final static String KEY_FONTS_NAME = "key_fonts_name";

    /** 键盘模式切换选择键盘模式，9键和26键 */
    public final static String KEYBOARD_MODE_TYPE_KEY = "setting_keyboard_mode_type";

    public final static String INPUT_SETTINGS_TYPE_KEY = "key_input_settings_type";
    /** 键盘切换动画开关 */
    public final static String KEYBOARD_SWITCH_ANIM_KEY = "setting_keyboard_switch_animation";

    public final static String SPEECH_LANGUAGE_KEY = "speech_language_key";

    // 1.3语音反馈
    /** 声音 */
    public final static String KEYSOUND_KEY = "setting_sound";
    /** 自定义全键盘按键声音开关 */
    public final static String KEY_PRESS_SOUND_KEY = "setting_key_press_sound";
    /** 震动 */
    public final static String VIBRATE_KEY = "setting_vibrate";
    /** 震动类型 */
    public final static String VIBRATION_TYPE = "vibration_type";

    /** 声音和震动设置 */
    public final static String USER_EXPERIENCE_FOR_PHONE = "user_experence_for_phone";

    // 基本设置2:
    // 2.1输入法版本
    public final static String LAST_VERSION_KEY = "setting_last_version";
    // 2.3 屏幕键盘扫描设置
    /** 扫描模式 */
    public final static String PVOICE_KEY = "p_voice_setting";
    public final static String ACCEPT_AGREEMENT = "accept_agreement";
    public final static String WORD_EXPLAIN_SETTING = "word_explain_setting";
    public final static String VOLUME_SWITCH_SETTING = "volume_switch_setting";
    public final static String SPACE_SHAKE_SWITCH_SETTING = "SPACE_SHAKE_SWITCH_SETTING";
    /** 连续空格功能键 */
    public final static String SPACE_SPEECH_KEY = "space_Speech_key";
    /** 建议切分 */
    public final static String SPEECH_CUT_KEY = "speech_cut";
    /** 符号读法 */
    public final static String SPEECH_SYMBOL_KEY = "speech_symbol";
    /** 发音时机 */
    public final static String SPEECH_DURATION_KEY = "speech_duration";
    /** 忽略句号 */
    public final static String IGNORE_PERIOD_KEY = "ignore_period_setting";
    public final static String P_VOICE_CONTACTS_KEY = "p_voice_contacts";
    public final static String AITALK_NET_MODE = "aitalk_net_mode";

    /** 尝鲜功能 */
    public final static String SUPPORT_USER_EXPERENCE = "setting_user_experence";
    /** 语音引擎切换 */
    public final static String SPEECH_ENGINE_KEY = "speech_engine"; // speech engine key 语音引擎类型
    public final static String SPEECH_ENGINE_BAIDU = "baidu"; // baidu engine 百度语音
    public final static String SPEECH_ENGINE_IFLYTEK = "iflytek"; // iflytek engine 科大讯飞语音

    // 2.4手写输入设置
    public final static String WRITE_PORT_RECOMANNER_KEY = "write_port_recomanner";
    public final static String WRITE_SPEED_KEY = "write_delayed";
    public final static String WRITE_SENSITIVE_KEY = "write_sensitive";
    public final static String BRUSH_SIZE_KEY = "brush_size";
    public final static String BRUSH_COLOR_KEY = "brush_color";
    public final static String BRUSH_EFFECT_KEY = "brush_effect";
    public final static String GESTURE_KEY = "gesture_setting";// 手势开关
    public final static String HANDWRITE_CLOUD_BLC_KEY = "handwrite_cloud_blc_key";  //黑名单
    /** 手写发音提示 */
    public final static String HANDWRITE_PRONUNCIATION_TIPS = "handwrite_pronunciation_tips";

    // 输入法设置
    public final static String HANDWRITE_ENABLE_KEY = "setting_handwrite_enable";
    public final static String IS_FULLSCREEN_HCR_KEY = "is_fullscreen_hcr";
    public final static String HCRPAD_CHANGE_KEY = "setting_hcrpad_change";
    // 符号外部联想
    public final static String SYMBOL_AUTO_MATCH_KEY = "setting_symbol_auto_match_enable";
    /** 在语音未开启的情况下的是否第一次安装语音扩展功能 */
    public static final String IS_OPEN_PERSONALIZE_VOICE = "is_open_personalize_voice";

    /** 添加辅助词条 **/
    public final static String PARTICULAR_RECOMMEND_KEY_ZH = "particular_recommend_zh";
    public final static String PARTICULAR_RECOMMEND_KEY_EN = "particular_recommend_en";

    /** 手写模糊容差 */
    public final static String HANDWRITE_SETTING_KEY = "handwrite_setting_key_map_to_int";
    /** 旧版手写设置 */
    public static final String HANDWRITE_SETTING_KEY_OLD = "handwrite_setting_key";

    public final static String DIC_AUTO_BACK_UP_SELECTED = "dic_auto_back_up_selected";
    public final static String LAST_BACKUP_SETTINGS_NET_TIME = "last_backup_settings_net_time"; // 上次成功自动网络备份的时间
    /**
     * Created lazily under INSTANCE_LOCK by getInstance and recoverPreferences; arguments passed
     * on later calls are ignored.
     */
    private static UserSettings instance;
    // 当前皮肤下字号
    private String skinFontsName;
    /**
     * Base value that computeHandwriteTolerance scales by the write-sensitivity level.
     */
    private static int initHandwriteTolerance;
    // 由手写灵敏度换算出的手写模糊度
    private static int realHandwriteTolerance;
    /**
     * Sorted map from preference key to its current unit; it is empty until init, so get on any
     * key before then dereferences null.
     */
    private TreeMap<String, SettingUnit> settingUnits = new TreeMap<String, SettingUnit>();

    public UserSettings(Context context, SharedPreferences pref) {
        super(context, pref);
    }

    /**
     * Each removal passes false, and when deferCommit is true a single save() follows.
     */
    private void removeObsoleteSettings(boolean deferCommit) {
        remove(SYMBOL_AUTO_MATCH_KEY, false);

        remove(KEYSOUND_KEY, false);
        remove(VIBRATE_KEY, false);

        remove(HANDWRITE_ENABLE_KEY, false);
        remove(IS_FULLSCREEN_HCR_KEY, false);
        remove(HCRPAD_CHANGE_KEY, false);
        remove(HANDWRITE_SETTING_KEY_OLD, false);

        remove(P_VOICE_CONTACTS_KEY, false);
        remove("hot_word_desc_key", false);
        remove("hot_word_need_show_desc_key", false);

        remove(PARTICULAR_RECOMMEND_KEY_ZH, false);
        remove(PARTICULAR_RECOMMEND_KEY_EN, false);
        if (deferCommit)
            save();
    }

    /**
     * Re-persists the current in-memory HANDWRITE_SETTING_KEY value; the Integer cast needs that
     * key to have been loaded by initPut first, as initHandwriteSettings does just before calling
     * this.
     */
    private void saveHandwriteSettingMap(boolean deferCommit) {
        int data = (Integer) get(HANDWRITE_SETTING_KEY);
        putInt(HANDWRITE_SETTING_KEY, data, deferCommit);
    }

    /**
     * This and the following init loaders read each stored value with a default and register it as
     * a WEAK unit; initPut replaces any earlier unit, including a FORCE one.
     */
    private void initCoreSettings() {
        EffectiveType type = EffectiveType.WEAK;
        initPut(HADRKEYBOARD_SUPPORT_KEY, getInt(HADRKEYBOARD_SUPPORT_KEY, 0), type);
        initPut(FUZZY_RULE_KEY, getInt(FUZZY_RULE_KEY, 0), type);
        initPut(TRADITIONAL_CHINESE_KEY, getBoolean(TRADITIONAL_CHINESE_KEY, false), type);
        initPut(PREDICTION_KEY, getBoolean(PREDICTION_KEY, true), type);
        initPut(SPACE_SELECT_CANDIDATE_ENABLE_KEY,
                getBoolean(SPACE_SELECT_CANDIDATE_ENABLE_KEY, false), type);
        initPut(CORRECTION_KEY, getBoolean(CORRECTION_KEY, false), type);
        initPut(MIX_INPUT_ENABLE_KEY, getBoolean(MIX_INPUT_ENABLE_KEY, false), type);
        initPut(MEMORY_SINGLE_WORD_ENABLE_KEY,
                getBoolean(MEMORY_SINGLE_WORD_ENABLE_KEY, true), type);
        initPut(AUTO_ADD_SPACE_ENABLE_KEY,
                getBoolean(AUTO_ADD_SPACE_ENABLE_KEY, false), type);
        initPut(HARDKEYBOARD_ENGLISH_INPUT_KEY,
                getBoolean(HARDKEYBOARD_ENGLISH_INPUT_KEY, false), type);

        Settings.getVersion();
        boolean useCapitalize = getBoolean(ENGLISH_CAPITALIZE_KEY, false);
        initPut(ENGLISH_CAPITALIZE_KEY, useCapitalize, type);
        initPut(SHUANGPIN_SETTING_KEY, getInt(SHUANGPIN_SETTING_KEY, 0), type);
    }

    private void initDisplaySettings() {
        EffectiveType type = EffectiveType.WEAK;
        initPut(KEY_INPUT_DISPLAY_STYLE_KEY,
                getInt(KEY_INPUT_DISPLAY_STYLE_KEY, 0), type);
        initPut(KEY_INPUT_WINDOW_KEY,
                getBoolean(KEY_INPUT_WINDOW_KEY, false), type);
        initPut(BALLOON_ENABLE_KEY, getBoolean(BALLOON_ENABLE_KEY, false), type);
        initPut(NIGHT_MODE_KEY, getBoolean(NIGHT_MODE_KEY, false), type);
        initPut(KEY_KEYBOARD_ALPHA_KEY, getInt(KEY_KEYBOARD_ALPHA_KEY, 255), type);
        initPut(KEY_THEME_ALPHA_KEY, getString(KEY_THEME_ALPHA_KEY, null), type);
        // 竖屏键盘高度缩放系数
        initPut(KEY_KEYBOARD_HEIGHT_ZOOM_RATIO_KEY, getInt(KEY_KEYBOARD_HEIGHT_ZOOM_RATIO_KEY, 0), type);
        // 横屏键盘高度缩放系数
        initPut(KEY_LAND_KEYBOARD_HEIGHT_ZOOM_RATIO_KEY, getInt(KEY_LAND_KEYBOARD_HEIGHT_ZOOM_RATIO_KEY, 0), type);
        // 横屏键盘是否铺满
        if (Environment.getInstance().isFullScreen()) {
            // In full-screen environments the landscape keyboard defaults to filling the width;
            // only the default differs, and the stored value is read in both branches.
            initPut(KEY_LAND_KEYBOARD_FULL_KEY, getBoolean(KEY_LAND_KEYBOARD_FULL_KEY, true), type);
        } else {
            initPut(KEY_LAND_KEYBOARD_FULL_KEY, getBoolean(KEY_LAND_KEYBOARD_FULL_KEY, false), type);
        }
        initPut(KEYGESTURE_ENABLE_KEY, getBoolean(KEYGESTURE_ENABLE_KEY, false), type);
        initPut(KEY_FONTS_NAME, getString(KEY_FONTS_NAME, null), type);
        initPut(KEYBOARD_MODE_TYPE_KEY, getInt(KEYBOARD_MODE_TYPE_KEY, 1), type);
        initPut(INPUT_SETTINGS_TYPE_KEY, getInt(INPUT_SETTINGS_TYPE_KEY, 0), type);

        initPut(SKIN_SELECT_KEY, getInt(SKIN_SELECT_KEY, 0), type);
        initPut(SKIN_HEIGHT_KEY, getInt(SKIN_HEIGHT_KEY, 44), type);

        // 连续空格功能键
        initPut(SPACE_SPEECH_KEY, getLong(SPACE_SPEECH_KEY, 1200L), type);

        initPut(SPEECH_CUT_KEY, getInt(SPEECH_CUT_KEY, 0), type);

        // 振动设置
        initPut(VIBRATION_TYPE, getInt(VIBRATION_TYPE, 0), type);// 震动类型

        // 语音反馈
        initPut(SPEECH_DURATION_KEY, getInt(SPEECH_DURATION_KEY, 1), type);
        initPut(SPEECH_SYMBOL_KEY, getInt(SPEECH_SYMBOL_KEY, 1), type);

        // 扩展功能设置
        initPut(WORD_EXPLAIN_SETTING, getBoolean(WORD_EXPLAIN_SETTING, true), type);
        initPut(VOLUME_SWITCH_SETTING, getBoolean(VOLUME_SWITCH_SETTING, true), type);
        initPut(SPACE_SHAKE_SWITCH_SETTING, getBoolean(SPACE_SHAKE_SWITCH_SETTING, true), type);

    }

    /**
     * Loads the handwriting settings, then runs a migration whose first matching case (old
     * handwriting key, legacy enable key, zero sensitivity, or the full-screen and pad-change
     * flags) re-persists HANDWRITE_SETTING_KEY.
     */
    private void initHandwriteSettings() {
        EffectiveType type = EffectiveType.WEAK;

        initPut(WRITE_PORT_RECOMANNER_KEY,
                getInt(WRITE_PORT_RECOMANNER_KEY, 0), type);
        int writeSensitive;
        // The sensitivity default depends on the device check: 2 when PhoneInfoUtils.isM9 is true,
        // 3 otherwise; the stored value is read with that default.
        if (PhoneInfoUtils.isM9(mContext)) {
            int s = getInt(WRITE_SENSITIVE_KEY, 2);
            writeSensitive = s;
        } else {
            int s = getInt(WRITE_SENSITIVE_KEY, 3);
            writeSensitive = s;
        }
        initPut(WRITE_SENSITIVE_KEY, writeSensitive, type);
        initPut(BRUSH_EFFECT_KEY, getInt(BRUSH_EFFECT_KEY, 0), type);
        initPut(BRUSH_COLOR_KEY, getInt(BRUSH_COLOR_KEY, Color.BLUE), type);

        initPut(HANDWRITE_PRONUNCIATION_TIPS,
                getBoolean(HANDWRITE_PRONUNCIATION_TIPS, true), type);
        // 手写写笔间抬笔后延时时间
        initPut(WRITE_SPEED_KEY,
                getInt(WRITE_SPEED_KEY, 400), type);
        initPut(GESTURE_KEY, getBoolean(GESTURE_KEY, false), type);
        initPut(SUPPORT_USER_EXPERENCE,getBoolean(SUPPORT_USER_EXPERENCE, false),type);
        initPut(HANDWRITE_SETTING_KEY, getInt(HANDWRITE_SETTING_KEY, 0), type);

        // Chain order matters: the old handwriting key takes precedence over the legacy enable
        // key, and the sensitivity reset runs only when neither legacy key exists.
        if (contains(HANDWRITE_SETTING_KEY_OLD)) {
            saveHandwriteSettingMap(false);
        } else if (contains(HANDWRITE_ENABLE_KEY)) {
            getBoolean(HANDWRITE_ENABLE_KEY, false);
            saveHandwriteSettingMap(false);
        } else if (writeSensitive == 0) { // 将首拼灵敏度设置为模糊
            saveHandwriteSettingMap(false);
            // Level 0 is replaced by the device default (3, or 2 on M9). initPut must come before
            // computeHandwriteTolerance, because that method reads WRITE_SENSITIVE_KEY through
            // get: level 3 keeps the base and level 2 doubles it. The new level is then persisted.
            if (!PhoneInfoUtils.isM9(mContext)) {
                writeSensitive = 3;
            } else {
                writeSensitive = 2;
            }
            initPut(WRITE_SENSITIVE_KEY, writeSensitive, type);
            realHandwriteTolerance = computeHandwriteTolerance();
            putInt(WRITE_SENSITIVE_KEY, writeSensitive, false);
        } else {
            boolean processed = false;
            // The full-screen flag triggers the rewrite only when it is present and true, while
            // the pad-change flag triggers it merely by existing; both rewrites may run.
            if (contains(IS_FULLSCREEN_HCR_KEY)
                    && getBoolean(IS_FULLSCREEN_HCR_KEY, false)) {
                saveHandwriteSettingMap(false);
                processed = true;
            }

            if (contains(HCRPAD_CHANGE_KEY)) {
                Integer.parseInt(Build.VERSION.SDK);

                saveHandwriteSettingMap(false);
                processed = true;
            }

            if (!processed) {
                contains(HANDWRITE_SETTING_KEY);
            }
        }

    }

    /**
     * Runs first in init; checkNewFeatureShowed relies on LAST_VERSION_KEY having been loaded here
     * as an Integer.
     */
    private void initVersionSettings() {
        final EffectiveType type = EffectiveType.WEAK;

        initPut(LAST_VERSION_KEY, getInt(LAST_VERSION_KEY, 0), type);

        initPut("skin_id", getString("skin_id", null), type);
        initPut("theme_id", getString("theme_id", null), type);
        initPut("layout_id", getString("layout_id", null), type);

    }

    private void initVoiceSettings() {
        final EffectiveType type = EffectiveType.WEAK;

        initPut(IGNORE_PERIOD_KEY, getBoolean(IGNORE_PERIOD_KEY, false), type);
        initPut(IS_OPEN_PERSONALIZE_VOICE,
                getBoolean(IS_OPEN_PERSONALIZE_VOICE, false), type);

    }

    /**
     * Later calls return the existing instance and ignore their arguments; the new instance is not
     * initialised, so callers must still call init before get.
     */
    public static UserSettings getInstance(Context context, SharedPreferences pref) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new UserSettings(context, pref);
            }
            return instance;
        }
    }

    /**
     * Returns true when marker is not above the stored version; otherwise it stores marker as
     * FORCE and persists it, so the next call with the same marker returns true. Example: stored 5
     * with marker 6 gives false and stores 6; marker 4 gives true with no write.
     */
    public boolean checkNewFeatureShowed(int marker) {
        boolean result = marker <= (Integer) get(LAST_VERSION_KEY);
        if (!result) {
            set(LAST_VERSION_KEY, marker, true);
        }
        return result;
    }

    /**
     * when the engine updates new skin data and lays the new skin, the skinFontsName should be clear
     */
    public void clearSkinFontsName() {
        skinFontsName = null;
    }

    /**
     * Returns the unit's adapter value; the key must already be registered, because a missing key
     * leaves unit null and the final dereference throws.
     */
    public Object get(String key) {
        SettingUnit unit = settingUnits.get(key);
        if (key
                .equals(PVOICE_KEY)) {
            ((Integer) unit.getAdapterValue()).intValue();
        } else if (key.equals("key_fonts_name")) {
            // KEY_FONTS_NAME is loaded with a null default in initDisplaySettings, so its unit may
            // hold null; in that case skinFontsName is returned instead.
            String keyFontsName = (String) unit.getAdapterValue();
            if (keyFontsName == null) {
                // 未保存字号时使用当前皮肤下的字号
                return getSkinFontsName();
            }
        }
        return unit.getAdapterValue();
    }

    /**
     * @return the initHandwriteTolerance
     */
    public int getInitHandwriteTolerance() {
        return initHandwriteTolerance;
    }

    /**
     * @return the realHandwriteTolerance
     */
    public int getRealHandwriteTolerance() {
        return realHandwriteTolerance;
    }

    /**
     * Order is required: versions load first so LAST_VERSION_KEY exists, and obsolete keys are
     * removed last, after the handwriting migration has read them; deferCommit only decides
     * whether that last step ends with save().
     */
    public void init(boolean deferCommit) {
        initVersionSettings();
        initCoreSettings();
        initDisplaySettings();
        initHandwriteSettings();
        initVoiceSettings();
        removeObsoleteSettings(deferCommit);
    }

    /**
     * Always creates a fresh unit, so an existing FORCE unit for the key becomes WEAK; nothing is
     * persisted.
     */
    public void initPut(String key, Object value, EffectiveType type) {
        settingUnits.put(key, new SettingUnit(value, type));
    }

    /**
     * Unlike set, this stores a WEAK unit even if the key already exists, then persists the value
     * through saveFile.
     */
    public void initSet(String key, Object value, boolean deferCommit) {
        initPut(key, value, EffectiveType.WEAK);
        saveFile(key, value, deferCommit);
    }

    /**
     * Creates the shared instance if it is absent, otherwise passes pref to
     * recoverPreferences(pref) on the shared instance; context is used only on creation.
     */
    public void recoverPreferences(Context context, SharedPreferences pref) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new UserSettings(context, pref);
            } else {
                instance.recoverPreferences(pref);
            }
        }
    }

    /**
     * Dispatches on the runtime type; null and any other type, such as a string set, match no
     * branch and are not written.
     */
    public void saveFile(String key, Object value, boolean deferCommit) {
        if (value instanceof Integer) {
            putInt(key, (Integer) value, deferCommit);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value, deferCommit);
        } else if (value instanceof Long) {
            putLong(key, (Long) value, deferCommit);
        } else if (value instanceof Float) {
            putFloat(key, (Float) value, deferCommit);
        } else if (value instanceof String) {
            putString(key, (String) value, deferCommit);
        }
    }

    /**
     * putSetting with FORCE never takes the WEAK early return, so both the map and the store end
     * up holding value.
     */
    public void set(String key, Object value, boolean deferCommit) {
        putSetting(key, value, SettingUnit.EffectiveType.FORCE);
        saveFile(key, value, deferCommit);
    }

    /**
     * Returns with nothing changed when the source map is null or empty. Otherwise each entry goes
     * through saveFile, so unsupported types are skipped, followed by one save() and init(true) to
     * rebuild the map from the merged store.
     */
    public void updateSettings(Context destContext, SharedPreferences source) {
        Map<String, ?> prevPrefs = source.getAll();
        if ((prevPrefs == null) || (prevPrefs.isEmpty())) {
            return;
        }

        for (Map.Entry<String, ?> entry : prevPrefs.entrySet()) {
            saveFile(entry.getKey(), entry.getValue(), false);
        }
        save();
        init(true);

    }

    private String getSkinFontsName() {
        return skinFontsName;
    }

    /**
     * WEAK writes are dropped when contains reports the key; otherwise an existing unit is reused
     * with both its type and value overwritten, or a new unit is added.
     */
    private void putSetting(String key, Object value,
            SettingUnit.EffectiveType type) {
        if ((type == SettingUnit.EffectiveType.WEAK) && (contains(key))) {
            return;
        }
        if ((settingUnits.isEmpty())
                || (settingUnits.get(key) == null)) {
            settingUnits.put(key, new SettingUnit(value, type));
        } else {
            SettingUnit recycled = settingUnits.get(key);
            recycled.setEffectiveType(type);
            recycled.setValue(value);
        }
    }

    /**
     * Scales initHandwriteTolerance by the WRITE_SENSITIVE_KEY level: 0 forces 99999, 1 multiplies
     * by 4, 2 by 2, 3 and unlisted levels keep the base, 4 halves it and 5 quarters it. Example:
     * base 10 at level 5 gives 2, and base 3 at level 5 gives 0, which is raised to 1.
     */
    private int computeHandwriteTolerance() {
        int base = initHandwriteTolerance;
        int factor = (Integer) get(WRITE_SENSITIVE_KEY);
        switch (factor) {
            case 0://模糊
                base = 99999;
                break;
            case 1://优先常用
                base *= 4;
                break;
            case 2://比较模糊
                base *= 2;
                break;
            case 3://正常
                break;
            case 4://精确稍低
                base /= 2;
                break;
            case 5://精确
                base /= 4;
                break;
        }
        // Clamps the result to at least 1, which also covers a zero or negative base.
        base = (base < 1) ? 1 : base;
        return base;
    }
}
