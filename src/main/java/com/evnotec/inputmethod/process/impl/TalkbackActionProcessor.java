/*
 * Turns touch-exploration events on the keyboard into spoken and haptic feedback through a
 * TalkbackManager, choosing the words from the current input panel, method and layout held by the
 * InputModeManager. Hover enter speaks the key under the finger, built by resolveVoiceText from
 * mode checks and the manager's symbol converter; hover exit speaks a description only for
 * keyboard and symbol-category switch keys; hover change speaks slider or key content. The context
 * comes from imeService at construction, while the mode manager and talkback manager are injected
 * by setters and must be set before hover events, since most methods dereference them without a
 * check.
 */
package com.evnotec.inputmethod.process.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnHoverActionListener;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.inputmethod.talkback.TalkbackManager;
import com.evnotec.util.log.Logging;

/**
 * 辅助功能基本业务处理流程，将TalkbackManager中的辅助功能基本实现延伸到业务
 */
public class TalkbackActionProcessor implements OnHoverActionListener{
	

	private final IImeService imeService;
    private InputModeManager inputModeManager;
    private TalkbackManager talkbackManager;
    private Context context;
    public TalkbackActionProcessor(IImeService imeService) {
        this.imeService = imeService;
        this.context = imeService.getContext();
    }
    
    /**
	 * 获取符的中文描述
	 * 
	 * @param keyCode
	 * @return
	 */
	private String getKeyCodeDescription(int keyCode) {
		// A category name is returned only when the key would switch to a different category: each
		// switch key gives null if the Input_Type sub-mode already equals its category value, e.g.
		// the common-symbol key while the sub-mode is 9.
		byte subInputMode = inputModeManager
				.getSubInputMode(InputModeType.Input_Type);
		switch (keyCode) {
		case KeyCode.KEYCODE_SWITCH_GENERAL_SYMBOL:
			if (subInputMode != 9) {
				return getString(R.string.common_symbol);
			}
			break;
		case KeyCode.KEYCODE_SWITCH_SYMBOL_SPECIAL:
			if (subInputMode != 8) {
				return getString(R.string.special_symbol);
			}
			break;
		case -1205:
			if (subInputMode != 5) {
				return getString(R.string.web_symbol);
			}
			break;
		case KeyCode.KEYCODE_SWITCH_SYM_EMOTICON:
			if (subInputMode != 7) {
				return getString(R.string.emoji_symbol);
			}
			break;
		case KeyCode.KEYCODE_SWITCH_SYM_DIGIT:
			if (subInputMode != 1) {
				return getString(R.string.digit_symbol);
			}
			break;
		case KeyCode.KEYCODE_SWITCH_SYM_CHINESE:
			if (subInputMode != 2) {
				return getString(R.string.Chinese_Symbol);
			}
			break;
		case KeyCode.KEYCODE_SWITCH_SYM_ENGLISH:
			if (subInputMode != 3) {
				return getString(R.string.English_Symbol);
			}
			break;
		case KeyCode.KEYCODE_RETURN:
			return getKeyboardDescription();
		case KeyCode.KEYCODE_SWITCH_SYMBOL_DIGIT:
			return getString(R.string.digit_keyboard);
		// The key -1051 is described as the semicolon keyboard only under input setting 1 with
		// shuangpin setting 2 while the candidate view is shown, and as the digit keyboard
		// otherwise.
		case -1051:
			if(Settings.getInputSettingType() == 1 && Settings.getShuangpinSetting() == 2
				    &&  imeService.getInputLayoutManager().getCandidateView().isShown()){
			    
			    return getString(R.string.ab_change_semicolon_keyboard);
			}
			return getString(R.string.ab_digit_keyboard);
		case KeyCode.KEYCODE_SWITCH_PY_EN:
			return getString(R.string.en_26_keyboard);
		case KeyCode.KEYCODE_SWITCH_EN_PY:
			if(Settings.getInputSettingType() == 0){
				return getString(R.string.chs_9_keyboard);
			}
			return getString(R.string.chs_26_keyboard);
		case KeyCode.KEYCODE_SWITCH_GENERAL_CN_SYM:
			return getString(R.string.symbol_keyboard);
		default:
			break;
		}
		return null;
	}

	private String getString(int resId) {
		return context.getResources().getString(resId);
	}
    
