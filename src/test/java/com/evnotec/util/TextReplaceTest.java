package com.evnotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.httpmodule.http.entity.RecoverData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Text replacement (code → phrase) and custom words: the settings screen, cloud backup and the local export. */
@RunWith(RobolectricTestRunner.class)
public class TextReplaceTest {

    @Before
    public void openDatabase() {
        DBLitepalManager.getInstance().initDB(RuntimeEnvironment.getApplication());
        LitePal.getDatabase();
    }

    @After
    public void closeDatabase() {
        LitePal.close();
    }

    private static TextReplaceBean bean(String key, String name) {
        TextReplaceBean bean = new TextReplaceBean();
        bean.setKey(key);
        bean.setName(name);
        return bean;
    }

    /** Async work runs on the stand-in's thread and calls back on the main thread: run that until done. */
    private static void awaitCallbacks(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void addEditDeleteAndMapAsTheSettingsScreenDoes() throws Exception {
        final int[] results = new int[2];
        bean("wmsh", "我们是好朋友").saveAsync().listen(success -> results[0] = success ? 1 : -1);
        bean("nihk", "你好").save();
        awaitCallbacks(() -> results[0] != 0);
        assertEquals(1, results[0]);
        List<TextReplaceBean> all = DBLitepalManager.getInstance().getAllTextReplace();
        assertEquals(2, all.size());
        TextReplaceBean old = all.get(0);

        bean("wmsh", "我们是同学").updateAsync(old.getId()).listen(n -> results[1] += n);
        all.get(1).deleteAsync().listen(n -> results[1] += 10 * n);
        awaitCallbacks(() -> results[1] == 11);

        all = DBLitepalManager.getInstance().getAllTextReplace();
        assertEquals(1, all.size());
        assertEquals(old.getId(), all.get(0).getId());
        Map<String, String> map = DBLitepalManager.getInstance().getDataMap(all);
        assertEquals("我们是同学", map.get("wmsh"));
    }

    @Test
    public void backupJsonRestoresByUpsertingOnTheKey() throws Exception {
        bean("wmsh", "旧的").save();
        CustomWord word = new CustomWord();
        word.setWord("听说");
        word.saveOrUpdate("word = ?", "听说");

        // The payload UserCenterActivity.backupUserData builds, restored as recoverUserData does.
        JSONObject json = new JSONObject();
        json.put("dicrJsonContent", "听说,");
        json.put("textReplaceContent", new JSONArray(JsonParse.toJsonArray(
                java.util.Arrays.asList(bean("wmsh", "新的"), bean("abcd", "字母")))));
        RecoverData data = JsonParse.parseJson(json.toString(), RecoverData.class);
        for (TextReplaceBean b : data.getTextReplaceContent()) {
            b.saveOrUpdate("key = ?", b.getKey());
        }
        word = new CustomWord();
        word.setWord("听说");
        word.saveOrUpdate("word = ?", "听说");

        Map<String, String> map = DBLitepalManager.getInstance()
                .getDataMap(DBLitepalManager.getInstance().getAllTextReplace());
        assertEquals(2, map.size());
        assertEquals("新的", map.get("wmsh"));
        assertEquals(1, DBLitepalManager.getInstance().getAllCustomWord().size());
    }

    @Test
    public void localExportReadsBackTheSameEntries() throws Exception {
        bean("wmsh", "我们").save();
        bean("nihk", "你好").save();
        LocalPreservationManager manager = new LocalPreservationManager(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String json = manager.convertToJson(DBLitepalManager.getInstance().getAllTextReplace());
        assertTrue(manager.fileToWrite(json, false));

        LitePal.deleteAll(TextReplaceBean.class);
        List<TextReplaceBean> list = manager.readToFile(RuntimeEnvironment.getApplication());
        for (TextReplaceBean b : list) {
            b.save();
        }
        Map<String, String> map = DBLitepalManager.getInstance()
                .getDataMap(DBLitepalManager.getInstance().getAllTextReplace());
        assertEquals("我们", map.get("wmsh"));
        assertEquals("你好", map.get("nihk"));
    }
}
