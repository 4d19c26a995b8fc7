/*
 * Plays key-press sounds and haptic feedback for the keyboard service. A SoundPool exists only
 * between onInputViewShow and a release, which happens 200 ms after onInputViewHide or at once
 * when the audio usage changes. playAuditory ignores requests while no pool exists. Sounds are
 * mapped to the current scheme's resource by SoundSchemeManager, loaded into the pool on first
 * use, cached by resource id and played through EarconsPlayTask on the AsyncTask thread pool.
 * Haptics use a vibrator chosen once at construction and prefer predefined effects from a shared
 * cache.
 */
package net.evnotec.inputmethod.output

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.SparseArray
import android.util.SparseIntArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isAccessibilityEnabled
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.LogUtils

/**
 * 软键盘声音反馈工具类
 */
class FeedbackController(private val context: EvnotecIme) {
    // 声音播放任务
    private var earconsPlayTask: EarconsPlayTask? = null

    // 声音池
    private var soundPool: SoundPool? = null

    // 音频播放类型
    private var audioUsage: Int = if (BuildVersionUtils.isAtLeastO() && isAccessibilityEnabled(context)) {
        // Chosen at construction: accessibility usage on O and later when isAccessibilityEnabled
        // reports true, media usage otherwise. setAudioUsage can change it later.
        AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY
    } else {
        AudioAttributes.USAGE_MEDIA
    }

    // 声音集合
    private val soundIds = SparseIntArray()

    private val tempSoundIds = SparseIntArray()

    // 声音主题管理类
    private val soundSchemeManager = SoundSchemeManager(context)

    // 振动器
    private var vibrator: Vibrator? = createVibrator()

    // 单独的协程作用域
    private val soundScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun createSoundPool(usage: Int): SoundPool {
        val attributes: AudioAttributes = AudioAttributes.Builder()
            .setUsage(usage)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        return SoundPool.Builder()
            .setAudioAttributes(attributes)
            .setMaxStreams(10)
            .build()
    }

    fun createVibrator(): Vibrator? {
        val vibrator: Vibrator = if (BuildVersionUtils.isAtLeastS()) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // A device without vibration hardware gets null, which makes playHaptic return early.
        return if (vibrator.hasVibrator()) vibrator else null
    }

    fun setAudioUsage(usage: Int) {
        if (usage == audioUsage) return
        audioUsage = usage
        // The pool is dropped rather than rebuilt, so sounds stay silent until the next
        // onInputViewShow creates a pool with the new usage.
        releaseSoundPool()
    }

    fun interrupt() {

    }

