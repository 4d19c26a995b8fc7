/*
 * Runs dictation through the iFlytek SpeechRecognizer: the constructor creates it with an init
 * listener that applies setParam on success, and showSpeechDialog shows a VoicePopWindow over the
 * caller's input view, clears old text and starts listening. Each recognition result is parsed and
 * passed to onResult. When the last result or an error arrives, a showing popup is dismissed,
 * which reaches handleSpeechFinish through onDismiss, or handleSpeechFinish is called directly if
 * the popup is already closed. cancelSpeech removes the dismiss listener first so a cancelled
 * session is not reported, and release stops and destroys the recognizer.
 */
package com.evnotec.speechrecognizer;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.evnotec.speechrecognizer.view.VoicePopWindow;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizerHandler implements PopupWindow.OnDismissListener {
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * Back-end silence time in seconds; setParam multiplies it by 1000, so the default 1 gives a
	 * VAD_EOS of 1000 ms.
	 */
	private int mDuration = 1;
	// 识别引擎类型
	private String mEngineType = "cloud";
	private ISpeechResultListener mSpeechResultListener;
	private VoicePopWindow mVoicePopWindow;

	private Context mContext;

	// 是否返回标点符号
	private int mSymbolType = 1;

	/**
	 * Last toast shown, passed back to DisplayUtils so a new tip replaces its text.
	 */
	private Toast mToast;
	private static final String TAG = "SpeechRecognizerHandler";

	/**
	 * 识别监听器
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
			mVoicePopWindow.endRecord();
		}

		@Override
		public void onError(SpeechError error) {
			// A showing popup is dismissed so onDismiss reports the text; if it is already closed
			// the finish step is called here instead.
			if (mVoicePopWindow.isShowing()) {
				mVoicePopWindow.dismiss();
			} else {
				handleSpeechFinish();
			}
			String voiceErrorMsg = error.getPlainDescription(false);
			// Error code 10109 gets extra text appended to the SDK's description.
			if (error.getErrorCode() == 10109)
				voiceErrorMsg += "或网络异常";
			showTip(voiceErrorMsg);
		}

		@Override
		public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			mVoicePopWindow.endRecord();
			printResult(results);

			// Only the last result closes the session; earlier results just update the text
			// through printResult.
			if (isLast) {
				if (mVoicePopWindow.isShowing()) {
					mVoicePopWindow.dismiss();
				} else {
					handleSpeechFinish();
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			mVoicePopWindow.setVolume(volume);
		}

	};

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			} else {
				// 初始化成功，设置识别参数
				setParam();
			}
		}
	};

	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
			if (isLast) {
				handleSpeechFinish();
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(false));
		}

	};

	public SpeechRecognizerHandler(Context context,
			ISpeechResultListener speechResultListener) {
		this.mContext = context;
		this.mSpeechResultListener = speechResultListener;
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		mVoicePopWindow = new VoicePopWindow(context);
	}

	/**
	 * 通过id获取字符串
	 */
	private String getString(int id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * 听写结果解析.
	 */
	private void printResult(RecognizerResult results) {
		// The map is cleared before each insert, so it holds at most one entry: the text of the
		// most recent result.
		mIatResults.clear();
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// If the JSON cannot be parsed, sn stays null and the text is stored under a null key,
			// which LinkedHashMap accepts.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		mSpeechResultListener.onResult(resultBuffer.toString());
	}

	/**
	 * 弹出提示
	 */
	private void showTip(final String message) {
		mToast = DisplayUtils.showToastTip(mContext, mToast, message);
	}

	/**
	 * 取消识别
	 */
	public void cancelSpeech() {
		if (mIat == null) {
			Toast.makeText(mContext, "is null miat", Toast.LENGTH_LONG).show();
			return;
		}
		// Only an active session is cancelled; when not listening, the popup and its dismiss
		// listener are left alone.
		if (mIat.isListening()) {
			mIat.cancel();
			mIat.stopListening();
			mVoicePopWindow.stop();
			// A cancel throws the text away, so this dismiss must not report it as finished.
			mVoicePopWindow.setOnDismissListener(null);
			mVoicePopWindow.dismiss();
		}
	}

	/**
	 * 语音识别结束后抽象出来的方法
	 */
	public void handleSpeechFinish() {
		// Joins the stored entries in insertion order to form the finished text.
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		mSpeechResultListener.onSpeechRecognizerFinish(resultBuffer.toString());
		// Listening is stopped only after the finish callback has run.
		mIat.stopListening();
	}

	@Override
	public void onDismiss() {
		handleSpeechFinish();
	}

	public void release() {
		if (mIat != null) {
			mIat.stopListening();
			mIat.destroy();
		}
	}

	/**
	 * Runs from the init listener once the SDK reports code 0; clearing PARAMS first replaces
	 * anything set earlier, so later field changes need another call here.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		mIat.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
		mIat.setParameter(SpeechConstant.SUBJECT, null);

		// 设置识别引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, String.valueOf(mDuration*1000));

		// 设置是否返回标点符号
		mIat.setParameter(SpeechConstant.ASR_PTT, String.valueOf(mSymbolType));

		// 设置音频格式
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
	}

	/**
	 * Takes effect only at the next setParam call.
	 */
	public void setParamDuration(int mDuration) {
		this.mDuration = mDuration;
	}

	// 设置是否返回标点符号
	public void setParamSymbolType(int mSymbolType) {
		this.mSymbolType = mSymbolType;
	}

	/**
	 * 显示识别语音的弹窗并开始听写
	 */
	public void showSpeechDialog() {
		View inputView = mSpeechResultListener.getInputView();

		if (inputView == null || inputView.getVisibility() == View.GONE) {
			return;
		}
		// Same sizing as the platform manager: 200 px narrower than the input view and half its
		// height plus 100 px.
		mVoicePopWindow.setWidth(inputView.getWidth() - 200);
		mVoicePopWindow.setHeight(inputView.getHeight() / 2 + 100);
		mVoicePopWindow.showAtLocation(inputView, Gravity.CENTER, 0, 0);
		mVoicePopWindow.start();
		mVoicePopWindow.setOnDismissListener(this);

		// Text from an earlier session is cleared so it does not prefix the new result.
		mIatResults.clear();
		mIat.startListening(mRecoListener);
	}
}
