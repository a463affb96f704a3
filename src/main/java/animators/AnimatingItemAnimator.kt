package animators

import android.view.animation.Interpolator
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator

/**
 * Slides added items up into place with [interpolator]; the pickers swap it for
 * [NoAnimationItemAnimator] once they filter.
 */
class AnimatingItemAnimator(interpolator: Interpolator) : SlideInUpAnimator(interpolator)
