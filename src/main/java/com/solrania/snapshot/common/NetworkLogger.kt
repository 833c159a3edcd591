/*
 * Defines log levels, each tagged with a one-letter code, and a log entry point exposed as a
 * static method to Java callers.
 */
package com.solrania.snapshot.common

object NetworkLogger {

	enum class LogLevel(val value: Char) {
		ERROR('e'), INFO('i'), WARNING('w'), DEBUG('d')
	}

	@JvmStatic
	fun log(logLevel: LogLevel, functionName: String, message: String?) {
	}

}
