// Stand-in for the product's obfuscated string holder object (outside this module); its keys are in holders.
package app.holders

object ErrorFactory
