/*
 * Fills another user's header from profileData.getUser(). It applies the compact style for non-VIP
 * users, loads the avatar into both photo views and, for VIP users, the custom background. It then
 * sets the follower count, location line, bio, VIP badge and name typeface, and finally shows the
 * app bar that onCreate hid.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;

/**
 * Binds the fetched profileData to the header on the UI thread. It runs only after
 * ProfileLoader has set profileData.
 */
final class ProfileHeaderBinder implements Runnable {
    final ProfileLoader parent;

    ProfileHeaderBinder(ProfileLoader o) {
        parent = o;
    }

    @Override
    public final void run() {
        // The compact style runs first, so later steps such as the bio check act on the already
        // restyled views.
        if(!parent.activity.profileData.getUser().isVip()){
            parent.activity.applyExpandedStyle();
        }

        // onOffsetChanged reads profileData to choose its collapse ratio, so it is attached only
        // here, once the data is set.
        parent.activity.appBar.addOnOffsetChangedListener(parent.activity);
        Uri profileImageUri = Uri.parse(parent.activity.profileData.getUser().getPictureUrl());
        Uri profileVipBackground = Uri.parse(parent.activity.profileData.getUser().getBackgroundUrl());

        com.squareup.picasso.Picasso.with(parent.activity).load(profileImageUri)
                .into(parent.activity.titlePhoto);

        com.squareup.picasso.Picasso.with(parent.activity).load(profileImageUri)
                .into(parent.activity.userPhoto);

        // backgroundImage exists only in the public layout; non-VIP users keep the layout's
        // default background.
        if(parent.activity.backgroundImage != null && parent.activity.profileData.getUser().isVip()){
            com.squareup.picasso.Picasso.with(parent.activity).load(profileVipBackground)
                    .placeholder(R.drawable.profile_vip_bg)
                    .into(parent.activity.backgroundImage);
        }

        parent.activity.followersCountView.setText(parent.activity.profileData.getUser().getNumFollowers() + "");
        // An empty gender shows only city and country. Values other than "", "Hombre" and
        // "Mujer" leave the bio text unset.
        if (parent.activity.profileData.getUser().getGender().toString().equals("")) {
            parent.activity.bioView.setText(parent.activity.profileData.getUser().getCity() + ", " + parent.activity.profileData.getUser().getCountry());
            parent.activity.toolbarBioView.setText(parent.activity.profileData.getUser().getCity() + ", " + parent.activity.profileData.getUser().getCountry());
        } else if (parent.activity.profileData.getUser().getGender().toString().equals("Hombre")) {
            parent.activity.bioView.setText(parent.activity.getString(R.string.male) + ", " + parent.activity.profileData.getUser().getCity() + ", " + parent.activity.profileData.getUser().getCountry());
            parent.activity.toolbarBioView.setText(parent.activity.getString(R.string.male) + ", " + parent.activity.profileData.getUser().getCity() + ", " + parent.activity.profileData.getUser().getCountry());
        } else if (parent.activity.profileData.getUser().getGender().toString().equals("Mujer")) {
            parent.activity.bioView.setText(parent.activity.getString(R.string.female) + ", " + parent.activity.profileData.getUser().getCity() + ", " + parent.activity.profileData.getUser().getCountry());
            parent.activity.toolbarBioView.setText(parent.activity.getString(R.string.female) + ", " + parent.activity.profileData.getUser().getCity() + ", " + parent.activity.profileData.getUser().getCountry());
        }

        TextView bioTextView = (TextView) parent.activity.findViewById(R.id.userdatabioText);

        // The bio goes through the same HTML unescape, Java unescape and emoji spans as updateBio.
        // An empty bio makes its layout INVISIBLE, which for a non-VIP user replaces the GONE set
        // by applyExpandedStyle.
        if (parent.activity.profileData.getUser().getBio().length() > 0) {
            bioTextView.setText(EmojiSpanUtils.applyEmojiSpans(new StringUnescaper().unescapeJava(StringUtils.unescapeHtml(parent.activity.profileData.getUser().getBio())), parent.activity.activity));
        } else {
            parent.activity.bioLayout.setVisibility(View.INVISIBLE);
        }

        TextView vipbadge = (TextView) parent.activity.findViewById(R.id.badgeVip);

        if("rk".equalsIgnoreCase("tcms")){
            vipbadge.setTypeface(FontManager.getInstance().getTypeface(parent.activity, 1));
        }

        // Non-VIP users also lose the badge. The name typeface is FontManager index 3 for non-VIP
        // and index 2 for VIP.
        if(!parent.activity.profileData.getUser().isVip()) {
            vipbadge.setVisibility(View.GONE);
            parent.activity.usernameView.setTypeface(FontManager.getInstance().getTypeface(parent.activity, 3));
        }else{
            parent.activity.usernameView.setTypeface(FontManager.getInstance().getTypeface(parent.activity, 2));
        }

        parent.activity.findViewById(R.id.appbar).setVisibility(View.VISIBLE);
    }
}
