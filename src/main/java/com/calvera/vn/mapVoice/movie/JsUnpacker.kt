package com.calvera.vn.mapVoice.movie

/**
 * Unpacks JavaScript packed by the P.A.C.K.E.R. format that sites use for their players:
 * eval(function(p,a,c,k,e,d){...}('payload',radix,count,'w0|w1|...'.split('|'),...)).
 * Each word of the payload is a number in base radix that indexes the word list.
 */
class JsUnpacker(private val packed: String?) {

    fun detect(): Boolean = packed?.replace(" ", "")?.startsWith("eval(function(p,a,c,k,e,") == true

    fun unpack(): String? {
        if (!detect()) return null
        val args = argsRegex.find(packed!!) ?: return null
        val payload = args.groupValues[1].replace("\\'", "'")
        val radix = args.groupValues[2].toIntOrNull() ?: return null
        val count = args.groupValues[3].toIntOrNull() ?: return null
        val words = args.groupValues[4].split('|')
        if (words.size != count) return null
        return wordRegex.replace(payload) { m ->
            val index = decode(m.value, radix)
            words.getOrNull(index)?.takeIf { it.isNotEmpty() } ?: m.value
        }
    }

    private fun decode(word: String, radix: Int): Int =
        word.fold(0) { acc, ch -> acc * radix + ALPHABET.indexOf(ch).takeIf { it in 0 until radix }.let { it ?: return -1 } }

    companion object {
        private const val ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        private val argsRegex = Regex("""\}\s*\(\s*'(.*)',\s*(\d+),\s*(\d+),\s*'(.*?)'\.split\('\|'\)""", RegexOption.DOT_MATCHES_ALL)
        private val wordRegex = Regex("""\b\w+\b""")
    }
}
