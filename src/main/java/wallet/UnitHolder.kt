/*
 * Top-level Unit value in the wallet package that can be referenced as a plain property.
 */
package wallet

val unit: Unit = Unit
