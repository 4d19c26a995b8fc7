/*
 * Runs the smart decoding engine inside an Android service and hands it to clients through a local
 * Binder. On creation the service builds its binder, gets an engine from the decode factory with a
 * callback, and initializes it. Clients that bind receive the binder and read the engine from it.
 * The callback supplies the engine with resource descriptors, file paths and settings values. On
 * first request it also parses a 26-key fuzzy key map from an XML resource, and reuses that map
 * afterwards.
 */
package com.evnotec.inputmethod.process;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.IBinder;
import android.util.Xml;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.KeySequence;
import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.business.inputdecode.factory.InputDecodeFactory;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.setting.Settings;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 智能解码Service，通过Binder向外提供智能解码的接口。
 */
public class SmartDecodeService extends Service {


    /**
     * 智能模式日志目录
     */
    public static final String SMART_LOG_DIR = Environment.SDCARD_FLYIME_PATH +
            "smart" + File.separator;
    /**
     * 服务进程Binder，用来向外提供智能解码的接口
     */
    private SmartDecodeServiceBinder binder;
    /**
     * 智能解码引擎，由InputDecodeFactory.getSmartDecode(Context, KeystokeCallback)获取
     */
    private SmartDecode smartDecode;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder for every intent; it is set in onCreate, so binding clients get
        // the engine created there.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // The binder reads smartDecode from this service on each call, so it sees the engine
        // assigned below.
        binder = new SmartDecodeServiceBinder();

        // The callback is built from this service and keeps its application context, which the
        // engine uses to pull resources, paths and settings.
        smartDecode = InputDecodeFactory.getSmartDecode(
                getApplicationContext(), new ServiceKeystokeCallback(this));

        // Android runs onCreate before onBind, so the engine is initialized before any client can
        // reach it through the binder.
        smartDecode.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 服务进程Binder，用来向外提供智能解码的接口
     */
    public class SmartDecodeServiceBinder extends Binder {

        public SmartDecode getSmartDecode() {
            // Returns the engine object by reference, so callers must be in the service's process
            // to cast the binder and call this.
            return smartDecode;
        }
    }

    /**
     * 实现键盘事件回调接口
     */
    private static class ServiceKeystokeCallback implements KeystokeCallback {
        /**
         * 智能模式错误日志路径
         */
        private final static String smartCrashLogPath = SMART_LOG_DIR
                + "smart_crash.log";
        /*
         * 引用Context
         */
        private Context appContext;
        private WeakReference<SmartDecodeService> serviceRef;
        /**
         * Maps a key character, stored as its char code in a short, to its fuzzy key sequence;
         * null until get26KeyFuzzyKeyMap is first called.
         */
        private HashMap<Short, KeySequence> fuzzyKeyMap;

        /**
         * Holds the service only weakly and keeps the application context for resource access.
         */
        ServiceKeystokeCallback(SmartDecodeService service) {
            serviceRef = new WeakReference<SmartDecodeService>(service);
            appContext = service.getApplicationContext();
        }

