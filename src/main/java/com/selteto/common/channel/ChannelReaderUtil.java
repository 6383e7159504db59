/*
 * Opens the installed APK read-only, finds its end of central directory record, and then tries two
 * channel sources in turn. The first is a value stored under CHANNEL_BLOCK_ID inside the APK
 * signing block, just before the central directory. The second is a trailer at the end of the zip
 * comment. A short file, a bad magic, an out-of-range size or an I/O error ends in null rather
 * than an exception.
 */
package com.selteto.common.channel;

import android.content.Context;

import com.selteto.common.SDKLog;
import com.selteto.common.channel.common.ChannelConstants;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads the channel written into the installed APK: the ID-value pair CHANNEL_BLOCK_ID of the APK
 * signing block, else the channel at the end of the zip comment. All numbers are little-endian,
 * as in the zip format.
 */
public class ChannelReaderUtil {
    private static final String TAG = "ChannelReaderUtil";
    /**
     * The fixed part of the record: a 4-byte signature, four 2-byte disk and entry counts, a
     * 4-byte central directory size, a 4-byte offset and a 2-byte comment length.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes();

    /**
     * @return the channel, or null when the APK has none or cannot be read
     */
    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        // try-with-resources closes the file on every path, the early null returns included.
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            ByteBuffer eocd = findEocd(apk);
            if (eocd == null) {
                return null;
            }
            // The signing block wins when both sources hold a channel.
            byte[] channel = readSigningBlockValue(apk, eocd);
            if (channel == null) {
                channel = readCommentChannel(eocd);
            }
            return channel == null ? null : new String(channel, ChannelConstants.CONTENT_CHARSET);
        } catch (Exception e) {
            SDKLog.w(TAG, "read channel from " + apkPath + ": " + e);
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile apk, long position, int size) throws Exception {
        byte[] bytes = new byte[size];
        apk.seek(position);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The end of central directory record (at its start), found from the end of the file past a
     * comment of up to 65535 bytes.
     */
    private static ByteBuffer findEocd(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        if (length < EOCD_SIZE) {
            return null;
        }
        // The window is the record plus the largest possible comment. A 1,000,000-byte file reads
        // its last 65557 bytes; a 100-byte file reads all 100.
        int tailSize = (int) Math.min(length, EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(apk, length - tailSize, tailSize);
        // Scanning backward from the last place a record can start finds the one nearest the file
        // end first.
        for (int pos = tailSize - EOCD_SIZE; pos >= 0; pos--) {
            // A match also needs its comment length to reach exactly the file end, which rejects
            // the magic appearing by chance inside a comment. With tailSize 65557 and a hit at
            // 65535, the comment must be 0 bytes.
            if (tail.getInt(pos) == EOCD_MAGIC && (tail.getShort(pos + 20) & 0xffff) == tailSize - pos - EOCD_SIZE) {
                tail.position(pos);
                // slice starts the buffer at the record, so callers use record-relative offsets.
                // slice drops the byte order, so it is set again.
                return tail.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return null;
    }

    private static byte[] readSigningBlockValue(RandomAccessFile apk, ByteBuffer eocd) throws Exception {
        // Offset 16 holds the central directory offset, masked to read it as unsigned 32 bits.
        long cdOffset = eocd.getInt(16) & 0xffffffffL;
        // A signing block needs its 24-byte footer and its leading 8-byte size field before the
        // central directory.
        if (cdOffset < 24 + 8) {
            return null;
        }
        // 中央目录前：块大小(8) + 魔数(16)
        ByteBuffer footer = read(apk, cdOffset - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        // The size counts everything after the leading size field, so the block starts at cdOffset
        // - blockSize - 8. The upper bound keeps that start inside the file.
        long blockSize = footer.getLong(0);
        if (!Arrays.equals(magic, SIG_BLOCK_MAGIC) || blockSize < 24 || blockSize > cdOffset - 8) {
            return null;
        }
        // This read skips the leading size field and stops before the footer, leaving only the
        // ID-value pairs. For example, blockSize 4096 with cdOffset 100000 reads 4072 bytes from
        // 95904.
        ByteBuffer pairs = read(apk, cdOffset - blockSize, (int) (blockSize - 24));
        // Each pair starts with an 8-byte length and a 4-byte ID, so fewer than 12 bytes cannot
        // hold another pair.
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            // The length covers the ID and the value, so it must be at least 4 and fit in what
            // remains. One malformed pair abandons the whole block.
            if (pairLength < 4 || pairLength > pairs.remaining()) {
                return null;
            }
            int id = pairs.getInt();
            // The value is the pair length less the 4-byte ID.
            byte[] value = new byte[(int) pairLength - 4];
            pairs.get(value);
            // The first pair with the channel ID is returned; later pairs are not read.
            if (id == ChannelConstants.CHANNEL_BLOCK_ID) {
                return value;
            }
        }
        return null;
    }

    /**
     * A comment ending with the channel, its length as a short and V1_MAGIC.
     */
    private static byte[] readCommentChannel(ByteBuffer eocd) {
        // Offset 20 holds the comment length as unsigned 16 bits, and the comment follows the
        // 22-byte record.
        int commentLength = eocd.getShort(20) & 0xffff;
        byte[] magic = ChannelConstants.V1_MAGIC;
        // The comment ends with the channel, then the length field, then the magic. A 40-byte
        // comment with a trailer of t bytes and a 10-byte channel yields bytes 30 - t up to 40 -
        // t.
        int trailer = ChannelConstants.SHORT_LENGTH + magic.length;
        if (commentLength < trailer) {
            return null;
        }
        byte[] comment = new byte[commentLength];
        eocd.position(EOCD_SIZE);
        eocd.get(comment);
        if (!Arrays.equals(Arrays.copyOfRange(comment, commentLength - magic.length, commentLength), magic)) {
            return null;
        }
        // The length is read little-endian from just before the magic.
        ByteBuffer lengthBuffer = ByteBuffer.wrap(comment, commentLength - trailer, ChannelConstants.SHORT_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        int channelLength = lengthBuffer.getShort() & 0xffff;
        // A stated length longer than the bytes before the trailer means there is no valid
        // channel.
        if (channelLength > commentLength - trailer) {
            return null;
        }
        // Any comment bytes before the channel are ignored.
        return Arrays.copyOfRange(comment, commentLength - trailer - channelLength, commentLength - trailer);
    }
}
