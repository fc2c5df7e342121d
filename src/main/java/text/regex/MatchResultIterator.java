package text.regex;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * The iterator of MatchSequence (the Kotlin runtime's own is not public). Each step yields the
 * range of input between the previous delimiter match and the next one, and the last step the rest
 * of the input. With a positive limit, at most limit ranges come out, the last holding the rest.
 */
public final class MatchResultIterator implements Iterator {
   public final MatchSequence sequence;
   /**
    * -1 while the next range is not worked out yet, 0 when there is none, 1 when nextItem holds it.
    */
   public int nextState = -1;
   public int currentStartIndex;
   public int nextSearchIndex;
   public IntRange nextItem;
   public int counter;

   public MatchResultIterator(MatchSequence sequence) {
      this.sequence = sequence;
      this.currentStartIndex = Math.max(0, Math.min(sequence.startIndex, sequence.input.length()));
      this.nextSearchIndex = this.currentStartIndex;
   }

   private void calcNext() {
      CharSequence input = this.sequence.input;
      if (this.nextSearchIndex < 0) {
         this.nextState = 0;
         this.nextItem = null;
         return;
      }
      if (this.sequence.limit > 0 && ++this.counter >= this.sequence.limit || this.nextSearchIndex > input.length()) {
         this.nextItem = new IntRange(this.currentStartIndex, input.length() - 1);
         this.nextSearchIndex = -1;
      } else {
         Pair match = (Pair) this.sequence.getNextMatch.invoke(input, this.nextSearchIndex);
         if (match == null) {
            this.nextItem = new IntRange(this.currentStartIndex, input.length() - 1);
            this.nextSearchIndex = -1;
         } else {
            int index = ((Number) match.getFirst()).intValue();
            int length = ((Number) match.getSecond()).intValue();
            this.nextItem = new IntRange(this.currentStartIndex, index - 1);
            this.currentStartIndex = index + length;
            // An empty match moves the search on by one, so it can't match at the same place again.
            this.nextSearchIndex = this.currentStartIndex + (length == 0 ? 1 : 0);
         }
      }
      this.nextState = 1;
   }

   @Override
   public final boolean hasNext() {
      if (this.nextState == -1) {
         calcNext();
      }
      return this.nextState == 1;
   }

   @Override
   public final Object next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      IntRange result = this.nextItem;
      this.nextItem = null;
      this.nextState = -1;
      return result;
   }
}
