package net.evnotec.inputmethod.output

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech

object TextToSpeechUtils {

    /** Replaces the list's content with the package names of the installed TTS engines. */
    @JvmStatic
    fun reloadInstalledTtsEngines(pm: PackageManager, results: MutableList<String>): Int {
        results.clear()
        val services = pm.queryIntentServices(Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0)
        for (info in services) {
            val packageName = info.serviceInfo?.packageName ?: continue
            if (packageName !in results) results.add(packageName)
        }
        return results.size
    }

    /** The engine's label, or null when it is not installed. */
    @JvmStatic
    fun getLabelForEngine(context: Context, enginePackage: String?): CharSequence? {
        enginePackage ?: return null
        val pm = context.packageManager
        val intent = Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(enginePackage)
        val info = pm.queryIntentServices(intent, 0).firstOrNull() ?: return null
        return info.loadLabel(pm)
    }
}
