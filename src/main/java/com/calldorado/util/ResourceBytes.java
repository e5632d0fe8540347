/*
 * Rebuilds one byte array from three fixed-length blocks, each copied from an ISO-8859-1 string
 * into a new array, then joined in a fixed order through a ByteArrayOutputStream.
 */
package com.calldorado.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

// Embedded binary data, split into blocks stored as ISO-8859-1 string literals.
public final class ResourceBytes {
    /**
     * ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the copied bytes keep the
     * literal's char values.
     */
    private static byte[] readBlockOne() throws UnsupportedEncodingException {
        byte[] firstReadWord = new byte[6230];
        System.arraycopy("".getBytes("ISO-8859-1"), 0, firstReadWord, 0, 6230);
        return firstReadWord;
    }

    private static byte[] readBlockTwo() throws UnsupportedEncodingException {
        byte[] secondReadWord = new byte[6193];
        System.arraycopy("".getBytes("ISO-8859-1"), 0, secondReadWord, 0, 6193);
        return secondReadWord;
    }

    /**
     * On success the result is 6193 + 6230 + 6173 = 18596 bytes long.
     */
    public static byte[] assembleBlocks() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Blocks are concatenated in the order two, one, three.
            stream.write(readBlockTwo());
            stream.write(readBlockOne());
            stream.write(readBlockThree());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return stream.toByteArray();
    }

    /**
     * Read third, so these 6173 bytes end the assembled array.
     */
    private static byte[] readBlockThree() throws UnsupportedEncodingException {
        byte[] thirdReadWord = new byte[6173];
        System.arraycopy("".getBytes("ISO-8859-1"), 0, thirdReadWord, 0, 6173);
        return thirdReadWord;
    }
}
