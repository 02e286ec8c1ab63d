/*
 * Performs the same decoding as CustomAlgDecoder and is the variant the course and licence
 * decryptors use. Values 0..255 are substituted nibble by nibble through decodeTable, full groups
 * of four are shuffled and rotated, and any leftovers are only substituted.
 */
package com.raldabex.base.encryption;

public class CustomeAlgDecoder {
    private short[] decodeTable = {0, 2, 1, 3, 8, 10, 9, 11, 4, 6, 5, 7, 12, 14, 13, 15};

    /* Rotates an 8-bit quantity left. */
    private short ROTL(short x, short n) {
        return (short) (((x << n) | (x >> (8 - n))) & 0xFF);
    }

    /* Rotates an 8-bit quantity right. */
    private short ROTR(short x, short n) {
        return (short) (((x >> n) | (x << (8 - n))) & 0xFF);
    }

    /* This returns the original byte. */
    private short DECODE_BYTE(short b) {
        // b must lie in 0..255, because both b >> 4 and b & 0xF index the 16-entry table.
        return (short) (((decodeTable[b >> 4] << 4) | (decodeTable[b & 0xF])) & 0xFF);
    }

    /**
     * bufSize must not exceed buf.length. Grouping always starts at index 0, so a buffer decoded
     * in pieces split at an offset not divisible by four gives different bytes.
     */
    public byte[] decode(short[] buf, int bufSize) {
        short a, b, c, d;
        int index = 0;
        byte[] result = new byte[bufSize];

        int count = bufSize;

        while (count != 0) {
            // Output slot 0 takes input 1 rotated left by 1, slot 1 takes input 0 rotated left by
            // 3, slot 2 takes input 3 rotated right by 2, and slot 3 takes input 2 rotated right
            // by 4.
            if (count >= 4) {
                a = buf[index + 1];
                a = DECODE_BYTE(a);
                a = ROTL(a, (short) 1);
                b = buf[index];
                b = DECODE_BYTE(b);
                b = ROTL(b, (short) 3);
                c = buf[index + 3];
                c = DECODE_BYTE(c);
                c = ROTR(c, (short) 2);
                d = buf[index + 2];
                d = DECODE_BYTE(d);
                d = ROTR(d, (short) 4);

                result[index] = (byte) a;
                result[index + 1] = (byte) b;
                result[index + 2] = (byte) c;
                result[index + 3] = (byte) d;

                count -= 4;
                index += 4;
            } else {
                if (count >= 1)
                    result[index] = (byte) DECODE_BYTE(buf[index]);

                if (count >= 2)
                    result[index + 1] = (byte) DECODE_BYTE(buf[index + 1]);

                if (count >= 3)
                    result[index + 2] = (byte) DECODE_BYTE(buf[index + 2]);

                count = 0;
            }
        }

        return result;
    }
}
