/*
 * Checks whether a signed byte range is well-formed UTF-8. findMalformedIndex scans the range and
 * returns 0 when every sequence is complete and valid, or -1 on a malformed one. When a multi-byte
 * sequence is cut off at limit, it returns a packed state built by getTrailingCodePoint and
 * encodeTwoBytes.
 */
package com.oplus.omes.orp.envcheck.util;

public final class Utf8Utils {
    public static int encodeTwoBytes(int b1, int b2) {
        // As signed bytes, -12 is 0xF4, the highest allowed lead, and -65 is 0xBF, the highest
        // continuation byte.
        if (b1 > -12 || b2 > -65) {
            return -1;
        }
        return (b2 << 8) ^ b1;
    }

    public static int getTrailingCodePoint(byte[] bytesBuffer, int start, int limit) {
        byte byte0 = bytesBuffer[start - 1];
        // start is the index just after the lead byte, so limit - start counts the bytes present
        // after it; findMalformedIndex only passes 0 to 2.
        switch (limit - start) {
            case 0:
                return byte0 > -12 ? -1 : byte0;
            case 1:
                return encodeTwoBytes(byte0, bytesBuffer[start]);
            case 2:
                byte byte1 = bytesBuffer[start];
                byte byte2 = bytesBuffer[start + 1];
                if (byte0 <= -12 && byte1 <= -65 && byte2 <= -65) {
                    return (byte1 << 8) ^ byte0 ^ (byte2 << 16);
                }
                return -1;
            default:
                throw new AssertionError();
        }
    }

    public static int findMalformedIndex(byte[] bytesBuffer, int pos0, int limit) {
        int pos = pos0;
        // ASCII bytes are non-negative as signed bytes, so this fast path skips them.
        while (pos < limit && bytesBuffer[pos] >= 0) {
            pos++;
        }
        if (pos >= limit) {
            return 0;
        }
        while (true) {
            if (pos < limit) {
                int pos2 = pos + 1;
                int byte0 = bytesBuffer[pos];
                if (byte0 < 0) {
                    if (byte0 < -32) {
                        if (pos2 >= limit) {
                            return byte0;
                        }
                        // Leads below -62 (0xC2) are stray continuation bytes or overlong two-byte
                        // forms.
                        if (byte0 < -62 || bytesBuffer[pos2] > -65) {
                            break;
                        }
                        pos = pos2 + 1;
                    } else if (byte0 < -16) {
                        if (pos2 >= limit - 1) {
                            return getTrailingCodePoint(bytesBuffer, pos2, limit);
                        }
                        int pos22 = pos2 + 1;
                        int byte1 = bytesBuffer[pos2];
                        // Rejects a non-continuation second byte, overlong 0xE0 forms below 0xA0,
                        // and 0xED forms at or above 0xA0, which encode surrogates.
                        if (byte1 > -65 || ((byte0 == -32 && byte1 < -96) || (byte0 == -19 && byte1 >= -96))) {
                            break;
                        }
                        int pos3 = pos22 + 1;
                        if (bytesBuffer[pos22] > -65) {
                            break;
                        }
                        pos = pos3;
                    } else {
                        if (pos2 >= limit - 2) {
                            return getTrailingCodePoint(bytesBuffer, pos2, limit);
                        }
                        int pos23 = pos2 + 1;
                        int byte12 = bytesBuffer[pos2];
                        // A single shift test rejects leads above 0xF4 and second bytes that would
                        // give a code point outside U+10000 to U+10FFFF; for example, 0xF4
                        // followed by 0x90 yields 1 and fails.
                        if (byte12 <= -65 && ((byte0 << 28) + (byte12 + 112)) >> 30 == 0) {
                            int pos24 = pos23 + 1;
                            if (bytesBuffer[pos23] <= -65) {
                                pos = pos24 + 1;
                                if (bytesBuffer[pos24] <= -65) {
                                    continue;
                                }
                            }
                        }
                        break;
                    }
                } else {
                    pos = pos2;
                }
            } else {
                return 0;
            }
        }
        return -1;
    }
}
