/*
 * Contract for one encoding stage, which reads input from a shared EncoderContext and writes
 * codewords into it.
 */
package pdf417;

public interface Encoder {

    void encode(EncoderContext context);

}
