/*
 * Static, process-wide holder for login and account strings, a fixed server id and the current
 * Role.
 */
package com.lt.xd.game.platform;

import com.lt.xd.game.bean.Role;

class UserInfo {
    public static String access_token = "";
    public static String channelOid = "";
    public static String userName = "";
    public static String gameUid = "";
    public static String extension = "";
    public static final int serverId = 40010;
    public static Role mRole;
}
