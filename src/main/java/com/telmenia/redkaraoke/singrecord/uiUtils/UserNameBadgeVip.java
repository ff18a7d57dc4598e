/*
 * Shows a username next to a VIP badge. Each public toggle changes the badge's visibility and the
 * name's typeface together, passing style key 2 or 3 to FontManager.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

public class UserNameBadgeVip extends LinearLayout {

    private TextView nameText;
    private VipBadge vipBadge;

    public UserNameBadgeVip(Context context) {
        super(context);
        initViews();
    }

    public UserNameBadgeVip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserNameBadgeVip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflates into this layout itself, so the lookups below search the inflated children.
        inflate(getContext(), R.layout.username_vip_badge, this);

        nameText = (TextView) findViewById(R.id.tvUsername);
        vipBadge = (VipBadge) findViewById(R.id.vipbadge);
    }

    public final void showVip() {
        vipBadge.setVisibility(VISIBLE);
        nameText.setTypeface(FontManager.getInstance().getTypeface(getContext(), 2));
    }

    public final void hideVip() {
        // GONE also gives up the badge's space, so the name takes its place.
        vipBadge.setVisibility(GONE);
        nameText.setTypeface(FontManager.getInstance().getTypeface(getContext(), 3));
    }

    public final void setUsername(String text) {
        nameText.setText(text);
    }
}
