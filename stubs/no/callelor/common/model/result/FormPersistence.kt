// Stand-in for the product's form completion hook (outside this module): told when a form is done.
package no.callelor.common.model.result

interface FormPersistence {
    suspend fun complete(result: Any? = null)
}
