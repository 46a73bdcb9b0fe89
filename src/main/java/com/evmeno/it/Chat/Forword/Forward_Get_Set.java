package com.evmeno.it.Chat.Forword;

/**
 * One entry of Inbox/<me>/<id>: a user ("user") or a group ("group") with its last message, read
 * by the Inbox tab and as a forwarding target. count (unread messages) is kept only on group
 * entries; issend is kept only on the forward screen, it is not part of the stored entry.
 */
public class Forward_Get_Set {

    /**
     * The names match the keys Group_Chat_F writes to an Inbox entry; count is a string there,
     * e.g. "0".
     */
    public String id, name, pic, type, message, count, timestamp;
    public boolean issend;

    public Forward_Get_Set() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public boolean isIssend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }
}