        /**
         * 从XML资源中装载模糊模式的键盘映射表
         */
        private void loadFuzzyKeyMap() {
            int type;
            boolean keyMapFlag = false, innerLoop = false;
            String tag;
            // Reuses an existing map on reload so a caller already holding it sees the new
            // contents; otherwise creates it.
            if (null != fuzzyKeyMap) {

                fuzzyKeyMap.clear();
            } else {

                fuzzyKeyMap = new HashMap<Short, KeySequence>();
            }
            XmlResourceParser parser = appContext.getResources().getXml(
                    R.xml.keymapping_26key_fuzzy);
            String key, mapstr, tempPropStr;
            String[] tempArray;
            int[] tempIArray;
            TypedArray typedArray;
            try {
                // Walks every parser event; only START_TAG events for KeyMap elements add entries,
                // and other tags and events are skipped.
                while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                    if (type == XmlResourceParser.START_TAG) {
                        tag = parser.getName();
                        if ("KeyMapTable".equals(tag)) {
                            innerLoop = true;
                        } else if ("KeyMap".equals(tag)) {
                            // Reads key, mapstr and prop through the KeyMap styleable so the
                            // attributes resolve like layout attributes; the typed array is
                            // recycled right after reading.
                            typedArray = appContext.obtainStyledAttributes(Xml
                                    .asAttributeSet(parser), R.styleable.KeyMap);
                            key = typedArray.getString(R.styleable.KeyMap_key);
                            mapstr = typedArray.getString(R.styleable.KeyMap_mapstr);
                            tempPropStr = typedArray.getString(R.styleable.KeyMap_prop);

                            typedArray.recycle();

                            tempArray = null;
                            if (null != tempPropStr) {

                                // prop is a comma-separated list of numbers; for example "1,0x2"
                                // gives two items.
                                tempArray = tempPropStr.split(",");
                                if (null == tempArray) {

                                    tempArray = new String[1];
                                    tempArray[0] = tempPropStr;
                                }
                            }
                            // An entry is stored only when key, mapstr and prop are all present; a
                            // KeyMap missing any of them is skipped without error.
                            if (null != tempArray && tempArray.length > 0 && mapstr != null
                                    && key != null) {

                                tempIArray = new int[tempArray.length];
                                // Only the first character of key is used, cast to a short; for
                                // example key "a" gives 97.
                                Short charS = (short) key.charAt(0);
                                for (int iIndex = 0; iIndex < tempIArray.length; ++iIndex) {
                                    // Integer.decode accepts decimal, hex with 0x or #, and octal
                                    // with a leading 0, so "1,0x2" becomes {1, 2}; a malformed
                                    // number throws and ends loading.
                                    tempIArray[iIndex] = Integer
                                            .decode(tempArray[iIndex]);
                                }

                                fuzzyKeyMap.put(charS, new KeySequence(mapstr,
                                        tempIArray));
                            }
                            // Set after each KeyMap so that its closing END_TAG is consumed by the
                            // branch below and then cleared.
                            keyMapFlag = true;
                        }

                        continue;
                    } else if (type == XmlResourceParser.END_TAG) {

                        if (keyMapFlag) {

                            keyMapFlag = false;
                            continue;
                        }
                    }

                    if (innerLoop) {
                        continue;
                    }
                }
            } catch (NumberFormatException nfe) {
                // Any number or parse error stops loading. Entries put before the error stay in
                // the map, and because the map is no longer null it is not parsed again.
                return;
            } catch (XmlPullParserException e) {
                return;
            } catch (IOException e) {
                return;
            } finally {
                // Closing in finally releases the parser on success and on every error path.
                parser.close();
            }
        }

        @Override
        public List<ClassDictInfo> loadClassDicts() {
            return null;
        }

        @Override
        public HashMap<Short, KeySequence> get26KeyFuzzyKeyMap() {
            // Loads lazily on the first request; later calls return the same map without parsing
            // again.
            if (null == fuzzyKeyMap) {
                loadFuzzyKeyMap();
            }
            return fuzzyKeyMap;
        }

        @Override
        public String getCustomPhraseFullName() {
            // Builds the path from the app's private files directory plus "cphrase", for example
            // <filesDir>/cphrase.
            return appContext.getFilesDir() + File.separator + "cphrase";

        }

        @Override
        public AssetFileDescriptor getEnglishMapFd() {

            // openRawResourceFd opens a descriptor into the package's raw resource, and the caller
            // owns the returned descriptor.
            return appContext.getResources().openRawResourceFd(R.raw.py_map);
        }

        @Override
        public AssetFileDescriptor getInternalCustomPhraseFd() {

            return appContext.getResources().openRawResourceFd(
                    R.raw.cphrase_default);
        }

        @Override
        public String getLogFileName() {
            return smartCrashLogPath;
        }

        @Override
        public AssetFileDescriptor getPinyinMapFd() {

            return appContext.getResources().openRawResourceFd(R.raw.py_map);
        }

        @Override
        public int getShuangpinSetting() {
            // Read from Settings on every call, so a changed setting is seen on the engine's next
            // query.
            return Settings.getShuangpinSetting();
        }

        @Override
        public AssetFileDescriptor getSymbolsFd() {

            return appContext.getResources().openRawResourceFd(R.raw.key_sym);
        }

        @Override
        public String getUserDictFullName() {
            return Settings.getUserDictFullName(appContext);
        }

        @Override
        public boolean isPredictionEnable() {
            return Settings.isPredictionEnable();
        }

        @Override
        public int getFuzzyRules() {
            // Fixed at 0, so no fuzzy rules are reported to the engine whatever the settings hold.
            return 0;
        }

        @Override
        public AssetFileDescriptor getStrokeMapFd() {
            return null;
        }

        @Override
        public boolean isMemorySingleWordEnable() {
            return false;
        }

        @Override
        public String getHotWordFullName() {
            return null;
        }
    }
}
