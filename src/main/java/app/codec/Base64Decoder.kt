package app.codec

import android.util.Base64

object Base64Decoder : Decoder {

    // Decodes the text repeatedly until the third pass
    override fun decode(text: String, count: Int): String {

        // A call with count 1 decodes three times, and count 2 decodes twice.
        if (count == 3)
            return String(Base64.decode(text, Base64.DEFAULT))
        return decode(String(Base64.decode(text, Base64.DEFAULT)), count + 1)

    }

}
