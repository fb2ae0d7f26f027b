/*
 * Holds one named constant typed Any, so callers must cast its value.
 */
package com.sentongoapps.news.security

enum class RawValues(val value: Any) {
    b_4("client-key-placeholder")
}
