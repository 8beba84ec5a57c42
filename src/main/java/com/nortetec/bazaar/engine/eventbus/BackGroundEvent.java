/*
 * Event pairing a float ratio with an AnimatorAttributes value. Both are set in the constructor
 * and kept in public fields that the accessors read and write. No range is enforced, so any float,
 * including a negative value or NaN, is stored as given.
 */
package com.nortetec.bazaar.engine.eventbus;

import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;

public class BackGroundEvent extends BaseEvent{
    public float mRatio;
    public AnimatorAttributes mAnimatorAttributes;

    public BackGroundEvent(float ratio, AnimatorAttributes animatorAttributes){
        mRatio = ratio;
        mAnimatorAttributes = animatorAttributes;
    }

    public float getRatio() {
        return mRatio;
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public AnimatorAttributes getAnimatorAttributes() {
        return mAnimatorAttributes;
    }

    public void setAnimatorAttributes(AnimatorAttributes animatorAttributes) {
        mAnimatorAttributes = animatorAttributes;
    }
}
