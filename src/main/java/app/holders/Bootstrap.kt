/*
 * Declares an empty singleton object, carrying no state, fields or methods at all.
 */
package app.holders

object Bootstrap
