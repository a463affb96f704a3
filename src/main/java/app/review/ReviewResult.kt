/*
 * Parent type for the two possible outcomes of the eligibility check.
 */
package app.review

sealed class ReviewResult