    fun playHaptic(constant: Int) {
        if (constant < 0) {
            return
        }
        val vibrator: Vibrator = vibrator ?: return
        // Any ongoing vibration is stopped first, so rapid key presses do not stack.
        vibrator.cancel()
        // On Q and later, constants up to EFFECT_HEAVY_CLICK are played as predefined effects. Any
        // that are not in the cache are created anew on each call.
        if (BuildVersionUtils.isAtLeastQ() && constant <= VibrationEffect.EFFECT_HEAVY_CLICK) {
            val cachedEffect: VibrationEffect? = FeedbackController.predefinedEffectsCache[constant]
            if (cachedEffect != null) {
                vibrator.vibrate(cachedEffect)
            } else {
                vibrator.vibrate(VibrationEffect.createPredefined(constant))
            }
            return
        }
        // Without amplitude control, the global pattern or a fixed 20 ms pulse is used instead of
        // a one-shot with amplitude.
        if ((BuildVersionUtils.isAtLeastO() && vibrator.hasAmplitudeControl())
        ) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    GlobalVariables.getVibrationEffect(context),
                    GlobalVariables.vibrationAmplitudes
                )
            )
        } else {
            val vibrationPattern = GlobalVariables.vibrationPattern
            if (vibrationPattern != null) {
                vibrator.vibrate(vibrationPattern, -1 /* don't repeat */)
            } else {
                vibrator.vibrate(20L)
            }
        }
    }

    /**
     * 播放Auditory
     *
     * @param soundId
     * @param volume
     */
    fun playAuditory(soundId: Int, volume: Float = GlobalVariables.volume, rate: Float = 1.0F) {
        // Non-positive resource ids and non-positive volumes are dropped before any lookup.
        if (soundId <= 0 || volume <= 0.0F) {
            LogUtils.v(
                TAG,
                "ignore play auditory resId = " + soundId + ",volume = " + volume
            )
            return
        }
        val pool = soundPool ?: run {
            LogUtils.v(TAG, "ignore when sound pool is null")
            return
        }
        // Converts the requested resource into the current scheme's variant, whose id becomes the
        // cache key.
        val sid = soundSchemeManager.getSoundId(GlobalVariables.soundScheme, soundId)
        cancelAuditory()
        val cacheSoundId = soundIds[sid]
        LogUtils.v(
            TAG,
            "play " + cacheSoundId + " -> " + context.resources.getResourceEntryName(sid)
        )
        // A zero entry means this resource has not yet been loaded into the current pool.
        if (cacheSoundId != 0) {
            earconsPlayTask =
                EarconsPlayTask(
                    pool,
                    cacheSoundId,
                    volume,
                    rate,
                    earconsPlayResultListener
                )
            earconsPlayTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            // The pool holds one load listener, so this replaces any earlier one. It plays
            // whichever sample finishes loading with status 0, using this call's volume and rate.
            pool.setOnLoadCompleteListener { _: SoundPool, sampleId: Int, status: Int ->
                if (sampleId != 0 && status == 0) {
                    earconsPlayTask =
                        EarconsPlayTask(
                            pool,
                            sampleId,
                            volume,
                            rate,
                            earconsPlayResultListener
                        )
                    earconsPlayTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
            // The sample id is cached right away, before loading completes, so later calls take
            // the cached branch.
            soundIds.put(sid, pool.load(context, sid, 1))
        }
    }

    private val earconsPlayResultListener = EarconsPlayTask.OnEarconsPlayResultListener { success: Boolean ->
        LogUtils.v(TAG, "earcons play result $success")
    }
    private val delayHandler = Handler(Looper.getMainLooper())
    private val releaseRunnable = Runnable {
        LogUtils.v(TAG, "release source by runnable")
        releaseSoundPool()
    }

    fun onInputViewShow() {
        // The pending release is removed before the new pool is created, so a quick hide-then-show
        // does not release it.
        delayHandler.removeCallbacks(releaseRunnable)
        soundPool = createSoundPool(audioUsage)
        // Cleared because the cached sample ids belong to the previous pool.
        soundIds.clear()
    }

    fun onInputViewHide() {
        // The release is deferred by 200 ms; a show within that time cancels it.
        delayHandler.postDelayed(releaseRunnable, 200)
    }

    fun cancelAuditory() {
        earconsPlayTask?.cancel(true)
    }

    private companion object {
        private const val TAG = "FeedbackController"

        /**
         * Shared by all instances and filled once when the class is first used.
         */
        private val predefinedEffectsCache = SparseArray<VibrationEffect>()

        init {
            if (BuildVersionUtils.isAtLeastQ()) {
                val effects =
                    intArrayOf(
                        VibrationEffect.EFFECT_CLICK, VibrationEffect.EFFECT_DOUBLE_CLICK,
                        VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_HEAVY_CLICK
                    )
                // An effect that fails to build is logged and left out of the cache, so playHaptic
                // creates it on demand instead.
                for (effectId in effects) {
                    try {
                        predefinedEffectsCache.put(
                            effectId,
                            VibrationEffect.createPredefined(effectId)
                        )
                    } catch (e: Exception) {
                        LogUtils.e(
                            TAG,
                            "Failed to pre-load VibrationEffect id: $effectId",
                            e
                        )
                    }
                }
            }
        }
    }

    /**
     * Also run from releaseRunnable and setAudioUsage. Afterwards, playAuditory ignores requests
     * until onInputViewShow creates a pool again.
     */
    fun releaseSoundPool() {
        soundPool?.release()
        soundPool = null
        soundIds.clear()
    }
}
