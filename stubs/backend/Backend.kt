// Stand-in for the app's news backend, which can't be had: serves the paths that ApiService names,
// answering from data.json beside it and the request.
package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

fun start(port: Int): HttpServer {
    val data = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
    val sources = data["sources"].asJsonArray.map { it.asJsonObject }
    val now = System.currentTimeMillis()
    val headlines = data["headlines"].asJsonArray.map { it.asJsonObject }
        .onEach { it.addProperty("published", now - it["ageMinutes"].asLong * 60_000) }
    val tokens = mutableSetOf<String>()
    val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    server.createContext("/") { exchange ->
        // path: /{country}/{call}[/{kind}]
        val path = exchange.requestURI.path.split("/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .map { it.split("=").map { part -> URLDecoder.decode(part, "UTF-8") } }
            .groupBy({ it[0] }, { it[1] })
        val countrySources = sources.filter { it["country"].asString == path[1] }
        val answer = when {
            path[2] == "users" -> mapOf("token" to UUID.randomUUID().toString().also { tokens += it })
            query["token"]?.first() !in tokens -> null
            path[2] == "sources" -> mapOf("sources" to countrySources.filter { path.size == 3 || !it["adSense"].asBoolean })
            path[2] == "headlines" -> mapOf("headlines" to headlines.filter { headline ->
                countrySources.any {
                    it["id"] == headline["sourceId"] && it["id"].asString in query["ids"].orEmpty() &&
                        (path[3] == "mixed" || it["local"].asBoolean == (path[3] != "inter"))
                } && headline["published"].asLong >= query["age"]!!.first().toLong() &&
                    query["type"]?.contains(headline["type"].asString) ?: true
            })
            else -> null
        }
        val body = (answer?.let(Gson()::toJson) ?: "{}").toByteArray()
        exchange.sendResponseHeaders(if (answer == null) 401 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

// Listens at the port of the app's base-URL setting.
fun main() {
    val url = Regex("base_url\">([^<]*)").find(File("src/main/res/values/strings.xml").readText())!!.groupValues[1]
    start(java.net.URL(url).port)
    println("Stand-in backend listening at $url")
}
