/*
 * Keeps app-internal settings as a singleton cache of SettingUnit objects, keyed by setting name,
 * in front of the preferences handed to BaseSettings. init first fills the cache from each key's
 * stored value, or a default, as a WEAK unit. It can then move older entries out of a UserSettings
 * store into this one and save once if the preferences changed during that move. Reads go through
 * get, which returns a unit's adapter value. Writes go through set, which marks the unit FORCE and
 * persists it by type; the now flag decides whether the write is saved at once. Helpers maintain
 * comma-separated lists of deleted inner plugin and theme ids, a mode-to-layout byte map kept as a
 * string, traffic and used-time totals, and login fields, and most of them assume init has already
 * loaded their units.
 */
package com.evnotec.inputmethod.setting.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.util.StringUtils;
import com.evnotec.util.system.BaseSettings;
import com.evnotec.util.system.PrefChangeDuringInitListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Inherits the typed put/get, contains, save, INSTANCE_LOCK and listener methods used throughout.
 * This subclass adds the SettingUnit cache on top of them, so a value can differ between the cache
 * and the stored preference until one is written to match the other.
 */
public class InnerSettings extends BaseSettings {
    public static final String TAG = "InnerSettings";

    /**
     * Single shared instance, created lazily by getInstance under INSTANCE_LOCK; both
     * setInputModeLayout overloads return early while it is still null.
     */
    private static InnerSettings instance;

    /**
     * In-memory cache of every loaded setting. A TreeMap keeps keys sorted, and it stays empty
     * until loadDefaults runs, so get returns null for every key before init.
     */
    private TreeMap<String, SettingUnit> settingUnits;

    /**
     * Skin id key. loadDefaults copies its value into the UserSettings store when this store has
     * it, while transfer copies it the other way only when this store lacks it.
     */
    public static final String SKIN_SETING_KEY = "skin_id";

    public static final String APP_RECOMMEND_TAB = "app_recommend_tab";
    public static final String APP_RECOMMEND_TOAST = "app_recommend_toast";

    /** 数字 */
    public static final String CAND_NUMBER_KEY_SETING = "is_show_ab_digit";

    public static final String ASSOCIATIVE_WORD_OPEN_UP_KEY_SETING = "is_show_associative_word_open_up";

    /** 安装到sd卡提示设置key */
    public static final String INSTALL_SDCARD_SHOWN_KEY = "install_sdcard_tip_shown";

    /**
     * Running traffic totals, loaded and stored as floats; setLastTrafficFlow adds each reported
     * amount to them and clearTrafficStatistics resets them to 0.0f.
     */
    public static final String UP_TRAFFIC_STATISTICS_TOTAL_KEY = "up_traffic_statistics_total_key";
    public static final String DOWN_TRAFFIC_STATISTICS_TOTAL_KEY = "down_traffic_statistics_total_key";
    public static final String LAST_LIGHT_TIME = "last_light_time";
    /**
     * Most recent traffic amounts, stored as floats even though setLastTrafficFlow receives ints.
     */
    public static final String LAST_UP_TRAFFIC_STATISTICS_KEY = "last_traffic_statistics";
    public static final String LAST_DOWN_TRAFFIC_STATISTICS_KEY = "last_down_traffic_statistics";
    /**
     * Stored as an int. Setting it through putSettingUnit also adds its value to the long
     * USED_TIME_STATISTICS_TOTAL_KEY via updateUsedTimeTotal.
     */
    public static final String LAST_USE_TIME_KEY = "last_use_time";
    public static final String LAST_USE_BEGIN_TIME_KEY = "last_use_begin_time";

    public static final String GUIDE_SHOWED_KEY = "guide_show_key";

    /** 设置上次打字信息 **/
    public static final String SHOW_USER_EXPERIENCE = "setting_show_user_experence";

    public static final String SETTING_KEY_PREVIOUS = "setting_key_previous";

    /** 手写 */
    public static final String KEY_HANDWRITE_PLUGIN_SHOWED = "key_handwrite_plugin_showed";
    public static final String KEY_HANDWRITE_PLUGIN_CLICK_SHOWED = "key_handwrite_plugin_click_showed";

    /**
     * Input-related flags and ids; KEY_ASSIST_TYPE is reset to 0 by clearInputModeLayout.
     */
    public static final String KEY_SUPPORT_ALPHA = "key_support_alpha";
    public static final String KEY_ASSIST_TYPE = "assist_type";
    public static final String KEY_IS_CHINESE_METHOD_MODE = "is_chinese_method_mode";
    public static final String CLASSDICT_IDS_KEY = "classdict_ids_setting";

    /**
     * Loaded with the default string "1,4" when absent; resetInputModeMethod uses the same
     * default, so the two must change together.
     */
    public static final String KEY_INPUT_MODE_METHOD = "input_mode_method";
    /**
     * Holds inputModeLayoutMap serialized by SkinUtils.byteMapToString; the landscape key is only
     * loaded, cleared and migrated, never rebuilt from the map.
     */
    public static final String KEY_INPUT_MODE_LAYOUT = "input_mode_layout";
    public static final String KEY_INPUT_MODE_LAYOUT_LANDSCAPE = "input_mode_layout_landcape";

    /**
     * Mode byte to layout byte. It is built from KEY_INPUT_MODE_LAYOUT in loadDefaults, and every
     * change to it is written back to that key as a whole string.
     */
    private Map<Byte, Byte> inputModeLayoutMap;

    public static final String LAST_VALIDATION_TIME = "last_validation_date";

    /**
     * Login fields, written together by setUserCenterLoginStatus and
     * setPersonalizedVoiceLoginStatus and migrated one by one in transfer.
     */
    public static final String USER_ACCOUNT_KEY = "setting_user_account";
    public static final String USER_PASSWORD_KEY = "setting_user_password";
    public static final String USER_LOGIN_KEY = "setting_user_login";
    public static final String VOICE_PERSONAL_KEY = "voice_is_personal";
    public static final String TERMINAL_UID = "terminal_uid";
    public static final String TERMINAL_SID = "terminal_sid";
    public static final String TERMINAL_LOGIN_SID = "terminal_login_sid";

    public static final String VALIDATION_CODE = "validation_code";

    /** 皮肤化 */
    public static final String SKIN_THEME_KEY = "theme_id";
    public static final String SKIN_LAYOUT_KEY = "layout_id";

    public static final String LAST_CHECK_NEW_VERSION_TIME = "last_check_new_version_time";

    public static final String LAST_GET_NOTIFY_TIME = "last_get_notify_time";

    public static final String LAST_CHECK_DOWNRES_TIME = "last_check_downres_time";

    /**
     * Per-language text slots; setCustom and setAbout choose between the EN and ZH key from a
     * language code.
     */
    public static final String CUSTOM_KEY_ZH = "custom_key_zh";
    public static final String CUSTOM_KEY_EN = "custom_key_en";
    public static final String ABOUT_KEY_ZH = "about_key_zh";
    public static final String ABOUT_KEY_EN = "about_key_en";


    public static final String USER_ID_KEY = "setting_user_id";

    /**
     * Loaded with mixed types: the two NET_TIME backup keys hold strings, while the local and
     * interface backup times hold longs, so callers must cast get results to match.
     */
    public static final String LAST_BACKUP_DICT_NET_TIME = "last_backup_dict_net_time";
    public static final String LAST_BACKUP_DICT_INTERFACE_TIME = "last_backup_dict_interface_time";
    public static final String LAST_BACKUP_SETTINGS_LOCAL_TIME = "last_backup_settings_local_time";
    public static final String LAST_BACKUP_SETTINGS_NET_TIME = "last_backup_settings_net_time";
    public static final String LAST_BACKUP_SETTINGS_INTERFACE_TIME = "last_backup_settings_interface_time";
    /**
     * Loaded as a long with default 0.
     */
    public static final String SETTING_UPDATE_KEY = "settings_update_key";

