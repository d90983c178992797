package com.selmetix.imlib;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.bean.WindIMMessage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class ConnectionTest extends WindTestCase {

    private final List<String> acks = new ArrayList<>();

    /** Answers the first poll with the given items, later polls with nothing, and records each ack. */
    private void serveSync(String first) {
        server.setDispatcher(new Dispatcher() {
            private boolean sent;

            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/message/ack")) {
                    acks.add(request.getBody().readUtf8());
                    return new MockResponse().setBody(envelope(200, "{}"));
                }
                String data = sent ? "{}" : first;
                sent = true;
                return new MockResponse().setBody(envelope(200, data));
            }
        });
    }

    private void auth() {
        client.connect(callback);
        client.auth(new Gson().fromJson("{'token':'tk','userId':7,'account':'me'}".replace('\'', '"'), ApiLoginResponse.class));
    }

    private static String rooms(List<WindIMMessage> messages) {
        StringBuilder out = new StringBuilder();
        for (WindIMMessage m : messages) {
            out.append(m.getMessageId()).append(m.isGroup() ? "g" : "p").append(m.getRoomId()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void pollDeliversByOnReceivedRulesAndAcknowledges() {
        serveSync("{'personal':[{'messageId':1,'messageType':1,'fromUserId':9,'toUserId':7},"
                + "{'messageId':2,'messageType':1,'fromUserId':7,'toUserId':9},"
                + "{'messageId':3,'messageType':50,'body':'{\\'messageId\\':4,\\'messageType\\':2,\\'groupId\\':5}'},"
                + "{'messageId':6,'messageType':101,'body':'e'}],"
                + "'group':[{'messageId':8,'messageType':1,'groupId':12,'fromUserId':9}]}");
        auth();
        await(() -> callback.messages.size() == 4 && !acks.isEmpty());
        assertEquals("1p9 2p9 8g12 4g5", rooms(callback.messages));
        assertEquals(1, callback.events.size());
        assertEquals(101, callback.events.get(0).getMessageType());
        assertEquals("[1,2,3,6,8]", acks.get(0));
    }
}
