package app.buffer

import java.io.EOFException
import pb.Buffer
import pb.Options
import pb.Segment

object BufferUtil {
    @JvmField
    val HEX_DIGITS = "0123456789abcdef".toByteArray(charset = Charsets.UTF_8)

    /**
     * Reads the line whose '\n' terminator is at index [limit] and consumes that terminator too.
     * A '\r' right before the '\n' is consumed but not returned.
     *
     * @return the line of text.
     */
    @JvmStatic
    @Throws(EOFException::class)
    fun Buffer.readUtf8Line(limit: Long): String {
        // A limit of 0 means the '\n' is the first byte, so an empty string is returned and only
        // the '\n' is skipped. For "ab\r\n" with limit 3, byte 2 is '\r', so "ab" is returned and
        // two bytes are skipped.
        return when {
            limit > 0L -> {
                // Only the byte just before the terminator is checked, so a single '\r' is dropped
                // and any earlier '\r' stays in the line.
                when (getByte(limit - 1L)) {
                    '\r'.code.toByte(),
                    -> readUtf8(limit - 1L).also { skip(2L) }
                    else -> readUtf8(limit).also { skip(1L) }
                }
            }
            else -> readUtf8(limit).also { skip(1L) }
        }
    }

    /**
     * Finds and returns the index in `options` of the element that is a prefix of this buffer,
     * or -1 if no element matches.
     *
     * If `selectTruncated` is true and this buffer has too few bytes of content to satisfy the
     * request but the prefix present is a valid prefix, this call will return -2. It will not return
     * -1 until enough bytes are present to disprove the request for any of the byte strings.
     *
     * This method does not consume any source data.
     */
    @JvmStatic
    fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean): Int {
        val s: Segment? = head
        // An empty buffer cannot disprove any option, so it counts as truncated when truncation is
        // asked for.
        if (s == null) {
            return if (selectTruncated) -2 else -1
        }
        var head: Segment? = s
        var data: ByteArray = s.data
        var pos: Int = s.pos
        var limit = s.limit
        val trie: IntArray = options.trie
        var triePos = 0
        var prefixIndex = -1
        // Each trie node starts with a pair: the scan or select count, then the option index that
        // ends here (or -1). A scan node (negative count) holds that many bytes, then one next
        // step. A select node holds count bytes, then count next steps.
        navigateTrie@ while (true) {
            val scanOrSelect = trie[triePos++]
            val possiblePrefixIndex = trie[triePos++]
            // Remember the longest option matched so far; it is returned when a later byte fails.
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex
            }
            if (head == null) {
                break // Out of data to match.
            }
            var nextStep = 0
            if (scanOrSelect < 0) {
                // Scan: take multiple bytes from the buffer and the trie, looking for any mismatch.
                val scanByteCount = -1 * scanOrSelect
                val trieLimit = triePos + scanByteCount
                while (true) {
                    // Mask so the signed byte compares equal to the 0..255 values in the trie.
                    val byte = (data[pos++].toInt() and 0xff)
                    if (byte != trie[triePos++]) return prefixIndex // Fail 'cause we found a mismatch.
                    val scanComplete = triePos == trieLimit
                    // Advance to the next buffer segment if this one is exhausted.
                    if (pos == limit) {
                        // Segments form a circular list, so next is never null here, and reaching
                        // s again means every byte was read.
                        head = head!!.next!!
                        pos = head.pos
                        data = head.data
                        limit = head.limit
                        if (head === s) {
                            // Data ended partway through a scan node, so nothing more can be
                            // decided from the bytes present.
                            if (!scanComplete) break@navigateTrie // We were exhausted in the middle of a node.
                            head = null // No more data.
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[triePos]
                        break
                    }
                }
            } else {
                // Select: take one byte from the buffer and find a match in the trie.
                val selectByteCount = scanOrSelect
                val byte = (data[pos++].toInt() and 0xff)
                val triePosLimit = triePos + selectByteCount
                while (true) {
                    if (triePos == triePosLimit) {
                        return prefixIndex // Fail 'cause we didn't find a matching byte.
                    }
                    if (byte == trie[triePos]) {
                        // Next steps sit after the select bytes, at the same offset as the
                        // matching byte.
                        nextStep = trie[triePos + selectByteCount]
                        // Advance to the next buffer segment if this one is exhausted.
                        if (pos == limit) {
                            head = head!!.next!!
                            pos = head.pos
                            data = head.data
                            limit = head.limit
                            if (head === s) {
                                head = null // No more data.
                            }
                        }
                        break
                    }
                    triePos++
                }
            }
            // A non-negative step is an option index and ends the match; a negative one is the
            // negated position of the next node.
            if (nextStep >= 0) {
                return nextStep // Found a matching option.
            }
            // A negative step points at the next trie node.
            triePos = -nextStep
        }

        // Data ran out while a longer option could still match.
        return if (selectTruncated) -2 else prefixIndex
    }
}
