/*
 * Static access to two preference stores: user settings kept in preferences.xml and inner settings
 * kept in inner_preferences.xml. initInstance must run first; it builds both stores, lets the
 * inner store initialize against the user store, saves the user store if that startup changed it,
 * then swaps a temporary change listener for a lasting one. Each getter reads one key from one
 * store and casts the stored object to a boxed type, so a getter and its setter must share both
 * the key string and the value type. Setters write through set(key, value, flag).
 */
package com.evnotec.inputmethod.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnotec.inputmethod.setting.data.InnerSettings;
import com.evnotec.inputmethod.setting.data.UserSettings;
import com.evnotec.util.system.PrefChangeDuringInitListener;
import com.evnotec.util.system.SharedPreferencesImpl;

/**
 * 设置参数类
 */
public final class Settings {
    /**
     * These file names are passed to SharedPreferencesImpl; initInstance also checks whether the
     * default file exists before the user store is opened.
     */
    public final static String DEFAULT_PREFERENCE_FILE_NAME = "preferences.xml";
    public final static String INNER_PREFERENCE_FILE_NAME = "inner_preferences.xml";

    /**
     * Both stores and the context are assigned only in initInstance. Until then they are null, so
     * any accessor that dereferences a store throws NullPointerException, while getUserSettings
     * and getInnerSettings just return null.
     */
    private static UserSettings userSettings;
    private static InnerSettings innerSettings;
    private static Context context;

    private static UserPrefChangeListenerBeyondInit userPrefChangeListener;        //用户程序运行期间的输入配置 改变监听器