    /**
	 * 是否发音
	 * 
	 * @param code
	 * @return
	 */
	private boolean shouldSpeakKey(int code) { // 候选列表不为空时，这些按键不发音
		// While candidates are shown, the settings, -1302, accessibility-mode and speech keys stay
		// silent; with an empty candidate list every key is spoken. playVoice applies the same
		// test.
		return imeService.isCandidateListEmpty()
				|| (code != KeyCode.KEYCODE_USER_SETTING
						&& code != -1302
						&& code != KeyCode.KEYCODE_SWITCH_ACCESSIBILITY_MODE && code != KeyCode.KEYCODE_SWITCH_SPEECH);
	}

    public String getDpadDownText() {
        byte mainPanel = inputModeManager.getSubInputMode(InputModeType.Input_Panel);
        byte symInputMethod = inputModeManager.getSubInputMode(InputModeType.Input_Method);
        byte symInputLayout = inputModeManager.getSubInputMode(InputModeType.Input_Layout);
		// Announces where a down move leads from each panel; getDpadUpText gives the opposite
		// neighbour, so panel 3 reads English 26 going down and speech going up. Other panel,
		// method and layout combinations yield null.
		if(mainPanel == 8){
        	return getString(R.string.swtich_speech);
        }else if(mainPanel == 3){
    		return getString(R.string.swtich_en_26);
    	}else if(mainPanel == 2){
    		return getString(R.string.swtich_symbol);
    	}else if(mainPanel == 1 && symInputMethod == 1 && symInputLayout == 1){
    		return getString(R.string.swtich_digit);
    	}else if(mainPanel == 1 && symInputMethod == 4 && symInputLayout == 2){
    		return getString(R.string.swtich_py);
    	}
        return null;
    }

    public String getDpadUpText() {
        byte mainPanel = inputModeManager.getSubInputMode(InputModeType.Input_Panel);
        byte symInputMethod = inputModeManager.getSubInputMode(InputModeType.Input_Method);
        byte symInputLayout = inputModeManager.getSubInputMode(InputModeType.Input_Layout);
        if(mainPanel == 8){
        	return getString(R.string.swtich_py);
        }else if(mainPanel == 3){
    		return getString(R.string.swtich_speech);
    	}else if(mainPanel == 2){
    		return getString(R.string.swtich_digit);
    	}else if(mainPanel == 1 && symInputMethod == 1 && symInputLayout == 1){
    		return getString(R.string.swtich_en_26);
    	}else if(mainPanel == 1 && symInputMethod == 4 && symInputLayout == 2){
    		return getString(R.string.swtich_symbol);
    	}
        return null;
    }

    @Override
    public void onHoverChange(String keyContent, boolean isHorizontalSeekBar) {
		if (!TextUtils.isEmpty(keyContent)) {// 确定发音内容
			if (talkbackManager.accessibilityEnable()) {// 确认开启了talback
				// Punctuation is mapped to its description before speaking; the tag passed on is
				// "horizontal" for a horizontal seek bar and empty otherwise.
				keyContent = talkbackManager.searchValue(keyContent);// 将标点符转为中文描述
				talkbackManager.speak(keyContent, true,isHorizontalSeekBar?"horizontal":"",0);
			}
		}
    }

	@Override
	public void onHoverEnter(int moveId, String keyCode, String[] key) {
		// Hover enter is ignored until a talkback manager is injected; the first hover with
		// accessibility on initialises that manager with the input view.
		if (talkbackManager == null) {
			return;
		}
		if (talkbackManager.accessibilityEnable()) {
			if (talkbackManager != null
					&& !talkbackManager.mHasInitTalkbackManager) {
				talkbackManager.init(context, imeService.getInputView());
			}
			String voiceText = resolveVoiceText(moveId, keyCode, key);
			Logging.i(
					"TalkbackActionProcessor",
					"keyCode|voiceText|keySequence|inputs: " + moveId + " "
							+ voiceText + " " + keyCode + " "
							+ key);
			// Whether the key is spoken follows the same candidate-list rule as resolveVoiceText's
			// early return.
			talkbackManager.feedbackForKeyPressed(voiceText, shouldSpeakKey(moveId));
		}
	}

