/*
 * Header row showing up to three member avatars plus a scrollable list of name badges for every
 * member. setUsers rebuilds both from a member list on each call. Avatar and name clicks open
 * ListProfileActivity with the member's username. registerScrollView hands the name scroller to
 * the shared UsernameScrollController under the row's list index so it auto-scrolls. cancel stops
 * a setUsers loop in progress.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UsernameHeader extends ConstraintLayout {

    private CircleImageView userPhoto1;
    private CircleImageView userPhoto2;
    private CircleImageView userPhoto3;
    private RelativeLayout photoGroup;
    private LinearLayout namesGroup;
    private TextView summaryText;
    private UsernameAutoScrollView usernameScroll;

    /**
     * Set by cancel and checked before each member in setUsers; cleared on entry, so a fresh call
     * always runs.
     */
    private boolean cancelled;

    public UsernameHeader(Context context) {
        super(context);
        initViews();
    }

    public UsernameHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UsernameHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.username_header, this);
        namesGroup = (LinearLayout) findViewById(R.id.lyUserNameGroup);
        photoGroup = (RelativeLayout) findViewById(R.id.lyPhotoGroup);
        summaryText = (TextView) findViewById(R.id.summary);
        usernameScroll = (UsernameAutoScrollView) findViewById(R.id.scUsernames);
        userPhoto1 = (CircleImageView) findViewById(R.id.photouser1);
        // Photo slots start hidden; setUsers reveals one per member, up to three.
        userPhoto1.setVisibility(View.GONE);
        userPhoto2 = (CircleImageView) findViewById(R.id.photouser2);
        userPhoto2.setVisibility(View.GONE);
        userPhoto3 = (CircleImageView) findViewById(R.id.photouser3);
        userPhoto3.setVisibility(View.GONE);
    }

    /**
     * Update data
     *
     * @param users list of user objects to display
     * @param isProfile when true, the photos get no click listener
     */
    public final void setUsers(ArrayList<GroupMember> users, boolean isProfile) {
        cancelled = false;
        final Context context = getContext();
        // Hiding all slots and clearing the names first means a shorter list leaves no stale
        // entries from a previous call.
        userPhoto1.setVisibility(View.GONE);
        userPhoto2.setVisibility(View.GONE);
        userPhoto3.setVisibility(View.GONE);
        namesGroup.removeAllViews();
        int idx = 0;
        // Example with members a, b, c, d: photos show a, b, c, and names read "a", ", b", ", c",
        // ", d".
        for(final GroupMember member : users) {
            if(cancelled) break;
            // Only the first three members get a photo slot; every member gets a name badge.
            if(idx < 3) {
                CircleImageView cview = null;
                if(idx == 0)
                    cview = userPhoto1;
                else if(idx == 1)
                    cview = userPhoto2;
                else if(idx == 2)
                    cview = userPhoto3;
                cview.setVisibility(View.VISIBLE);
                // In profile mode no listener is attached here, so tapping the photo does not open
                // the profile list.
                if(!isProfile) {
                    cview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), ListProfileActivity.class);
                            intent.putExtra("username", member.getUsername());
                            getContext().startActivity(intent);
                        }
                    });
                }
                // VIP members get the goldweekly border color, others white.
                if(member.isVip())
                    cview.setBorderColor(context.getResources().getColor(R.color.goldweekly));
                else
                    cview.setBorderColor(context.getResources().getColor(R.color.white));
                cview.getBorderColor();
                // Picasso loads the avatar asynchronously into the slot; Uri.parse requires a
                // non-null avatar string.
                Picasso.with(context).load(Uri.parse(member.getAvatar())).into(cview);
            }
            UserNameBadgeVip nameBadge = new UserNameBadgeVip(context);
            if(member.isVip())
                nameBadge.showVip();
            else
                nameBadge.hideVip();
            // A leading comma separates every name after the first.
            if(idx != 0)
                nameBadge.setUsername(", " + member.getUsername());
            else
                nameBadge.setUsername(member.getUsername());
            // Name badges always open the profile list, in profile mode too.
            nameBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ListProfileActivity.class);
                    intent.putExtra("username", member.getUsername());
                    getContext().startActivity(intent);
                }
            });
            namesGroup.addView(nameBadge);
            idx++;
        }
    }

    /**
     * Set summary text
     *
     * @param summary summary text
     */
    public final void setSummary(String summary) {
        summaryText.setText(summary);
        summaryText.setVisibility(View.VISIBLE);
    }

    /**
     * Register single scroll view for auto scrolling
     *
     * @param index index on list
     */
    public final void registerScrollView(int index) {
        // The key is the row index, and a later registration at the same index replaces the
        // earlier view. startAutoScroll does nothing while its thread runs, so repeated calls add
        // no threads.
        UsernameScrollController.getInstance().scrollViews.put(index, usernameScroll);
        UsernameScrollController.getInstance().startAutoScroll();
    }

    /**
     * Cancel ongoing layout creation
     */
    public final void cancel() {
        cancelled = true;
    }
}
