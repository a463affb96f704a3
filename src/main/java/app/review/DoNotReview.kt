package app.review

/**
 * Unit property exists because a data class needs one constructor property.
 */
data class DoNotReview(val unit: Unit = Unit) : ReviewResult()
