package net.evnotec.inputmethod.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** Spoken feedback: every utterance completes, so the speech queue never stalls, and long text is split. */
@RunWith(RobolectricTestRunner.class)
public class FailoverTextToSpeechTest {

    @Test
    public void utterancesCompleteAndLongTextIsSplit() {
        List<String> events = new ArrayList<>();
        FailoverTextToSpeech tts = new FailoverTextToSpeech(RuntimeEnvironment.getApplication());
        tts.addListener(new FailoverTextToSpeech.FailoverTtsListener() {
            @Override public void onTtsInitialized(boolean success) { events.add("init " + success); }
            @Override public void onUtteranceStarted(String id) { events.add("start " + id); }
            @Override public void onUtteranceCompleted(String id, boolean success) { events.add("done " + id + " " + success); }
            @Override public void onUtteranceRangeStarted(String id, int start, int end) { }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "evnotec_ime_0");
        // Before the engine is ready an utterance fails at once instead of hanging.
        tts.speak("你好", null, 1f, 1f, params, 3, 1f, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("done evnotec_ime_0 false"));
        events.clear();
        // The engine reports its start-up.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tts.isReady());
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "evnotec_ime_1");
        tts.speak("你好", null, 1f, 1f, params, 3, 1f, false);
        assertEquals("你好", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // A fragment with only earcons (no text) completes successfully.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "evnotec_ime_2");
        tts.speak(null, null, 1f, 1f, params, 3, 1f, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("done evnotec_ime_2 true"));

        FeedbackItem item = FeedbackProcessingUtils.generateFeedbackItemFromInput(
            "ab😀cd", Set.of(1), Set.of(), 0, 0, null, null, 3);
        assertEquals(3, item.getFragments().size());
        assertEquals("ab", item.getFragments().get(0).getText().toString());
        assertEquals("😀c", item.getFragments().get(1).getText().toString());
        assertEquals(Set.of(1), item.getFragments().get(0).getEarcons());
        assertTrue(item.getFragments().get(1).getEarcons().isEmpty());
    }
}
