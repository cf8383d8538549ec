/*
 * Declares text decoding; count starts at 1 unless the caller passes another value.
 */
package app.codec

interface Decoder {
    fun decode(text: String, count: Int = 1) : String
}
