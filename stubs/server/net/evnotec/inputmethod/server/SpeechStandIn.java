/**
 * Stand-in for the two WebSocket speech servers the app's SVIP engines talk to (Qwen: JSON start,
 * binary PCM, JSON stop; Sauc: the gzip binary frames of SaucProtocol), on localhost, on OkHttp's
 * MockWebServer. It recognizes nothing: once audio frames have arrived it answers with the text the
 * run or test sets as what was said (system property {@code evnotec.said}); with nothing set it
 * answers an empty result, as the servers do for silence. It accepts only the ASR tokens the backend
 * stand-in issued (to SVIP accounts) and forwards every other request to that backend, so the one
 * setting {@code evnotec.server} points the app at both (Sauc's fixed URL reaches it through the
 * app's ServerOverrideInterceptor; Qwen's URL comes in the token answer).
 */
package net.evnotec.inputmethod.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class SpeechStandIn {
    static final String SAUC_PATH = "/api/v3/sauc/bigmodel_nostream";
    private final MockWebServer server = new MockWebServer();
    private final OkHttpClient forward = new OkHttpClient();
    private final BackendStandIn backend;

    private SpeechStandIn(BackendStandIn backend) {
        this.backend = backend;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return SpeechStandIn.this.dispatch(request);
            }
        });
    }

    /** Starts on a free port in front of the backend stand-in and points the app at it ({@code evnotec.server}). */
    public static SpeechStandIn startForApp(BackendStandIn backend) throws IOException {
        SpeechStandIn s = new SpeechStandIn(backend);
        s.server.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("evnotec.server", "http://localhost:" + s.server.getPort());
        return s;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    private static String said() {
        return System.getProperty("evnotec.said", "");
    }

    private MockResponse dispatch(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        if (!"websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
            return forward(r);
        }
        if (path.equals(BackendStandIn.QWEN_ASR_PATH)) {
            String auth = r.getHeader("Authorization");
            return auth != null && auth.startsWith("Bearer ") && backend.asrTokenValid(auth.substring(7))
                    ? new MockResponse().withWebSocketUpgrade(new QwenSession()) : new MockResponse().setResponseCode(401);
        }
        if (path.equals(SAUC_PATH)) {
            String key = r.getHeader("X-Api-Access-Key");
            return BackendStandIn.SAUC_APP_ID.equals(r.getHeader("X-Api-App-Key"))
                    && key != null && key.startsWith("Jwt; ") && backend.asrTokenValid(key.substring(5))
                    ? new MockResponse().withWebSocketUpgrade(new SaucSession()) : new MockResponse().setResponseCode(401);
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Hands a plain HTTP request to the backend stand-in unchanged and returns its answer. */
    private MockResponse forward(RecordedRequest r) {
        Headers.Builder headers = new Headers.Builder();
        for (String name : r.getHeaders().names()) {
            if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")
                    && !name.equalsIgnoreCase("Connection") && !name.equalsIgnoreCase("Accept-Encoding")) {
                for (String value : r.getHeaders().values(name)) {
                    headers.add(name, value);
                }
            }
        }
        boolean hasBody = !r.getMethod().equals("GET") && !r.getMethod().equals("HEAD");
        Request request = new Request.Builder().url(backend.baseUrl() + r.getPath()).headers(headers.build())
                .method(r.getMethod(), hasBody ? RequestBody.create(r.getBody().readByteArray(), null) : null).build();
        try (Response response = forward.newCall(request).execute()) {
            MockResponse answer = new MockResponse().setResponseCode(response.code());
            String type = response.header("Content-Type");
            if (type != null) {
                answer.setHeader("Content-Type", type);
            }
            return answer.setBody(new Buffer().write(response.body().bytes()));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(502);
        }
    }

    /** Qwen: {"type":"start"}, binary PCM, {"type":"stop"}; answers {"type":"final","result":{"text":...}} or an error frame. */
    private static final class QwenSession extends WebSocketListener {
        private boolean started;
        private long audioBytes;

        @Override
        public void onMessage(WebSocket ws, String text) {
            String type = JsonParser.parseString(text).getAsJsonObject().get("type").getAsString();
            if (type.equals("start")) {
                started = true;
            } else if (type.equals("stop")) {
                if (!started) {
                    ws.send(error("bad_request", "未收到开始消息"));
                    return;
                }
                JsonObject result = new JsonObject();
                result.addProperty("text", audioBytes > 0 ? said() : "");
                JsonObject answer = new JsonObject();
                answer.addProperty("type", "final");
                answer.add("result", result);
                ws.send(answer.toString());
            } else {
                ws.send(error("bad_request", "未知消息类型"));
            }
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            if (!started) {
                ws.send(error("bad_request", "未收到开始消息"));
                return;
            }
            audioBytes += bytes.size();
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        private static String error(String code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            JsonObject frame = new JsonObject();
            frame.addProperty("type", "error");
            frame.add("error", error);
            return frame.toString();
        }
    }

    /**
     * Sauc: a full client request (type 1, gzip JSON), then audio-only requests (type 2, gzip PCM), the
     * last one flagged; answers the last one with a full server response (type 9) flagged last, or an
     * error frame (type 15).
     */
    private static final class SaucSession extends WebSocketListener {
        private boolean configured;
        private long audioBytes;

        @Override
        public void onMessage(WebSocket ws, ByteString frame) {
            ByteBuffer in = ByteBuffer.wrap(frame.toByteArray());
            int headerSize = (in.get(0) & 0x0F) * 4;
            int type = (in.get(1) >> 4) & 0x0F;
            int flags = in.get(1) & 0x0F;
            in.position(headerSize);
            int seq = (flags & 0x01) != 0 ? in.getInt() : 0;
            byte[] payload = new byte[in.getInt()];
            in.get(payload);
            if (type == 0x1) {
                configured = JsonParser.parseString(new String(gunzip(payload), StandardCharsets.UTF_8))
                        .getAsJsonObject().has("audio");
                if (!configured) {
                    ws.send(error(45000001, "请求缺少 audio 参数"));
                }
            } else if (type == 0x2 && !configured) {
                ws.send(error(45000001, "未收到首包"));
            } else if (type == 0x2) {
                audioBytes += gunzip(payload).length;
                if ((flags & 0x02) != 0) {
                    JsonObject result = new JsonObject();
                    result.addProperty("text", audioBytes > 0 ? said() : "");
                    JsonObject answer = new JsonObject();
                    answer.add("result", result);
                    byte[] body = gzip(answer.toString().getBytes(StandardCharsets.UTF_8));
                    ws.send(ByteString.of(ByteBuffer.allocate(12 + body.length)
                            .put(new byte[]{0x11, (byte) 0x93, 0x11, 0}).putInt(seq).putInt(body.length).put(body).array()));
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        private static ByteString error(int code, String message) {
            byte[] body = gzip(message.getBytes(StandardCharsets.UTF_8));
            return ByteString.of(ByteBuffer.allocate(12 + body.length)
                    .put(new byte[]{0x11, (byte) 0xF0, 0x11, 0}).putInt(code).putInt(body.length).put(body).array());
        }
    }

    private static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) {
        if (data.length == 0) {
            return data;
        }
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return gz.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
