package com.evnotec.util.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.evnotec.util.QueuedWork;
import com.evnotec.util.log.Logging;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 以文件保存的 SharedPreferences（文件格式同系统的 shared_prefs xml）。
 * apply() 先改内存再在后台写文件，commit() 当即写文件；值有变化的键通知监听者（在主线程）。
 */
public class SharedPreferencesImpl implements SharedPreferences {
    private static final String TAG = "SharedPreferencesImpl";
    private static final Object CONTENT = new Object();
    private final File file;
    private final Map<String, Object> map = new HashMap<>();
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap<>();
    private final Object writeLock = new Object();
    private long memoryGeneration;
    private long diskGeneration;

    public SharedPreferencesImpl(Context context, String fileName) {
        file = getSharedPrefsFile(context, fileName);
        load();
    }

    public static File getSharedPrefsFile(Context context, String fileName) {
        return new File(new File(context.getFilesDir().getParentFile(), "shared_prefs"), fileName);
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            String setName = null;
            Set<String> set = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                    map.put(setName, set);
                    set = null;
                }
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                switch (tag) {
                    case "string":
                        if (set != null) {
                            set.add(parser.nextText());
                        } else {
                            map.put(name, parser.nextText());
                        }
                        break;
                    case "int":
                        map.put(name, Integer.parseInt(value));
                        break;
                    case "long":
                        map.put(name, Long.parseLong(value));
                        break;
                    case "float":
                        map.put(name, Float.parseFloat(value));
                        break;
                    case "boolean":
                        map.put(name, Boolean.parseBoolean(value));
                        break;
                    case "set":
                        setName = name;
                        set = new HashSet<>();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "load " + file + " failed: " + e);
        }
    }

    /** 较旧的快照（后于较新的写入到达时）不再写 */
    private boolean writeToFile(Map<String, Object> snapshot, long generation) {
        synchronized (writeLock) {
            if (generation <= diskGeneration) {
                return true;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                XmlSerializer s = Xml.newSerializer();
                s.setOutput(out, "utf-8");
                s.startDocument("utf-8", true);
                s.startTag(null, "map");
                for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
                    writeValue(s, entry.getKey(), entry.getValue());
                }
                s.endTag(null, "map");
                s.endDocument();
            } catch (Exception e) {
                Logging.e(TAG, "write " + file + " failed: " + e);
                return false;
            }
            if (!tmp.renameTo(file)) {
                return false;
            }
            diskGeneration = generation;
            return true;
        }
    }

    private static void writeValue(XmlSerializer s, String name, Object v) throws java.io.IOException {
        if (v instanceof String) {
            s.startTag(null, "string").attribute(null, "name", name).text((String) v).endTag(null, "string");
        } else if (v instanceof Set) {
            s.startTag(null, "set").attribute(null, "name", name);
            for (Object item : (Set<?>) v) {
                s.startTag(null, "string").text(String.valueOf(item)).endTag(null, "string");
            }
            s.endTag(null, "set");
        } else {
            String tag = v instanceof Integer ? "int" : v instanceof Long ? "long"
                    : v instanceof Float ? "float" : "boolean";
            s.startTag(null, tag).attribute(null, "name", name).attribute(null, "value", String.valueOf(v)).endTag(null, tag);
        }
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        return new HashMap<>(map);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = map.get(key);
        return v instanceof Set ? (Set<String>) v : defValues;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Object v = map.get(key);
        return v instanceof Integer ? (Integer) v : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Object v = map.get(key);
        return v instanceof Long ? (Long) v : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Object v = map.get(key);
        return v instanceof Float ? (Float) v : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        return map.containsKey(key);
    }

    @Override
    public Editor edit() {
        return new EditorImpl();
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.put(listener, CONTENT);
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final List<String> keys) {
        final List<OnSharedPreferenceChangeListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.keySet());
        }
        if (keys.isEmpty() || targets.isEmpty()) {
            return;
        }
        Runnable r = () -> {
            for (String key : keys) {
                for (OnSharedPreferenceChangeListener l : targets) {
                    l.onSharedPreferenceChanged(this, key);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private final class EditorImpl implements Editor {
        private final Map<String, Object> changes = new HashMap<>();
        private boolean clear;

        @Override
        public synchronized Editor putString(String key, String value) {
            changes.put(key, value == null ? this : value);
            return this;
        }

        @Override
        public synchronized Editor putStringSet(String key, Set<String> values) {
            changes.put(key, values == null ? this : new HashSet<>(values));
            return this;
        }

        @Override
        public synchronized Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public synchronized Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public synchronized Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public synchronized Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        /** 删除的键以编辑器自身为值记下 */
        @Override
        public synchronized Editor remove(String key) {
            changes.put(key, this);
            return this;
        }

        @Override
        public synchronized Editor clear() {
            clear = true;
            return this;
        }

        private long generation;

        /** 改动写入内存，返回改动过的键与写文件用的快照 */
        private Map<String, Object> commitToMemory(List<String> changedKeys) {
            synchronized (SharedPreferencesImpl.this) {
                synchronized (this) {
                    if (clear && !map.isEmpty()) {
                        changedKeys.addAll(map.keySet());
                        map.clear();
                    }
                    clear = false;
                    for (Map.Entry<String, Object> entry : changes.entrySet()) {
                        String key = entry.getKey();
                        Object v = entry.getValue();
                        if (v == this) {
                            if (map.remove(key) == null) {
                                continue;
                            }
                        } else if (v.equals(map.put(key, v))) {
                            continue;
                        }
                        if (!changedKeys.contains(key)) {
                            changedKeys.add(key);
                        }
                    }
                    changes.clear();
                    generation = ++memoryGeneration;
                    return new HashMap<>(map);
                }
            }
        }

        @Override
        public boolean commit() {
            List<String> keys = new ArrayList<>();
            Map<String, Object> snapshot = commitToMemory(keys);
            boolean ok = writeToFile(snapshot, generation);
            notifyListeners(keys);
            return ok;
        }

        @Override
        public void apply() {
            List<String> keys = new ArrayList<>();
            final Map<String, Object> snapshot = commitToMemory(keys);
            final long gen = generation;
            final Runnable finisher = () -> writeToFile(snapshot, gen);
            QueuedWork.add(finisher);
            QueuedWork.singleThreadExecutor().execute(() -> {
                writeToFile(snapshot, gen);
                QueuedWork.remove(finisher);
            });
            notifyListeners(keys);
        }
    }
}
