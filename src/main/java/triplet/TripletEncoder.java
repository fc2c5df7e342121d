package triplet;

import pdf417.Encoder;
import pdf417.EncoderContext;

import encoding.EncodingUtils;

/**
 * The base of the DataMatrix encoders that pack three values of 0..39 into two codewords (C40,
 * and through TextCompactionEncoder Text and X12); ZXing's own is package-private. A subclass
 * says how one character becomes values (encodeChar) and which encodation it is.
 */
public abstract class TripletEncoder implements Encoder {
    /**
     * The codeword that returns to ASCII encodation.
     */
    public static final char UNLATCH = '\u00fe';

    /**
     * kind is the number the subclass passes; nothing here depends on it.
     */
    public TripletEncoder(int kind) {
    }

    /**
     * Appends the values for c and returns how many were appended.
     */
    public abstract int encodeChar(char c, StringBuilder sb);

    public abstract int getEncodingMode();

    @Override
    public void encode(EncoderContext context) {
        StringBuilder sb = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            context.position++;
            encodeChar(c, sb);
            if (sb.length() % 3 == 0) {
                while (sb.length() >= 3) {
                    writeNextTriplet(context, sb);
                }
                if (EncodingUtils.lookAheadTest(context.message, context.position, getEncodingMode()) != getEncodingMode()) {
                    context.newEncoding = 0;
                    break;
                }
            }
        }
        handleEnd(context, sb);
    }

    /**
     * Writes the first three values of sb as two codewords and removes them.
     */
    public void writeNextTriplet(EncoderContext context, StringBuilder sb) {
        int v = 1600 * sb.charAt(0) + 40 * sb.charAt(1) + sb.charAt(2) + 1;
        context.writeCodeword((char) (v / 256));
        context.writeCodeword((char) (v % 256));
        sb.delete(0, 3);
    }

    /**
     * Writes what is left: whole triplets, two values padded with a zero, or (for a single value)
     * gives its character back to ASCII encodation; then returns to ASCII.
     */
    public void handleEnd(EncoderContext context, StringBuilder sb) {
        while (sb.length() >= 3) {
            writeNextTriplet(context, sb);
        }
        if (sb.length() == 2) {
            sb.append('\0');
            writeNextTriplet(context, sb);
        } else if (sb.length() == 1) {
            sb.setLength(0);
            context.position--;
        }
        context.updateSymbolInfo(context.getCodewordCount());
        if (context.hasMoreCharacters() || context.getCodewordCount() < context.symbolInfo.getDataCapacity()) {
            context.writeCodeword(UNLATCH);
        }
        if (context.newEncoding < 0) {
            context.newEncoding = 0;
        }
    }
}
