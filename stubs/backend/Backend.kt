// Stand-in for the app's news backend, which can't be had: serves the paths that ApiService names,
// answering from data.json beside it and the request.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
        val answer = JsonObject()
        val list = JsonArray()
        when {
            path[2] == "users" -> answer.addProperty("token", UUID.randomUUID().toString().also { tokens += it })
            query["token"]?.first() !in tokens -> null
            path[2] == "sources" -> answer.add("sources", list.also { array ->
                countrySources.filter { path.size == 3 || !it["adSense"].asBoolean }.forEach(array::add)
            })
            path[2] == "headlines" -> answer.add("headlines", list.also { array ->
                val ids = countrySources.filter {
                    it["id"].asString in query["ids"].orEmpty() && when (path[3]) {
                        "inter" -> !it["local"].asBoolean
                        "mixed" -> true
                        else -> it["local"].asBoolean
                    }
                }.map { it["id"].asString }
                headlines.filter {
                    it["sourceId"].asString in ids && it["published"].asLong >= query["age"]!!.first().toLong() &&
                        query["type"]?.contains(it["type"].asString) ?: true
                }.forEach(array::add)
            })
            else -> null
        }
        val body = answer.toString().toByteArray()
        exchange.sendResponseHeaders(if (answer.size() == 0) 401 else 200, body.size.toLong())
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
