/*
 * Serves as the next-match function handed to MatchSequence. Given the text and a start index, it
 * returns a Pair of the next delimiter's index and its length, or null when none follows. The
 * generic invoke unboxes its arguments and passes them to the typed overload, which switches on
 * mode again. A single case-sensitive string delimiter uses a plain indexOf. Every other string
 * case walks positions one by one and tries each delimiter in list order.
 */
package text.regex;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.coroutines.CoroutineContext;
import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

// Mode 0 searches for any char of a char array, mode 1 for any string of a list;
// any other mode merges a context element into an accumulator.
public final class DelimiterSearch extends Lambda implements Function2 {
   public final int mode;
   /**
    * Holds a char[] in mode 0 and a List of String in mode 1; the cast in the typed invoke fails
    * if the type does not match the mode.
    */
   public final Object delimiters;
   public final boolean ignoreCase;

   public DelimiterSearch(Object delimiters, boolean ignoreCase, int mode) {
      super(2);
      this.mode = mode;
      this.delimiters = delimiters;
      this.ignoreCase = ignoreCase;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      switch (mode) {
         case 0: {
            CharSequence sequence = (CharSequence) first;
            // Cases 0 and 1 are identical here because the typed overload does the per-mode work.
            return invoke(((Number) second).intValue(), sequence);
         }
         case 1: {
            CharSequence sequence = (CharSequence) first;
            return invoke(((Number) second).intValue(), sequence);
         }
         default:
            // Merges the element into the context through CoroutineContext.plus.
            return ((CoroutineContext) first).plus((CoroutineContext.Element) second);
      }
   }

   public final Pair invoke(int currentIndex, CharSequence receiver) {
      Pair result = null;
      switch (mode) {
         case 0: {
            Intrinsics.checkNotNullParameter(receiver, "$this$$receiver");
            char[] chars = (char[]) delimiters;
            // Returns the first position from currentIndex holding any of the chars, so each match
            // has length 1; delimiters ",;" on "a;b" from 0 give Pair(1, 1).
            int index = StringsKt.indexOfAny(receiver, chars, currentIndex, this.ignoreCase);
            if (index >= 0) {
               result = new Pair(index, 1);
            }
            return result;
         }
         default: {
            Intrinsics.checkNotNullParameter(receiver, "$this$$receiver");
            List list = (List) delimiters;
            Pair match;
            found: {
               // The size checks inside cannot fail because size 1 was just confirmed; they mirror
               // the rules of single().
               if (!ignoreCase && list.size() == 1) {
                  int size = list.size();
                  if (size == 0) {
                     throw new NoSuchElementException("List is empty.");
                  }
                  if (size != 1) {
                     throw new IllegalArgumentException("List has more than one element.");
                  }
                  String delimiter = (String) list.get(0);
                  int index = StringsKt.indexOf(receiver, delimiter, currentIndex, false);
                  if (index >= 0) {
                     match = new Pair(index, delimiter);
                  } else {
                     match = null;
                  }
               } else {
                  // A negative start index is clamped to 0.
                  currentIndex = currentIndex < 0 ? 0 : currentIndex;
                  // The range includes receiver.length(), so the position just past the end is
                  // also tried, where only an empty delimiter can match.
                  IntProgression progression = new IntRange(currentIndex, receiver.length());
                  boolean isString = receiver instanceof String;
                  int step = progression.getStep();
                  int last = progression.getLast();
                  // Strings use regionMatches and other CharSequences use regionMatchesImpl; the
                  // search logic is otherwise the same.
                  if (isString) {
                     if (step > 0 && currentIndex <= last || step < 0 && last <= currentIndex) {
                        while (true) {
                           Iterator iterator = list.iterator();
                           Object candidate;
                           String delimiter;
                           String text;
                           // At each position the first delimiter in list order that matches wins,
                           // not the longest; with ["a","ab"] on "xab" from 0, position 1 yields
                           // "a".
                           do {
                              if (!iterator.hasNext()) {
                                 candidate = null;
                                 break;
                              }
                              candidate = iterator.next();
                              delimiter = (String) candidate;
                              text = (String) receiver;
                           } while (!StringsKt.regionMatches(delimiter, 0, text, currentIndex, delimiter.length(), ignoreCase));
                           String matched = (String) candidate;
                           if (matched != null) {
                              match = new Pair(currentIndex, matched);
                              break found;
                           }
                           // Stops once the last position has been tried without a match.
                           if (currentIndex == last) {
                              break;
                           }
                           currentIndex += step;
                        }
                        match = null;
                     } else {
                        match = null;
                     }
                  } else if (step > 0 && currentIndex <= last || step < 0 && last <= currentIndex) {
                     while (true) {
                        Iterator iterator = list.iterator();
                        Object candidate;
                        String delimiter;
                        do {
                           if (!iterator.hasNext()) {
                              candidate = null;
                              break;
                           }
                           candidate = iterator.next();
                           delimiter = (String) candidate;
                        } while (!StringsKt.regionMatchesImpl(delimiter, 0, receiver, currentIndex, delimiter.length(), ignoreCase));
                        String matched = (String) candidate;
                        if (matched != null) {
                           match = new Pair(currentIndex, matched);
                           break found;
                        }
                        if (currentIndex == last) {
                           break;
                        }
                        currentIndex += step;
                     }
                     match = null;
                  } else {
                     match = null;
                  }
               }
            }
            // Converts (index, delimiter) into (index, length); a match of "ab" at 1 becomes
            // Pair(1, 2).
            if (match != null) {
               Integer length = ((String) match.getSecond()).length();
               result = new Pair(match.getFirst(), length);
            }
            return result;
         }
      }
   }
}
