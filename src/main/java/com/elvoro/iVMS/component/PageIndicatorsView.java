/*
 * A LinearLayout of page indicator items that keeps mItems in the same order as its child views
 * and is set up from the PageIndicator XML attributes. It has two modes. In single-select mode
 * setSelectIndex clears every item and highlights one, also showing its 1-based number in
 * landscape; in multi-select mode setSelected toggles items one at a time. Switching modes clears
 * every selection. Each method that selects checks the mode and throws if it is the wrong one.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.iVMS.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorsView extends LinearLayout {
	
	private List<PageItemLayout> mItems;
	
	/**
	 * -1 means no item is selected, both at start and after a mode switch or an out-of-range
	 * index.
	 */
	private int mSelectIndex = -1;
	/**
	 * -1 means no custom background, and createItem then leaves the item's default.
	 */
	private int mItemDrawableRes = -1;
	private boolean mMultiSelectable;
	private boolean mIsLandscape = false;

	public PageIndicatorsView(Context context) {
		this(context, null);
	}
	public PageIndicatorsView(Context context, AttributeSet attrs) {
        // Wraps the context in the indicator style and passes the same style as defStyle, so the
        // attributes fall back to that style; the one-argument constructor reaches here with null
        // attrs.
        this(new ContextThemeWrapper(context, R.style.pageindicators_style), attrs, R.style.pageindicators_style);
    }
	
	public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mItems = new ArrayList<PageItemLayout>();
		context.getTheme().applyStyle(R.style.pageindicators_style, true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator, defStyle, 0);

		int selectIndex = typedArray.getInteger(R.styleable.PageIndicator_selectIndex, 0);
		boolean multiSelectable = typedArray.getBoolean(R.styleable.PageIndicator_multiSelectable, false);
		int totalPage = typedArray.getInteger(R.styleable.PageIndicator_totalPage, 0);
		int itemDrawable = typedArray.getResourceId(R.styleable.PageIndicator_itemDrawable, -1);
		typedArray.recycle();
		
		// The call order matters. The drawable resource is kept for the items created next, and
		// the items must exist before an index can select one. setSelectIndex throws in
		// multi-select mode, where no index applies.
		setItemDrawable(itemDrawable);
		setMultiSelectable(multiSelectable);
		setItemCount(totalPage);
		if (!multiSelectable) {
			setSelectIndex(selectIndex);
		}
	}

	/**
	 * Uses the stored drawable, which is why setItemDrawable has to run before setItemCount
	 * creates items.
	 */
	private PageItemLayout createItem() {
	    PageItemLayout item = new PageItemLayout(
                super.getContext());
	    
	    RelativeLayout pageIndicatorItemLayout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
	    if (-1 != mItemDrawableRes) {
	        pageIndicatorItemLayout.setBackgroundResource(mItemDrawableRes);
	    }
		
		return item;
	}

	/**
	 * Only deselects the items; mSelectIndex and any number text shown in landscape stay as they
	 * are.
	 */
	public void clear() {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setSelected(false);
		}
	}

	public int getSelectIndex() {
		return mSelectIndex;
	}

	public int getTotalPage() {
		return mItems.size();
	}

	public boolean isLandscape() {
		return mIsLandscape;
	}

	public boolean isMultiSelectable() {
		return mMultiSelectable;
	}

	public boolean isSelected(int index) {
		return mItems.get(index).isSelected();
	}

	public void setIsLandscape(boolean isLandscape) {
		mIsLandscape = isLandscape;
	}
	
	/**
	 * Grows by appending new items and shrinks by removing from the end, so the items that remain
	 * keep their selection; for example going from 3 to 5 adds indices 3 and 4.
	 */
	public void setItemCount(int count) throws IllegalArgumentException {
		if (count < 0)
			throw new IllegalArgumentException(
					"count cannot be smaller than zero");
		int categoryCount = mItems.size();
		if (count > categoryCount) {
			for (int i = categoryCount; i < count; i++) {
				PageItemLayout item = createItem();
				mItems.add(item);
				addView(item);
			}

		} else if (count < categoryCount) {
			for (int i = categoryCount - 1; i >= count; i--) {
				PageItemLayout item = mItems.get(i);
				mItems.remove(i);
				removeView(item);
			}
		}
	}

	/**
	 * Applies to items that already exist and is stored for items created later by createItem.
	 */
	public void setItemDrawable(int resId) {
		mItemDrawableRes = resId;
		for (PageItemLayout item : mItems) {
		    RelativeLayout pageIndicatorItemLayout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
			pageIndicatorItemLayout.setBackgroundResource(resId);
		}
	}

	/**
	 * Acts only when the mode actually changes, clearing every item and resetting the index to -1.
	 */
	public void setMultiSelectable(boolean isMultiSelectable) {
		if (mMultiSelectable != isMultiSelectable) {
			for (PageItemLayout item : mItems) {
				item.setSelected(false);
			}
			mSelectIndex = -1;
			mMultiSelectable = isMultiSelectable;
		}
	}

	public void setSelectIndex(int selectIndex) throws IllegalStateException {
		if (mMultiSelectable)
			throw new IllegalStateException(
					"cannot get select index under multi-select mode");

		int categoryCount = mItems.size();
		// An out-of-range index becomes -1 and clears the selection rather than throwing.
		if (selectIndex < 0 || selectIndex >= categoryCount)
			selectIndex = -1;

		for (PageItemLayout item : mItems) {
			item.setSelected(false);
			TextView text = (TextView) item.findViewById(R.id.liveview_pageindicator_item_text);
			text.setVisibility(View.GONE);
		}

		if (selectIndex >= 0) {
			PageItemLayout item = mItems.get(selectIndex);
			item.setSelected(true);
			// The landscape flag is read only here, so setIsLandscape must come before
			// setSelectIndex for the number to appear.
			if (isLandscape()) {
			    TextView text = (TextView) item.findViewById(R.id.liveview_pageindicator_item_text);
			    text.setVisibility(View.VISIBLE);
			    text.setText(String.valueOf(selectIndex + 1));
			}
		}

		mSelectIndex = selectIndex;
	}
	
	/**
	 * Throws unless multi-select mode is on; an index outside the list makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	public void setSelected(int index, boolean isSelected)
			throws IllegalStateException {
		if (!mMultiSelectable)
			throw new IllegalStateException(
					"cannot invoke setSelect(int, boolean) under multi-select mode, use setSelectIndex(int) instead");

		PageItemLayout item = mItems.get(index);
		item.setSelected(isSelected);
	}

}
