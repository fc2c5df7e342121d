/*
 * Serialized form of Regex that keeps only the pattern text and flags; readResolve recompiles them
 * and returns a new Regex that replaces this object after deserialization.
 */
package text.regex;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class RegexSerialForm implements Serializable {
   public final String pattern;
   public final int flags;

   public RegexSerialForm(String pattern, int flags) {
      this.pattern = pattern;
      this.flags = flags;
   }

   private final Object readResolve() {
      Pattern nativePattern = Pattern.compile(this.pattern, this.flags);
      Intrinsics.checkNotNullExpressionValue(nativePattern, "compile(pattern, flags)");
      return new Regex(nativePattern);
   }
}
