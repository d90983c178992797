/*
 * Pair of a group flag and a room id, both fixed at construction since no setters exist.
 */
package com.selmetix.imlib.bean.event;

/**
 * 会话变化，通过LiveEventBus "room_delete" 发送
 */
public class RoomEvent {

    private boolean group;
    private long roomId;

    public RoomEvent(boolean group, long roomId) {
        this.group = group;
        this.roomId = roomId;
    }

    public boolean isGroup() {
        return group;
    }

    public long getRoomId() {
        return roomId;
    }
}
