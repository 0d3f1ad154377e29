package com.melroria;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroria.common.data.mode.NetworkConstants;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local HTTP server for the tests, which the app is pointed at: it answers each path with the
 * JSON a test gives it ("HTTP 500" answers with that status) and keeps the requests it gets as
 * "METHOD path params", the params as they arrived.
 */
public class TestServer {

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + (query != null ? query : body));
            String answer = answers.getOrDefault(path, "{}");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.startsWith("HTTP ") ? Integer.parseInt(answer.substring(5)) : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        NetworkConstants.API_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public TestServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The last request went to methodAndPath ("GET version/check.do") with these params among its own.
     */
    public String assertLastRequest(String methodAndPath, String... params) {
        String last = requests.get(requests.size() - 1);
        assertEquals(methodAndPath, last.substring(0, last.lastIndexOf(' ')));
        List<String> sent = Arrays.asList(last.substring(last.lastIndexOf(' ') + 1).split("&"));
        for (String param : params) assertTrue(last + " lacks " + param, sent.contains(param));
        return last;
    }

    /**
     * Runs the main looper until done holds: the answers arrive on Volley's threads.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The text of the dialog shown last, a ToastDialog from showText.
     */
    public static String toastText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * A Handler that keeps the last message it gets.
     */
    public static class Reply extends Handler {
        public Message message;

        public Reply() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            message = Message.obtain(msg);
        }

        public Message await() {
            TestServer.await(() -> message != null);
            return message;
        }
    }
}
