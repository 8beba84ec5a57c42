/*
 * Lets article detail list fragments react to a back press on the comment page: onEvent forwards
 * each ArticleDetailFinishEvent's back item to the subclass's onBackClick.
 */
package com.nortetec.bazaar.ui.fragment;

import android.support.v4.app.Fragment;

import com.nortetec.bazaar.engine.eventbus.ArticleDetailFinishEvent;

public abstract class ArticleDetailListBaseFragment extends Fragment{
    
	/**
	 * 评论页面点击back发过来的事件
	 */
	public void onEvent(ArticleDetailFinishEvent event){
	    onBackClick(event.getBackItem());
	}
	
	
	
	/**
	 * 在评论页面，用户点击back对列表页面产生的结果
	 */
	public abstract void onBackClick(int backItem);

}
