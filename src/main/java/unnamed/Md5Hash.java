/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. hashString
 * runs reset, update and finish in that order over static state: state holds the four chaining
 * words, count the input length in bits, and buffer the bytes of a partly filled 64-byte block.
 * update feeds each full block to transformBlock, finish pads the input and appends its bit
 * length, and encode writes the state out as digestBytes. All of this state is static and shared
 * by every call, so one hash must complete before another begins.
 */
package unnamed;

public final class Md5Hash {
    /**
     * Padding source: a single set high bit followed by zeros. finish takes only as many bytes as
     * needed to reach 56 modulo 64.
     */
    private static final byte[] PADDING = new byte[]{-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static long[] state = new long[4];
    /**
     * Bit count of the input so far, with the low word in count[0] and the carry word in count[1].
     */
    private static long[] count = new long[2];
    private static byte[] buffer = new byte[64];
    private static String result;
    private static byte[] digestBytes = new byte[16];

    public static String hashString(String text) {
        reset();
        // getBytes uses the platform default charset, so non-ASCII text can hash differently where
        // defaults differ.
        byte[] bytes = text.getBytes();
        update(bytes, bytes.length);
        finish();
        result = "";

        // The 16 digest bytes become two hex digits each, in byte order, giving 32 characters.
        for (int i = 0; i < 16; ++i) {
            result = result.concat(toHex(digestBytes[i]));
        }

        return result;
    }

    private static void reset() {
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    private static long roundF(long x, long y, long z) {
        return x & y | ~x & z;
    }

    private static long roundG(long x, long y, long z) {
        return x & z | y & ~z;
    }

    private static long roundH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    private static long roundI(long x, long y, long z) {
        return y ^ (x | ~z);
    }

    /**
     * Adds the round function, the message word and the constant to a, rotates the low 32 bits
     * left by shift, then adds b. Only the low 32 bits of any value matter here. The int cast
     * drops higher bits before the rotate, and encode masks them off at the end, so the extra bits
     * the longs can carry never reach the digest.
     */
    private static long stepF(long a, long b, long c, long d, long x, long shift, long constant) {
        return ((int) (a + (roundF(b, c, d) + x + constant)) << (int) shift | (int) (a + (roundF(b, c, d) + x + constant)) >>> (int) (32L - shift)) + b;
    }

    private static long stepG(long a, long b, long c, long d, long x, long shift, long constant) {
        return ((int) (a + (roundG(b, c, d) + x + constant)) << (int) shift | (int) (a + (roundG(b, c, d) + x + constant)) >>> (int) (32L - shift)) + b;
    }

    private static long stepH(long a, long b, long c, long d, long x, long shift, long constant) {
        return ((int) (a + (roundH(b, c, d) + x + constant)) << (int) shift | (int) (a + (roundH(b, c, d) + x + constant)) >>> (int) (32L - shift)) + b;
    }

    private static long stepI(long a, long b, long c, long d, long x, long shift, long constant) {
        return ((int) (a + (roundI(b, c, d) + x + constant)) << (int) shift | (int) (a + (roundI(b, c, d) + x + constant)) >>> (int) (32L - shift)) + b;
    }

    private static void update(byte[] input, int length) {
        int i;
        byte[] block = new byte[64];
        // Byte offset already filled in buffer, found as bits to bytes modulo 64. After 70 bytes,
        // count[0] is 560 and index is 6.
        int index = (int) (count[0] >>> 3) & 63;
        // Adds the new bits to the low word and carries into count[1] when the sum wraps below the
        // amount added.
        if ((count[0] += length << 3) < (length << 3)) {
            ++count[1];
        }

        // Carries the bits of length times 8 that do not fit in 32 bits.
        count[1] += length >>> 29;
        int partLength = 64 - index;
        // Example: index 6 and 100 new bytes give partLength 58. The first 58 bytes complete
        // buffer and are transformed, and the loop runs no full block since 58 plus 63 is not
        // below 100. The last 42 bytes go to buffer at offset 0.
        if (length >= partLength) {
            copyBytes(buffer, input, index, 0, partLength);
            transformBlock(buffer);

            for (i = partLength; i + 63 < length; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transformBlock(block);
            }

            index = 0;
        }
        else {
            i = 0;
        }

        // Keeps the unprocessed tail for the next update or finish; when no block was completed,
        // it is appended at the current index.
        copyBytes(buffer, input, index, i, length - i);
    }

    private static void finish() {
        byte[] bits = new byte[8];
        // The length is encoded before padding because the two update calls below also increase
        // count.
        encode(bits, count, 8);
        int index = (int) (count[0] >>> 3) & 63;
        // Pads to 56 modulo 64 so the 8 length bytes end a block. Input of 3 bytes gives index 3
        // and 53 padding bytes. Index 60 needs 60 bytes to reach 120, and adding 8 gives 128.
        int padLength = index < 56 ? 56 - index : 120 - index;
        update(PADDING, padLength);
        update(bits, 8);
        encode(digestBytes, state, 16);
    }

    private static void copyBytes(byte[] dest, byte[] src, int destPos, int srcPos, int length) {
        for (int i = 0; i < length; ++i) {
            dest[destPos + i] = src[srcPos + i];
        }

    }

    /**
     * Processes one 64-byte block by decoding it into sixteen 32-bit words and running four rounds
     * of sixteen steps with F, G, H and I. Each round reads the words in its own order and uses
     * its own shift amounts. The results are then added into state, so each block chains onto the
     * previous one.
     */
    private static void transformBlock(byte[] block) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];
        decode(x, block, 64);
        a = stepF(a, b, c, d, x[0], 7L, 3614090360L);
        d = stepF(d, a, b, c, x[1], 12L, 3905402710L);
        c = stepF(c, d, a, b, x[2], 17L, 606105819L);
        b = stepF(b, c, d, a, x[3], 22L, 3250441966L);
        a = stepF(a, b, c, d, x[4], 7L, 4118548399L);
        d = stepF(d, a, b, c, x[5], 12L, 1200080426L);
        c = stepF(c, d, a, b, x[6], 17L, 2821735955L);
        b = stepF(b, c, d, a, x[7], 22L, 4249261313L);
        a = stepF(a, b, c, d, x[8], 7L, 1770035416L);
        d = stepF(d, a, b, c, x[9], 12L, 2336552879L);
        c = stepF(c, d, a, b, x[10], 17L, 4294925233L);
        b = stepF(b, c, d, a, x[11], 22L, 2304563134L);
        a = stepF(a, b, c, d, x[12], 7L, 1804603682L);
        d = stepF(d, a, b, c, x[13], 12L, 4254626195L);
        c = stepF(c, d, a, b, x[14], 17L, 2792965006L);
        b = stepF(b, c, d, a, x[15], 22L, 1236535329L);
        a = stepG(a, b, c, d, x[1], 5L, 4129170786L);
        d = stepG(d, a, b, c, x[6], 9L, 3225465664L);
        c = stepG(c, d, a, b, x[11], 14L, 643717713L);
        b = stepG(b, c, d, a, x[0], 20L, 3921069994L);
        a = stepG(a, b, c, d, x[5], 5L, 3593408605L);
        d = stepG(d, a, b, c, x[10], 9L, 38016083L);
        c = stepG(c, d, a, b, x[15], 14L, 3634488961L);
        b = stepG(b, c, d, a, x[4], 20L, 3889429448L);
        a = stepG(a, b, c, d, x[9], 5L, 568446438L);
        d = stepG(d, a, b, c, x[14], 9L, 3275163606L);
        c = stepG(c, d, a, b, x[3], 14L, 4107603335L);
        b = stepG(b, c, d, a, x[8], 20L, 1163531501L);
        a = stepG(a, b, c, d, x[13], 5L, 2850285829L);
        d = stepG(d, a, b, c, x[2], 9L, 4243563512L);
        c = stepG(c, d, a, b, x[7], 14L, 1735328473L);
        b = stepG(b, c, d, a, x[12], 20L, 2368359562L);
        a = stepH(a, b, c, d, x[5], 4L, 4294588738L);
        d = stepH(d, a, b, c, x[8], 11L, 2272392833L);
        c = stepH(c, d, a, b, x[11], 16L, 1839030562L);
        b = stepH(b, c, d, a, x[14], 23L, 4259657740L);
        a = stepH(a, b, c, d, x[1], 4L, 2763975236L);
        d = stepH(d, a, b, c, x[4], 11L, 1272893353L);
        c = stepH(c, d, a, b, x[7], 16L, 4139469664L);
        b = stepH(b, c, d, a, x[10], 23L, 3200236656L);
        a = stepH(a, b, c, d, x[13], 4L, 681279174L);
        d = stepH(d, a, b, c, x[0], 11L, 3936430074L);
        c = stepH(c, d, a, b, x[3], 16L, 3572445317L);
        b = stepH(b, c, d, a, x[6], 23L, 76029189L);
        a = stepH(a, b, c, d, x[9], 4L, 3654602809L);
        d = stepH(d, a, b, c, x[12], 11L, 3873151461L);
        c = stepH(c, d, a, b, x[15], 16L, 530742520L);
        b = stepH(b, c, d, a, x[2], 23L, 3299628645L);
        a = stepI(a, b, c, d, x[0], 6L, 4096336452L);
        d = stepI(d, a, b, c, x[7], 10L, 1126891415L);
        c = stepI(c, d, a, b, x[14], 15L, 2878612391L);
        b = stepI(b, c, d, a, x[5], 21L, 4237533241L);
        a = stepI(a, b, c, d, x[12], 6L, 1700485571L);
        d = stepI(d, a, b, c, x[3], 10L, 2399980690L);
        c = stepI(c, d, a, b, x[10], 15L, 4293915773L);
        b = stepI(b, c, d, a, x[1], 21L, 2240044497L);
        a = stepI(a, b, c, d, x[8], 6L, 1873313359L);
        d = stepI(d, a, b, c, x[15], 10L, 4264355552L);
        c = stepI(c, d, a, b, x[6], 15L, 2734768916L);
        b = stepI(b, c, d, a, x[13], 21L, 1309151649L);
        a = stepI(a, b, c, d, x[4], 6L, 4149444226L);
        d = stepI(d, a, b, c, x[11], 10L, 3174756917L);
        c = stepI(c, d, a, b, x[2], 15L, 718787259L);
        b = stepI(b, c, d, a, x[9], 21L, 3951481745L);
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes each long's low 32 bits as four bytes, least significant first. length counts output
     * bytes, so 16 bytes take four words.
     */
    private static void encode(byte[] output, long[] input, int length) {
        int j = 0;

        for (int i = 0; i < length; i += 4) {
            output[i] = (byte) (input[j] & 255L);
            output[i + 1] = (byte) (input[j] >>> 8 & 255L);
            output[i + 2] = (byte) (input[j] >>> 16 & 255L);
            output[i + 3] = (byte) (input[j] >>> 24 & 255L);
            ++j;
        }

    }

    /**
     * Reverse of encode: builds each word from four bytes, least significant first, giving values
     * from 0 to 4294967295.
     */
    private static void decode(long[] output, byte[] input, int length) {
        int j = 0;

        for (int i = 0; i < length; i += 4) {
            output[j] = unsignedByte(input[i]) | unsignedByte(input[i + 1]) << 8 | unsignedByte(input[i + 2]) << 16 | unsignedByte(input[i + 3]) << 24;
            ++j;
        }

    }

    private static long unsignedByte(byte value) {
        // Masks negative bytes so they do not sign-extend: -128 becomes 128.
        return value < 0 ? value & 255 : value;
    }

    private static String toHex(byte value) {
        char[] chars = new char[2];
        // value is promoted to int with its sign, but the mask keeps only the high nibble: -1
        // gives 15, which maps to 'f'.
        chars[0] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'}[value >>> 4 & 15];
        chars[1] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'}[value & 15];
        return new String(chars);
    }
}
