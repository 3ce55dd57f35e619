// Stand-in for the product's shared feature settings (outside this module): another name of the one CommonStore.
package no.callelor.library.feature.common.format

typealias CommonStore = no.callelor.library.feature.common.store.CommonStore
