/*
 * Shared state for a run of encoders: the input as chars 0 to 255, a read position the encoders
 * advance, the codeword buffer they append to, and the symbol size chosen so far. newEncoding
 * holds the next encoder requested, with -1 meaning none yet.
 */
package pdf417;

import java.nio.charset.StandardCharsets;

import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public final class EncoderContext {

    public final StringBuilder codewords;
    public final String message;
    public SymbolShapeHint shape;
    public int skipAtEnd;
    public int position;
    public int newEncoding;
    public SymbolInfo symbolInfo;

    public EncoderContext(String msg) {
        // Only ISO-8859-1 input is accepted; unmappable characters come back as '?'
        byte[] bytes = msg.getBytes(StandardCharsets.ISO_8859_1);
        final StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0, length = bytes.length; i < length; i++) {
            // Java bytes are signed, so the mask recovers the 0 to 255 value; for example, byte
            // -23 becomes 233.
            char c = (char) (bytes[i] & 0xff);
            // ISO-8859-1 gives one byte per char, so index i also addresses the original; a '?'
            // that was not '?' there marks a replaced character.
            if (c == '?' && msg.charAt(i) != '?') {
                throw new IllegalArgumentException(
                        "Message contains characters outside ISO-8859-1 encoding.");
            }
            sb.append(c);
        }
        message = sb.toString();
        shape = SymbolShapeHint.FORCE_NONE;
        codewords = new StringBuilder(msg.length());
        newEncoding = -1;
    }

    public final int getCodewordCount() {
        return this.codewords.length();
    }

    public final char getCurrentChar() {
        return this.message.charAt(this.position);
    }

    public final boolean hasMoreCharacters() {
        // The last skipAtEnd chars are excluded: length 10 with skipAtEnd 2 leaves positions 0 to
        // 7.
        return this.position < this.message.length() - this.skipAtEnd;
    }

    public final void updateSymbolInfo(int len) {
        // The symbol only grows: a new lookup happens when none is set or len exceeds its data
        // capacity.
        if (this.symbolInfo == null || len > this.symbolInfo.getDataCapacity()) {
            this.symbolInfo = SymbolInfo.lookup(len, this.shape);
        }
    }

    public final void writeCodeword(char c) {
        this.codewords.append(c);
    }

}
