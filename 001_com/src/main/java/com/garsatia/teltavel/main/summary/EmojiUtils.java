package com.garsatia.teltavel.main.summary;

public final class EmojiUtils {

   /** Returns whether the string is a single regional indicator symbol (U+1F1E6..U+1F1FF). */
   public static final boolean isRegionalIndicator(String str) {
      // A regional indicator outside the BMP is a surrogate pair, so it always has length 2.
      if (str.length() != 2) {
         return false;
      }
      char high = str.charAt(0);
      char low = str.charAt(1);
      // The high surrogate 0xD83C, with the low surrogate in 0xDDE6..0xDDFF, spans
      // U+1F1E6..U+1F1FF.
      return high == 55356 && '\udde6' <= low && low < 56832;
   }
}