	@Override
	public void onHoverExit(int moveId, String keyCode, String[] key) {
		// Unlike hover enter there is no null check, so a talkback manager must be set when a
		// described key is left.
		String description = getKeyCodeDescription(moveId);
		if (!TextUtils.isEmpty(description)) {
			if (talkbackManager.accessibilityEnable()) {
				talkbackManager.speak(description, false);
			}
		}
	}

	public void playHaptic(int keyCode) {
		talkbackManager.playHaptic(keyCode);
	}

	@Override
	public void playVoice(int keyCode) {
		if (imeService.isCandidateListEmpty() || (
				keyCode != KeyCode.KEYCODE_USER_SETTING
				&& keyCode != -1302
				&& keyCode != KeyCode.KEYCODE_SWITCH_ACCESSIBILITY_MODE
				&& keyCode != KeyCode.KEYCODE_SWITCH_SPEECH)) {
			talkbackManager.playKeyVoice();
		}
	}

	/**
	 * 提示播放录音的按键声音
	 */
	public void playVoiceEnter() {
		if (talkbackManager.accessibilityEnable()) {
			talkbackManager.playVoiceEnter();
		}
	}

	/**
	 * 将标点符转为中文描述
	 */
	public String searchValue(String string) {

		return talkbackManager.searchValue(string);
	}
    
    public void setInputModeManager(InputModeManager inputModeManager) {
        this.inputModeManager = inputModeManager;
    }

    public void setTalkbackManager(TalkbackManager talkbackManager) {
        this.talkbackManager = talkbackManager;
    }

    public void speakText(String text) {
		// Text is spoken only once the manager reports it has been initialised and accessibility
		// is on.
		if (this.talkbackManager.accessibilityEnable()  && this.talkbackManager.mHasInitTalkbackManager) {
			this.talkbackManager.speak(text);
		}
	}
    
    private String getKeyboardDescription() {
		byte mainPanel = inputModeManager.getSubInputMode(InputModeType.Input_Panel);
		// Panel 1 splits by method and layout: method 4 is the English 26-key board, layout 2 the
		// Chinese 26-key board, anything else the Chinese 9-key board; panels 3, 8 and 5 have
		// fixed names and other panels give null.
		switch (mainPanel) {
		case 1:
			if(inputModeManager.getSubInputMode(InputModeType.Input_Method) == 4){// 英文输入
				return getString(R.string.en_26_keyboard);
			}else if(inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 2){// 汉字输入
				return getString(R.string.chs_26_keyboard);
			}
			return getString(R.string.chs_9_keyboard);
		case 3:
			return getString(R.string.symbol_keyboard);
		case 8:
			return getString(R.string.digit_keyboard);
		case 5:
			return getString(R.string.ab_digit_keyboard);
		default:
			break;
		}
		return null;
	}

