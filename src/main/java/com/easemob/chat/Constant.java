/*
 * Shared string constants: one message attribute key and two fixed item usernames.
 */
package com.easemob.chat;

public class Constant {
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";

}
