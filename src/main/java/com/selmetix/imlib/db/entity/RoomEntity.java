/*
 * Room entity for the "room" table holding a per-account room setting, the mute flag. Rows are
 * keyed by loginId, roomId and group, so a private and a group room with the same id are separate
 * rows.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;

@Entity(tableName = "room", primaryKeys = {"loginId", "roomId", "group"})
public class RoomEntity {
    private long loginId;
    private long roomId;
    private boolean group;
    private boolean mute;

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
