/*
 * Ranks log levels by a numeric value, where DEBUG (4) sits above WARN (3).
 */
package com.solrania.logging

enum class SolraniaLog(val value: Int) {
    VERBOSE(1),
    INFO(2),
    WARN(3),
    DEBUG(4),
    ERROR(5)
}
