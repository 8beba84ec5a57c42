/*
 * Holds, as one Serializable bundle, what a shared image-and-title transition needs: item indexes,
 * image coordinates for entering and going back, title text position and height, status bar and
 * empty-view heights, an image URL, a list of ArticleData and ad details. Each instance field is
 * public and also has a plain getter and setter. AnimatorLayout in this package reads the entry
 * and back image Y, the text X and Y, the text and the animator flag, and it writes textY back, so
 * one instance is changed as it is used.
 */
package com.nortetec.bazaar.ui.widget.animator;

import com.nortetec.bazaar.engine.data.ArticleData;

import java.io.Serializable;
import java.util.ArrayList;

public class AnimatorAttributes implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible field
	 * changes. A non-empty Items list serializes only if ArticleData is serializable too.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true; when false, AnimatorLayout.setAttributes sets both of its animators'
	 * durations to 0, so each transition jumps straight to its end value.
	 */
	public boolean needRunAnimator = true;
	public int enterItem;
	public int enterImgY;
	public int enterImgX;
	public int backItem;
	public int backImgY;
	public int backImgX;
	public int textX;
	public int textY;
	public int textHeight;
	public int statusBarHeight;
	public int emptyViewHeight;
	public String imgUrl;
	public String text;
	public ViewLocationType viewType;
	public int itemType;
	/**
	 * Serialization records fields by name, so renaming this capitalised field changes the
	 * serialized form.
	 */
	public ArrayList<ArticleData> Items;
	public int adHeight = 0;
	/**
	 * Starts as no ad with zero height until the setters are called.
	 */
	public boolean hasAd = false;

	
	public boolean isHasAd() {
		return hasAd;
	}
	public void setHasAd(boolean hasAd) {
		this.hasAd = hasAd;
	}
	public ArrayList<ArticleData> getItems() {
		return Items;
	}
	public void setItems(ArrayList<ArticleData> items) {
		Items = items;
	}
	public int getItemType() {
		return itemType;
	}
	public int getAdHeight() {
		return adHeight;
	}
	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public ViewLocationType getViewType() {
		return viewType;
	}
	public void setViewType(ViewLocationType viewType) {
		this.viewType = viewType;
	}
	public int getEmptyViewHeight() {
		return emptyViewHeight;
	}
	public void setEmptyViewHeight(int emptyViewHeight) {
		this.emptyViewHeight = emptyViewHeight;
	}
	public int getBackImgX() {
		return backImgX;
	}
	public void setBackImgX(int backImgX) {
		this.backImgX = backImgX;
	}
	public int getBackImgY() {
		return backImgY;
	}
	public boolean isNeedRunAnimator() {
		return needRunAnimator;
	}
	public void setNeedRunAnimator(boolean needRunAnimator) {
		this.needRunAnimator = needRunAnimator;
	}
	public void setBackImgY(int backImgY) {
		this.backImgY = backImgY;
	}
	public int getEnterItem() {
		return enterItem;
	}
	public void setEnterItem(int enterItem) {
		this.enterItem = enterItem;
	}
	public int getBackItem() {
		return backItem;
	}
	public void setBackItem(int backItem) {
		this.backItem = backItem;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getTextHeight() {
		return textHeight;
	}
	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}
	public int getTextX() {
		return textX;
	}
	public void setTextX(int textX) {
		this.textX = textX;
	}
	public int getTextY() {
		return textY;
	}
	public void setTextY(int textY) {
		this.textY = textY;
	}
	public int getEnterImgX() {
		return enterImgX;
	}
	public void setEnterImgX(int enterImgX) {
		this.enterImgX = enterImgX;
	}
	public int getEnterImgY() {
		return enterImgY;
	}
	public void setEnterImgY(int imgY) {
		this.enterImgY = imgY;
	}
	public int getStatusBarHeight() {
		return statusBarHeight;
	}
	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}
	/**
	 * Java serializes enum constants by name, not by code. toString is overridden to return the
	 * numeric code, so TOP prints as "0", BOTTOM as "1" and NONE as "2"; name() still returns the
	 * constant name.
	 */
	public enum ViewLocationType {  
	    TOP(0), BOTTOM(1), NONE(2);  
		private int nCode;  
	    private ViewLocationType( int code) {  
	        this.nCode = code;  
	    }    
	    @Override  
	    public String toString() {  
	        return String.valueOf ( this.nCode );  
	    }  
	}  
}
