/*
 * Declares a singleton object with no members, state or behaviour of its own.
 */
package app.holders

object Alpha
