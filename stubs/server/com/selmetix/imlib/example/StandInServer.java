// Stand-in for the IM server, written for this project's README example: a MockWebServer that answers the
// endpoints the example calls (register, own profile, send, sync, ack), computed from what it received.
package com.selmetix.imlib.example;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServer extends Dispatcher {

    private final Gson gson = new Gson();
    private final Map<String, Long> users = new HashMap<>();
    private final Map<Long, JsonObject> profiles = new HashMap<>();
    private final Map<Long, List<JsonObject>> inboxes = new HashMap<>();

    public MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(this);
        server.start();
        return server;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().split("\\?")[0];
        String text = request.getBody().readUtf8();
        if (path.equals("/api/user/register")) {
            return register(gson.fromJson(text, JsonObject.class));
        }
        Long userId = users.get(request.getHeader("token"));
        if (userId == null) {
            return reply(401, "token invalid", null);
        }
        switch (path) {
            case "/api/user/profile/mine":
                return reply(200, "ok", profiles.get(userId));
            case "/api/message/send":
                JsonObject sent = gson.fromJson(text, JsonObject.class);
                JsonObject item = new JsonObject();
                item.add("messageId", sent.get("messageId"));
                item.add("messageType", sent.get("messageType"));
                item.add("body", sent.get("body"));
                item.addProperty("createTime", System.currentTimeMillis());
                item.addProperty("fromUserId", userId);
                item.add("toUserId", sent.get("toId"));
                inbox(sent.get("toId").getAsLong()).add(item);
                return reply(200, "ok", null);
            case "/api/message/sync":
                JsonObject sync = new JsonObject();
                sync.add("personal", gson.toJsonTree(inbox(userId)));
                sync.add("group", new JsonArray());
                return reply(200, "ok", sync);
            case "/api/message/ack":
                List<Long> acked = new ArrayList<>();
                for (JsonElement id : gson.fromJson(text, JsonArray.class)) {
                    acked.add(id.getAsLong());
                }
                inbox(userId).removeIf(i -> acked.contains(i.get("messageId").getAsLong()));
                return reply(200, "ok", new JsonObject());
            default:
                return reply(404, "no such endpoint " + path, null);
        }
    }

    private MockResponse register(JsonObject account) {
        long userId = profiles.size() + 1;
        String token = UUID.randomUUID().toString();
        users.put(token, userId);
        JsonObject profile = new JsonObject();
        profile.addProperty("id", userId);
        profile.add("account", account.get("account"));
        profile.add("name", account.get("name"));
        profiles.put(userId, profile);
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        login.addProperty("userId", userId);
        login.add("account", account.get("account"));
        return reply(200, "ok", login);
    }

    private List<JsonObject> inbox(long userId) {
        return inboxes.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private MockResponse reply(int code, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return new MockResponse().setBody(gson.toJson(envelope));
    }
}
