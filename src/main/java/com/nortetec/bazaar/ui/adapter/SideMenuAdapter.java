/*
 * Supplies a fixed six-entry side menu to a list view. The cache-cleaning entry uses its own
 * layout and shows the current image-cache size, and the other entries are icon-plus-title rows.
 * The constructor fills the entries through addContent. getView then picks a layout from
 * getItemViewType and reuses holders stored as view tags. The hasComment flag affects only the
 * entry with id 100, where it shows a note image.
 */
package com.nortetec.bazaar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.beans.Item;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SideMenuAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Object> mItems;
    private boolean hasComment = false;
    
    public SideMenuAdapter(Context context){
        mContext = context;
        mItems = new ArrayList<Object>();
        mLayoutInflater = LayoutInflater.from(context);
        addContent();
    }
    
    public boolean isHasComment() {
        return hasComment;
    }

    /**
     * This does not call notifyDataSetChanged, so rows already on screen keep their old note-image
     * state until the list is redrawn.
     */
    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    /**
     * 构造要显示的内容
     */
    public void addContent(){
        // Clearing first lets addContent run again without duplicating entries, and the notify at
        // the end redraws any attached list.
        mItems.clear();
        mItems.add(new Item(100,
                R.string.my_comment,R.drawable.btn_menu_mycomment_selector));
        mItems.add(new Item(101,
                R.string.my_fav,R.drawable.btn_menu_myfav_selector));
        mItems.add(new Item(102,
                R.string.my_search,R.drawable.btn_menu_search_selector));
        // Id 103 is the cache entry; its icon resource is 0 because its layout has no icon view to
        // bind.
        mItems.add(new Item(103,
                R.string.clean_cache,0));
        mItems.add(new Item(104,
                R.string.feedback,R.drawable.btn_menu_feedback_selector));
        mItems.add(new Item(105,
                R.string.version_update,R.drawable.btn_menu_version_selector));
        
        notifyDataSetChanged();
    }
    
    
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every entry that addContent creates is an Item, so this cast holds. Only id 103 maps to
        // type 0, and every other id maps to type 1, matching the two types reported by
        // getViewTypeCount.
        Item item = (Item)getItem(position);
        //是缓存项
        if(item.mId == 103)
            return 0;
        //非缓存项
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, which stays stable because the entry order is fixed
        // in addContent.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // This is true for every entry that addContent creates, so each row accepts clicks.
        return (getItem(position) instanceof Item);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == 0){
            CacheHolder cacheHolder;
            // Tags are keyed per type, so a recycled view built for the other layout has no holder
            // under this key and a new view is inflated. For example, a type-0 row looks up key
            // ic_launcher+0, while a type-1 view only holds ic_launcher+1.
            if(convertView == null || convertView.getTag(R.drawable.ic_launcher + type) == null){
                convertView = mLayoutInflater.inflate(R.layout.sidemenu_list_item_clean_cache, parent ,false);
                cacheHolder = buildCacheHolder(convertView);
                convertView.setTag(R.drawable.ic_launcher + type,cacheHolder);
            }else{
                cacheHolder = (CacheHolder)convertView.getTag(R.drawable.ic_launcher + type);
            }
            
            final File imageCacheDir = new File(Common.getBasePath() + Common.IMAGE_CACHE_DIR);
            // The directory is measured again on every bind, so the displayed size follows the
            // cache each time this row is redrawn, for example after cleaning and refreshing the
            // list.
            double dirSize = FileUtils.getDirSize(imageCacheDir);
            cacheHolder.cacheSize.setText(String.format(mContext.getString(R.string.menufragment_cache_size), dirSize));
            cacheHolder.titleView.setText(((Item)getItem(position)).mTitleRes);
        }else{
            ViewHolder holder;
            if(convertView == null || convertView.getTag(R.drawable.ic_launcher + type) == null){
                convertView = mLayoutInflater.inflate(R.layout.sidemenu_list_item, parent ,false);
                holder = buildHolder(convertView);
                convertView.setTag(R.drawable.ic_launcher + type,holder);
            }else{
                holder = (ViewHolder)convertView.getTag(R.drawable.ic_launcher + type);
            }
            bindViewData(holder,position);
        }
        return convertView;
    }
    
    
    /**
     * 构造holder视图
     */
    private ViewHolder buildHolder(View convertView){
        ViewHolder holder = new ViewHolder();
        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
        holder.titleView = (TextView) convertView.findViewById(R.id.setting_item);
        holder.noteImg = (ImageView) convertView.findViewById(R.id.comment_note_img);
        // The custom typeface is applied only when the application has one loaded; otherwise the
        // layout's default typeface stays.
        if(MixPlayerApplication.getTypefaceFZLTCHK() != null){
            holder.titleView.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());
        }
        return holder;
    }
    
    
    /**
     * 构造缓存holder
     */
    private CacheHolder buildCacheHolder(View convertView){
        CacheHolder holder = new CacheHolder();
        holder.cacheSize = (TextView) convertView.findViewById(R.id.cache_size);
        holder.titleView = (TextView) convertView.findViewById(R.id.setting_item);
        if(MixPlayerApplication.getTypefaceFZLTCHK() != null){
            holder.titleView.setTypeface(MixPlayerApplication.getTypefaceFZLTCHK());            
        }
        return holder;
    }
    
    
    /**
     * 绑定固定视图
     */
    private void bindViewData(ViewHolder holder, int position) {
        Object object = getItem(position);
        holder.titleView.setText(((Item) object).mTitleRes);
        holder.iconView.setImageResource(((Item)object).mIconRes);
        // Visibility is set in both branches because a recycled row may still be VISIBLE from an
        // earlier bind of the id-100 entry.
        if(((Item)object).mId == 100 && hasComment){
            holder.noteImg.setVisibility(View.VISIBLE);
        }else{
            holder.noteImg.setVisibility(View.GONE);
        }
    }

    /**
     * 缓存视图
     */
    private static final class CacheHolder{
        TextView cacheSize;
        TextView titleView;
    }
    
    
    private static final class ViewHolder{
        ImageView iconView;
        TextView titleView;
        ImageView noteImg;
    }
}
