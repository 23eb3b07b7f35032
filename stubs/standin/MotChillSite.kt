// Part of the stand-in for the outside servers (see README "Stand-ins"): MotChill, a movie site that the code reads as
// HTML. Its probe host phimlongtieng.link redirects to the site's host; the watch page carries the stream link as
// CryptoJS AES data (PBKDF2-SHA512 key from the site's passphrase, AES-CBC), as the site sends it.
package standin

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object MotChillSite : Site {
    private const val HOST = "motchill.site"
    override val hosts = listOf("phimlongtieng.link", HOST)

    override fun answer(ask: Ask): Answer? {
        if (ask.host == "phimlongtieng.link") return Answer.redirect("https://$HOST/")
        val p = ask.path.trim('/').split('/')
        val paged = Regex("(phim-[a-z]+?)(?:-(?:page|trang)-(\\d+))?").matchEntire(p[0])
        val movies = when {
            p[0] == "search" && p.size > 1 -> Catalogue.data.searchMovies(p[1])
            p[0] == "index.php" -> ask.query["phim_theloai"]?.let { listedMovies("the-loai", it, ask.query["page"]) }
                ?: listedMovies("quoc-gia", ask.query["country"].orEmpty(), ask.query["page"])
            p[0] == "the-loai" || p[0] == "quoc-gia" -> listedMovies(p[0], p.getOrElse(1) { "" }, null)
            paged != null -> listedMovies(paged.groupValues[1], "", paged.groupValues[2])
            p[0] == "phim" && p.size > 1 -> return Catalogue.data.movie(p[1])?.let { Answer.html(detail(it, ask.base)) }
            p[0] == "xem" && p.size > 2 -> return Catalogue.data.movie(p[1])?.let {
                Answer.html("<html><body><div id=\"player\"></div><script>var data = ${encrypt(Media.hls(ask.base, "${it.slug}-${p[2].removePrefix("tap-")}"))};</script></body></html>")
            }
            else -> return null
        }
        return Answer.html("<html><body><ul class=\"list-film\">${movies.joinToString("") { "<li><div class=\"inner\">${card(it, ask.base)}</div></li>" }}</ul></body></html>")
    }

    private fun card(m: Movie, base: String): String {
        val status = if (m.episodes > 1) "Tập ${m.episodes}/${m.episodes} ${m.lang}" else "Full ${m.lang}"
        return "<a href=\"https://$HOST/phim/${m.slug}\" title=\"${m.title}\"><img src=\"${Media.image(base, m.slug)}\"></a>" +
            "<div class=\"name\"><a href=\"https://$HOST/phim/${m.slug}\">${m.title}</a></div><div class=\"status\">$status</div>"
    }

    private fun detail(m: Movie, base: String) = buildString {
        append("<html><body><div class=\"movie-info\"><h1><span class=\"title-1\">${m.title}</span></h1>")
        append("<dl class=\"movie-meta-info\"><dt>Trạng thái:</dt><dd>${if (m.episodes > 1) "Tập ${m.episodes}/${m.episodes}" else "Full"} ${m.lang}</dd>")
        append("<dt>Năm:</dt><dd>${m.year}</dd><dt>Quốc gia:</dt><dd class=\"dd-country\">${m.country}</dd><dt>Thể loại:</dt><dd>")
        append(m.genres.joinToString(", ") { "<a class=\"dd-cat\">$it</a>" })
        append("</dd></dl><div id=\"info-film\"><div class=\"detail-content-main\"><div>${m.description}</div></div></div></div>")
        append("<div class=\"nopadding\"><ul class=\"page-tap\">")
        (1..m.episodes).forEach { append("<li><a href=\"https://$HOST/xem/${m.slug}/tap-$it\"><span>$it</span></a></li>") }
        append("</ul></div><div id=\"movie-hot\">")
        Catalogue.data.movies.filter { it != m }.forEach { append("<div class=\"item\">${card(it, base)}</div>") }
        append("</div></body></html>")
    }

    /** {"ciphertext","iv","salt"}: base64 ciphertext, hex IV and salt. */
    private fun encrypt(plain: String): String {
        val random = SecureRandom()
        val salt = ByteArray(16).also { random.nextBytes(it) }
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
            .generateSecret(PBEKeySpec("Encrypt".toCharArray(), salt, 999, 256)).encoded
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val text = Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray()))
        fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
        return """{"ciphertext":"$text","iv":"${hex(iv)}","salt":"${hex(salt)}"}"""
    }
}

/**
 * The movies of a list page of the HTML movie sites: a genre (the-loai) or country (quoc-gia) by its slug, single
 * films (phim-le), series (phim-bo), else all; the catalogue fits on page 1.
 */
internal fun listedMovies(kind: String, slug: String, page: String?): List<Movie> {
    fun slugOf(s: String) = Catalogue.plain(s).replace(' ', '-')
    if ((page?.toIntOrNull() ?: 1) > 1) return emptyList()
    return Catalogue.data.movies.filter { m ->
        when (kind) {
            "the-loai" -> m.genres.any { slugOf(it) == slug }
            "quoc-gia" -> slugOf(m.country) == slug
            "phim-le" -> m.episodes == 1
            "phim-bo" -> m.episodes > 1
            else -> true
        }
    }
}
