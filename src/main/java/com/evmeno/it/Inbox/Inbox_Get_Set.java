package com.evmeno.it.Inbox;

/**
 * One entry of Inbox/<me>/<id>: a user ("user") or a group ("group") with its last message.
 * count (unread messages) is kept only on group entries.
 */
public class Inbox_Get_Set {

    public String id, name, pic, message, count, type, timestamp;

    public Inbox_Get_Set() {
    }
}
