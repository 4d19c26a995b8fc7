/*
 * Shows the voice input settings: a host activity puts a preference fragment into its content
 * area. On creation the fragment starts a background fetch of the engine list, which only
 * refreshes a JSON cache in shared preferences. It then builds the engine choices synchronously
 * from the cache it already held plus the installed recognition services, so fetched data shows up
 * on a later visit. If the stored engine is not in that list, it is replaced by a default picked
 * from EvnotecIme.isSvip. On every resume the correction and language summaries are read again
 * from preferences.
 */
package net.evnotec.inputmethod.ui.settings

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.speech.HuaWeiSpeechRecognitionManager
import net.evnotec.inputmethod.speech.RecognitionApp
import net.evnotec.inputmethod.speech.RecognitionUtils
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.utils.showShortToast
import net.evnotec.inputmethod.ui.widget.findPreferenceRes
import net.evnotec.inputmethod.utils.JsonUtils
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.PreferenceSettingsUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.AsrEngineInfo

class VoiceInputPreferencesActivity : DisplayHomeAsUpActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No layout is inflated; the fragment fills the activity's content view directly.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, VoiceInputPreferencesFragment()).commit()
    }

    class VoiceInputPreferencesFragment : PreferenceFragmentCompat() {
        @JvmField
        val TAG = "VoiceInputPrefs"

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.voice_input_preferences)

            // 进入设置页时即从网络异步获取 ASR 引擎列表，写入缓存供后续使用
            fetchAsrEnginesFromNetwork()

            // 引擎列表preference
            val apps = loadApps()
            // ListPreference pairs entries and entryValues by position, so both arrays are built
            // from the same list in the same order.
            val entries = Array(apps.size) { apps[it].label }
            val entryValues = Array(apps.size) { apps[it].packageName }

            val sp = SharedPreferencesUtils.getSharedPreferences(requireContext())
            val engine = sp.getString(
                getString(R.string.pref_voice_input_engine_key),
                getString(R.string.pref_voice_input_engine_default)
            )
            // 当前引擎不在可用列表中时（如被禁用），自动切换到 VIP 状态对应的默认引擎并持久化
            val notAvailable = apps.isEmpty() || apps.none { it.packageName == engine }
            // Example: the stored engine is "com.huawei.hiai", but the device no longer supports
            // it, so no app has that package and notAvailable is true. With isSvip false, the vivo
            // package becomes effectiveEngine and is saved below.
            val effectiveEngine = if (notAvailable) {
                if (EvnotecIme.isSvip) "net.evnotec.qwen.VOICE_INPUT"
                else "com.vivo.speechsdk.VOICE_INPUT"
            } else engine
            // Preferences are written only when the engine was actually replaced.
            if (effectiveEngine != engine) {
                sp.edit().putString(getString(R.string.pref_voice_input_engine_key), effectiveEngine).apply()
            }
            val enginePreference = findPreferenceRes<ListPreference>(R.string.pref_voice_input_engine_key)
            if (enginePreference != null) {
                if (apps.isEmpty()) {
                    // With no engines, the preference is disabled and keeps whatever entries the
                    // XML gave it.
                    enginePreference.isEnabled = false
                } else {
                    enginePreference.isEnabled = true
                    enginePreference.entryValues = entryValues
                    enginePreference.entries = entries
                    // This sets the shown value to the effective engine, so the list matches what
                    // was just saved.
                    enginePreference.value = effectiveEngine

                    // 监听语音识别引擎组件变化事件，提示非VIP用户不可用语音识别引擎
                    enginePreference.setOnPreferenceChangeListener { _, newValue ->
                        val pkg = newValue.toString()
                        // Returning false rejects the change, so the preference keeps its previous
                        // value and nothing is saved. Only these three package names count as
                        // restricted.
                        val isVipEngine = pkg == "net.evnotec.qwen.VOICE_INPUT" || pkg == "net.evnotec.sauc" || pkg  == "net.evnotec.iflytek.VOICE_INPUT"
                        // 大模型语音识别为VIP用户才能使用
                        if (!EvnotecIme.isSvip && isVipEngine) {
                            showShortToast(getString(R.string.not_vip_user))
                            false
                        } else {
                            true
                        }
                    }
                }
            }
        }

        override fun onResume() {
            super.onResume()
            // 更新纠错开关状态
            val correctionPreference = findPreferenceRes<Preference>(R.string.pref_voice_input_correction_key)
            if (correctionPreference != null) {
                // This reads the correction switch key, not the preference's own key. A missing
                // value defaults to true and shows "已开启".
                correctionPreference.summary = if (SharedPreferencesUtils.getSharedPreferences(requireContext())
                        .getBoolean(getString(R.string.pref_voice_input_correction_switch), true)
                ) {
                    "已开启"
                } else {
                    "已关闭"
                }
            }
            // 更新语音识别语言
            updateLanguage()
        }

        /**
         * 从网络获取 ASR 引擎列表（完整信息），写入 SharedPreferences 缓存供后续读取。
         */
        fun fetchAsrEnginesFromNetwork() {
            // The repository comes through a Hilt entry point on the application context. The
            // collecting coroutine belongs to the fragment's lifecycleScope and is cancelled with
            // it.
            val appContext = requireContext().applicationContext
            val entryPoint = EntryPointAccessors.fromApplication(
                appContext, RepositoryEntryPoints::class.java
            )
            val repository = entryPoint.asrRepository()
            lifecycleScope.launch {
                repository.getAsrEngines()
                    .catch { e -> LogUtils.e(TAG, "fetchAsrEngines failed: ${e.message}") }
                    .collect { result ->
                        if (result.isSuccessful && result.data != null) {
                            val json = JsonUtils.toJson(result.data)
                            SharedPreferencesUtils.getSharedPreferences(requireContext())
                                .edit()
                                .putString(getString(R.string.pref_asr_engines_cache_key), json)
                                .apply()
                            LogUtils.i(TAG, "ASR engines cached: $json")
                        }
                    }
            }
        }

        /**
         * 从缓存读取 ASR 引擎完整信息列表（用于过滤禁用引擎和获取最新 label）
         */
        fun getCachedAsrEngines(): List<AsrEngineInfo> {
            val json = SharedPreferencesUtils.getSharedPreferences(requireContext())
                .getString(getString(R.string.pref_asr_engines_cache_key), null)
            // With no cache yet, an empty list goes back to addApp, which then shows every preview
            // engine with its fallback label.
            if (json.isNullOrEmpty()) return emptyList()
            return try {
                // A null parse result or a parse exception also gives an empty list.
                JsonUtils.fromJsonArray(json, AsrEngineInfo::class.java) ?: emptyList()
            } catch (e: Exception) {
                LogUtils.e(TAG, "parse cached engines failed: ${e.message}")
                emptyList()
            }
        }

        fun loadApps(): List<RecognitionApp> {
            val pm = requireContext().packageManager
            // The installed recognition services come back as a nullable mutable list, and the
            // preview entries are added to it.
            val apps = RecognitionUtils.getSupportedRecognitionService(pm)

            val previewApps = mutableListOf<RecognitionApp>()
            // The cache is read and parsed once and then shared by every addApp call below.
            val cachedEngines = getCachedAsrEngines()

            // 会员专享大模型：未被禁用时显示，若缓存中有更新的 label 则使用
            addApp("net.evnotec.qwen.VOICE_INPUT", "会员专享语音输入（大模型版）", previewApps, cachedEngines)

            // 豆包大模型：未被禁用时显示
            addApp("net.evnotec.sauc", "豆包大模型（10次抽1积分）", previewApps, cachedEngines)

            // vivo：未被禁用时显示
            addApp("com.vivo.speechsdk.VOICE_INPUT", "vivo语音输入", previewApps, cachedEngines)

            // 华为：按设备能力动态添加
            if (HuaWeiSpeechRecognitionManager.isSupportAsr(requireContext())) {
                // The Huawei entry depends only on the device check; the cache's enabled flag and
                // label are not used for it.
                previewApps.add(RecognitionApp("com.huawei.hiai", "", "华为语音输入"))
            }

            // Inserting at index 0 keeps the added order qwen, sauc, vivo, huawei, and places all
            // of them before the installed services.
            apps?.addAll(0, previewApps)
            return apps!!
        }

        /**
         * 向列表中添加一个引擎预览项。
         * 规则：缓存中存在且 enabled=false 则跳过；缓存中存在且 label 非空则用缓存 label，
         * 否则使用硬编码兜底 label。
         */
        fun addApp(
            packageName: String, fallbackLabel: String,
            target: MutableList<RecognitionApp>, cachedEngines: List<AsrEngineInfo>
        ) {
            val engine = cachedEngines.find { it.packageName == packageName }
            // An engine missing from the cache is still added with its fallback label. Only an
            // explicit enabled=false hides it.
            if (engine != null && !engine.enabled) return
            // An empty cached label falls back too, as the rule above says.
            val label = engine?.label?.ifEmpty { null } ?: fallbackLabel
            // The second RecognitionApp field is left as an empty string for every preview entry.
            target.add(RecognitionApp(packageName, "", label))
        }

        fun updateLanguage() {
            val sp = SharedPreferencesUtils.getSharedPreferences(requireContext())
            val languageEntries = resources.getStringArray(R.array.voice_input_language_entries)
            val languageValues = resources.getStringArray(R.array.voice_input_language_values)
            val lang = sp.getString(
                getString(R.string.pref_voice_input_language_key),
                getString(R.string.pref_voice_input_language_default)
            )
            // 更新语音识别偏好的摘要
            val languageIndex = languageValues.indexOfFirst { it == lang }
            if (languageIndex >= 0) {
                // The safe call skips the update when the preference is not in the loaded XML.
                findPreferenceRes<Preference>(R.string.pref_voice_input_language_settings_key)?.summary =
                    languageEntries[languageIndex]
            }
        }
    }
}
