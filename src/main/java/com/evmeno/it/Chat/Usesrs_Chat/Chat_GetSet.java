/*
 * Holds one one-to-one message as nine public strings. Chat_Activity fills one from each snapshot
 * with getValue(Chat_GetSet.class), which relies on this no-argument constructor.
 */
package com.evmeno.it.Chat.Usesrs_Chat;

import java.io.Serializable;

/**
 * One message under chat/<a>-<b>/<chat_id>. Serializable so it can travel to Forword_message_F as
 * "data_object".
 */
public class Chat_GetSet implements Serializable {

    /**
     * status is "0" when sent and "1" once seen, with time then set to the seen time; type
     * "delete" marks a deleted message; pic_url is "none" while an image uploads.
     */
    public String sender_id, chat_id, text, type,
            pic_url, status, time, sender_name, timestamp;

    public Chat_GetSet() {
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getChat_id() {
        return chat_id;
    }
}