    public static final String LAST_LOCAL_SYN_CONTACT_TIME = "last_local_syn_contact_time";
    public static final String LAST_SYN_CONTACT_TIME = "last_syn_contact_time";
    public static final String LAST_SYN_AITALK_CONTACT_TIME = "last_syn_aitalk_contact_time";
    public static final String LAST_GET_CONFIG_TIME = "last_get_config_time";
    public static final String HOT_WORD_UPDATING_TIMESTAMP_KEY = "hot_word_updating_timestamp_key";

    public static final String HOT_WORDS_UPDATE_TIME_KEY = "hot_words_update_time";
    public static final String HOTWORD_TIMESTAMP_KEY = "hotwordtimestamp";
    public static final String HOT_WORD_UPDATING_DESC_KEY = "hot_word_updating_desc_key";

    public static final String HANDWRITE_SETTING_DIALOG_KEY = "handwrite_setting_key_dialog";
    public static final String HANDWRITE_SCREEN_DIALOG_KEY = "handwrite_screen_key_dialog";

    public static final String SKIN_USED_INNER_THEME_KEY = "used_inner_theme_info";

    public static final String LAST_GET_CONFIG_ALARM_TIME = "last_get_config_alarm_time";
    public static final String LAST_CHECK_MENU_TIME = "last_check_menu_time";
    public static final String LAST_UPLOAD_SYMBOL_LOG_TIME = "last_upload_symbol_log_time";

    public static final String PIC_LAST_CLEAN_TIME = "pic_last_clean_time";
    public static final String LAST_CONTACTS_IMPORT_DEL = "last_contacts_import_del";
    /**
     * 配置引导显示key.
     */
    public static final String LAST_VERSION_KEY = "setting_last_version_newfeature";

    public static final String LAST_GET_APP_RECOMMEND_TIME = "last_get_app_recommend_time";
    public static final String LAST_CHECK_APP_LOGO_TIME = "last_check_app_logo_time";
    public static final String LAST_APP_RECOMMEND_TIME = "last_app_recommend_time";

    public static final String USER_VER_CODE_KEY = "user_ver_code";

    /**
     * File names joined onto the context's files directory by getHotWordFullName and
     * getUserDictFullName.
     */
    public static final String HOT_DICTIONARY_NAME = "hot_dict.dic";
    public static final String USER_DICTIONARY_NAME = "user_dict.dic";

    /**
     * plugin相关配置key
     */
    public static final String DELETE_PLUGIN_ID = "delete_plugin_id";
    /**
     * Comma-separated list of deleted inner theme ids, read by getDeleteInsideTheme and edited by
     * saveDeleteInsideTheme and deleteDeleteInsideTheme.
     */
    public static final String DELETE_THEME_ID = "delete_theme_id";

    /**
     * user-defined theme id,such as "user-defined"
     */
    public static final String USERDEFINED_THEME_ID = "user_defined_theme_id";

    public static final String USER_EXPER_BLC_KEY = "user_expersience_blc_key";

    /**
     * Long total that updateUsedTimeTotal grows each time LAST_USE_TIME_KEY is set through
     * putSettingUnit.
     */
    public static final String USED_TIME_STATISTICS_TOTAL_KEY = "used_time_statistics_total";

    public static final String SHOW_UPDATE_DIALOG_KEY = "show_update_dialog_key";

    public static final String USER_CLICK_SHARE_KEY = "share_clicked";
    public static final String USER_CLICK_APP_RECOMMEND_KEY = "app_recommend_clicked";

    public static final String OFFLINE_SPEECH_ENABLE_KEY ="offline_speech_enable";

    /**
     * Base keys only; loadDefaults stores them with a "-46" and a "-20" suffix, and each suffixed
     * name is a separate boolean key.
     */
    public static final String LOGO_MENU_COMMON_SHOW_KEY = "logo_menu_common_show_key";
    public static final String LOGO_MENU_COMMON_CLICK_KEY = "logo_menu_common_click_key";

    /**
     * Private so instances come only from getInstance. The cache starts empty, and init must be
     * called before get, getUnitValue or any helper that unboxes a loaded value.
     */
    private InnerSettings(Context context, SharedPreferences original) {
        super(context, original);
        settingUnits = new TreeMap<String, SettingUnit>();
    }

