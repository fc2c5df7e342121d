package encoding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;

/**
 * Helpers of the DataMatrix encoders in pdf417/ that ZXing keeps package-private.
 */
public final class EncodingUtils {
    private EncodingUtils() {
    }

    /**
     * The encodation ZXing would pick for msg from startpos on, given the current one (0 ASCII,
     * 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base256).
     */
    public static int lookAheadTest(CharSequence msg, int startpos, int currentMode) {
        try {
            Method method = HighLevelEncoder.class.getDeclaredMethod("lookAheadTest", CharSequence.class, int.class, int.class);
            method.setAccessible(true);
            return (Integer) method.invoke(null, msg, startpos, currentMode);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void illegalCharacter(char c) {
        String hex = Integer.toHexString(c);
        hex = "0000".substring(0, 4 - hex.length()) + hex;
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + hex + ')');
    }
}
