package com.evmeno.it.Chat.Forword;

/**
 * One entry of Inbox/<me>, read as a forwarding target. issend is kept only on this screen; it is
 * not part of the stored entry.
 */
public class Forward_Get_Set {

    public String id, name, pic, type;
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
