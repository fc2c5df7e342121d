package pdf417;

import encoding.EncodingUtils;
import triplet.TripletEncoder;

public final class TextCompactionEncoder extends TripletEncoder {

    public final int mode;

    public TextCompactionEncoder(int mode) {
        super(10);
        this.mode = mode;
    }

    @Override
    public final int encodeChar(char c, StringBuilder sb) {
        switch (this.mode) {
            case 0:
                if (c == 32) {
                    sb.append('\u0003');
                    return 1;
                } else if (c >= 48 && c <= 57) {
                    sb.append((char) (c - 48 + 4));
                    return 1;
                } else if (c >= 97 && c <= 122) {
                    sb.append((char) (c - 97 + 14));
                    return 1;
                } else if (c < 32) {
                    sb.append('\u0000');
                    sb.append(c);
                    return 2;
                } else if (c >= 33 && c <= 47) {
                    sb.append('\u0001');
                    sb.append((char) (c - 33));
                    return 2;
                } else if (c >= 58 && c <= 64) {
                    sb.append('\u0001');
                    sb.append((char) ((c - 58) + 15));
                    return 2;
                } else if (c >= 91 && c <= 95) {
                    sb.append('\u0001');
                    sb.append((char) ((c - 91) + 22));
                    return 2;
                } else if (c == 96) {
                    sb.append('\u0002');
                    sb.append((char) (c - 96));
                    return 2;
                } else if (c >= 65 && c <= 90) {
                    sb.append('\u0002');
                    sb.append((char) (c - 65 + 1));
                    return 2;
                } else if (c >= 123 && c <= 127) {
                    sb.append('\u0002');
                    sb.append((char) ((c - 123) + 27));
                    return 2;
                } else {
                    sb.append("\u0001\u001e");
                    return 2 + this.encodeChar((char) (c - 128), sb);
                }
            default:
                if (c == 13) {
                    sb.append('\u0000');

                } else if (c == 42) {
                    sb.append('\u0001');

                } else if (c == 62) {
                    sb.append('\u0002');

                } else if (c == 32) {

                    sb.append('\u0003');

                } else if (c >= 48 && c <= 57) {

                    sb.append((char) (c - 48 + 4));

                } else if (c >= 65 && c <= 90) {

                    sb.append((char) (c - 65 + 14));

                } else {
                    EncodingUtils.illegalCharacter(c);
                    return 0;
                }
                return 1;
        }
    }

    @Override
    public final int getEncodingMode() {
        switch (this.mode) {
            case 0:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public final void handleEnd(EncoderContext context, StringBuilder sb) {
        switch (this.mode) {
            case 1:

                context.updateSymbolInfo(context.getCodewordCount());
                int remaining = context.symbolInfo.getDataCapacity() - context.getCodewordCount();
                int count = sb.length();
                context.position -= count;

                // Unlatch unless the leftover input matches the free capacity of at most one codeword
                if (context.message.length() - context.skipAtEnd - context.position > 1 || remaining > 1
                        || context.message.length() - context.skipAtEnd - context.position != remaining) {
                    context.writeCodeword(UNLATCH);
                }

                if (context.newEncoding < 0) {
                    context.newEncoding = 0;
                }
                return;
            default:
                super.handleEnd(context, sb);
        }
    }

    @Override
    public final void encode(EncoderContext context) {
        switch (this.mode) {
            case 1:

                StringBuilder sb = new StringBuilder();
                while (context.hasMoreCharacters()) {
                    char c = context.getCurrentChar();
                    context.position++;
                    encodeChar(c, sb);

                    if (sb.length() % 3 == 0) {
                        writeNextTriplet(context, sb);

                        int newMode = EncodingUtils.lookAheadTest(context.message, context.position, this.getEncodingMode());
                        if (newMode != this.getEncodingMode()) {
                            context.newEncoding = 0;
                            break;
                        }
                    }
                }
                this.handleEnd(context, sb);
                break;
            default:
                super.encode(context);
        }
    }
}
