/*
 * Data holder for a group: id, name, avatar, type, member count and its members as DuetInfo2
 * entries.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import java.util.List;

public final class GroupInfo {
    public String groupId;
    public String groupName;
    public String groupAvatar;
    public String groupType;
    public int memberCount;
    public List<DuetInfo2> members;
}
