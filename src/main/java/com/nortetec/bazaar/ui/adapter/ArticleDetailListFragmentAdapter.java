/*
 * Gives a fragment pager one page per article in the list held by the AnimatorAttributes passed
 * in, choosing each fragment class from the article's type. The count is fixed at construction
 * from that list's size, so later changes to the list do not change the page count. With null
 * attributes or a null list, the count stays zero. Page titles are just the position as text.
 */
package com.nortetec.bazaar.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.fragment.ArticleDetailListBaseFragment;
import com.nortetec.bazaar.ui.fragment.ArticleDetailListFragment;
import com.nortetec.bazaar.ui.fragment.ArticleDetailMixFragment;
import com.nortetec.bazaar.ui.fragment.ArticleDetailPicturesFragment;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;

import java.util.ArrayList;

/**
 * 文章详情页的FragmentPagerAdapter，按文章类型创建对应的Fragment
 */
public class ArticleDetailListFragmentAdapter extends FragmentPagerAdapter {
	private AnimatorAttributes mAttributes;
	private int mCount = 0;
	private ArrayList<ArticleData> mData;

	public ArticleDetailListFragmentAdapter(FragmentManager fm,
			AnimatorAttributes attributes) {
		super(fm);
		this.mAttributes = attributes;
		if (this.mAttributes != null) {
			mData = mAttributes.getItems();
			if (mData != null) {
				mCount = mData.size();
			}

		}
	}

	@Override
	public ArticleDetailListBaseFragment getItem(int index) {
		// Types 1 and 4 give a list fragment, 2 and 5 a mix fragment that also receives the
		// article, and 3 a pictures fragment; any other type falls back to the list fragment. For
		// example, type 3 at index 2 yields a pictures fragment for index 2.
		ArticleData articleData = mData.get(index);
		// 根据文章类型返回对应的Fragment
		if (articleData.getArticleType() == 1) {
			return ArticleDetailListFragment.newInstance(index, mAttributes);
		} else if (articleData.getArticleType() == 2) {
			return ArticleDetailMixFragment.newInstance(index, mAttributes,
					articleData);
		} else if (articleData.getArticleType() == 3) {
			return ArticleDetailPicturesFragment.newInstance(index,
					mAttributes, articleData);
		} else if (articleData.getArticleType() == 4) {
			return ArticleDetailListFragment.newInstance(index, mAttributes);
		} else if (articleData.getArticleType() == 5) {
			return ArticleDetailMixFragment.newInstance(index, mAttributes,
					articleData);
		}
		return ArticleDetailListFragment.newInstance(index, mAttributes);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "" + position;
	}
}
