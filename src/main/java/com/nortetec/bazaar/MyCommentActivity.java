/*
 * Hosts the two comment pages in a ViewPager below a row of tab views, over the blurred
 * "bg_bitmap" extra. Tabs and pager stay in step both ways: tapping a tab moves the pager to that
 * position, and each page change calls selectTab to recolour the tabs. A StartSingleCommentEvent
 * received through EventBus opens SubCommentActivity for that comment, passing its ids and the
 * same background bitmap. The subscription lasts from onCreate to onDestroy, so it also fires
 * while the screen is paused.
 */
package com.nortetec.bazaar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetec.bazaar.engine.eventbus.StartSingleCommentEvent;
import com.nortetec.bazaar.ui.fragment.MyCommentFragment;
import com.nortetec.bazaar.util.CommonUtils;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 我的评论：两页，0 回复我的，1 我的评论。点击一条评论打开它所在的评论楼。
 */
public class MyCommentActivity extends FragmentActivity implements View.OnClickListener {
	private Bitmap mBgBitmap;
	private ImageView mBgImageView;
	private Button mClose;
	private LinearLayout mIndicator;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_my_comment);
		initGaussView();
		initView();
	}

	public void initGaussView() {
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		// Radius 80 blur; the result is not kept, so the bitmap shown and later passed to
		// SubCommentActivity is mBgBitmap itself.
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);
	}

	public void initView() {
		mClose = (Button) findViewById(R.id.my_comment_close);
		mIndicator = (LinearLayout) findViewById(R.id.my_comment_indicator);
		mPager = (ViewPager) findViewById(R.id.my_comment_pager);
		mPager.setAdapter(new MyCommentPagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// 每个标签对应同位置的页
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			// Copied into a final local so each anonymous listener keeps its own position.
			final int index = i;
			mIndicator.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
		// Called by hand because the page listener is not told about the first page shown, so
		// without it no tab would start highlighted.
		selectTab(0);
		mClose.setOnClickListener(this);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			// Every child of the indicator must be a TextView, or this cast fails.
			TextView tab = (TextView) mIndicator.getChildAt(i);
			tab.setSelected(i == position);
			// The selected tab uses the indicator colour; all the others use
			// CommonUtils.getColorByRatio(Color.WHITE, 0.5f).
			tab.setTextColor(i == position ? getResources().getColor(R.color.my_comment_indicator_line_color)
					: CommonUtils.getColorByRatio(Color.WHITE, 0.5f));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的评论页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的评论页面");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_comment_close:
			finishThis();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finishThis sets the slide-down exit before the default back handling runs.
		finishThis();
		super.onBackPressed();
	}

	public void onEvent(StartSingleCommentEvent event) {
		if (event != null) {
			Intent intent = new Intent(this, SubCommentActivity.class);
			intent.putExtra("commentId", event.getCommentId());
			intent.putExtra("articleId", event.getArticleId());
			intent.putExtra("userId", event.getUserId());
			intent.putExtra("bg_bitmap", mBgBitmap);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_no_anim);
		}
	}

	private void finishThis() {
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim, R.anim.base_slide_down_out);
	}

	private class MyCommentPagerAdapter extends FragmentPagerAdapter {

		public MyCommentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the page's fragment is not already held by
			// the fragment manager; position is 0 or 1.
			return MyCommentFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
