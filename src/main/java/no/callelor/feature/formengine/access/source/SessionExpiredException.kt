/*
 * Carries no message or cause; callers can tell it apart only by type.
 */
package no.callelor.feature.formengine.access.source

class SessionExpiredException: Exception()
