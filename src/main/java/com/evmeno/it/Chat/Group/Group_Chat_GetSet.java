/*
 * Holds one group message as eight public strings, read through getters; it has no setters and
 * checks nothing, so any field not set stays null.
 */
package com.evmeno.it.Chat.Group;

import java.io.Serializable;

/**
 * One message under Groups/<id>/Chat/<chat_id>. Serializable so it can travel to Forword_message_F
 * as "data_object".
 */
public class Group_Chat_GetSet implements Serializable {

    /**
     * All values, the timestamp included, are kept as text.
     */
    public String user_id, chat_id, user_name, user_pic,
            type, message, pic_url, timestamp;

    /**
     * Every field is null until it is assigned.
     */
    public Group_Chat_GetSet() {
    }

    public String getUser_id() {
        return user_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
