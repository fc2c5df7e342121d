package text.regex;

import java.util.Iterator;

import functions.Function2;

import runtime.Intrinsics;

import sequences.CharSequenceSplitter;

/**
 * Sequence of match ranges in input, searched from startIndex through getNextMatch; the iteration
 * state lives in MatchResultIterator.
 */
public final class MatchSequence implements CharSequenceSplitter {
   public final CharSequence input;
   public final int startIndex;
   public final int limit;
   public final Function2 getNextMatch;

   public MatchSequence(CharSequence input, int startIndex, int limit, DelimitedRangesSequence getNextMatch) {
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
