/*
 * Event carrying the AnimatorAttributes given at construction. The field is public and also has a
 * getter and setter, so both paths change the same reference.
 */
package com.nortetec.bazaar.engine.eventbus;

import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;

public class BackEvent extends BaseEvent{
    public AnimatorAttributes mAnimatorAttributes;

    public BackEvent(AnimatorAttributes animatorAttributes){
        mAnimatorAttributes = animatorAttributes;
    }

    public AnimatorAttributes getAnimatorAttributes() {
        return mAnimatorAttributes;
    }

    public void setAnimatorAttributes(AnimatorAttributes animatorAttributes) {
        mAnimatorAttributes = animatorAttributes;
    }
}
