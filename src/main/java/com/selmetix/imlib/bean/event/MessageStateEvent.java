/*
 * Carries a list of message ids in one event so several messages can be reported together; the
 * setter stores the list reference it is given.
 */
package com.selmetix.imlib.bean.event;

import java.util.List;

/**
 * 消息发送状态变化，通过LiveEventBus "message_success" 发送
 */
public class MessageStateEvent {

    private List<Long> messageIds;

    public List<Long> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<Long> messageIds) {
        this.messageIds = messageIds;
    }
}
