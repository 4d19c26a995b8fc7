/*
 * Resolves TextToSpeech.getCurrentEngine by reflection once at class load; getCurrentEngine
 * invokes it on the given instance and casts the result to String.
 */
package net.evnotec.inputmethod.utils.compat;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public class TextToSpeechCompatUtils {
  public static final Method METHOD_getCurrentEngine =
      CompatUtils.getMethod(TextToSpeech.class, "getCurrentEngine");

  public static String getCurrentEngine(TextToSpeech tts) {
    return (String) CompatUtils.invoke(tts, null, METHOD_getCurrentEngine);
  }
}