    /**
     * Registered at the end of initInstance, so it only sees changes made after startup; its
     * callback body is empty, so those changes trigger no work here.
     */
    static class UserPrefChangeListenerBeyondInit implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    }

    /**
     * 输入灵敏度设置的常量
     * */
    public class WriteSensitiveConstants {
        /**
         * The sensitivity steps form an ordered scale from MIN_PROGRESS 0 to MAX_PROGRESS 5:
         * VERY_LOW 1, LOW 2, MEDIUM 3, HIGH 4. As compile-time constants they can be read without
         * an instance of the enclosing inner class.
         */
        public static final int LOW_PROGRESS = 2;
        public static final int VERY_LOW_PROGRESS = 1;
        public static final int MAX_PROGRESS = 5;
        public static final int MIN_PROGRESS = 0;
        public static final int MEDIUM_PROGRESS = 3;
        public static final int HIGH_PROGRESS = 4;

    }

    /**
     * 清空输入模式
     * Clear input mode , and re parser input mode.
     */
    public static void clearInputModeLayout() {
        // Delegates to the inner store with the flag true; the layout data itself lives in that
        // store.
        innerSettings.clearInputModeLayout(true);
    }

    /**
     * 获取辅助模式
     * 
     * @return
     */
    public static byte getAssistType() {
        // The value is stored as an Integer, because setAssistType widens the byte, and is
        // narrowed back to byte here. Values in -128..127 round-trip unchanged, but a stored 300
        // would come back as 44, since only the low 8 bits survive.
        return (byte) ((Integer) innerSettings.get("assist_type")).intValue();
    }

    /**
     * 获取行翻译词典列表
     */
    public static String getClassDictList() {
        // This is a plain reference cast, so a null from get passes through as null, unlike the
        // boolean and int getters, where unboxing a null throws.
        return (String) innerSettings.get("classdict_ids_setting");
    }

    /**
     * 获取皮肤高度是否改变
     * 
     * @return
     */
    public static boolean getDisPlayHeightNotifucation() {
        // The key skin_hegiht_key_change is the same string setDisplayHeightNotification writes;
        // the two must stay identical. Unboxing throws NullPointerException if no Boolean is
        // stored.
        return (Boolean) userSettings.get("skin_hegiht_key_change");
    }

    /**
     * 获取字体名称
     * 
     * @return
     */
    public static String getFontsName() {
        return (String) userSettings.get("key_fonts_name");

    }

    /**
     * 获取热词文件全名
     */
    public static String getHotWordFullName(Context context) {
        return innerSettings.getHotWordFullName(context);
    }

    /**
     * 获取当前InnerSettings的实例
     * 
     * @return InnerSettings
     */
    public static InnerSettings getInnerSettings() {
        // Returns the shared instance directly, so callers can reach store methods not wrapped
        // here; it is null before initInstance.
        return Settings.innerSettings;
    }

    /**
     * 通过输入模式获得对应的键盘布局
     * 
     * @param status 当前的输入模式
     * @param isDefaultVersion 是否为默认的子模式
     * @return 输入模式布局
     */
    public static byte getInputModeLayout(byte status, boolean isDefaultVersion) {
        // Returns the byte the inner store keeps for this status and isDefaultVersion pair; the
        // single-mode setInputModeLayout writes that same pair.
        return innerSettings.getInputModeLayout(status, isDefaultVersion);
    }

    /**
     * 获取当前输入模式 获取输入法模式
     * 
     * @param isDefaultVersion
     *            是否是默认版本
     * @return 输入法模式
     */
    public static String getInputModeMethod(boolean isDefaultVersion) {
        return (String) innerSettings.get("input_mode_method");
    }


    /**
     * @return the value of key_input_settings_type
     */
    public static int getInputSettingType() {

        // Unboxed from Integer. setInputSettingType stores an int under this key, so the cast
        // holds as long as no other type is written there.
        return (Integer) userSettings.get("key_input_settings_type");

    }
    /***
     * @return int
     */

    public static int getKeyboardModeType() {

        return (Integer) userSettings.get("setting_keyboard_mode_type");

    }

    /**
     * 获取前输入的支持得类型
     * 
     * @return 支持的类型
     */
    public static int getPreinputTextSupport() {
        // Read from the inner store, not the user store.
        return (Integer) innerSettings.get("setting_key_previous");
    }

    public static String getRecentSymbols() {
        // getString with a default means a missing key returns the default instead of failing, as
        // the cast-based getters can.
        return userSettings.getString("recent_symbols", "");
    }

    /**
     * @return the value of shuangpin_setting_key
     */
    public static int getShuangpinSetting() {
        return (Integer) userSettings.get("shuangpin_setting_key");
    }

    /**
     * 皮肤高度
     * 
     * @return 皮肤高度
     */
    public static int getSkinHegiht() {
        // The key skin_height_key is separate from skin_hegiht_key_change, so the height value and
        // the height-change flag are independent entries.
        return (Integer) userSettings.get("skin_height_key");

    }

    /**
     * 皮肤类型
     * 
     * @return
     */
    public static int getSkinType() {
        return (Integer) userSettings.get("skin_select");

    }

    public static boolean getSpaceShakeSwitch() {
        // The key is upper case and must match setSpaceShakeSwitch exactly, since preference keys
        // are case-sensitive.
        return (Boolean) userSettings.get("SPACE_SHAKE_SWITCH_SETTING");
    }

    /**
     * @return the value of space_Speech_key
     */
    public static long getSpaceSpeach() {
        // Cast to Long because setSpaceSpeach stores a long; storing an int under this key would
        // make this cast throw ClassCastException.
        return (Long) userSettings.get("space_Speech_key");
    }

    /**
     * 获得语音切分类型
     * 
     * @return int
     */
    public static int getSpeechCutType() {
        return (Integer) userSettings.get("speech_cut");
    }

    /**
     * @return int
     */
    public static int getSpeechDuration() {
        return (Integer) userSettings.get("speech_duration");
    }

    /**
     * 返回当前使用的语音引擎
     * 
     * @return String
     */
    public static String getSpeechEngine() {
        // Falls back to a fixed engine name when the key is absent, so the result does not depend
        // on a stored value existing.
        return userSettings.getString("speech_engine", "iflytek");
    }

    /**
     *@return the speech_symbol
     */
    public static int getSpeechSymbolType() {
        return (Integer) userSettings.get("speech_symbol");
    }

    /**
     * 获取用户词典文件全名
     */
    public static String getUserDictFullName(Context context) {
        return innerSettings.getUserDictFullName(context);
    }

    /**
     * 获取当前UserSettings的实例
     * 
     * @return UserSettings
     */
    public static UserSettings getUserSettings() {
        return Settings.userSettings;
    }

    /**
     * 获取版本号
     * 
     * @return
     */
    public static int getVersion() {
        return (Integer) userSettings.get("setting_last_version");

    }
    /**
     * 返回震动设置项的值
     * @return int
     */
    public static int getVibrationType() {
        return (Integer) userSettings.get("vibration_type");
    }
    /**
     * 获取音量切换
     * @return
     */
    public static boolean getVolumeSwitch() {
        return (Boolean) userSettings.get("volume_switch_setting");
    }

    /**
     * 返回词语解释开关
     * @return Boolean
     */
    public static boolean getWorkExplainSwitch() {
        return (Boolean) userSettings.get("word_explain_setting");
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    public static void initInstance(Context context) {
        Settings.context = context;
        // Checked before the user store is opened, so the flag reflects the file as it was before
        // this initialization; innerSettings.init receives it.
        boolean isPreferencesFileExist = SharedPreferencesImpl.getSharedPrefsFile(context, DEFAULT_PREFERENCE_FILE_NAME).exists();

        userSettings = UserSettings.getInstance(context, new SharedPreferencesImpl(context, DEFAULT_PREFERENCE_FILE_NAME));
        // Registered before userSettings.init and innerSettings.init, so any preference writes
        // either makes during startup are recorded by this listener.
        PrefChangeDuringInitListener userPrefChangeDuringInitListener = new PrefChangeDuringInitListener();
        userSettings.registerOnSharedPreferenceChangeListener(userPrefChangeDuringInitListener);
        // The user store must be initialized before the inner store, because innerSettings.init
        // takes userSettings as input.
        userSettings.init(false);

        innerSettings = InnerSettings.getInstance(context, new SharedPreferencesImpl(context, INNER_PREFERENCE_FILE_NAME));
        innerSettings.init(userSettings, isPreferencesFileExist);

        // Saves only when startup actually changed a user preference, which avoids a write when
        // nothing changed.
        if (userPrefChangeDuringInitListener.isChanged()) {
            userSettings.save();
        }
        // The startup listener is removed before the lasting one is added, so later changes no
        // longer mark it as changed.
        userSettings.unregisterOnSharedPreferenceChangeListener(userPrefChangeDuringInitListener);

        // 注册用户设置变更监听
        userPrefChangeListener = new UserPrefChangeListenerBeyondInit();
        // Nothing in this class unregisters this listener, so it stays attached to the user store
        // once added.
        userSettings.registerOnSharedPreferenceChangeListener(userPrefChangeListener);
    }

    /**
     * @return the 在安装手册中是否点击同意
     */
    public static boolean isAgreementAccept() {
        // getBoolean with default false means a store that never recorded a choice counts as not
        // accepted.
        return userSettings.getBoolean("accept_agreement", false);
    }
    /***
     * 是否自动添加空格
     * @return boolean
     */
    public static boolean isAutoAddSpaceEnable() {
        return (Boolean) userSettings.get("setting_auto_add_space_enable");
    }

    public static boolean isChineseMode() {
        // Read from the inner store; unboxing throws NullPointerException if no Boolean is held
        // under this key.
        return (Boolean) innerSettings.get("is_chinese_method_mode");
    }

    /***
     * 键盘纠错是否开启
     * @return boolean
     */
    public static boolean isCorrectionEnable() {
        return (Boolean) userSettings.get("setting_correction");
    }

    /**
     * @return  是否英文逐字大写
     */
    public static boolean isEnglishCapitalizeEnable() {
        return (Boolean) userSettings.get("setting_english_capitalize_enable");
    }

    public static boolean isHardKeyboardEnglishInputEnable() {
        return (Boolean) userSettings.get("setting_hardkeyboard_english_input_enable");
    }


    /**
     * 输入窗口是否可用
     * 
     * @return
     */

    public static boolean isInputWindowEnable() {
        return (Boolean) userSettings.get("setting_input_window_key");
    }
    /**
     * @return 横屏的时候是否全屏显示的
     */
    public static boolean isLandkeyboardFullEnable() {
        return (Boolean) userSettings.get("setting_land_keyboard_full");
    }

    /**
     * 是否记忆单字
     * @return boolean
     */
    public static boolean isMemorySingleWordEnable() {
        return (Boolean) userSettings.get("setting_memory_single_word_enable");
    }

    /**
     * @return isMixInputEnable, 是否为混合输入.
     */
    public static boolean isMixInputEnable() {
        return (Boolean) userSettings.get("setting_mix_input_enable");
    }

    /**
     * 是否开启预测
     * 
     * @return boolean
     */
    public static boolean isPredictionEnable() {
        return (Boolean) userSettings.get("setting_show_suggestions");
    }

    /**
     * 是否显示AB字母
     * 
     * @return 是否显示
     */
    public static boolean isShowABDigit() {
        // Reads the inner store, the same store setShowABDigit writes to.
        return (Boolean) innerSettings.get("is_show_ab_digit");
    }

    /**
     * 联想词汇是否向上弹出
     * 
     * @return 是否向上弹出
     */
    public static boolean isShowAssociativeWordOpenUp() {
        return (Boolean) innerSettings.get("is_show_associative_word_open_up");
    }
    /**
     * 智能数字是否空格选择句候选，
     * true则可用空格选择，反之就用数字键选择
     * @return boolean
     */
    public static boolean isSpaceSelectCandidateEnable() {

        return (Boolean) userSettings.get("setting_space_select_candidate_enable");

    }

    public static void resetInputModeMethod() {
        // Delegates entirely to the inner store, with no argument or flag.
        innerSettings.resetInputModeMethod();
    }

    /**
     * @param isAccept the agreementAccept to set
     */
    public static void setAgreementAccept(boolean isAccept) {
        // Passes true as the last argument of set, as every setter here does except
        // setInputWindowEnable.
        userSettings.set("accept_agreement", isAccept, true);
    }

    /**
     * 设置辅助模式
     * 
     * @param type
     *            辅助模式
     */
    public static void setAssistType(byte type) {
        // Widens the byte to int before storing, which is why getAssistType casts to Integer and
        // then narrows back.
        innerSettings.set("assist_type", (int) type, true);
    }

    public static void setAutoAddSpaceEnable(boolean isAutoAddSpaceEnalbe) {
        userSettings.set("setting_auto_add_space_enable", isAutoAddSpaceEnalbe, true);
    }

    /**
     * 设置行翻译词典列表
     */
    public static void setClassDictList(String dictList) {
        innerSettings.set("classdict_ids_setting", dictList, true);
    }

    /**
     * 设置皮肤高度是否改动
     * 
     * @param isDisPlayHeightNotifucation
     *            是否皮肤高度改动
     */
    public static void setDisplayHeightNotification(boolean isDisPlayHeightNotifucation) {
        // Writes the key skin_hegiht_key_change, which getDisPlayHeightNotifucation reads.
        userSettings.set("skin_hegiht_key_change", isDisPlayHeightNotifucation, true);
    }

    /**
     *设置是否英文大写
     */
    public static void setEnglishCapitalizeEnable(boolean isEnglishCapitalizeEnable) {
        userSettings.set("setting_english_capitalize_enable", isEnglishCapitalizeEnable, true);
    }

    /**
     * 设置字体资源文件
     * 
     * @param fontsName
     *            字体文件名
     */
    public static void setFontsName(String fontsName) {
        userSettings.set("key_fonts_name", fontsName, true);
    }

    /**
     * 设置硬键盘支持的英文模式
     * 
     * @param isEnable
     *            是否支持
     */
    public static void setHardKeyboardEnglishInputEnable(boolean isEnable) {
        userSettings.set("setting_hardkeyboard_english_input_enable", isEnable, true);
    }

    /**
     * 设置输入模式对应的键盘布局
     */
    public static void setInputModeLayout(byte inputmode, byte mode, boolean isDefaultVersion) {
        // Single-mode overload. The array overload at the end of the class calls a different
        // innerSettings method, also with the flag true.
        innerSettings.setInputModeLayout(inputmode, mode, isDefaultVersion, true);
    }

    /**
     * @param adviceIme the adviceIme to set
     */
    public static void setInputModeMethod(String adviceIme, boolean isDefaultVersion) {
        innerSettings.set("input_mode_method", adviceIme, true);
    }

    /**
     * @param value the value of key_input_settings_type to set
     */
    public static void setInputSettingType(int value) {

        userSettings.set("key_input_settings_type", value, true);

    }

    public static void setInputWindowEnable(boolean isEnable) {
        // The only setter in this class that passes false rather than true as the last argument of
        // set.
        userSettings.set("setting_input_window_key", isEnable, false);
    }

    public static void setKeyboardModeType(int value) {

        userSettings.set("setting_keyboard_mode_type", value, true);
    }

    public static void setLastLocalSynContactTime(long setLocalSynContanctTime) {
        // Stores a long in the inner store, so any reader of this key must cast to Long, not
        // Integer.
        innerSettings.set("last_local_syn_contact_time", setLocalSynContanctTime, true);
    }

    public static void setLocalContactsImportOrDel(boolean isImportOrDel) {
        innerSettings.set("last_contacts_import_del", isImportOrDel, true);
    }

    /**
     * 设置预测开关
     * 
     * @param isEnable
     *            开关
     */
    public static void setPredictionEnable(boolean isEnable) {
        userSettings.set("setting_show_suggestions", isEnable, true);
    }

    public static void setRecentSymbols(String recentSymbols) {
        userSettings.set("recent_symbols", recentSymbols, true);
    }

    /**
     * 设置是否显示AB字母
     * 
     * @param isShow
     *            是否显示
     */
    public static void setShowABDigit(boolean isShow) {
        innerSettings.set("is_show_ab_digit", isShow, true);
    }

    /**
     * 联想词汇是否向上弹出
     * 
     * @param isShow
     *            是否显示
     */
    public static void setShowAssociativeWordOpenUp(boolean isShow) {
        innerSettings.set("is_show_associative_word_open_up", isShow, true);
    }

    /**
     * @param value the shuangpin_setting to set
     */
    public static void setShuangpinSetting(int value) {
        userSettings.set("shuangpin_setting_key", value, true);
    }

    /**
     * 设置皮肤高度
     * 
     * @param height
     *            皮肤高度
     */
    public static void setSkinHegiht(int height) {
        userSettings.set("skin_height_key", height, true);

    }

    /**
     * 设置皮肤类型
     * @param value the value of skin_select to set
     */
    public static void setSkinType(int value) {
        userSettings.set("skin_select", value, true);
    }

    /**
     * 设置空格摇一摇开关
     */
    public static void setSpaceShakeSwitch(boolean isFlag) {
        userSettings.set("SPACE_SHAKE_SWITCH_SETTING", isFlag, true);
    }

    /**
     * @param spaceSpeach the space_Speech_key to set
     */
    public static void setSpaceSpeach(long spaceSpeach) {
        // The value must stay a long so that the Long cast in getSpaceSpeach succeeds.
        userSettings.set("space_Speech_key", spaceSpeach, true);
    }
    /**
     *  设置语音切分类型
     * @param type int
     */
    public static void setSpeechCutType(int type) {
        userSettings.set("speech_cut", type, true);
    }

    /**
     * @param value the speech_duration to set
     */
    public static void setSpeechDuration(int value) {
        userSettings.set("speech_duration", value, true);
    }

    /**
     * 设置语音引擎
     * @param engine
     */
    public static void setSpeechEngine(String engine) {
         // Once written, this value replaces the fixed default that getSpeechEngine otherwise
         // returns.
         userSettings.set("speech_engine", engine, true);
    }

    /**
     * @param value the speech_symbol to set
     */
    public static void setSpeechSymbolType(int value) {
        userSettings.set("speech_symbol", value, true);
    }

    /**
     * 设置版本号
     * @param currVersionCode
     */
    public static void setVersion(int currVersionCode) {
        // Stored as an int under setting_last_version, which getVersion unboxes from Integer.
        userSettings.set("setting_last_version", currVersionCode, true);

    }
    /**
     *  设置震动设置项的值
     * @param value int
     */
    public static void setVibrationType(int value) {
        userSettings.set("vibration_type", value, true);
    }
    /**
     * 设置音量切换
     * @param isChecked
     */
    public static void setVolumeSwitch(boolean isChecked) {
        userSettings.set("volume_switch_setting", isChecked, true);
    }
    /**
     * 设置词语解释开关
     * @param isChecked
     */
    public static void setWorkExplainSwitch(boolean isChecked) {
        userSettings.set("word_explain_setting", isChecked, true);
    }
    /**
     * @param engineType the engineType to set
     */
    public static void setInputModeLayout(byte[] engineType, boolean isDefaultVersion) {
        // Hands the whole engineType array and isDefaultVersion to the inner store in one call,
        // with the flag true like the single-mode variant.
        innerSettings.setInputModeLayout(engineType, isDefaultVersion, true);
    }
}
