/*
 * Wraps a compiled java.util.regex.Pattern, which can be built from a string or given directly.
 * Serialization writes a RegexSerialForm holding the pattern text and flags instead of the
 * Pattern. split cuts the input at every match.
 */
package text.regex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class Regex implements Serializable {
   public final Pattern nativePattern;

   public Regex(Pattern pattern) {
      this.nativePattern = pattern;
   }

   public Regex(String pattern) {
      Pattern compiled = Pattern.compile(pattern);
      Intrinsics.checkNotNullExpressionValue(compiled, "compile(pattern)");
      this.nativePattern = compiled;
   }

   /**
    * Java serialization calls this and writes its result in place of this object, so only the
    * pattern text and flags are stored.
    */
   private final Object writeReplace() {
      String pattern = nativePattern.pattern();
      Intrinsics.checkNotNullExpressionValue(pattern, "nativePattern.pattern()");
      int flags = nativePattern.flags();
      return new RegexSerialForm(pattern, flags);
   }

   public final List split(CharSequence input) {
      Intrinsics.checkNotNullParameter(input, "input");
      int start = 0;
      // The limit is 0, so this check passes and no cap is applied to the number of pieces.
      StringsKt.requireNonNegativeLimit(0);
      Matcher matcher = this.nativePattern.matcher(input);
      // Without any match the whole input comes back as a single-element immutable list.
      if (!matcher.find()) {
         return java.util.Collections.singletonList(input.toString());
      }
      ArrayList list = new ArrayList(10);

      do {
         // Each piece runs from the previous match's end to this match's start; "," on "a,,b"
         // gives ["a", "", "b"], and "a," gives ["a", ""].
         list.add(input.subSequence(start, matcher.start()).toString());
         start = matcher.end();
      } while (matcher.find());

      list.add(input.subSequence(start, input.length()).toString());
      return list;
   }

   @Override
   public final String toString() {
      String text = this.nativePattern.toString();
      Intrinsics.checkNotNullExpressionValue(text, "nativePattern.toString()");
      return text;
   }
}
