package com.lt.xd.game.bean;

/**
 * The player's role, kept by UserInfo.mRole.
 */
public class Role {
}
