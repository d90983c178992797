/*
 * The only group-specific step is the endpoint handed to the shared pipeline. Storing, uploading,
 * the final state and the "message_success" event all come from KitMessageSendDispatcher.send.
 */
package com.selmetix.imlib.dispatcher;

import com.selmetix.imlib.connect.http.callback.ApiFileUploadCallback;
import com.selmetix.imlib.connect.http.service.MessageService;
import com.selmetix.imlib.db.entity.MessageEntity;

/**
 * 群聊消息发送，与单聊只有发送接口不同
 */
public class KitGMessageSendDispatcher {

    public static void sendGMessage(MessageEntity entity, ApiFileUploadCallback callback) {
        KitMessageSendDispatcher.send(entity, callback, MessageService::sendGroupMessage);
    }
}
