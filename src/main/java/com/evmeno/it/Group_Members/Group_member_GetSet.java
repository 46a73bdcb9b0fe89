/*
 * Holds one member's id, name, picture and role; the empty constructor and public fields let
 * Firebase's getValue mapping fill it.
 */
package com.evmeno.it.Group_Members;

/**
 * One Groups/<id>/Members/<uid> entry; the fields carry the stored keys.
 */
public class Group_member_GetSet {

    public String user_id, user_name, user_pic, role;

    public Group_member_GetSet() {
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getRole() {
        return role;
    }
}
