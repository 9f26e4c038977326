/*
 * LinearLayout subclass that passes both constructors through to LinearLayout; layout inflation
 * from XML uses the two-argument form.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlarmContentLayout extends LinearLayout {
    private int mForwardMax;
    private int mToolbarHeight;

    private static final int MAX_ITEMCOUNT_ONE_PIECE = 4;
    
    public AlarmContentLayout(Context context) {
        super(context);
    }
    
    public AlarmContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);  
    }
}
