// Stand-in for the product's error log (outside this module).
package no.callelor.common.model.log

interface ErrorLog {
    fun record(message: String)
}
