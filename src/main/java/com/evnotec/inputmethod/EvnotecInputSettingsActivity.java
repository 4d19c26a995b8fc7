/*
 * Lets the user choose between the 9-key and 26-key pinyin layouts, shown as two check boxes of
 * which only one is checked at a time. onCreate builds the rows and onResume sets the boxes from
 * the stored input setting type. A click on either row flips both boxes together, and onPause
 * writes the choice back as 0 for 9-key or 1 for 26-key.
 */
package com.evnotec.inputmethod;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.util.view.XPreferenceCheckBox;
import com.evnotec.util.view.XPreferenceScreen;

public class EvnotecInputSettingsActivity extends Activity implements View.OnClickListener {
	
	private XPreferenceScreen screenPref;
	private XPreferenceCheckBox checkBoxPy9;
	private XPreferenceCheckBox checkBoxPy26;
	private LinearLayout container;
	
	private void initViews() {
		container = (LinearLayout) this.findViewById(R.id.activity_evnotec_input_settings);
		// 文字输入
		screenPref = new XPreferenceScreen(this, R.string.settings_input_title);
		screenPref.setBackgroundResource(R.drawable.tab_xpreference_bg);
		screenPref.setTitleColor(resolveColor(R.color.main_text_color));
        screenPref.setOnClickListener(this);
        screenPref.setDividerVisibility(View.VISIBLE);
        screenPref.setSummaryVisibility(View.GONE);
		
		// 9键
		checkBoxPy9 = new XPreferenceCheckBox(this, R.string.settings_input_py_9);
		checkBoxPy9.setBackgroundResource(R.drawable.tab_xpreference_bg);
		checkBoxPy9.setTitleColor(resolveColor(R.color.main_text_color));
		checkBoxPy9.setOnClickListener(this);
		checkBoxPy9.setDividerVisibility(View.VISIBLE);
		checkBoxPy9.setCheckBoxResource(R.drawable.userphrase_checkbox_status);
		container.addView(checkBoxPy9.getView());
		
		// 26键
		checkBoxPy26 = new XPreferenceCheckBox(this, R.string.settings_input_py_26);
		checkBoxPy26.setBackgroundResource(R.drawable.tab_xpreference_bg);
		checkBoxPy26.setTitleColor(resolveColor(R.color.main_text_color));
		checkBoxPy26.setOnClickListener(this);
		checkBoxPy26.setDividerVisibility(View.VISIBLE);
		checkBoxPy26.setCheckBoxResource(R.drawable.userphrase_checkbox_status);
		container.addView(checkBoxPy26.getView());
		
		
		checkBoxPy9.getView().setFocusable(true);
		checkBoxPy26.getView().setFocusable(true);
		
		// Sets a downward D-pad focus link from the 9-key row to the 26-key row.
		checkBoxPy9.getView().setNextFocusDownId(checkBoxPy26.getView().getId());

	}
	
	private void saveInputSetting(){
		// Only the 9-key box is read; clicks keep the two boxes opposite, so the 26-key state
		// follows from it.
		if (checkBoxPy9.isChecked()){
			Settings.setInputSettingType(0);
		}else{
			Settings.setInputSettingType(1);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == screenPref.getView()) {
			this.finish();
		} else if (v == checkBoxPy9.getView() || v == checkBoxPy26.getView()) {
			// Both boxes flip on either row, so clicking the row that is already checked also
			// moves the choice to the other row.
			checkBoxPy9.setChecked(!checkBoxPy9.isChecked());
			checkBoxPy26.setChecked(!checkBoxPy26.isChecked());
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_evnotec_input_settings);
		this.setTitle(R.string.settings_input_title);
	    initViews();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Saving on pause keeps the choice however the screen is left; there is no separate save
		// step.
		saveInputSetting();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Any stored value other than 0 shows as 26-key, so an unknown value still leaves exactly
        // one box checked.
        if (Settings.getInputSettingType() == 0) {
        	checkBoxPy9.setChecked(true);
        	checkBoxPy26.setChecked(false);
		}else{
			checkBoxPy9.setChecked(false);
        	checkBoxPy26.setChecked(true);
		}
    }
	/**
     * 获取颜色值
     * 
     * @param colorResId 资源ID
     */
    private int resolveColor(int colorResId) {
        // Uses Resources.getColor(int), the form that takes no theme, so the raw resource color is
        // returned.
        return this.getResources().getColor(colorResId);        
    }

}
