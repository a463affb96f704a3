/*
 * Outcome asking to prompt the user, carrying the id it applies to.
 */
package app.review

data class YesReview(val userId: Long) : ReviewResult()
