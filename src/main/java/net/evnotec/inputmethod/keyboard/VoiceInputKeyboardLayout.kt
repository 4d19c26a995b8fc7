/*
 * Builds the voice-input key panel and keeps it in step with the IME's voice input manager. After
 * inflation it sizes the keys in three columns and caches the wave view and buttons.
 * onStartVoiceInput then registers one callback object, and onFinishVoiceInput removes it. Speech
 * start and end swap the main button's label and start or stop the wave, volume changes drive the
 * wave, and undo-state changes enable or disable the undo and repeat buttons together.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.ui.widget.wave.VolumeWaveView

class VoiceInputKeyboardLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    /**
     * Set in onViewCreated; stays null if the id is missing, which every use tolerates through
     * safe calls.
     */
    private var voiceInputButton: KeyView? = null

    private var volumeWaveView: VolumeWaveView? = null

    private var undoButton: KeyView? = null

    private var repeatButton: KeyView? = null

    override fun onViewCreated() {
        val column1View = findViewById<LinearLayout>(R.id.column_1)
        val column2View = findViewById<LinearLayout>(R.id.column_2)
        val column3View = findViewById<LinearLayout>(R.id.column_3)
        calcColumnKeys(column1View)
        calcColumnKeys(column2View)
        calcColumnKeys(column3View)
        volumeWaveView = findViewById(R.id.wave_view)
        voiceInputButton = findViewById(R.id.voice_input)
        undoButton = findViewById(R.id.undo)
        repeatButton = findViewById(R.id.repeat)
        // The toolbar's voice-input key gets the back string as both its content description and
        // key description.
        findViewById<KeyView>(R.id.tools_voice_input)?.apply {
            contentDescription = this@VoiceInputKeyboardLayout.context.getString(R.string.back)
            key.description = contentDescription
            onKeyPressed(true)
        }
    }

    fun onStartVoiceInput() {
        // If the IME instance or its manager is null, nothing is registered and the buttons keep
        // their state; otherwise undo and repeat both start from supportUndo().
        EvnotecIme.instance?.voiceInputManager?.let {
            it.registerVoiceInputCallback(voiceInputCallback)
            undoButton?.isEnabled = it.supportUndo()
            repeatButton?.isEnabled = it.supportUndo()
        }
    }

    fun onFinishVoiceInput() {
        EvnotecIme.instance?.voiceInputManager?.let {
            it.unregisterVoiceInputCallback(voiceInputCallback)
        }
    }

    /**
     * One instance is kept so that unregistering removes exactly the callback that
     * onStartVoiceInput added.
     */
    private val voiceInputCallback = object : VoiceInputManager.VoiceInputCallback {
        override fun onBeginningOfSpeech() {
            voiceInputButton?.setText("说完了")
            voiceInputButton?.contentDescription = "说完了"
            volumeWaveView?.start()
        }

        override fun onEndOfSpeech() {
            volumeWaveView?.endRecord()
            voiceInputButton?.setText(context.getString(R.string.voice_input))
            voiceInputButton?.contentDescription = context.getString(R.string.voice_input)
        }

        override fun onResult(result: String) {

        }

        override fun onVolumeChange(volume: Int) {
            volumeWaveView?.setVolume(volume)
        }

        override fun onUndoStateChanged(canUndo: Boolean) {
            undoButton?.isEnabled = canUndo
            repeatButton?.isEnabled = canUndo
        }
    }
}
