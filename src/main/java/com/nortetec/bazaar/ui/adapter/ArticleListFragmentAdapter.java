/*
 * Gives a fragment pager one ArticleListFragment per channel. The channel list sits in a static
 * field, so every instance of this adapter shares it. Before storing a list, setChannelDataResults
 * inserts a channel named "最新" at index 1.
 */
package com.nortetec.bazaar.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortetec.bazaar.engine.data.ChannelDataResult;
import com.nortetec.bazaar.ui.fragment.ArticleListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表的FragmentPagerAdapter，每个频道对应一个ArticleListFragment
 * 
 * 
 */
public class ArticleListFragmentAdapter extends FragmentPagerAdapter {
	protected static List<ChannelDataResult> mChannelDataResults = new ArrayList<ChannelDataResult>();

	public ArticleListFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 往频道列表的第二个栏目添加一个最新的频道
	 * 
	 * @param channelDataResults
	 */
	public void setChannelDataResults(
			List<ChannelDataResult> channelDataResults) {
		if (channelDataResults == null || channelDataResults.isEmpty()) {
			return;
		}
		ChannelDataResult sevenDaysData = new ChannelDataResult();
		sevenDaysData.setChannelName("最新");
		// Inserting at index 1 changes the caller's list and needs at least one element already
		// present, which the empty check ensures; [A, B] becomes [A, 最新, B].
		channelDataResults.add(1, sevenDaysData);
		mChannelDataResults = channelDataResults;
	}

	@Override
	public ArticleListFragment getItem(int index) {
		// The channel id is narrowed to int before being passed to the fragment along with the
		// page index.
		return ArticleListFragment.newInstance(index, (int) mChannelDataResults
				.get(index).getChannelId());
	}

	@Override
	public int getCount() {
		return mChannelDataResults.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mChannelDataResults.get(position % mChannelDataResults.size())
				.getChannelName();
	}
}
