/*
 * Constants for reading a channel block: its ID, the UTF-8 content charset, a two-byte length
 * field, and an eight-byte V1 magic.
 */
package com.selteto.common.channel.common;

public class ChannelConstants {
    public static final int CHANNEL_BLOCK_ID = 0x881155ff;

    public static final String CONTENT_CHARSET = "UTF-8";
    public static final int SHORT_LENGTH = 2;
    public static final byte[] V1_MAGIC = new byte[]{108, 116, 108, 111, 118, 101, 122, 104};
}