    /**
     * Loads every known key into the cache as a WEAK unit, taking the stored value or the given
     * default. It also copies the skin, theme and layout ids into the UserSettings store when this
     * store holds them. It rebuilds inputModeLayoutMap from its stored string.
     */
    private void loadDefaults(UserSettings original) {

        // get reads the cache, not the preference file. On a first load the cache is empty, so
        // this yields 0 and the package's versionCode is used instead.
        int userVerCode = (Integer) get(USER_VER_CODE_KEY) == null ? 0 : (Integer) get(USER_VER_CODE_KEY);
        if (userVerCode == 0) {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi;
            try {
                // If the package lookup fails, the exception is swallowed and userVerCode stays 0,
                // which the put below still stores.
                pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                userVerCode = pi.versionCode;
                initPut(USER_VER_CODE_KEY, userVerCode, SettingUnit.EffectiveType.WEAK);
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        // Runs in every case, so the key always has a unit afterwards, holding either the cached
        // value, the package versionCode or 0.
        initPut(USER_VER_CODE_KEY, userVerCode, SettingUnit.EffectiveType.WEAK);

        initPut(SKIN_SETING_KEY, getString(SKIN_SETING_KEY, null), SettingUnit.EffectiveType.WEAK);

        // Copies the skin id into the UserSettings store with now=false, so it is written there
        // without an immediate save.
        if (contains(SKIN_SETING_KEY)) {
            original.initSet(SKIN_SETING_KEY, get(SKIN_SETING_KEY), false);
        }
        initPut(LAST_LIGHT_TIME, getLong(LAST_LIGHT_TIME, 0L), SettingUnit.EffectiveType.WEAK);

        initPut(APP_RECOMMEND_TAB, getBoolean(APP_RECOMMEND_TAB, false), SettingUnit.EffectiveType.WEAK);
        initPut(APP_RECOMMEND_TOAST, getString(APP_RECOMMEND_TOAST, null), SettingUnit.EffectiveType.WEAK);

        initPut(SKIN_THEME_KEY, getString(SKIN_THEME_KEY, null), SettingUnit.EffectiveType.WEAK);
        initPut(SKIN_LAYOUT_KEY, getString(SKIN_LAYOUT_KEY, null), SettingUnit.EffectiveType.WEAK);

        initPut(SKIN_USED_INNER_THEME_KEY, getString(SKIN_USED_INNER_THEME_KEY, null),
                SettingUnit.EffectiveType.WEAK);

        // The theme and layout ids are copied across the same way as the skin id, but only when
        // this store already contains them.
        if (contains(SKIN_THEME_KEY)) {
            original.initSet(SKIN_THEME_KEY, getString(SKIN_THEME_KEY, null), false);
        }

        if (contains(SKIN_LAYOUT_KEY)) {
            original.initSet(SKIN_LAYOUT_KEY, getString(SKIN_LAYOUT_KEY, null), false);
        }

        // Defaults to 0, so checkNewFeatureShowed treats any feature code of 0 or below as already
        // shown.
        initPut(LAST_VERSION_KEY, getInt(LAST_VERSION_KEY, 0), SettingUnit.EffectiveType.WEAK);
        initPut(CAND_NUMBER_KEY_SETING, getBoolean(CAND_NUMBER_KEY_SETING, true), SettingUnit.EffectiveType.WEAK);
        initPut(ASSOCIATIVE_WORD_OPEN_UP_KEY_SETING,
                getBoolean(ASSOCIATIVE_WORD_OPEN_UP_KEY_SETING, false), SettingUnit.EffectiveType.WEAK);
        initPut(INSTALL_SDCARD_SHOWN_KEY, getBoolean(INSTALL_SDCARD_SHOWN_KEY, false), SettingUnit.EffectiveType.WEAK);
        initPut(SHOW_USER_EXPERIENCE, getBoolean(SHOW_USER_EXPERIENCE, false), SettingUnit.EffectiveType.WEAK);
        initPut(UP_TRAFFIC_STATISTICS_TOTAL_KEY, getFloat(UP_TRAFFIC_STATISTICS_TOTAL_KEY, 0.0f),
                SettingUnit.EffectiveType.WEAK);
        initPut(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, getFloat(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, 0.0f),
                SettingUnit.EffectiveType.WEAK);
        initPut(USED_TIME_STATISTICS_TOTAL_KEY, getLong(USED_TIME_STATISTICS_TOTAL_KEY, 0L), SettingUnit.EffectiveType.WEAK);


        initPut(LAST_USE_TIME_KEY, getInt(LAST_USE_TIME_KEY, 0), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_UP_TRAFFIC_STATISTICS_KEY, getFloat(LAST_UP_TRAFFIC_STATISTICS_KEY, 0.0f),
                SettingUnit.EffectiveType.WEAK);
        initPut(LAST_DOWN_TRAFFIC_STATISTICS_KEY, getFloat(LAST_DOWN_TRAFFIC_STATISTICS_KEY, 0.0f),
                SettingUnit.EffectiveType.WEAK);

        // Defaults to the empty string. transfer relies on this unit being non-null when it calls
        // equals on its value.
        initPut(LAST_USE_BEGIN_TIME_KEY, getString(LAST_USE_BEGIN_TIME_KEY, ""), SettingUnit.EffectiveType.WEAK);

        initPut(PIC_LAST_CLEAN_TIME, getLong(PIC_LAST_CLEAN_TIME, 0L), SettingUnit.EffectiveType.WEAK);

        // Defaults to 1, unlike most integer keys here, which default to 0.
        initPut(SETTING_KEY_PREVIOUS, getInt(SETTING_KEY_PREVIOUS, 1), SettingUnit.EffectiveType.WEAK);

        initPut(DELETE_PLUGIN_ID, getString(DELETE_PLUGIN_ID, ""), SettingUnit.EffectiveType.WEAK);

        // 手写
        initPut(KEY_HANDWRITE_PLUGIN_SHOWED, getBoolean(KEY_HANDWRITE_PLUGIN_SHOWED, false),
                SettingUnit.EffectiveType.WEAK);
        initPut(KEY_HANDWRITE_PLUGIN_CLICK_SHOWED, getBoolean(KEY_HANDWRITE_PLUGIN_CLICK_SHOWED, false),
                SettingUnit.EffectiveType.WEAK);

        initPut(KEY_SUPPORT_ALPHA, getBoolean(KEY_SUPPORT_ALPHA, true), SettingUnit.EffectiveType.WEAK);
        // Default "1,4" when the key is absent; resetInputModeMethod repeats this read.
        initPut(KEY_INPUT_MODE_METHOD, getString(KEY_INPUT_MODE_METHOD, "1,4"), SettingUnit.EffectiveType.WEAK);
        initPut(KEY_INPUT_MODE_LAYOUT, getString(KEY_INPUT_MODE_LAYOUT, null), SettingUnit.EffectiveType.WEAK);
        // Read back from the cache just filled. A null string gives an empty map, so
        // getInputModeLayout returns 0 for every mode.
        String inputModeLayoutValue = (String) get(KEY_INPUT_MODE_LAYOUT);
        if (inputModeLayoutValue == null) {
            inputModeLayoutMap = new TreeMap<Byte, Byte>();
        } else {
            inputModeLayoutMap = SkinUtils.stringToByteMap(inputModeLayoutValue);
        }
        initPut(KEY_INPUT_MODE_LAYOUT_LANDSCAPE, getString(KEY_INPUT_MODE_LAYOUT_LANDSCAPE, null),
                SettingUnit.EffectiveType.WEAK);
        initPut(KEY_ASSIST_TYPE, getInt(KEY_ASSIST_TYPE, 0), SettingUnit.EffectiveType.WEAK);
        initPut(KEY_IS_CHINESE_METHOD_MODE, getBoolean(KEY_IS_CHINESE_METHOD_MODE, true),
                SettingUnit.EffectiveType.WEAK);
        initPut(CLASSDICT_IDS_KEY, getString(CLASSDICT_IDS_KEY, null), SettingUnit.EffectiveType.WEAK);

        // Defaults to -1, unlike the other time keys, which default to 0.
        initPut(LAST_VALIDATION_TIME, getLong(LAST_VALIDATION_TIME, -1), SettingUnit.EffectiveType.WEAK);

        initPut(USER_ACCOUNT_KEY, getString(USER_ACCOUNT_KEY, ""), SettingUnit.EffectiveType.WEAK);
        initPut(USER_PASSWORD_KEY, getString(USER_PASSWORD_KEY, ""), SettingUnit.EffectiveType.WEAK);
        initPut(USER_LOGIN_KEY, getBoolean(USER_LOGIN_KEY, false), SettingUnit.EffectiveType.WEAK);
        initPut(VOICE_PERSONAL_KEY, getBoolean(VOICE_PERSONAL_KEY, false), SettingUnit.EffectiveType.WEAK);
        initPut(TERMINAL_UID, getString(TERMINAL_UID, ""), SettingUnit.EffectiveType.WEAK);
        initPut(TERMINAL_SID, getString(TERMINAL_SID, ""), SettingUnit.EffectiveType.WEAK);
        initPut(TERMINAL_LOGIN_SID, getString(TERMINAL_LOGIN_SID, ""), SettingUnit.EffectiveType.WEAK);

        initPut(VALIDATION_CODE, getString(VALIDATION_CODE, ""), SettingUnit.EffectiveType.WEAK);

        initPut(LAST_CHECK_NEW_VERSION_TIME, getLong(LAST_CHECK_NEW_VERSION_TIME, 0), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_GET_NOTIFY_TIME, getLong(LAST_GET_NOTIFY_TIME, 0), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_CHECK_DOWNRES_TIME, getLong(LAST_CHECK_DOWNRES_TIME, 0), SettingUnit.EffectiveType.WEAK);

        initPut(CUSTOM_KEY_ZH, getString(CUSTOM_KEY_ZH, null), SettingUnit.EffectiveType.WEAK);
        initPut(CUSTOM_KEY_EN, getString(CUSTOM_KEY_EN, null), SettingUnit.EffectiveType.WEAK);
        initPut(ABOUT_KEY_ZH, getString(ABOUT_KEY_ZH, null), SettingUnit.EffectiveType.WEAK);
        initPut(ABOUT_KEY_EN, getString(ABOUT_KEY_EN, null), SettingUnit.EffectiveType.WEAK);

        initPut(HOT_WORD_UPDATING_TIMESTAMP_KEY, getString(HOT_WORD_UPDATING_TIMESTAMP_KEY, ""),
                SettingUnit.EffectiveType.WEAK);
        initPut(HOTWORD_TIMESTAMP_KEY, getString(HOTWORD_TIMESTAMP_KEY, ""), SettingUnit.EffectiveType.WEAK);

        initPut(HOT_WORD_UPDATING_DESC_KEY, getString(HOT_WORD_UPDATING_DESC_KEY, ""), SettingUnit.EffectiveType.WEAK);

        initPut(HANDWRITE_SETTING_DIALOG_KEY, getBoolean(HANDWRITE_SETTING_DIALOG_KEY, false),
                SettingUnit.EffectiveType.WEAK);

        initPut(HANDWRITE_SCREEN_DIALOG_KEY, getBoolean(HANDWRITE_SCREEN_DIALOG_KEY, false),
                SettingUnit.EffectiveType.WEAK);

        initPut(USER_ID_KEY, getString(USER_ID_KEY, ""), SettingUnit.EffectiveType.WEAK);

        // Loaded as a string, matching the string value transfer would not touch for this key.
        initPut(LAST_BACKUP_DICT_NET_TIME, getString(LAST_BACKUP_DICT_NET_TIME, ""), SettingUnit.EffectiveType.WEAK);

        initPut(SETTING_UPDATE_KEY, getLong(SETTING_UPDATE_KEY, 0L), SettingUnit.EffectiveType.WEAK);

        initPut(LAST_LOCAL_SYN_CONTACT_TIME, getLong(LAST_LOCAL_SYN_CONTACT_TIME, 0L),
                SettingUnit.EffectiveType.WEAK);
        initPut(LAST_GET_CONFIG_TIME, getLong(LAST_GET_CONFIG_TIME, 0L), SettingUnit.EffectiveType.WEAK);

        initPut(LAST_SYN_CONTACT_TIME, getLong(LAST_SYN_CONTACT_TIME, 0L), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_SYN_AITALK_CONTACT_TIME, getLong(LAST_SYN_AITALK_CONTACT_TIME, 0L),
                SettingUnit.EffectiveType.WEAK);
        initPut(LAST_GET_CONFIG_ALARM_TIME, getLong(LAST_GET_CONFIG_ALARM_TIME, 0L), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_CHECK_MENU_TIME, getLong(LAST_CHECK_MENU_TIME, 0L), SettingUnit.EffectiveType.WEAK);

        initPut(LAST_BACKUP_SETTINGS_NET_TIME, getString(LAST_BACKUP_SETTINGS_NET_TIME, ""),
                SettingUnit.EffectiveType.WEAK);

        initPut(LAST_BACKUP_SETTINGS_LOCAL_TIME, getLong(LAST_BACKUP_SETTINGS_LOCAL_TIME, 0l),
                SettingUnit.EffectiveType.WEAK);
        initPut(LAST_BACKUP_SETTINGS_INTERFACE_TIME, getLong(LAST_BACKUP_SETTINGS_INTERFACE_TIME, 0l),
                SettingUnit.EffectiveType.WEAK);

        initPut(LAST_BACKUP_DICT_INTERFACE_TIME, getLong(LAST_BACKUP_DICT_INTERFACE_TIME, 0l),
                SettingUnit.EffectiveType.WEAK);
        initPut(LAST_GET_APP_RECOMMEND_TIME, getLong(LAST_GET_APP_RECOMMEND_TIME, 0L),
                SettingUnit.EffectiveType.WEAK);
        initPut(LAST_CHECK_APP_LOGO_TIME, getLong(LAST_CHECK_APP_LOGO_TIME, 0L), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_APP_RECOMMEND_TIME, getString(LAST_APP_RECOMMEND_TIME, null), SettingUnit.EffectiveType.WEAK);
        initPut(LAST_CONTACTS_IMPORT_DEL, getBoolean(LAST_CONTACTS_IMPORT_DEL, false), SettingUnit.EffectiveType.WEAK);

        initPut(DELETE_THEME_ID, getString(DELETE_THEME_ID, ""), SettingUnit.EffectiveType.WEAK);

        // The default id "user-defined" is returned when nothing is stored.
        initPut(USERDEFINED_THEME_ID, getString(USERDEFINED_THEME_ID, "user-defined"), SettingUnit.EffectiveType.WEAK);

        initPut(USER_CLICK_SHARE_KEY, getBoolean(USER_CLICK_SHARE_KEY, false), SettingUnit.EffectiveType.WEAK);
        initPut(USER_CLICK_APP_RECOMMEND_KEY, getBoolean(USER_CLICK_APP_RECOMMEND_KEY, false),
                SettingUnit.EffectiveType.WEAK);
        // Each base key plus suffix forms its own boolean key, so the "-46" and "-20" show and
        // click flags are stored and read independently.
        initPut(LOGO_MENU_COMMON_SHOW_KEY + "-46",
                getBoolean(LOGO_MENU_COMMON_SHOW_KEY + "-46", false),
                SettingUnit.EffectiveType.WEAK);
        initPut(LOGO_MENU_COMMON_CLICK_KEY + "-46",
                getBoolean(LOGO_MENU_COMMON_CLICK_KEY + "-46", false),
                SettingUnit.EffectiveType.WEAK);

        initPut(LOGO_MENU_COMMON_SHOW_KEY + "-20",
                getBoolean(LOGO_MENU_COMMON_SHOW_KEY + "-20", false),
                SettingUnit.EffectiveType.WEAK);

        initPut(LOGO_MENU_COMMON_CLICK_KEY + "-20",
                getBoolean(LOGO_MENU_COMMON_CLICK_KEY + "-20", false),
                SettingUnit.EffectiveType.WEAK);
        initPut(OFFLINE_SPEECH_ENABLE_KEY,
                getBoolean(OFFLINE_SPEECH_ENABLE_KEY, false),
                SettingUnit.EffectiveType.WEAK);
        initPut(SHOW_UPDATE_DIALOG_KEY,
                getBoolean(SHOW_UPDATE_DIALOG_KEY, false),
                SettingUnit.EffectiveType.WEAK);
        initPut(HOT_WORDS_UPDATE_TIME_KEY,
                getLong(HOT_WORDS_UPDATE_TIME_KEY,0),
                SettingUnit.EffectiveType.WEAK);
        initPut(GUIDE_SHOWED_KEY,getBoolean(GUIDE_SHOWED_KEY,false),
                SettingUnit.EffectiveType.WEAK);
    }

    /**
     * Creates the instance on the first call only. Later calls return it and ignore their
     * arguments, so the first caller's context and preferences are the ones used.
     */
    public static InnerSettings getInstance(Context context, SharedPreferences original) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new InnerSettings(context, original);
            }
            return instance;
        }
    }


    /**
     * Returns true when the code is at or below the stored last version; otherwise it stores the
     * new code and returns false. With 3 stored, a call with 5 gives 5 <= 3, which is false, so 5
     * is stored and saved; a second call with 5 then returns true.
     */
    public boolean checkNewFeatureShowed(int newfeatureCode) {
        boolean flag = (newfeatureCode <= (Integer) get(LAST_VERSION_KEY));
        if (!flag) {
            set(LAST_VERSION_KEY, newfeatureCode, true);
        }
        return flag;
    }

    /**
     * Resets the assist type to 0, empties the layout map and writes null to both layout strings.
     * The cached units for the two layout keys are not changed here.
     */
    public void clearInputModeLayout(boolean now) {
        set(KEY_ASSIST_TYPE, 0, true);
        inputModeLayoutMap.clear();
        putString(KEY_INPUT_MODE_LAYOUT, null, now);
        putString(KEY_INPUT_MODE_LAYOUT_LANDSCAPE, null, now);
    }

    /**
     * Zeroes the traffic and used-time statistics both in the preferences and in the cache, saving
     * once at the end when now is true. Always returns true.
     */
    public boolean clearTrafficStatistics(boolean now) {

        // The preference writes pass false, so nothing is saved until the optional save below.
        putFloat(UP_TRAFFIC_STATISTICS_TOTAL_KEY, 0.0f, false);
        putFloat(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, 0.0f, false);
        putLong(USED_TIME_STATISTICS_TOTAL_KEY, 0L, false);

        putFloat(LAST_UP_TRAFFIC_STATISTICS_KEY, 0.0f, false);
        putFloat(LAST_DOWN_TRAFFIC_STATISTICS_KEY, 0.0f, false);
        putInt(LAST_USE_TIME_KEY, 0, false);
        putString(LAST_USE_BEGIN_TIME_KEY, "", false);

        // Units are replaced directly in the map rather than through putSettingUnit, so zeroing
        // LAST_USE_TIME_KEY does not trigger updateUsedTimeTotal and add 0 to a total that is
        // itself being reset.
        settingUnits.put(LAST_UP_TRAFFIC_STATISTICS_KEY,
                new SettingUnit(0.0f, SettingUnit.EffectiveType.FORCE));
        settingUnits.put(LAST_DOWN_TRAFFIC_STATISTICS_KEY,
                new SettingUnit(0.0f, SettingUnit.EffectiveType.FORCE));
        settingUnits.put(UP_TRAFFIC_STATISTICS_TOTAL_KEY,
                new SettingUnit(0.0f, SettingUnit.EffectiveType.FORCE));
        settingUnits.put(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY,
                new SettingUnit(0.0f, SettingUnit.EffectiveType.FORCE));
        settingUnits.put(LAST_USE_BEGIN_TIME_KEY, new SettingUnit("", SettingUnit.EffectiveType.FORCE));
        settingUnits.put(USED_TIME_STATISTICS_TOTAL_KEY,
                new SettingUnit(0L, SettingUnit.EffectiveType.FORCE));
        settingUnits.put(LAST_USE_TIME_KEY,
                new SettingUnit(0, SettingUnit.EffectiveType.FORCE));

        if (now) {
            save();
        }
        return true;
    }

    /**
     * Removes one id from the deleted-theme list and rebuilds it with a trailing comma. With
     * ["a","b"] and "a", the list becomes ["b"] and "b," is stored. When exactly one id is stored,
     * the list is emptied whatever id is passed.
     */
    public void deleteDeleteInsideTheme(String deleteInnerThemeId, boolean now) {

        String[] items = getDeleteInsideTheme();
        if (items.length == 1) {
            set(DELETE_THEME_ID, "", now);
        } else {
            // Copied into an ArrayList because Arrays.asList gives a fixed-size list that does not
            // support remove; remove deletes only the first equal entry.
            List<String> list = new ArrayList<String>(Arrays.asList(items));
            list.remove(deleteInnerThemeId);
            StringBuffer sb = new StringBuffer();
            for (String item : list) {
                sb.append(item);
                sb.append(',');
            }
            set(DELETE_THEME_ID, sb.toString(), now);
        }
    }

    /**
     * Returns the cached adapter value for a key, or null when the key has no unit.
     */
    @Override
    public Object get(String attr) {
        // Reading SHOW_USER_EXPERIENCE has a side effect. If its unit holds false, set stores true
        // and saves at once, so this read and every later one return true. The unit must already
        // exist, or the unboxing throws.
        if (attr.equals(SHOW_USER_EXPERIENCE)) {
            if (!(Boolean) settingUnits.get(attr).getAdapterValue()) {
                set(SHOW_USER_EXPERIENCE, true, true);
            }
        }
        SettingUnit u = settingUnits.get(attr);
        return u == null ? null : u.getAdapterValue();
    }

    /**
     * 获得删除内置插件ID
     */
    public String[] getDeleteInsidePlugin() {
        // Splits the stored comma-separated id string with SkinUtils.splitString; the result may
        // be null, which isDeleteInsidePlugin checks for.
        String strIds = (String) get(DELETE_PLUGIN_ID);
        return SkinUtils.splitString(strIds, ',');
    }


    /**
     * 获得删除皮肤ID
     */
    public String[] getDeleteInsideTheme() {
        // Same split as getDeleteInsidePlugin, applied to DELETE_THEME_ID; deleteDeleteInsideTheme
        // uses its length without a null check.
        String strIds = (String) get(DELETE_THEME_ID);
        return SkinUtils.splitString(strIds, ',');
    }

    /**
     * Builds the hot dictionary path as the files directory, the platform separator and
     * "hot_dict.dic".
     */
    public String getHotWordFullName(Context context) {
        return context.getFilesDir() + File.separator + HOT_DICTIONARY_NAME;
    }

    /**
     * Returns the layout recorded for a mode, or 0 when the map has no entry for it.
     */
    public byte getInputModeLayout(byte mode, boolean now) {
        if (inputModeLayoutMap.containsKey(mode)) {
            return inputModeLayoutMap.get(mode);
        }
        return 0;
    }

    public String getUserDictFullName(Context context) {
        return context.getFilesDir() + File.separator + USER_DICTIONARY_NAME;
    }

    /**
     * Must run before the cache is used. loadDefaults always runs. Only when now is true does it
     * migrate from original and save.
     */
    public void init(UserSettings original, boolean now) {
        loadDefaults(original);
        if (now) {
            // The listener records whether any preference changed while transfer ran, so save is
            // called only when the migration actually wrote something.
            PrefChangeDuringInitListener listener = new PrefChangeDuringInitListener();
            registerOnSharedPreferenceChangeListener(listener);
            transfer(original);
            if (listener.isChanged()) {
                save();
            }
            // Unregistered after the migration, so later preference changes do not reach this
            // listener.
            unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    /**
     * Replaces the unit for a key in the cache with no persistence and no check for an existing
     * value. This is how loadDefaults can overwrite anything already cached.
     */
    @Override
    public void initPut(String attr, Object value, SettingUnit.EffectiveType effectiveType) {
        settingUnits.put(attr, new SettingUnit(value, effectiveType));
    }

    /**
     * Caches the value as WEAK and writes it to the preferences through saveFile, unlike initPut,
     * which only caches.
     */
    @Override
    public void initSet(String attr, Object value, boolean now) {
        initPut(attr, value, SettingUnit.EffectiveType.WEAK);
        saveFile(attr, value, now);
    }

    /**
     * Linear search for an exact match in the deleted-plugin list; a null or empty list means no
     * plugin has been recorded as deleted.
     */
    public boolean isDeleteInsidePlugin(String pluginId) {
        String[] ids = getDeleteInsidePlugin();
        if (ids == null || ids.length == 0) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(pluginId))
                return true;
        }
        return false;
    }


    /**
     * Same exact-match search over the deleted-theme list.
     */
    public boolean isDeleteInsideTheme(String deleteInnerThemeId) {

        String[] ids = getDeleteInsideTheme();
        if (ids == null || ids.length == 0) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(deleteInnerThemeId))
                return true;
        }
        return false;
    }

    /**
     * Discards any forced in-memory value and reloads the stored string, or "1,4", as a WEAK unit.
     */
    public void resetInputModeMethod() {
        initPut(KEY_INPUT_MODE_METHOD, getString(KEY_INPUT_MODE_METHOD, "1,4"), SettingUnit.EffectiveType.WEAK);
    }

    /**
     * Appends an id to the comma-separated list stored under the given key. A null or
     * whitespace-only list is replaced by the id alone; otherwise SkinUtils.mergeString joins it
     * with "," unless the id is already listed. The result is written through set in every branch.
     */
    public void saveDeleteInsidePlugin(String key, String deleteInsidePluginId, boolean now) {
        String savedDeleteInsideTheme = (String) get(key);
        if (savedDeleteInsideTheme == null || savedDeleteInsideTheme.trim().length() == 0) {
            set(key, deleteInsidePluginId, now);
        } else {
            String[] ids = SkinUtils.splitString(savedDeleteInsideTheme, ',');
            if (ids != null) {
                boolean isContain = false;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].equals(deleteInsidePluginId)) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    savedDeleteInsideTheme = SkinUtils.mergeString(savedDeleteInsideTheme, deleteInsidePluginId, ",");
                }
            }
            set(key, savedDeleteInsideTheme, now);
        }
    }


    /**
     * Adds a theme id to the deleted-theme list unless it is already present, using
     * SkinUtils.mergeString with ",".
     */
    public void saveDeleteInsideTheme(String deleteInnerThemeId, boolean now) {

        String savedDeleteInsideTheme = (String) get(DELETE_THEME_ID);

        // Returns without writing when nothing is cached for the key or the id is null or empty.
        // The loaded default is "", so after init the cached value is not null.
        if (savedDeleteInsideTheme == null || TextUtils.isEmpty(deleteInnerThemeId))
            return;

        String[] ids = SkinUtils.splitString(savedDeleteInsideTheme, ',');
        if (ids != null) {
            boolean isContain = false;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(deleteInnerThemeId)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                savedDeleteInsideTheme = SkinUtils.mergeString(savedDeleteInsideTheme, deleteInnerThemeId, ",");
            }
        }

        set(DELETE_THEME_ID, savedDeleteInsideTheme, now);

    }

    /**
     * Persists by the runtime type of value. Integer, Boolean, Long, Float and String each go to
     * their own typed put. Any other type, including null, matches no branch and is not written,
     * so only the cached unit changes.
     */
    public void saveFile(String attr, Object value, boolean now) {
        if (value instanceof Integer) {
            putInt(attr, (Integer) value, now);
        } else if (value instanceof Boolean) {
            putBoolean(attr, (Boolean) value, now);
        } else if (value instanceof Long) {
            putLong(attr, (Long) value, now);
        } else if (value instanceof Float) {
            putFloat(attr, (Float) value, now);
        } else if (value instanceof String) {
            putString(attr, (String) value, now);
        }
    }

    /**
     * Standard write path. The cache gets a FORCE unit, which putSettingUnit never skips, and the
     * value is then persisted by type.
     */
    @Override
    public void set(String attr, Object value, boolean now) {
        putSettingUnit(attr, value, SettingUnit.EffectiveType.FORCE, now);
        saveFile(attr, value, now);
    }

    /**
     * Chooses the English slot when language matches Locale.ENGLISH's code ignoring case, so "en"
     * or "EN" go to ABOUT_KEY_EN and every other code to ABOUT_KEY_ZH. A null value is ignored,
     * and language must not be null.
     */
    public void setAbout(String aboutValue, String language, boolean now) {
        if (aboutValue == null)
            return;
        if (language.equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            set(ABOUT_KEY_EN, aboutValue, now);
        } else {
            set(ABOUT_KEY_ZH, aboutValue, now);
        }
    }

    /**
     * Same language rule as setAbout, applied to the CUSTOM_KEY slots.
     */
    public void setCustom(String customValue, String language, boolean now) {
        if (customValue == null)
            return;
        if (language.equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            set(CUSTOM_KEY_EN, customValue, now);
        } else {
            set(CUSTOM_KEY_ZH, customValue, now);
        }
    }

    /**
     * Records one mode-to-layout pair and rewrites the serialized string, but only when excit is
     * false and the pair is new or changed. With mode 2 mapped to 5, passing layout 5 writes
     * nothing and passing 6 stores 6.
     */
    public void setInputModeLayout(byte layout, byte mode, boolean excit, boolean now) {
        if (instance == null) {
            return;
        }
        if (!excit
                && (!inputModeLayoutMap.containsKey(mode) || layout != inputModeLayoutMap
                .get(mode))) {
            inputModeLayoutMap.put(mode, layout);
            putString(KEY_INPUT_MODE_LAYOUT, SkinUtils
                    .byteMapToString(inputModeLayoutMap), now);
        }
    }

    /**
     * Takes two pairs packed as {mode, layout, mode, layout}, so the array needs at least four
     * entries. Both pairs are written, and the string saved, when either pair is missing or
     * differs. The excit flag is not consulted here.
     */
    public void setInputModeLayout(byte[] layouts, boolean excit, boolean now) {
        if (instance == null) {
            return;
        }
        if (!(inputModeLayoutMap.containsKey(layouts[0]) && layouts[1] == inputModeLayoutMap
                .get(layouts[0]))
                || !(inputModeLayoutMap.containsKey(layouts[2]) && layouts[3] == inputModeLayoutMap
                .get(layouts[2]))) {
            inputModeLayoutMap.put(layouts[0], layouts[1]);
            inputModeLayoutMap.put(layouts[2], layouts[3]);
            putString(KEY_INPUT_MODE_LAYOUT, SkinUtils
                    .byteMapToString(inputModeLayoutMap), now);
        }
    }

    /**
     * Caches and stores the latest up and down amounts as floats and adds them to the running
     * totals. With an up total of 100.0 and up = 20, the total becomes 120.0. Preference writes
     * pass false, and save runs once at the end when now is true.
     */
    public void setLastTrafficFlow(int up, int down, boolean now) {
        putSettingUnit(LAST_UP_TRAFFIC_STATISTICS_KEY, (float) up,
                SettingUnit.EffectiveType.FORCE, now);
        putFloat(LAST_UP_TRAFFIC_STATISTICS_KEY, (float) up, false);

        putSettingUnit(LAST_DOWN_TRAFFIC_STATISTICS_KEY, (float) down,
                SettingUnit.EffectiveType.FORCE, now);
        putFloat(LAST_DOWN_TRAFFIC_STATISTICS_KEY, (float) down, false);

        // Totals come from the cache, so loadDefaults must have created these units first or this
        // throws.
        float t = (Float) settingUnits.get(UP_TRAFFIC_STATISTICS_TOTAL_KEY).getAdapterValue();
        t = t + (float) up;
        putSettingUnit(UP_TRAFFIC_STATISTICS_TOTAL_KEY, t,
                SettingUnit.EffectiveType.FORCE, now);
        putFloat(UP_TRAFFIC_STATISTICS_TOTAL_KEY, t, false);

        t = (Float) settingUnits.get(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY).getAdapterValue();
        t = t + (float) down;
        putSettingUnit(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, t,
                SettingUnit.EffectiveType.FORCE, now);
        putFloat(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, t, false);

        if (now) {
            save();
        }

    }

    /**
     * Writes every login field unconditionally with now=false, so they are saved together by the
     * single save below only when now is true.
     */
    public void setPersonalizedVoiceLoginStatus(boolean isLogin, String account, String password,
                                                String sid, boolean personalizedVoice, boolean now) {
        // 语音登陆，只有一个SiD
        set(USER_LOGIN_KEY, isLogin, false);
        set(USER_ACCOUNT_KEY, account, false);
        set(USER_PASSWORD_KEY, password, false);

        set(TERMINAL_LOGIN_SID, sid, false);

        set(VOICE_PERSONAL_KEY, personalizedVoice, false);

        if (now)
            save();
    }

    /**
     * Writes only fields whose value differs from the cache. An empty or null userId or sid leaves
     * the stored one in place, and save runs only when now is true and at least one field changed.
     */
    public void setUserCenterLoginStatus(boolean isLogin, String account, String userId,
                                         String password, String sid, boolean personalizedVoice, boolean now) {
        boolean startSave = false;
        // Unboxing the cached Boolean requires the unit loaded by loadDefaults.
        if ((Boolean) get(USER_LOGIN_KEY) != isLogin) {
            set(USER_LOGIN_KEY, isLogin, false);
            startSave = true;
        }

        if (!StringUtils.equals((String) get(USER_ACCOUNT_KEY), account)) {
            set(USER_ACCOUNT_KEY, account, false);
            startSave = true;
        }
        String savedUserId = (String) get(USER_ID_KEY);
        if (!TextUtils.isEmpty(userId) && !StringUtils.equals(savedUserId, userId)) {
            set(USER_ID_KEY, userId, false);
            startSave = true;
        }

        if (!StringUtils.equals((String) get(USER_PASSWORD_KEY), password)) {
            set(USER_PASSWORD_KEY, password, false);
            startSave = true;
        }

        String savedSid = (String) get(TERMINAL_LOGIN_SID);
        if (!TextUtils.isEmpty(sid) && !StringUtils.equals(savedSid, sid)) {
            set(TERMINAL_LOGIN_SID, sid, false);
            startSave = true;
        }

        if ((Boolean) get(VOICE_PERSONAL_KEY) != personalizedVoice) {
            set(VOICE_PERSONAL_KEY, personalizedVoice, false);
            startSave = true;
        }

        if (now && startSave)
            save();
    }

    /**
     * Moves known keys from the UserSettings store into this one. Most keys are read, removed from
     * original with now=false and then written here; the skin and theme ids are copied only when
     * absent here and are left in original.
     */
    public void transfer(UserSettings original) {
        if (original.contains(SKIN_SETING_KEY) && !contains(SKIN_SETING_KEY)) {
            set(SKIN_SETING_KEY, original.getString(SKIN_SETING_KEY, null), false);
        }
        if (original.contains(SKIN_THEME_KEY) && !contains(SKIN_THEME_KEY)) {
            set(SKIN_THEME_KEY, original.getString(SKIN_THEME_KEY, null), false);
        }
        // These three flags are removed from original and always written here. The first two use
        // now=true, which saves on each set, while SHOW_USER_EXPERIENCE uses false.
        if (original.contains(CAND_NUMBER_KEY_SETING)) {
            boolean cand_number_key_setting = original.getBoolean(
                    CAND_NUMBER_KEY_SETING, false);
            original.remove(CAND_NUMBER_KEY_SETING, false);
            set(CAND_NUMBER_KEY_SETING, cand_number_key_setting, true);
        }
        if (original.contains(INSTALL_SDCARD_SHOWN_KEY)) {
            boolean is_show_installed = original.getBoolean(
                    INSTALL_SDCARD_SHOWN_KEY, false);
            original.remove(INSTALL_SDCARD_SHOWN_KEY, false);
            set(INSTALL_SDCARD_SHOWN_KEY, is_show_installed, true);
        }
        if (original.contains(SHOW_USER_EXPERIENCE)) {
            boolean show_user_experience = original.getBoolean(
                    SHOW_USER_EXPERIENCE, false);
            original.remove(SHOW_USER_EXPERIENCE, false);
            set(SHOW_USER_EXPERIENCE, show_user_experience, false);
        }
        // Layout strings go straight to the preferences without touching the cache or
        // inputModeLayoutMap. A null value is not written, but the key is still removed from
        // original.
        if (original.contains(KEY_INPUT_MODE_LAYOUT)) {
            String newLayoutValue = original.getString(KEY_INPUT_MODE_LAYOUT, null);
            if (newLayoutValue != null)
                putString(KEY_INPUT_MODE_LAYOUT, newLayoutValue, false);
            original.remove(KEY_INPUT_MODE_LAYOUT, false);
        }
        if (original.contains(KEY_INPUT_MODE_LAYOUT_LANDSCAPE)) {
            String newLayoutValue = original.getString(KEY_INPUT_MODE_LAYOUT_LANDSCAPE, null);
            if (newLayoutValue != null)
                putString(KEY_INPUT_MODE_LAYOUT_LANDSCAPE, newLayoutValue, false);
            original.remove(KEY_INPUT_MODE_LAYOUT_LANDSCAPE, false);
        }

        // Compares against the cached total and writes through set only when the values differ,
        // which leaves the change listener quiet when they match.
        if (original.contains(UP_TRAFFIC_STATISTICS_TOTAL_KEY)) {
            float up_traffic_statistics_total = original.getFloat(UP_TRAFFIC_STATISTICS_TOTAL_KEY, 0.0f);
            original.remove(UP_TRAFFIC_STATISTICS_TOTAL_KEY, false);
            float oldUpTraffic = (Float) settingUnits.get(UP_TRAFFIC_STATISTICS_TOTAL_KEY).getAdapterValue();
            if (oldUpTraffic != up_traffic_statistics_total) {
                set(UP_TRAFFIC_STATISTICS_TOTAL_KEY, up_traffic_statistics_total, false);
            }

        }
        if (original.contains(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY)) {
            float down_traffic_statistics_total = original.getFloat(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, 0.0f);
            original.remove(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, false);
            float oldDownTraffic = (Float) settingUnits.get(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY).getAdapterValue();
            if (oldDownTraffic != down_traffic_statistics_total) {
                set(DOWN_TRAFFIC_STATISTICS_TOTAL_KEY, down_traffic_statistics_total, false);
            }
        }
        if (original.contains(USED_TIME_STATISTICS_TOTAL_KEY)) {
            long used_time_statistics_total = original.getLong(USED_TIME_STATISTICS_TOTAL_KEY, 0L);
            original.remove(USED_TIME_STATISTICS_TOTAL_KEY, false);
            // Cast to Long because loadDefaults caches this key with getLong; a unit of another
            // type would throw here.
            long oldTime = (Long) getUnitValue(USED_TIME_STATISTICS_TOTAL_KEY);
            if (oldTime != used_time_statistics_total) {
                set(USED_TIME_STATISTICS_TOTAL_KEY, used_time_statistics_total, false);
            }

        }
        if (original.contains(LAST_UP_TRAFFIC_STATISTICS_KEY)) {
            float last_traffic_statistics = original.getFloat(
                    LAST_UP_TRAFFIC_STATISTICS_KEY, 0.0f);
            original.remove(LAST_UP_TRAFFIC_STATISTICS_KEY, false);
            // When the values differ, only the stored preference is updated; the cached unit keeps
            // its old value until the next load.
            if ((Float) getUnitValue(LAST_UP_TRAFFIC_STATISTICS_KEY) != last_traffic_statistics) {
                putFloat(LAST_UP_TRAFFIC_STATISTICS_KEY, last_traffic_statistics, false);
            }

        }
        if (original.contains(LAST_DOWN_TRAFFIC_STATISTICS_KEY)) {
            float last_down_traffic_statistics = original.getFloat(
                    LAST_DOWN_TRAFFIC_STATISTICS_KEY, 0.0f);
            original.remove(LAST_DOWN_TRAFFIC_STATISTICS_KEY, false);
            if ((Float) getUnitValue(LAST_DOWN_TRAFFIC_STATISTICS_KEY) != last_down_traffic_statistics) {
                putFloat(LAST_DOWN_TRAFFIC_STATISTICS_KEY, last_down_traffic_statistics, false);
            }

        }
        if (original.contains(LAST_USE_TIME_KEY)) {
            int last_use_time = original.getInt(LAST_USE_TIME_KEY, 0);
            original.remove(LAST_USE_TIME_KEY, false);
            if ((Integer) getUnitValue(LAST_USE_TIME_KEY) != last_use_time) {
                putInt(LAST_USE_TIME_KEY, last_use_time, false);
            }

        }

        if (original.contains(LAST_USE_BEGIN_TIME_KEY)) {
            String last_use_begin_time = original.getString(
                    LAST_USE_BEGIN_TIME_KEY, null);
            original.remove(LAST_USE_BEGIN_TIME_KEY, false);
            // The cached value is "" after loadDefaults, so equals never throws here; a null read
            // from original compares unequal and is written as null.
            if (!((String) getUnitValue(LAST_USE_BEGIN_TIME_KEY)).equals(last_use_begin_time)) {
                putString(LAST_USE_BEGIN_TIME_KEY, last_use_begin_time, false);
            }

        }

        if (original.contains(KEY_INPUT_MODE_METHOD)) {
            String input_mode_method = original.getString(
                    KEY_INPUT_MODE_METHOD, null);
            original.remove(KEY_INPUT_MODE_METHOD, false);
            String oldInputModeMethod = (String) get(KEY_INPUT_MODE_METHOD);
            // A null cached value counts as different, so the value from original is always
            // written in that case.
            if (oldInputModeMethod == null || !oldInputModeMethod.equals(input_mode_method)) {
                set(KEY_INPUT_MODE_METHOD, input_mode_method, false);
            }

        }
        // From here on each key is moved unconditionally through set with now=false, without
        // comparing against the cached value.
        if (original.contains(KEY_IS_CHINESE_METHOD_MODE)) {
            boolean input_mode_method = original.getBoolean(
                    KEY_IS_CHINESE_METHOD_MODE, false);
            original.remove(KEY_IS_CHINESE_METHOD_MODE, false);
            set(KEY_IS_CHINESE_METHOD_MODE, input_mode_method, false);
        }

        if (original.contains(CLASSDICT_IDS_KEY)) {
            String input_mode_method = original.getString(
                    CLASSDICT_IDS_KEY, null);
            original.remove(CLASSDICT_IDS_KEY, false);
            set(CLASSDICT_IDS_KEY, input_mode_method, false);
        }

        if (original.contains(LAST_VALIDATION_TIME)) {
            long last_validation_time = original.getLong(LAST_VALIDATION_TIME, 0L);
            original.remove(LAST_VALIDATION_TIME, false);
            set(LAST_VALIDATION_TIME, last_validation_time, false);
        }

        if (original.contains(USER_ACCOUNT_KEY)) {
            String user_account = original.getString(USER_ACCOUNT_KEY, null);
            original.remove(USER_ACCOUNT_KEY, false);
            set(USER_ACCOUNT_KEY, user_account, false);
        }

        if (original.contains(USER_PASSWORD_KEY)) {
            String user_password = original.getString(USER_PASSWORD_KEY, null);
            original.remove(USER_PASSWORD_KEY, false);
            set(USER_PASSWORD_KEY, user_password, false);
        }

        if (original.contains(USER_LOGIN_KEY)) {
            boolean user_login = original.getBoolean(USER_LOGIN_KEY, false);
            original.remove(USER_LOGIN_KEY, false);
            set(USER_LOGIN_KEY, user_login, false);
        }

        if (original.contains(VOICE_PERSONAL_KEY)) {
            boolean voice_is_personal = original.getBoolean(VOICE_PERSONAL_KEY, false);
            original.remove(VOICE_PERSONAL_KEY, false);
            set(VOICE_PERSONAL_KEY, voice_is_personal, false);
        }

        if (original.contains(TERMINAL_UID)) {
            String terminal_uid = original.getString(TERMINAL_UID, null);
            original.remove(TERMINAL_UID, false);
            set(TERMINAL_UID, terminal_uid, false);
        }

        if (original.contains(TERMINAL_SID)) {
            String terminal_sid = original.getString(TERMINAL_SID, null);
            original.remove(TERMINAL_SID, false);
            set(TERMINAL_SID, terminal_sid, false);
        }

        if (original.contains(TERMINAL_LOGIN_SID)) {
            String terminal_login_sid = original.getString(TERMINAL_LOGIN_SID, null);
            original.remove(TERMINAL_LOGIN_SID, false);
            set(TERMINAL_LOGIN_SID, terminal_login_sid, false);
        }

        if (original.contains(VALIDATION_CODE)) {
            String validation_code = original.getString(VALIDATION_CODE, null);
            original.remove(VALIDATION_CODE, false);
            set(VALIDATION_CODE, validation_code, false);
        }

        if (original.contains(LAST_CHECK_NEW_VERSION_TIME)) {
            long last_check_new_version_time = original.getLong(LAST_CHECK_NEW_VERSION_TIME, 0L);
            original.remove(LAST_CHECK_NEW_VERSION_TIME, false);
            set(LAST_CHECK_NEW_VERSION_TIME, last_check_new_version_time, false);
        }

        if (original.contains(LAST_GET_NOTIFY_TIME)) {
            long last_get_notify_time = original.getLong(LAST_GET_NOTIFY_TIME, 0L);
            original.remove(LAST_GET_NOTIFY_TIME, false);
            set(LAST_GET_NOTIFY_TIME, last_get_notify_time, false);
        }

        if (original.contains(CUSTOM_KEY_ZH)) {
            String custom_key_zh = original.getString(CUSTOM_KEY_ZH, null);
            original.remove(CUSTOM_KEY_ZH, false);
            set(CUSTOM_KEY_ZH, custom_key_zh, false);
        }
        if (original.contains(CUSTOM_KEY_EN)) {
            String custom_key_en = original.getString(CUSTOM_KEY_EN, null);
            original.remove(CUSTOM_KEY_EN, false);
            set(CUSTOM_KEY_EN, custom_key_en, false);
        }
        if (original.contains(ABOUT_KEY_ZH)) {
            String about_key_zh = original.getString(ABOUT_KEY_ZH, null);
            original.remove(ABOUT_KEY_ZH, false);
            set(ABOUT_KEY_ZH, about_key_zh, false);
        }

        if (original.contains(ABOUT_KEY_EN)) {
            String about_key_en = original.getString(ABOUT_KEY_EN, null);
            original.remove(ABOUT_KEY_EN, false);
            set(ABOUT_KEY_EN, about_key_en, false);
        }
        if (original.contains(HANDWRITE_SCREEN_DIALOG_KEY)) {
            boolean handwrite_screen_show = original.getBoolean(HANDWRITE_SCREEN_DIALOG_KEY, false);
            original.remove(HANDWRITE_SCREEN_DIALOG_KEY, false);
            set(HANDWRITE_SCREEN_DIALOG_KEY, handwrite_screen_show, false);
        }
        if (original.contains(HANDWRITE_SETTING_DIALOG_KEY)) {
            boolean handwrite_setting_show = original.getBoolean(HANDWRITE_SETTING_DIALOG_KEY, false);
            original.remove(HANDWRITE_SETTING_DIALOG_KEY, false);
            set(HANDWRITE_SETTING_DIALOG_KEY, handwrite_setting_show, false);
        }
        if (original.contains(USER_ID_KEY)) {
            String user_id = original.getString(
                    USER_ID_KEY, null);
            original.remove(USER_ID_KEY, false);
            set(USER_ID_KEY, user_id, false);
        }
        if (original.contains(LAST_LOCAL_SYN_CONTACT_TIME)) {
            long last_local_syn_contact_time = original.getLong(LAST_LOCAL_SYN_CONTACT_TIME, 0L);
            original.remove(LAST_LOCAL_SYN_CONTACT_TIME, false);
            set(LAST_LOCAL_SYN_CONTACT_TIME, last_local_syn_contact_time, false);
        }
        if (original.contains(LAST_SYN_CONTACT_TIME)) {
            long last_syn_contact_time = original.getLong(LAST_SYN_CONTACT_TIME, 0L);
            original.remove(LAST_SYN_CONTACT_TIME, false);
            set(LAST_SYN_CONTACT_TIME, last_syn_contact_time, false);
        }

        if (original.contains(LAST_SYN_AITALK_CONTACT_TIME)) {
            long last_syn_aitalk_contact_time = original.getLong(LAST_SYN_AITALK_CONTACT_TIME, 0L);
            original.remove(LAST_SYN_AITALK_CONTACT_TIME, false);
            set(LAST_SYN_AITALK_CONTACT_TIME, last_syn_aitalk_contact_time, false);
        }


        if (original.contains(LAST_GET_CONFIG_TIME)) {
            long last_get_config_time = original.getLong(LAST_GET_CONFIG_TIME, 0L);
            original.remove(LAST_GET_CONFIG_TIME, false);
            set(LAST_GET_CONFIG_TIME, last_get_config_time, false);
        }

        if (original.contains(HOT_WORD_UPDATING_TIMESTAMP_KEY)) {
            String hot_word_updating_timestamp = original.getString(HOT_WORD_UPDATING_TIMESTAMP_KEY, null);
            original.remove(HOT_WORD_UPDATING_TIMESTAMP_KEY, false);
            set(HOT_WORD_UPDATING_TIMESTAMP_KEY, hot_word_updating_timestamp, false);
        }

        if (original.contains(HOTWORD_TIMESTAMP_KEY)) {
            String hot_word_updating_timestamp = original.getString(
                    HOTWORD_TIMESTAMP_KEY, null);
            original.remove(HOTWORD_TIMESTAMP_KEY, false);
            set(HOTWORD_TIMESTAMP_KEY, hot_word_updating_timestamp, false);
        }

        if (original.contains(HOT_WORD_UPDATING_DESC_KEY)) {
            String hot_word_updating_desc = original.getString(HOT_WORD_UPDATING_DESC_KEY, null);
            original.remove(HOT_WORD_UPDATING_DESC_KEY, false);
            set(HOT_WORD_UPDATING_DESC_KEY, hot_word_updating_desc, false);
        }
    }

    /**
     * Puts a value into the cache with a given effective type, then applies the used-time total
     * rule. Existing units are updated in place rather than replaced.
     */
    private void putSettingUnit(String attr, Object value, SettingUnit.EffectiveType effectiveType,
                                boolean now) {
        // A WEAK write is dropped whenever the key is already stored, so weak values never
        // overwrite saved ones; set always passes FORCE and is not affected.
        if (effectiveType == SettingUnit.EffectiveType.WEAK && contains(attr)) {
            return;
        }
        if (settingUnits.isEmpty() || settingUnits.get(attr) == null) {
            settingUnits.put(attr, new SettingUnit(value, effectiveType));
        } else {
            SettingUnit u = settingUnits.get(attr);
            u.setEffectiveType(effectiveType);
            u.setValue(value);
        }
        // Runs for every cached write that gets this far, whichever key it is; only
        // LAST_USE_TIME_KEY has an effect.
        updateUsedTimeTotal(attr, value, now);
    }

    /**
     * Adds each newly set LAST_USE_TIME_KEY value to the long used-time total and writes the total
     * through set. With a total of 300 and a new value of 60, the total becomes 360. The nested
     * set targets a different key, so it does not recurse further.
     */
    private void updateUsedTimeTotal(String attr, Object value, boolean now) {
        if (attr.equals(LAST_USE_TIME_KEY)) {
            set(USED_TIME_STATISTICS_TOTAL_KEY, (Long) getUnitValue(USED_TIME_STATISTICS_TOTAL_KEY) + (Integer) value, now);
        }
    }

    /**
     * Reads a cached value without the special case in get. The key must have a unit, or
     * getAdapterValue is called on null and throws.
     */
    private Object getUnitValue(String key) {
        SettingUnit u = settingUnits.get(key);
        return u.getAdapterValue();
    }
}
