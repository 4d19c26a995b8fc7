package com.evnotec.speechrecognizer;

import android.app.Dialog;
import android.view.View;

/**
 * <b>engine had recognized success, get the result here</b>
 */
public interface ISpeechResultListener {
    /**
     * get the result here
     * @param result
     */
    public void onResult(String result);

    /**
     * called when recognition has finished
     * @param result
     */
    public void onSpeechRecognizerFinish(String result);

    /**
     * Both recognizers skip their popup when getInputView() returns null or a view that is GONE.
     */
    public boolean showDialog(Dialog dialog);
    
    /**
     * @return the view the recognition popup is shown over
     */
    public View getInputView();
}
