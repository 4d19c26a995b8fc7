/*
 * Lets the user pick one of two keyboard skins through two checkboxes that are kept opposite to
 * each other. A click on either box flips both boxes, stores the type, and reloads the skin layout
 * through SkinManager. onResume sets the boxes from the stored type, and onPause stores it again.
 * A click on the input-settings row closes this screen.
 */
package com.evnotec.inputmethod;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.util.view.XPreferenceCheckBox;
import com.evnotec.util.view.XPreferenceScreen;

/**
 * 皮肤选择界面
 */

public class SkinSettingsActivity extends Activity implements View.OnClickListener {
	private LinearLayout skinContainer;
	private XPreferenceScreen inputSettingsScreen;
	private XPreferenceCheckBox defaultSkinCheckBox;
	private XPreferenceCheckBox normalSkinCheckBox;

    @Override
    public void onClick(View v) {
        // Leaves this screen and returns to the one that opened it.
        if (v == inputSettingsScreen.getView()) {
            finish();
        } else if (v == defaultSkinCheckBox.getView() || v == normalSkinCheckBox.getView()) {
            // Flipping both boxes keeps exactly one checked as long as they start opposite. A
            // click on the box that is already checked also switches the skin: if default is
            // checked, either click leaves normal checked.
            defaultSkinCheckBox.setChecked(!defaultSkinCheckBox.isChecked());
            normalSkinCheckBox.setChecked(!normalSkinCheckBox.isChecked());
			saveSkinType();
			// Cached keyboards are cleared before init loads the layout for the box that is now
			// checked.
			SkinManager.getInstance().clearKeyBoardCache();
			SkinManager.getInstance().init(this, normalSkinCheckBox.isChecked()
					? "skin/layout/layout_one" : "skin/layout/layout_default");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evnotec_input_settings);
        setTitle(R.string.settings_skin);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the type again whenever the screen goes to the background.
        saveSkinType();
    }

	@Override
	protected void onResume() {
		super.onResume();
		int skinType = Settings.getSkinType();   // 当前皮肤类型
		// Skin types other than 0 and 1 leave both boxes unchanged.
		if (skinType == 0) {
			defaultSkinCheckBox.setChecked(true);
			normalSkinCheckBox.setChecked(false);
		} else if (skinType == 1) {
			defaultSkinCheckBox.setChecked(false);
			normalSkinCheckBox.setChecked(true);
		}
	}

	private int resolveColor(int colorId) {
		return  getResources().getColor(colorId);
	}

    private void initViews() {
		skinContainer = findViewById(R.id.activity_evnotec_input_settings);

		inputSettingsScreen = new XPreferenceScreen(this, R.string.settings_input_title);
		inputSettingsScreen.setBackgroundResource(R.drawable.tab_xpreference_bg);
		inputSettingsScreen.setTitleColor(resolveColor(R.color.main_text_color));
		inputSettingsScreen.setOnClickListener(this);
		inputSettingsScreen.setDividerVisibility(View.VISIBLE);
		inputSettingsScreen.setSummaryVisibility(View.GONE);

		defaultSkinCheckBox = new XPreferenceCheckBox(this, R.string.skin_default);
		defaultSkinCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		defaultSkinCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		defaultSkinCheckBox.setOnClickListener(this);
		defaultSkinCheckBox.setDividerVisibility(View.VISIBLE);
		defaultSkinCheckBox.setCheckBoxResource(R.drawable.userphrase_checkbox_status);
		skinContainer.addView(defaultSkinCheckBox.getView());
		normalSkinCheckBox = new XPreferenceCheckBox(this, R.string.skin_normal);
		normalSkinCheckBox.setBackgroundResource(R.drawable.tab_xpreference_bg);
		normalSkinCheckBox.setTitleColor(resolveColor(R.color.main_text_color));
		normalSkinCheckBox.setOnClickListener(this);
		normalSkinCheckBox.setDividerVisibility(View.VISIBLE);
		normalSkinCheckBox.setCheckBoxResource(R.drawable.userphrase_checkbox_status);
		skinContainer.addView(normalSkinCheckBox.getView());

		defaultSkinCheckBox.getView().setFocusable(true);
		normalSkinCheckBox.getView().setFocusable(true);
		// 设置下一个Focus键
		defaultSkinCheckBox.getView().setNextFocusDownId(normalSkinCheckBox.getView().getId());
    }

    /**
     * If neither box is checked nothing is stored, and if both are checked, default wins.
     */
    private void saveSkinType() {

        if (defaultSkinCheckBox.isChecked()) {
            Settings.setSkinType(0);
        } else if (normalSkinCheckBox.isChecked()) {
            Settings.setSkinType(1);
        }

    }
}
