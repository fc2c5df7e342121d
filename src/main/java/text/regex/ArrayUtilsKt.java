/*
 * Static array helpers in the style of Kotlin's array extension functions. Most of them first
 * check the receiver with Intrinsics, which throws if it is null. None of them keeps state, so
 * each call depends only on its arguments.
 */
package text.regex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;


import collections.ArrayAsCollection;
import kotlin.collections.EmptyList;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

public abstract class ArrayUtilsKt {
   public static final List asList(Object[] array) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      // Arrays.asList returns a fixed-size list backed by the array, so writing through the list
      // changes the array and adding to it fails.
      List list = Arrays.asList(array);
      Intrinsics.checkNotNullExpressionValue(list, "asList(this)");
      return list;
   }

   /**
    * Looks for a null element with == and for any other element with areEqual, and stops at the
    * first hit; an empty array gives false.
    */
   public static final boolean contains(Object[] array, Object element) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      int index = -1;
      if (element == null) {
         for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
               index = i;
               break;
            }
         }
      } else {
         for (int i = 0; i < array.length; i++) {
            if (Intrinsics.areEqual(element, array[i])) {
               index = i;
               break;
            }
         }
      }
      return index >= 0;
   }

   public static final void copyRangeInto(int destinationOffset, int startIndex, int endIndex, byte[] source, byte[] destination) {
      Intrinsics.checkNotNullParameter(source, "<this>");
      Intrinsics.checkNotNullParameter(destination, "destination");
      // Copies endIndex - startIndex bytes; start 2 and end 5 copy source[2..4] into destination
      // at destinationOffset, and System.arraycopy throws on out-of-range indices.
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
   }

   public static final byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      int size = array.length;
      // Arrays.copyOfRange would pad with zeros past the end, so an upper bound beyond the size is
      // rejected here instead; a lower bound above the upper one still fails inside copyOfRange.
      if (toIndex > size) {
         throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
      } else {
         byte[] copy = Arrays.copyOfRange(array, fromIndex, toIndex);
         Intrinsics.checkNotNullExpressionValue(copy, "copyOfRange(this, fromIndex, toIndex)");
         return copy;
      }
   }

   /**
    * Keeps the non-null elements in their original order; an all-null or empty array gives an
    * empty list.
    */
   public static final ArrayList filterNotNull(Object[] array) {
      ArrayList list = new ArrayList<>();
      for (Object element : array) {
         if (element != null) {
            list.add(element);
         }
      }
      return list;
   }

   /**
    * Needs exactly one element: an empty array throws NoSuchElementException and a longer one
    * throws IllegalArgumentException.
    */
   public static final char single(char[] array) {
      Intrinsics.checkNotNullParameter(array, "<this>");
      int size = array.length;
      if (size == 0) {
         throw new NoSuchElementException("Array is empty.");
      } else if (size != 1) {
         throw new IllegalArgumentException("Array has more than one element.");
      } else {
         return array[0];
      }
   }

   /**
    * Duplicate elements collapse into a single set entry, following the set's equals rules.
    */
   public static final void addAll(HashSet set, Object[] elements) {
      for (Object element : elements) {
         set.add(element);
      }
   }

   /**
    * Size 0 returns the shared empty list and size 1 an immutable singleton; larger arrays are
    * copied into a new mutable ArrayList.
    */
   public static final List toList(Object[] array) {
      int size = array.length;
      List list;
      switch (size) {
         case 0:
            list = EmptyList.INSTANCE;
            break;
         case 1:
            list = Collections.singletonList(array[0]);
            break;
         default:
            list = new ArrayList<>(new ArrayAsCollection(array, false));
      }

      return list;
   }
}
