/*
 * Builds new alpha animations on each call: a one-second decelerating fade-in, and a one-second
 * accelerating fade-out that starts after a one-second delay. A set combining both makes a view
 * appear and then disappear over two seconds.
 */
package com.selretor.tronuser

import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator

object AnimationUtil {
    fun fadeIn(): Animation {
        val animation1 = AlphaAnimation(0f, 1f)
        animation1.interpolator = DecelerateInterpolator()
        animation1.duration = 1000
        return animation1
    }

    fun fadeOut(): Animation {
        val animation1 = AlphaAnimation(1f, 0f)
        animation1.interpolator = AccelerateInterpolator()
        animation1.startOffset = 1000
        animation1.duration = 1000
        return animation1
    }

    fun fadeInFadeOut(): AnimationSet {
        // false means each child keeps its own interpolator instead of sharing the set's, so the
        // fade-in decelerates and the fade-out accelerates.
        val set = AnimationSet(false)
        set.addAnimation(AnimationUtil.fadeIn())
        set.addAnimation(AnimationUtil.fadeOut())
        return set
    }
}
