// Stand-in for the product's analytics event logger (outside this module); this module logs no events.
package no.callelor.library.feature.common.events

open class EventLogger
