/*
 * Result of a message sync, split into personal and group message lists. The two nested beans
 * share every field except the target: PersonalBean names a toUserId, GroupBean a groupId.
 * WindIMMessage has a single roomId in place of both, with an isGroup flag to tell them apart.
 */
package com.selmetix.imlib.api.response;

import java.util.ArrayList;
import java.util.List;

public class ApiSyncResponse {

    /**
     * Start as empty lists, so a newly constructed instance returns empty lists instead of null.
     */
    private List<PersonalBean> personal = new ArrayList<>();
    private List<GroupBean> group = new ArrayList<>();

    public List<PersonalBean> getPersonal() {
        return personal;
    }

    public List<GroupBean> getGroup() {
        return group;
    }

    public static class PersonalBean {

        private long messageId;
        private int messageType;
        private String body;
        private long createTime;
        private long fromUserId;
        private long toUserId;
        /**
         * Id of the message being replied to; a plain long, so it reads as 0 when never set.
         */
        private long replyMessageId;

        public long getMessageId() {
            return messageId;
        }

        public int getMessageType() {
            return messageType;
        }

        public String getBody() {
            return body;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getFromUserId() {
            return fromUserId;
        }

        public long getToUserId() {
            return toUserId;
        }

        public long getReplyMessageId() {
            return replyMessageId;
        }
    }

    public static class GroupBean {

        private long messageId;
        private int messageType;
        private String body;
        private long createTime;
        private long fromUserId;
        /**
         * Where PersonalBean has toUserId, this bean holds the group id.
         */
        private long groupId;
        private long replyMessageId;

        public long getMessageId() {
            return messageId;
        }

        public int getMessageType() {
            return messageType;
        }

        public String getBody() {
            return body;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getFromUserId() {
            return fromUserId;
        }

        public long getGroupId() {
            return groupId;
        }

        public long getReplyMessageId() {
            return replyMessageId;
        }
    }
}
