/*
 * Binds FriendItem rows into a RecyclerView, loading each photo with Picasso and marking rows
 * whose user is in the shared PublishRecordingActivity.selectedFriends list. A tap on the row or
 * its add button goes to the FriendSelectListener, which changes the selection. The whole list is
 * then redrawn so button backgrounds follow the new selection. The item list is held by reference
 * and can grow through addItems, which leaves notifying to the caller.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.List;

/**
 * Custom implementation of RecyclerView Adapter to manage friends lists.
 *
 */

public final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
    /**
     * Receives every row tap; it must be non-null by the time a row is clicked.
     */
    FriendSelectListener listener;

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        // The holder keeps its current item, and the click listeners read holder.friend when
        // tapped, so they act on the item shown at that moment, not the one bound first.
        holder.friend = items.get(position);
        holder.userName.setText(holder.friend.getName());
        holder.summary.setText(holder.friend.getSummary());
        holder.numRecs.setText(holder.friend.getNumRecs());
        holder.numFans.setText(holder.friend.getNumFans());
        Picasso.with(holder.itemView.getContext())
                .load(holder.friend.getPhotoUrl())
                .into(holder.userPhoto);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the signed-in user's own row, matched by name, are ignored.
                if (!UserSession.getInstance().isCurrentUserName(holder.friend.getName())) {
                    listener.onFriendSelected(holder.friend);
                    // All rows are rebound because the selected-state background is set only in
                    // onBindViewHolder.
                    notifyDataSetChanged();
                }
            }
        });
        holder.addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isCurrentUserName(holder.friend.getName())) {
                    listener.onFriendSelected(holder.friend);
                    notifyDataSetChanged();
                }
            }
        });
        // contains matches through FriendItem.equals, so an item from another list with the same
        // id also counts as selected.
        if (PublishRecordingActivity.selectedFriends.contains(holder.friend)){
            holder.addGroupButton.setBackgroundResource(R.drawable.circlered);
        } else {
            holder.addGroupButton.setBackgroundResource(R.drawable.circle6i);
        }
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching to the parent, since the RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_itemfriendmanager, parent, false);
        return new FriendViewHolder(view);
    }

    /**
     * Finds all row views once and sets the icon typefaces and characters, which stay fixed across
     * rebinds; only texts, photo, listeners and button background change in each bind.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public FriendItem friend;
        public View rootView;
        public TextView userName;
        public ImageView userPhoto;
        public TextView summary;
        public TextView numFans;
        public TextView numRecs;
        public TextView iconFans;
        public TextView iconRecs;
        public TextView checkIcon;
        private final LinearLayout itemLayout;
        public LinearLayout addGroupButton;



        public FriendViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            Typeface iconTypeface = FontManager.getInstance().getTypeface(
                    rootView.getContext(), 0);
            userPhoto = (ImageView) itemView.findViewById(R.id.userPhoto);
            userName = (TextView) itemView.findViewById(R.id.userName);
            summary = (TextView) itemView.findViewById(R.id.summary);
            iconFans = (TextView) itemView.findViewById(R.id.ic_fans);
            iconFans.setTypeface(iconTypeface);
            iconFans.setText("\uf10a");
            numFans = (TextView) itemView.findViewById(R.id.numFans);
            iconRecs = (TextView) itemView.findViewById(R.id.ic_recs);
            iconRecs.setTypeface(iconTypeface);
            iconRecs.setText("\uf331");
            numRecs = (TextView) itemView.findViewById(R.id.numRec);
            itemLayout = itemView.findViewById(R.id.lyitem);
            addGroupButton = itemView.findViewById(R.id.btnAddGroup);
            checkIcon = itemView.findViewById(R.id.icCheck);
            checkIcon.setTypeface(IconFontLoader.loadIconTypeface(itemView.getContext().getAssets()));
            checkIcon.setText("\uf12c");


        }


    }

    /**
     * The list is stored, not copied, so addItems also grows the caller's list.
     */
    public FriendsAdapter(List<FriendItem> items, FriendSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    /**
     * Appends without notifying; the caller must call a notify method before the RecyclerView
     * shows the new rows.
     */
    public void addItems(List<FriendItem> newItems){
        this.items.addAll(newItems);
    }

    private final List<FriendItem> items;
}
