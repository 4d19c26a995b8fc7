package com.netease.httpmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.netease.httpmodule.http.TokenManager;
import com.netease.httpmodule.http.entity.ServerResponse;
import com.netease.httpmodule.http.entity.UserInfo;
import com.netease.httpmodule.http.impl.HttpRequestdicts;
import com.netease.httpmodule.http.repository.UserRepository;

import net.evnotec.inputmethod.server.BackendStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The older version's HTTP module against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpModuleJobsTest {
    private static final String PHONE = "13800000001";
    private static BackendStandIn server;
    private Application app;
    private UserRepository repository;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendStandIn.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TokenManager.init(app);
        server.addAccount(PHONE, "secret-1", "老用户");
        repository = new UserRepository();
    }

    /** Waits on the main looper for the repository's callback, as the screens receive it. */
    private static <T> ServerResponse<T> await(Consumer<AtomicReference<ServerResponse<T>>> call) throws Exception {
        AtomicReference<ServerResponse<T>> result = new AtomicReference<>();
        call.accept(result);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private void logIn() throws Exception {
        ServerResponse<Map<String, Object>> r = await(ref -> repository.login(PHONE, "secret-1", ref::set));
        assertEquals(0, r.getCode());
        TokenManager.getInstance().save((String) r.getData().get("token"));
    }

    @Test
    public void logInChecksThePasswordAndAnswersTokenAndUser() throws Exception {
        ServerResponse<Map<String, Object>> wrong = await(ref -> repository.login(PHONE, "secret-2", ref::set));
        assertNotEquals(0, wrong.getCode());
        assertEquals("手机号或密码错误", wrong.getMsg());

        ServerResponse<Map<String, Object>> r = await(ref -> repository.login(PHONE, "secret-1", ref::set));
        assertEquals(0, r.getCode());
        assertFalse(((String) r.getData().get("token")).isEmpty());
        assertEquals("老用户", ((Map<?, ?>) r.getData().get("user")).get("nickname"));
    }

    @Test
    public void userInfoIsTheLoggedInUser() throws Exception {
        logIn();
        ServerResponse<UserInfo> r = await(ref -> repository.getUserInfo(ref::set));
        assertEquals(0, r.getCode());
        assertEquals(PHONE, r.getData().getPhone());
        assertEquals("老用户", r.getData().getNickname());
    }

    @Test
    public void savedDictComesBackWithItsTime() throws Exception {
        logIn();
        String json = "{\"dicrJsonContent\":\"你好,世界,\",\"textReplaceContent\":[]}";
        ServerResponse<String> saved = repository.backup(json);
        assertEquals(0, saved.getCode());

        ServerResponse<Map<String, String>> back = repository.recover();
        assertEquals(0, back.getCode());
        assertEquals(json, back.getData().get("content"));
        ServerResponse<Map<String, String>> time = await(ref -> repository.lastRecoverTime(ref::set));
        assertNotNull(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(time.getData().get("time")));
    }

    @Test
    public void staleTokenAsksToLogInAgain() throws Exception {
        logIn();
        server.expireTokens(PHONE);
        ServerResponse<UserInfo> info = await(ref -> repository.getUserInfo(ref::set));
        assertEquals(403, info.getCode());
        assertEquals(403, repository.recover().getCode());
    }

    @Test
    public void wordBankOfTheChosenCityIsDownloaded() throws Exception {
        byte[] words = "南京 nanjing\n新街口 xinjiekou\n".getBytes(StandardCharsets.UTF_8);
        server.addWordBank("华东", "江苏", "南京", words);
        List<Object> done = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> done.add(msg.what + ":" + msg.obj));

        new HttpRequestdicts(app, "WordBank/华东/江苏/南京", "南京", handler);
        new HttpRequestdicts(app, "WordBank/华东/江苏/苏州", "苏州", handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(words, Files.readAllBytes(new File(HttpRequestdicts.ROOTPATH, "南京.txt").toPath()));
        assertFalse(new File(HttpRequestdicts.ROOTPATH, "苏州.txt").exists());
        assertEquals(List.of("2:南京"), done);
    }
}
