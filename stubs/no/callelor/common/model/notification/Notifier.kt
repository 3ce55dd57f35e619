// Stand-in for the product's user notices (outside this module).
package no.callelor.common.model.notification

interface Notifier {
    fun show(message: String)
    fun showError(message: String)
}
