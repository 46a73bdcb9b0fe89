/*
 * Serializable user record that Firebase fills field by field through its empty constructor, and
 * that screens pass to each other as an intent extra.
 */
package com.evmeno.it.Models;

import java.io.Serializable;

public class Users_get_set implements Serializable {

    public String user_id, user_name, user_email, user_status,
            user_pic, user_gender, user_dob, user_country,
            user_city, notification, role, token, sender_id,
            friend_status,number;
    public Boolean online;
    public boolean is_seleted,isexists;
    public int imagecolor;

    public Users_get_set() {
    }
}
