package app.review

/**
 * The user is not to be asked for a review now.
 */
data object DoNotReview : ReviewResult()
