package com.evnotec.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnotec.inputmethod.setting.data.SettingUnit;
import com.evnotec.util.QueuedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older settings (Settings.initInstance) rest on these: BaseSettings over a file-backed SharedPreferencesImpl. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    /** Only the file access of BaseSettings is used here. */
    private static class FileSettings extends BaseSettings {
        FileSettings(Context context, String name) {
            super(context, new SharedPreferencesImpl(context, name));
        }

        @Override public Object get(String key) { return null; }
        @Override public void set(String key, Object value, boolean now) { }
        @Override public void initPut(String key, Object value, SettingUnit.EffectiveType type) { }
        @Override public void initSet(String key, Object value, boolean now) { }
    }

    @Test
    public void valuesWrittenDuringInitAreSavedOnceAndReadBackFromTheFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SharedPreferencesImpl.getSharedPrefsFile(context, "preferences.xml").exists());
        FileSettings settings = new FileSettings(context, "preferences.xml");
        PrefChangeDuringInitListener listener = new PrefChangeDuringInitListener();
        settings.registerOnSharedPreferenceChangeListener(listener);

        settings.putInt("skin_height_key", 44, false);
        settings.putBoolean("setting_show_suggestions", true, false);
        settings.putLong("space_Speech_key", 1200L, false);
        settings.putFloat("traffic", 1.5f, false);
        settings.putString("key_fonts_name", "宋体 <b>&", false);
        assertEquals(44, settings.getInt("skin_height_key", 0));
        assertTrue(listener.isChanged());
        assertTrue(settings.save());
        settings.unregisterOnSharedPreferenceChangeListener(listener);

        FileSettings reread = new FileSettings(context, "preferences.xml");
        assertEquals(44, reread.getInt("skin_height_key", 0));
        assertTrue(reread.getBoolean("setting_show_suggestions", false));
        assertEquals(1200L, reread.getLong("space_Speech_key", 0));
        assertEquals(1.5f, reread.getFloat("traffic", 0), 0);
        assertEquals("宋体 <b>&", reread.getString("key_fonts_name", null));

        // Writing the stored value again is no change; a removal is, and reaches the file in the background.
        PrefChangeDuringInitListener second = new PrefChangeDuringInitListener();
        reread.registerOnSharedPreferenceChangeListener(second);
        reread.putInt("skin_height_key", 44, false);
        assertFalse(second.isChanged());
        reread.remove("traffic", false);
        assertTrue(second.isChanged());
        assertFalse(reread.contains("traffic"));
        QueuedWork.waitToFinish();
        assertFalse(new FileSettings(context, "preferences.xml").contains("traffic"));
    }
}
