// Stand-in for the product's common logging (outside this module): writes tagged lines to standard error.
package no.callelor.common

object Logger {
    fun log(tag: String, message: String, throwable: Throwable? = null) = write("I", tag, message, throwable)
    fun d(tag: String, message: String, throwable: Throwable? = null) = write("D", tag, message, throwable)
    fun debug(tag: String, message: String, throwable: Throwable? = null) = write("D", tag, message, throwable)
    fun info(tag: String, message: String, throwable: Throwable? = null) = write("I", tag, message, throwable)
    fun warn(tag: String, message: String, throwable: Throwable? = null) = write("W", tag, message, throwable)
    fun e(tag: String, message: String, throwable: Throwable? = null) = write("E", tag, message, throwable)
    fun error(tag: String, message: String, throwable: Throwable? = null) = write("E", tag, message, throwable)

    private fun write(level: String, tag: String, message: String, throwable: Throwable?) {
        System.err.println("$level/$tag: $message" + (throwable?.let { " ($it)" } ?: ""))
    }
}
