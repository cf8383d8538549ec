package com.midabex.homebuh;

import java.io.IOException;

/**
 * Base64 decoding for data such as the stored licence key. The flags are those of
 * {@link android.util.Base64} (0 = default alphabet, padding and line breaks allowed).
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Decodes Base64 text.
     *
     * @throws IOException when the text is not valid Base64
     */
    public static byte[] decode(String s, int flags) throws IOException {
        try {
            return android.util.Base64.decode(s, flags);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad Base64 data", e);
        }
    }
}
