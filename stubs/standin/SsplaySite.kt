// Stand-in for ssplay.net (a SieuTamFilm and YanHH3D player): the embed page lists its servers (ST, SG, MU); each
// server's page sets up the player in a P.A.C.K.E.R.-packed script, as the site does (ST and MU: HLS, SG: MP4).
package standin

object SsplaySite : Site {
    override val hosts = listOf("ssplay.net")
    private val SERVERS = listOf("ST", "SG", "MU")
    private const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    override fun answer(ask: Ask): Answer? {
        val id = ask.path.removePrefix("/v/").removeSuffix(".html").takeIf { ask.path.startsWith("/v/") } ?: return null
        MoviePages.fromStreamId(id) ?: return null
        val server = ask.query["server"]?.takeIf { it in SERVERS } ?: "ST"
        val file = if (server == "SG") Media.mp4(ask.base, id) else Media.hls(ask.base, id)
        val setup = """var playerInstance=jwplayer("player");playerInstance.setup({sources: [{"file":"$file","type":"${if (server == "SG") "mp4" else "hls"}"}]});"""
        val list = SERVERS.joinToString("") { """<li><a href="?server=$it">$it</a></li>""" }
        return Answer.html("""<html><body><div id="player"></div><ul class="list-server-items">$list</ul><script>${pack(setup)}</script></body></html>""")
    }

    /** P.A.C.K.E.R.: every word of the script becomes its index (base 62) in the word list. */
    fun pack(js: String): String {
        val wordRegex = Regex("""\b\w+\b""")
        val words = wordRegex.findAll(js).map { it.value }.distinct().toList()
        fun code(n: Int): String = (if (n >= 62) code(n / 62) else "") + DIGITS[n % 62]
        val payload = wordRegex.replace(js) { code(words.indexOf(it.value)) }.replace("'", "\\'")
        return "eval(function(p,a,c,k,e,d){e=function(c){return(c<a?'':e(parseInt(c/a)))+((c=c%a)>35?String.fromCharCode(c+29):c.toString(36))};" +
            "while(c--){if(k[c]){p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c])}}return p}" +
            "('$payload',62,${words.size},'${words.joinToString("|")}'.split('|'),0,{}))"
    }
}
