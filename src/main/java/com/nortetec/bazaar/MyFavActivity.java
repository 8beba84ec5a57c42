/*
 * Lists the user's collected articles from DataEngineContext, with pull-to-refresh turned off,
 * over a blurred background bitmap passed in by the caller. The edit button toggles a delete mode
 * that the adapter reads on each getView. In delete mode each row shows a delete icon that removes
 * the article through the engine; otherwise, tapping a row opens the article in
 * ArticleDetailActivity. After a successful removal the adapter posts a RefreshFavEvent on
 * EventBus. This activity, registered in onCreate, receives it in onEvent, reloads the list from
 * the engine and rebinds the adapter.
 */
package com.nortetec.bazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.eventbus.RefreshFavEvent;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.util.blur.jni.FrostedGlassUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyFavActivity extends Activity implements View.OnClickListener {
	protected DataEngineContext mDataEngineContext;
	private ArrayList<ArticleData> mArticleDatas;
	private ArticleAdapter mListAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private Button btnClose, btnEdit;
	/**
	 * The inner adapter reads this on every getView, so a change needs notifyDataSetChanged before
	 * existing rows show it.
	 */
	private boolean isDeleteMode = false;
	private Bitmap mBgBitmap;
	private ImageView mBgImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered only in onDestroy, so onEvent also runs while the
		// screen is paused or stopped.
		EventBus.getDefault().register(this);
		mDataEngineContext = DataEngineContext.getInstance();
		// Loaded before initView, which hands this list to the adapter.
		mArticleDatas = mDataEngineContext.getCollectedArticleList();
		setContentView(R.layout.activity_my_fav);
		initGaussView();
		initView();
	}
	
	public void initGaussView() {
		// The launching intent must carry the "bg_bitmap" extra; with no extras, getExtras()
		// returns null and this line throws.
		mBgBitmap = (Bitmap) getIntent().getExtras().get("bg_bitmap");
		FrostedGlassUtil.getInstance().stackBlur(mBgBitmap, 80);
		mBgImageView = (ImageView) this.findViewById(R.id.page_bg);
		mBgImageView.setImageBitmap(mBgBitmap);
	}

	public void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_news_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		btnClose = (Button) findViewById(R.id.close); 
		btnEdit = (Button) findViewById(R.id.edit);
		
		// setData replaces the constructor's null list at once. If the engine returned null,
		// getCount reports zero rows.
		mListAdapter = new ArticleAdapter(this, null); 
		mListAdapter.setData(mArticleDatas);
		mListView.setAdapter(mListAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		btnClose.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的收藏页面"); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的收藏页面");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.base_slide_no_anim,
					R.anim.base_slide_down_out);
			break;
		case R.id.edit:
			if (isDeleteMode) {
				isDeleteMode = false;
				btnEdit.setText(getString(R.string.edit));
			} else {
				isDeleteMode = true;
				btnEdit.setText(getString(R.string.finish));
			}
			// Rebuilds the visible rows so each one shows or hides its delete icon and swaps its
			// click handler for the new mode.
			mListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
		overridePendingTransition(R.anim.base_slide_no_anim,
				R.anim.base_slide_down_out);
	}
	
	/**
	 * Reads the list again from the engine, where the removal took place, instead of editing the
	 * old list; setData then redraws the rows.
	 */
	public void onEvent(RefreshFavEvent event) {
		if (event != null) {
			mArticleDatas = mDataEngineContext.getCollectedArticleList();
			mListAdapter.setData(mArticleDatas);
		}
	}
	
	private class ArticleAdapter extends BaseAdapter {
		private ArrayList<ArticleData> mDatas = new ArrayList<ArticleData>();
		private Context mContext;

		public ArticleAdapter(Context context, ArrayList<ArticleData> datas) {
			mContext = context;
			mDatas = datas;
		}

		public void setData(ArrayList<ArticleData> datas) {
			mDatas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from mDatas, so this returns null and getItemId returns
			// 0 for every position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fav, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.adapter_fav_title);
				holder.delete = (ImageView) convertView.findViewById(R.id.adapter_fav_delete);
	            convertView.setTag(holder);
			}
			
			// Final so that the listeners below keep this position's article. They are set again
			// on every bind, so a recycled row never keeps an earlier article's handler.
			final ArticleData articleData = mDatas.get(position);
			holder.title.setText(articleData.getTitle());
			
			if (isDeleteMode) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by article id. Only a true result posts the refresh event, so a
						// failed removal leaves the list as it was.
						boolean result = mDataEngineContext.cancelCollectedArticle(articleData.getArticleId());
						if (result) {
							EventBus.getDefault().post(new RefreshFavEvent());
						}
					}
				});
				// Row clicks are cleared in delete mode so that tapping a row does not open the
				// article while deleting.
				convertView.setOnClickListener(null);
			} else {
				// INVISIBLE keeps the icon's space, so the row layout does not shift between the
				// two modes.
				holder.delete.setVisibility(View.INVISIBLE);
				holder.delete.setOnClickListener(null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openArticle(articleData);
					}
				});
			}
			
			return convertView;
		}
		
		private void openArticle(ArticleData articleData) {
			// Opens the detail screen on a one-item list at index 0 with the enter animator off,
			// so that screen receives only the tapped article.
			AnimatorAttributes attributes = new AnimatorAttributes();
			attributes.setEnterItem(0);
			attributes.setNeedRunAnimator(false);
			ArrayList<ArticleData> tempDatas = new ArrayList<ArticleData>();
			tempDatas.add(articleData);
			attributes.setItems(tempDatas);
			Intent intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("data", attributes);
			mContext.startActivity(intent);

			// Called on the activity because mContext is typed as Context, which has no
			// overridePendingTransition.
			MyFavActivity.this.overridePendingTransition(
					R.anim.base_slide_right_in, R.anim.base_slide_left_out);
		}
		
		private class ViewHolder {
			TextView title;
			ImageView delete;
		}
	}
}
