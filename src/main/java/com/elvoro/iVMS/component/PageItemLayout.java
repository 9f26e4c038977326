/*
 * Custom frame that fills itself with the pageitem_layout resource as soon as it is built,
 * whichever of the three constructors the code or an XML inflater uses.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elvoro.iVMS.R;

public class PageItemLayout extends FrameLayout
{
	private Context mContext;
	
	public PageItemLayout(Context context)
	{
		super(context);
		mContext = context;
		buildSubComponent();
	}

	public PageItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		buildSubComponent();
	}
	
	public PageItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		buildSubComponent();
	}
	
	private void buildSubComponent()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this frame as root with attachToRoot true adds the inflated views as its
		// children instead of returning a separate tree.
		inflater.inflate(R.layout.pageitem_layout, this, true);
		
	}

}
