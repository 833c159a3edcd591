/*
 * Converts between a String map and a delimited "key=value" string, e.g. {a=1, b=2} and "a=1&b=2",
 * with "&" as the default delimiter.
 */
package com.solrania.snapshot.common

object MapUtil {

    const val EQUAL_SYMBOL = "="

    /**
     * The delimiter goes before every entry except the first. Keys and values are appended as they
     * are, without escaping.
     */
    fun toString(map: Map<String, String>, delimiter: String = "&"): String {
        var out = StringBuilder()
        map.forEach { (key, value) ->
            if (out.isNotEmpty())
                out.append(delimiter)
            out.append(key)
            out.append(EQUAL_SYMBOL)
            out.append(value)
        }
        return out.toString()
    }

    fun toMap(input: String?, delimiter: String = "&"): MutableMap<String, String> {
        if (input == null || input.isEmpty()) return mutableMapOf()
        var map = mutableMapOf<String, String>()
        val keyValues = input.split(delimiter)
        keyValues.forEach {
            val keyValue = it.split(EQUAL_SYMBOL)
            // A piece with no "=" maps its key to "". If a key repeats, the later value replaces
            // the earlier one.
            map[keyValue[0]] = if (keyValue.size > 1) keyValue[1] else ""
        }
        return map
    }
}
