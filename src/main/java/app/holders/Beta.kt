/*
 * Declares a member-less singleton object; it holds no fields and defines no methods.
 */
package app.holders

object Beta
