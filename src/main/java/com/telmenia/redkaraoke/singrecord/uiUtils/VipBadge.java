/*
 * Layout that shows the VIP badge by inflating vip_badge into itself from every constructor, so it
 * is built the same way from code or from XML. UserNameBadgeVip finds one by id and toggles its
 * visibility.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telmenia.redkaraoke.R;

public class VipBadge extends RelativeLayout {

    public VipBadge(Context context) {
        super(context);
        inflateLayout();
    }

    public VipBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public VipBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.vip_badge, this);
    }
}
