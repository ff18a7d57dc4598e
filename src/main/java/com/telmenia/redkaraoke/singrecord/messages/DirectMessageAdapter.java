/*
 * Binds a list of DirectMessage entries to a ListView as a chat thread. Each row uses one of two
 * layouts depending on whether the sender is the signed-in user. The sender's photo appears only
 * on the first of a run of entries from the same sender. Clicking a visible photo opens the
 * sender's profile unless it is the current user, and the row at AppConfig.selectedIndex is
 * highlighted.
 */
package com.telmenia.redkaraoke.singrecord.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.List;

public final class DirectMessageAdapter extends BaseAdapter {

    private Activity activity;
    private List<DirectMessage> messages;

    public DirectMessageAdapter(Activity activity,
                          List<DirectMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    /**
     * Must match the values getItemViewType can return (0 and 1), so the ListView only hands back
     * a recycled view of the same layout.
     */
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 1 for the signed-in user's own entries, which use item_direct_message_own, and 0 for
     * everyone else.
     */
    @Override
    public final int getItemViewType(int position) {
        DirectMessage item = messages.get(position);

        if (UserSession.getInstance().isCurrentUserName(item.getUsername())) {
            return 1;
        }
        return 0;
    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    @Override
    public final Object getItem(int location) {
        return messages.get(location);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView still carries the previous row's text, visibility, listener and
        // background, which is why each of those is set again below for every position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


            if (getItemViewType(position) == 1)
                convertView = inflater.inflate(R.layout.item_direct_message_own, parent, false);
            else
                convertView = inflater.inflate(R.layout.item_direct_message, parent, false);
        }

        // getting view fields
        ImageView userPhoto = (ImageView) convertView.findViewById(R.id.userPhoto);
        TextView username = (TextView) convertView.findViewById(R.id.username);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView summary = (TextView) convertView.findViewById(R.id.summary);
        TextView numberMessages = (TextView) convertView.findViewById(R.id.n_messages);

        final DirectMessage message = messages.get(position);

        // the photo is only shown on the first of consecutive messages from the same user
        boolean isNewUser = true;
        // Example: senders A, A, B give photos on rows 0 and 2 only. Any exception here, such as a
        // null name on the previous entry, leaves isNewUser true.
        try {
            if (position > 0)
                if (messages.get(position - 1).getUsername().equals(message.getUsername()))
                    isNewUser = false;
        } catch (Exception e) {
        }

        username.setText(message.getUsername());
        date.setText(message.getDate());
        summary.setText("");
        // The summary is HTML-unescaped first, then Java-unescaped, and the result gets emoji
        // spans before display.
        summary.setText(EmojiSpanUtils.applyEmojiSpans(new StringUnescaper().unescapeJava(StringUtils.unescapeHtml(message.getSummary())), activity));
        numberMessages.setText(message.getMessageCount() + "");

        if ("rk".equalsIgnoreCase("tcms")) {
            date.setTextColor(activity.getResources().getColor(R.color.mediumgrey));
            summary.setTextColor(activity.getResources().getColor(R.color.black));
        }

        TextView icnRubbish = (TextView) convertView.findViewById(R.id.icnRubbish);
        icnRubbish.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
        icnRubbish.setText("\uf228");

        ImageView triangle = (ImageView) convertView.findViewById(R.id.triright);

        if (isNewUser) {
            triangle.setVisibility(View.VISIBLE);
            userPhoto.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(Uri.parse(message.getPhotoUrl())).into(userPhoto);
            // The listener is set only on rows that show a photo; on hidden rows a listener left
            // over from recycling stays, but the invisible view receives no clicks.
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserSession.getInstance().isCurrentUserName(message.getUsername())) {
                        Intent intent = new Intent(activity, ListProfileActivity.class);
                        intent.putExtra("username", message.getUsername());
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the photo's space, so grouped entries stay aligned
            // with the first one.
            triangle.setVisibility(View.INVISIBLE);
            userPhoto.setVisibility(View.INVISIBLE);
        }

        // A negative selectedIndex means no row is highlighted; the white branch clears a grey
        // background left on a recycled view.
        if (AppConfig.selectedIndex >= 0 && AppConfig.selectedIndex == position)
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.lightgrey));
        else
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));

        return convertView;
    }

}
