/*
 * Groups a headline category with two strings, the second of which may be null.
 */
package b.a.a.a.a

enum class HeadlinesCategory {
    LocalNews, InterNews, LocalInterNews, LocalSourceNews, LocalSourceCategoryNews
}

class HeadlinesRequest(
    val category: HeadlinesCategory,
    val sourceIds: String,
    val sourcesId: String?
)
