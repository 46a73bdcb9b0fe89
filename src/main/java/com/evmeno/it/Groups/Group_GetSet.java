/*
 * Plain Serializable record of one group, filled by direct field assignment.
 */
package com.evmeno.it.Groups;

import java.io.Serializable;

public class Group_GetSet implements Serializable {
    public String id, name, owner_id, type;
    public int imageColor;
}
