/*
 * Lazily produces matches from input, starting at startIndex, by way of the next-match function.
 * Each call to iterator() builds a new MatchResultIterator that reads these fields.
 */
package text.regex;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.sequences.Sequence;

public final class MatchSequence implements Sequence {
   public final CharSequence input;
   public final int startIndex;
   public final int limit;
   /**
    * Declared as Function2, but the constructor only accepts a DelimiterSearch.
    */
   public final Function2 getNextMatch;

   public MatchSequence(CharSequence input, int startIndex, int limit, DelimiterSearch getNextMatch) {
      Intrinsics.checkNotNullParameter(input, "input");
      this.input = input;
      this.startIndex = startIndex;
      this.limit = limit;
      this.getNextMatch = getNextMatch;
   }

   @Override
   public final Iterator iterator() {
      return new MatchResultIterator(this);
   }
}
