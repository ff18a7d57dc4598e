/*
 * Binds the conversation list, one MessageItem per correspondent, to a ListView. Each row shows
 * name, date, decoded summary and an unread badge that is hidden at zero. Tapping the photo opens
 * the correspondent's profile. Tapping the row opens DirectMessageActivity for that user,
 * subtracts the row's unread count from the shared AppConfig totals, and zeroes the count in both
 * the item and the visible row.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.List;

public final class MessageAdapter extends BaseAdapter {

    private Activity activity;
    private List<MessageItem> items;

    public MessageAdapter(Activity activity,
            List<MessageItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Every row uses the single item_message layout, so any recycled view can be reused as is.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_message,
                    parent, false);
        }

        // getting view fields
        ImageView userPhoto = (ImageView) convertView
                .findViewById(R.id.userPhoto);
        TextView username = (TextView) convertView
                .findViewById(R.id.username);
        TextView date = (TextView) convertView.findViewById(R.id.date);
        TextView summary = (TextView) convertView
                .findViewById(R.id.summary);
        TextView numberMessages = (TextView) convertView
                .findViewById(R.id.n_messages);

        final MessageItem item = items.get(position);

        username.setText(item.getUsername());
        date.setText(item.getDate());
        summary.setText(EmojiSpanUtils.applyEmojiSpans(StringUnescaper.unescapeJava(item.getSummary()), activity));
        LinearLayout layoutMessages = (LinearLayout) convertView.findViewById(R.id.layout_n_messsages);
        numberMessages.setText(item.getMessageCount() + "");

        // Set in both branches because a recycled row may carry the other state.
        if (item.getMessageCount() > 0) {
            layoutMessages.setVisibility(View.VISIBLE);
        } else {
            layoutMessages.setVisibility(View.GONE);
        }

        TextView icnRubbish = (TextView) convertView.findViewById(R.id.icnRubbish);
        icnRubbish.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
        icnRubbish.setText("\uf228");

        Uri imageUri = Uri.parse(item.getPhotoUrl());
        Picasso.with(convertView.getContext()).load(imageUri).into(userPhoto);
        // No profile is opened when the photo belongs to the signed-in user.
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserSession.getInstance().isCurrentUserName(item.getUsername())) {
                    Intent intent = new Intent(activity, ListProfileActivity.class);
                    intent.putExtra("username", item.getUsername());
                    activity.startActivity(intent);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        DirectMessageActivity.class);
                intent.putExtra("userFromId", item.getUserId());
                intent.putExtra("userFromName", item.getUsername());
                activity.startActivity(intent);

                // Counters are kept as strings and parsed each time; a non-numeric value throws
                // NumberFormatException out of the click. Example: unreadTotal "12", count 3 and
                // scoreText "4" give unreadTotal "9" and timeText "13".
                AppConfig.unreadTotal = String.valueOf(Integer.parseInt(AppConfig.unreadTotal) - Integer.parseInt(String.valueOf(item.getMessageCount())));
                AppConfig.timeText = String.valueOf(Integer.parseInt(AppConfig.unreadTotal) + Integer.parseInt(AppConfig.scoreText));

                // v is the tapped row, so these lookups reach the same views bound in getView.
                final TextView numberMessages = (TextView) v.findViewById(R.id.n_messages);
                final LinearLayout layoutMessages = (LinearLayout) v.findViewById(R.id.layout_n_messsages);

                // Resetting the item keeps the badge hidden when getView binds this row again,
                // while the two calls after it update the row on screen right away without a
                // data-set refresh. A second tap on the row subtracts zero.
                item.resetMessageCount();
                numberMessages.setText("0");
                layoutMessages.setVisibility(View.GONE);
            }
        });
        return convertView;
    }

}
