package app.upk

import okio.Buffer
import okio.Options
import okio.Segment
import x7.r_2

/**
 * Helpers that search okio buffers segment by segment without copying bytes into one array.
 */
abstract class BufferSearch {

  companion object {

    private val hexDigitBytes: ByteArray = r_2.a("0123456789abcdef")

    /**
     * Compares bytes[bytesOffset until bytesLimit] with the buffer starting at segmentPos,
     * following segment links when one runs out. The caller must ensure enough bytes remain, or
     * next!! throws.
     */
    @JvmStatic
    fun rangeEquals(
      segment: Segment,
      segmentPos: Int,
      bytes: ByteArray,
      bytesOffset: Int,
      bytesLimit: Int,
    ): Boolean {
      var segment = segment
      var segmentPos = segmentPos
      var segmentLimit = segment.limit
      var segmentData = segment.data

      var i = bytesOffset
      while (i < bytesLimit) {
        // Hop to the next segment only when a byte is needed, so a match ending exactly at a
        // segment limit never touches next.
        if (segmentPos == segmentLimit) {
          segment = segment.next!!
          segmentData = segment.data
          segmentPos = segment.pos
          segmentLimit = segment.limit
        }

        if (segmentData[segmentPos] != bytes[i]) {
          return false
        }

        segmentPos++
        i++
      }

      return true
    }

    /**
     * Walks the trie of `options` over the bytes of this buffer, starting at its head.
     *
     * @param selectTruncated true to return -2 if the buffer ran out before the walk through
     *     the trie could finish.
     * @return the index of the matched option, or the index of the last matched prefix
     *     (-1 if there was none) when the walk stops early.
     */
    @JvmStatic
    fun Buffer.select(
      options: Options,
      selectTruncated: Boolean = false,
    ): Int {

      // An empty buffer has no head: -2 when truncation is requested, otherwise -1 for no match.
      val s = head ?: return if (selectTruncated) -2 else -1

      // Cache these values because it's cheap and speeds things up a tad.
      var bufferData = s.data
      var bufferPos = s.pos
      var bufferLimit = s.limit

      val trieBytes = options.trie
      var segment: Segment? = s
      var selectChoice = -1
      var offset = 0

      trieLoop@ while (true) {
        // Each trie node starts with a header: a negative value is the length of a scan run, a
        // non-negative one is a select branch count; the following value is the option chosen if
        // the walk stops here, or -1.
        val scanOrSelectChoice = trieBytes[offset++]
        val possibleChoice = trieBytes[offset++]
        if (possibleChoice != -1) {
          selectChoice = possibleChoice
        }

        // Input exhausted after the previous step; the last recorded prefix choice stands.
        if (segment == null) {
          break
        }

        val nextStep: Int
        if (scanOrSelectChoice < 0) {
          // Scan node: the following bytes must all match in sequence.
          val scanLimit = offset + scanOrSelectChoice * -1
          while (true) {
            val byte = bufferData[bufferPos++].toInt() and 0xff
            if (byte != trieBytes[offset++]) {
              return selectChoice
            }
            val scanComplete = offset == scanLimit

            if (bufferPos == bufferLimit) {
              // We matched the entire available buffer. Find the next one.
              segment = segment!!.next!!
              bufferPos = segment.pos
              bufferData = segment.data
              bufferLimit = segment.limit
              // The list is circular, so coming back to the head means all input is read. Stopping
              // mid-scan means the input is a truncated prefix of an option.
              if (segment === s) {
                if (!scanComplete) {
                  break@trieLoop
                }
                segment = null // We have consumed s.
              }
            }

            if (scanComplete) {
              nextStep = trieBytes[offset]
              break
            }
          }
        } else {
          // Select node: look for the branch whose byte matches the next input byte.
          val byte = bufferData[bufferPos++].toInt() and 0xff
          // Branch bytes sit in the first scanOrSelectChoice slots and their next steps in the
          // same number of slots after them, hence offset + scanOrSelectChoice.
          val selectLimit = offset + scanOrSelectChoice
          while (true) {
            if (offset == selectLimit) {
              return selectChoice
            }

            if (byte == trieBytes[offset]) {
              nextStep = trieBytes[offset + scanOrSelectChoice]
              break
            }

            offset++
          }

          if (bufferPos == bufferLimit) {
            // We matched the entire available buffer. Find the next one.
            segment = segment!!.next!!
            bufferPos = segment.pos
            bufferData = segment.data
            bufferLimit = segment.limit
            if (segment === s) {
              segment = null // We have consumed s.
            }
          }
        }

        if (nextStep >= 0) {
          return nextStep
        }
        // A negative step is the offset of the next trie node.
        offset = -nextStep
      }

      // Reached only when input ran out inside a scan.
      return if (selectTruncated) -2 else selectChoice
    }

  }

}
