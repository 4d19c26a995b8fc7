/*
 * Sends accessibility events on behalf of the input view and plays sound and vibration feedback.
 * Each announcement is built as an AccessibilityEvent tagged with this class's package and class
 * name, and is only sent while the system AccessibilityManager reports accessibility as enabled.
 * The event is passed to the view's parent, which dispatches it. Cue sounds go through
 * AudioMediaPlayer using raw resources. Vibration patterns are read from integer-array resources.
 * setInputView changes which view's parent receives later events, and shutdown releases the player
 * and cancels vibration.
 */
package com.evnotec.inputmethod.talkback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewParentCompat;

import com.evnotec.audio.AudioMediaPlayer;
import com.evnotec.inputmethod.base.R;
import com.evnotec.util.log.Logging;

public final class AnnounceManager {

	private static final String TAG = AnnounceManager.class.getSimpleName();
	// The sound IDs.
	private final SparseIntArray soundIds;

	// Resources holding the haptic feedback patterns.
	private final Resources resources;

	// Enabled flags for voice feedback.
	private boolean auditoryEnabled;
	// Enabled flags for tactile feedback.
	private boolean hapticEnabled;
	// Provides access to the vibrator.
	private final Vibrator vibrator;

	private Context context;
	private View view;
	private AudioMediaPlayer audioPlayer;

	private static final String CLASS_NAME = AnnounceManager.class
			.getName();
	private static final String PACKAGE_NAME = AnnounceManager.class
			.getPackage().getName();

	/**
	 * Both feedback flags start enabled. The view given here stays the event source until
	 * setInputView replaces it.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public AnnounceManager(final Context context, final View view) {
		this.auditoryEnabled = true;
		this.hapticEnabled = true;
		this.soundIds = new SparseIntArray();
		this.context = context;
		this.view = view;
		audioPlayer = new AudioMediaPlayer(context);
		resources = context.getResources();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * If the view has no parent, for example while detached, or its parent is not a ViewGroup, the
	 * event is logged as an error and dropped instead of sent.
	 */
	private void sendAccessibilityEvent(AccessibilityEvent event) {
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewParentCompat.requestSendAccessibilityEvent(parent,
					view, event);
		} else
			Logging.e(TAG,
					"Failed to obtain ViewParent in announceForAccessibility");
	}

	/**
	 * Queries the system service on every call, so the result follows the current accessibility
	 * setting rather than a cached value.
	 */
	public boolean accessibilityEnale() {
		AccessibilityManager accessibilityManager = (AccessibilityManager) this.context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return accessibilityManager.isEnabled();
	}

	public void announceContentChange() {
		if (accessibilityEnale()) {
			AccessibilityEvent e = AccessibilityEvent
					.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
			e.setPackageName(PACKAGE_NAME);
			e.setClassName(CLASS_NAME);
			e.setEnabled(true);
			sendAccessibilityEvent(e);

		}
	}

	public void announceHoverEnter(CharSequence text) {
		if (accessibilityEnale()) {
			AccessibilityEvent e = AccessibilityEvent
					.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			e.setPackageName(PACKAGE_NAME);
			e.setClassName(CLASS_NAME);
			e.setContentDescription(text);
			e.setEnabled(true);
			sendAccessibilityEvent(e);
		}

	}

	/**
	 * Sends four events in this fixed order: content change, hover exit with an empty description,
	 * content change, then hover enter carrying the text. Each is skipped on its own when
	 * accessibility is off.
	 */
	public void announceHoverEnterWithInterrupt(CharSequence text) {
		announceContentChange();
		announceHoverExit();
		announceContentChange();
		announceHoverEnter(text);
	}

	public void announceHoverExit() {

		if (accessibilityEnale()) {
			AccessibilityEvent e = AccessibilityEvent
					.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
			e.setPackageName(PACKAGE_NAME);
			e.setClassName(CLASS_NAME);
			e.setContentDescription("");
			e.setEnabled(true);
			sendAccessibilityEvent(e);
		}
	}

	/**
	 * Delegates with full volume, 1.0f, on both the left and right channels.
	 */
	public void playAuditory(final int sound) {
		playAuditory(sound, 1.0f, 1.0f);
	}

	public void playDoubleVoice() {
		audioPlayer.playAuditory(R.raw.double_click);
	}

	// Play vibration.
	public boolean playHaptic(final int id) {
		// Returns false without touching the vibrator when haptics are off or the id is 0, which
		// is never a valid Android resource id.
		if (!hapticEnabled || id == 0)
			return false;
		int patterns[] = null;
		try {
			patterns = resources.getIntArray(id);
		} catch (Resources.NotFoundException exception) {
			return false;
		}
		// Vibrator.vibrate takes long timings, so each int is widened in place. For example, {0,
		// 50} means wait 0 ms, then vibrate for 50 ms.
		long[] longArray = new long[patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			longArray[i] = patterns[i];
		}
		System.nanoTime();
		// Play the pattern once, without repeating.
		vibrator.vibrate(longArray, -1);

		return true;
	}

	public void playHorizontalVoice() {
		audioPlayer.playAuditory(R.raw.horizontal);
	}

	public void playKeyVoice() {
		audioPlayer.playAuditory(R.raw.key);
	}

	public void playVerticalVoice() {
		audioPlayer.playAuditory(R.raw.vertical);
	}

	public void playVoiceEnter() {
		audioPlayer.playAuditory(R.raw.viafly_tone_start);
	}

	/**
	 * Later announcements go to this view's parent. The old view is no longer used.
	 */
	public void setInputView(View view) {
		this.view = view;
	}

	// Releases the audio player and stops any vibration.
	public void shutdown() {
		// Any exception is swallowed. If release throws, cancel is not reached.
		try {
			audioPlayer.release();
			vibrator.cancel();
		} catch (Exception e) {
		}

	}

	public void playAuditory(final int soundIndex, final float left,
							 final float right) {
		if (auditoryEnabled) {
			if (soundIndex != 0) {
				soundIds.get(soundIndex);
			}
		}
	}
}