   private String resolveVoiceText(int moveId, String keyCode, String[] key) {
	    boolean candidateListEmpty = imeService.isCandidateListEmpty();
	    String chinese = "";
		// While candidates are shown these four keys resolve to empty text, matching
		// shouldSpeakKey.
		if (!candidateListEmpty && (moveId == KeyCode.KEYCODE_USER_SETTING
				|| moveId == -1302
				|| moveId == KeyCode.KEYCODE_SWITCH_ACCESSIBILITY_MODE
				|| moveId == KeyCode.KEYCODE_SWITCH_SPEECH)) {
		    return "";
		}
		byte mainPanel = inputModeManager.getSubInputMode(InputModeType.Input_Panel);
		byte symInputMethod = inputModeManager.getSubInputMode(InputModeType.Input_Method);
		byte symInputLayout = inputModeManager.getSubInputMode(InputModeType.Input_Layout);
		// inputType holds the Input_Layout sub-mode; under layout 1 the 9-key pinyin for the key
		// string is the first candidate, skipped when the converter is null.
		byte inputType = inputModeManager.getSubInputMode(InputModeType.Input_Layout);

		if(inputType == 1 && !TextUtils.isEmpty(keyCode)){
			String pinyin;
			if(talkbackManager.getSymbolConverter() == null){
				pinyin = null;
			}else{
				pinyin = talkbackManager.getSymbolConverter()
						.convert9KeyPinyin(keyCode);
			}
			if (!TextUtils.isEmpty(pinyin)) {
			    chinese = pinyin;
			}
		}

		// Switch and direction keys replace any pinyin with a fixed label or the dpad
		// announcement.
		switch (moveId) {
			case KeyCode.KEYCODE_SWITCH_GENERAL_SYMBOL:
				chinese = getString(R.string.common_symbol);
				break;
			case KeyCode.KEYCODE_SWITCH_SYMBOL_SPECIAL:
				chinese = getString(R.string.special_symbol);
				break;
			case -1205:
				chinese = getString(R.string.web_symbol);
				break;
			case KeyCode.KEYCODE_SWITCH_SYM_EMOTICON:
				chinese = getString(R.string.emoji_symbol);
				break;
			case KeyCode.KEYCODE_SWITCH_SYM_DIGIT:
				chinese = getString(R.string.digit_symbol);
				break;
			case KeyCode.KEYCODE_SWITCH_SYM_CHINESE:
				chinese = getString(R.string.Chinese_Symbol);
				break;
			case KeyCode.KEYCODE_SWITCH_SYM_ENGLISH:
				chinese = getString(R.string.English_Symbol);
				break;
			case KeyCode.KEYCODE_SWITCH_EN_PY:
				if(Settings.getInputSettingType() == 0){
					chinese = getString(R.string.chs_9);
				}else{
					chinese = getString(R.string.chs_26);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:// 方向键上
				chinese = getDpadUpText();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:// 方向键下
				chinese = getDpadDownText();
				break;
			default:
				break;
		}
		// On panels 1 or 5 with method 4 or 1 and layout 2, a plain key (moveId 0) with no label
		// yet is read through the upper-case conversion, then as itself if it is a single digit.
		if((mainPanel == 1 || mainPanel == 5) 
				&& (symInputMethod == 4 || symInputMethod == 1) 
				&& symInputLayout == 2 && moveId == 0){
			if(TextUtils.isEmpty(chinese)){
				chinese = talkbackManager.getSymbolConverter().convertUpperCase(keyCode);
			}
			if(TextUtils.isEmpty(chinese) ){
				if(keyCode != null && keyCode.matches("\\d")){
					chinese = keyCode;
				}
			}
		}
		if (moveId == -1051 && Settings.getInputSettingType() == 1 && Settings.getShuangpinSetting() == 2 && imeService.getInputLayoutManager().getCandidateView().isShown()) {// 双拼设置下该键读作分号
		     chinese = "分号";
		}
		// Remaining fallbacks in order: the converter's name for moveId, then for the key string;
		// from here on the symbol converter must be non-null.
		if(TextUtils.isEmpty(chinese)){
		    chinese = talkbackManager.getSymbolConverter().convertKeyCode(moveId);
		}
		if(TextUtils.isEmpty(chinese)){
		    chinese = talkbackManager.getSymbolConverter()
                    .convertSymbol(keyCode);
		}
		String voiceText = keyCode;
		// On panel 8 a plain key reads its own string unless a description was found, with the
		// dash description read as minus; everywhere else the description replaces the key string,
		// even when empty.
		if(mainPanel == 8 && moveId == 0){
		    // 此面板上没有描述时读按键本身，破折号读作减号
		    if (!TextUtils.isEmpty(chinese)) {
				if (TextUtils.equals("破折号", chinese)) {
					 voiceText = "减号";
				} else {
					 voiceText = chinese;
				}
		    }
		} else {
			voiceText = chinese;
		}
		// The last resort uses the first label in key, which must then have at least one element:
		// comma and dot get their Chinese descriptions, other symbols their converted name, and
		// otherwise the raw label, which may be null or empty.
		if (TextUtils.isEmpty(voiceText)){
			String keytext = null;
			if (key != null) {
				keytext = key[0];
			}
			if (!TextUtils.isEmpty(keytext)) {
				if (keytext
						.equals(getString(R.string.talkback_comma))) {// 逗号和句号读出中文描述
					return getString(R.string.talkback_chinese_comma);
				} else if (keytext
						.equals(getString(R.string.talkback_dot))) {
					return getString(R.string.talkback_chinese_dot);
				}
				String symbol = talkbackManager.getSymbolConverter()
						.convertSymbol(keytext);
				if (!TextUtils.isEmpty(symbol)) {
					return symbol;
				}
			}
			voiceText = keytext;
		}
		return voiceText;
	}
}
