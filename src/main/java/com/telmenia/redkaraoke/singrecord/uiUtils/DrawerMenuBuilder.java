/*
 * Sets up the app's left navigation drawer inside rootView when constructed. It sets icon glyphs
 * and fonts, hides or restyles items by session state and by the whichflavor string resource,
 * fills the header with the user's name and images, and attaches a click listener to each item.
 * Most listeners start an activity through the given activity and then close the drawer by casting
 * the parent of the left_drawer view to a DrawerLayout, so that view's direct parent must be a
 * DrawerLayout. The UserSession singleton is read once at construction for styling, and read again
 * at click time for the header and the name.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.AboutUsActivity;
import com.telmenia.redkaraoke.singrecord.LoginActivity;
import com.telmenia.redkaraoke.singrecord.PagerActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.internetBrowser;
import com.telmenia.redkaraoke.singrecord.networks.SocialNetworkActivity;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.subscriptions.UnsubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

public final class DrawerMenuBuilder {
    /**
     * Base context of the activity, used for the rate-store intent, the window service and the
     * Picasso loads.
     */
    private Context context;
    private final View rootView;
    private Activity activity;

    /**
     * Every drawer view must already be in rootView. Each findViewById result is used without a
     * null check, so a layout missing one of these ids fails during construction.
     */
    public DrawerMenuBuilder(final View rootView, final Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        context = activity.getBaseContext();

        // Icon font from FontManager, reused for the VIP, presentation, help and rate icons.
        final Typeface iconsFont = FontManager.getInstance().getTypeface(activity, FontManager.ICONS);
        final TextView icVip = rootView.findViewById(R.id.icVip);
        icVip.setTypeface(iconsFont);
        icVip.setText("\uf181");

        LinearLayout menuVIP = rootView.findViewById(R.id.menuVIP);
        // A VIP with a loaded profile gets the unsubscribe page and a visible bold badge. Everyone
        // else, including users with no profile, gets the subscription page.
        if (UserSession.getInstance().getUserProfile() != null && UserSession.getInstance().isVip()) {
            menuVIP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips starting the page when the drawer is already on that activity, but
                    // still closes the drawer.
                    if (!(activity instanceof UnsubscriptionActivity)) {
                        Intent intent = new Intent(activity, UnsubscriptionActivity.class);
                        activity.startActivity(intent);
                    }
                    ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                }
            });
            // The badge is made visible only on this VIP branch; otherwise it keeps the visibility
            // the layout declares.
            final TextView badgeVip = rootView.findViewById(R.id.badgeVip);
            badgeVip.setTypeface(FontManager.getInstance().getTypeface(activity, FontManager.BOLD));
            badgeVip.setVisibility(View.VISIBLE);
        } else {
            menuVIP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the VIP branch, so no second SubscriptionActivity is started
                    // from within one.
                    if (!(activity instanceof SubscriptionActivity)) {
                        Intent intent = new Intent(activity, SubscriptionActivity.class);
                        activity.startActivity(intent);
                    }
                    ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                }
            });
        }

        LinearLayout menuMic = rootView.findViewById(R.id.menuMic);
        menuMic.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                ActivityUtils.openMicrophonePage(activity);
                ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
            }
        });
        // Only the visibility depends on AppConfig.isSearching; the listener above is attached
        // either way.
        if(!AppConfig.isSearching) {
            menuMic.setVisibility(View.GONE);
        }

        final TextView icPresentations = rootView.findViewById(R.id.icPresentation);
        icPresentations.setTypeface(iconsFont);
        icPresentations.setText("\uf3aa");
        LinearLayout menuPresentations = rootView.findViewById(R.id.menuPresentation);
        menuPresentations.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // Starts the pager even when it is already the current activity.
                Intent intent = new Intent(v.getContext(), PagerActivity.class);
                activity.startActivity(intent);
                ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
            }
        });

        TextView icHelp = rootView.findViewById(R.id.icHelp);
        icHelp.setTypeface(iconsFont);
        icHelp.setText("\uf2cf");

        // The tcms flavor shows the help label in bold at 12 sp in black.
        if (activity.getResources().getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            TextView textHelp = rootView.findViewById(R.id.textHelp);
            textHelp.setTypeface(FontManager.getInstance().getTypeface(activity, FontManager.BOLD));
            textHelp.setTextSize(12);
            textHelp.setTextColor(activity.getResources().getColor(R.color.black));
        }
        LinearLayout menuHelp = rootView.findViewById(R.id.menuHelp);

        menuHelp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), internetBrowser.class);
                // The help page chosen depends on the flavor string. The extra named type is
                // always 3.
                if (activity.getResources().getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
                    intent.putExtra("url", "https://www.partner-site.example/show/help.php");
                } else {
                    intent.putExtra("url", "https://support.app-site.example/help_center");
                }
                intent.putExtra("type", 3);
                ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                // The drawer is closed before the browser activity starts, and the screen is
                // reported to analytics after the start call.
                activity.startActivity(intent);
                AnalyticsTracker.trackScreen("[PFX]info[SFX]", v.getContext());
            }
        });

        //AboutUS

        if (activity.getResources().getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            // The tcms flavor sets the about label to 12 sp in black, like the help label but
            // without the bold font.
            TextView textHelp = rootView.findViewById(R.id.textAboutUs);
            textHelp.setTextSize(12);
            textHelp.setTextColor(activity.getResources().getColor(R.color.black));
        }
        LinearLayout menuAbout = rootView.findViewById(R.id.menuAbout);

        menuAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the VIP item, this starts AboutUsActivity only when not already on it and
                // closes the drawer either way.
                if (!(activity instanceof AboutUsActivity)) {
                    Intent intent = new Intent(activity, AboutUsActivity.class);
                    activity.startActivity(intent);
                }

                ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
            }
        });

        //Rate
        TextView icStarRate = rootView.findViewById(R.id.icRate);
        icStarRate.setTypeface(iconsFont);
        icStarRate.setText("\uf401");

        // The tcms flavor sets the rate label bold, and the next check hides the whole item for
        // the same flavor.
        if (activity.getResources().getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            TextView textStar = rootView.findViewById(R.id.textRate);
            textStar.setTypeface(FontManager.getInstance().getTypeface(activity, FontManager.BOLD));
        }
        LinearLayout menuRate = rootView.findViewById(R.id.menuRate);

        // The tcms flavor hides the rate item entirely, so its listener below is not reachable
        // there.
        if (activity.getResources().getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            menuRate.setVisibility(View.GONE);
        }
        menuRate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // The package name of the running app identifies its store listing.
                final String appPackageName = context.getApplicationContext().getPackageName();
                final Intent branchview = new Intent();
                // NEW_TASK is required because the intent is started from the base context rather
                // than from an activity.
                branchview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The market scheme opens an installed store app. If no app handles it,
                // ActivityNotFoundException falls through to the same listing over the web.
                try {
                    branchview.setData(Uri.parse("market://details?id=" + appPackageName));
                    context.startActivity(branchview);
                } catch (ActivityNotFoundException e) {
                    branchview.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                    context.startActivity(branchview);
                }
                // Logs the web listing address whichever branch ran.
                Log.d("S&R", "http://play.google.com/store/apps/details?id=" + appPackageName);
            }
        });

        //Username section
        CircleImageView photo = rootView.findViewById(R.id.userPhotoLateral);
        ImageView imageView = rootView.findViewById(R.id.imageBackground);
        RelativeLayout layoutcabecera = rootView.findViewById(R.id.layoutcabecera);
        // The whole header layout reacts to taps, separately from the name's own listener below.
        layoutcabecera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // For a logged-in user only a HomeActivity acts, closing the drawer and showing
                // the profile in place; other activities ignore the tap. A logged-out user gets
                // the not-logged dialog.
                if (UserSession.getInstance().getUserProfile() != null) {
                    //intent to view profile here
                    TextView TextTitle = activity.findViewById(R.id.TextTitle);

                    // Short-circuit: TextTitle is read only when the activity is a
                    // ListProfileActivity, so other activities need no such view. The test passes
                    // unless that screen already shows the my_profile title.
                    if (!(activity instanceof ListProfileActivity) || !TextTitle.getText().equals(activity.getResources().getString(R.string.my_profile))) {
                        if (activity instanceof HomeActivity) {
                            ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                            ((HomeActivity) activity).showProfile();
                        }
                    }
                } else {
                    // Dialog with no title and a transparent window background, so only the
                    // overlay layout's own shapes show.
                    final Dialog dialog = new Dialog(activity.getLayoutInflater().getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.notlogged_overlay);
                    // Making dialog box transparent
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);

                    TextView btnOk = dialog.findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dialog.hide();
                        }
                    });

                    TextView btnLogin = dialog.findViewById(R.id.btnLogin);
                    btnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                            // The drawer closes before LoginActivity starts, and the dialog is
                            // then hidden rather than dismissed.
                            activity.startActivity(intent);
                            dialog.hide();
                        }
                    });
                    dialog.show();
                }
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        Math.ceil(dm.density * 1000.0F);

        // The header photo loads only for a logged-in user with a picture URL; otherwise it keeps
        // the layout's default.
        if (UserSession.getInstance().getUserProfile() != null) {
            if (UserSession.getInstance().getPictureUrl() != null) {
                Uri thumbUri = Uri.parse(UserSession.getInstance().getPictureUrl());
                Picasso.with(context).load(thumbUri).into(photo);
            }
        }

        // A VIP background URL is loaded, scaled to fill and cropped to the header image, with
        // profile_vip_bg shown until the image arrives.
        if (UserSession.getInstance().isVip()) {
            if (UserSession.getInstance().getBackgroundUrl() != null) {
                Uri thumbUri = Uri.parse(UserSession.getInstance().getBackgroundUrl());
                Picasso.with(context).load(thumbUri).placeholder(R.drawable.profile_vip_bg).fit().centerCrop().into(imageView);
            }
        }

        // Non-VIP users get a white photo border; VIPs keep the border colour from the layout.
        if (!UserSession.getInstance().isVip()) {
            photo.setBorderColor(activity.getResources().getColor(R.color.white));
        }

        TextView username = rootView.findViewById(R.id.username);
        username.setText(UserSession.getInstance().getUserName());
        // The tcms flavor shows the name in bold at 20 sp.
        if (activity.getResources().getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            username.setTypeface(FontManager.getInstance().getTypeface(activity, FontManager.BOLD));
            username.setTextSize(20);
        }
        username.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Unlike the header, this opens ListProfileActivity from any screen except the
                // user's own profile screen, and it always closes the drawer.
                if (UserSession.getInstance().getUserProfile() != null) {
                    //intent to view profile here
                    TextView TextTitle = activity.findViewById(R.id.TextTitle);

                    if (!(activity instanceof ListProfileActivity) || !TextTitle.getText().equals(activity.getResources().getString(R.string.my_profile))) {
                        Intent intent = new Intent(activity, ListProfileActivity.class);
                        activity.startActivity(intent);
                    }

                    ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                } else {
                    // Same not-logged dialog as the header tap: OK hides it, and Login closes the
                    // drawer and opens LoginActivity.
                    final Dialog dialog = new Dialog(activity.getLayoutInflater().getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.notlogged_overlay);
                    // Making dialog box transparent
                    Window window = dialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);

                    TextView btnOk = dialog.findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dialog.hide();
                        }
                    });

                    TextView btnLogin = dialog.findViewById(R.id.btnLogin);
                    btnLogin.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            Intent intent = new Intent(activity, LoginActivity.class);
                            ((DrawerLayout) rootView.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                            activity.startActivity(intent);
                            dialog.hide();
                        }
                    });
                    dialog.show();
                }
            }
        });
        //end username section

        TextView icLateralSearch = rootView.findViewById(R.id.icLateralSearch);
        // This icon uses the separate icon font from IconFontLoader, which is null if loading
        // failed.
        icLateralSearch.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        icLateralSearch.setText("\uf016");
        LinearLayout menuSearch = rootView.findViewById(R.id.menuSearch);
        menuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens SocialNetworkActivity without closing the drawer or checking whether it is
                // already current.
                Intent intent = new Intent(activity, SocialNetworkActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
