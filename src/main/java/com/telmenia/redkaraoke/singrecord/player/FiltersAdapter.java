/*
 * Lists shader effects as RecyclerView thumbnails the user taps to pick the recording's effect or
 * frame. The constructor copies one of RecordingManager's lists according to effectSource and
 * registers a ShaderEffect listener that redraws the list on the UI thread. Binding decides the
 * highlighted row from RecordingManager's frame width or height; a tap passes the effect's level
 * to the SelectionListener and to RecordingManager, notifies ListenerHub, then redraws. The
 * enabled flag, set through setEnabled, gates taps only.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingManager;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.FrameCaptureFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ListenerHub;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.RecordingListener;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.picassoTransform.TransformationBuilder;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public final class FiltersAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is replaced in the constructor; effect sources other than 1 and 3 leave it
     * empty, so getItemCount returns 0.
     */
    private List<ShaderEffect> items = new ArrayList<>();
    /**
     * When false, taps on thumbnails do nothing; binding and highlighting still happen.
     */
    boolean enabled = true;
    final FragmentFiltersList.SelectionListener listener;

    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public RelativeLayout vipLayout;
        public RelativeLayout selectedLayout;
        public TextView nullIcon;
        public ProgressBar loadingBar;


        public FilterViewHolder(View v) {
            super(v);

            final Activity activity = App.getCurrentActivity();

            // 15 dp converted to pixels with the current activity's display metrics; the glyph set
            // on nullIcon below uses this size and the icon font.
            final int textSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics());

            image = v.findViewById(R.id.imgFilter);
            name = v.findViewById(R.id.tvFilterName);
            vipLayout = v.findViewById(R.id.layKaraokeVIP);
            selectedLayout = v.findViewById(R.id.lyEffectSelected);

            nullIcon = v.findViewById(R.id.tvFilterNull);
            nullIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            nullIcon.setText("\uf7e1");
            nullIcon.setTextColor(Color.WHITE);
            nullIcon.setTextSize(textSize);

            loadingBar = v.findViewById(R.id.pbFilterLoad);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder creates only FilterViewHolder instances.
        final FilterViewHolder viewHolder = (FilterViewHolder) holder;
        final Activity activity = App.getCurrentActivity();

        // Positions past the list leave the holder as it was.
        if (items.size() > position) {
            final ShaderEffect effect = items.get(position);
            viewHolder.name.setText(effect.getEffectName());
            // A fresh listener is set on every bind, capturing this row's effect, so a recycled
            // holder acts on its current item.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    if (enabled) {
                        if (effect.isEnabled() && !UserSession.getInstance().isVip() && "rk".equals("tcms")) {
                            //If effect is restricted and user is not vip go to subscriptions page
                            final Intent intent = new Intent(activity, SubscriptionActivity.class);
                            activity.startActivityForResult(intent, 0);
                        } else {
                            // Effects that implement RecordingListener are treated as frames and
                            // go to onFrameSelected; the rest go to onEffectSelected. Both pass
                            // getLevel(), which is also handed to RecordingManager.setRotation.
                            if (effect instanceof RecordingListener) {
                                FiltersAdapter.this.listener.onFrameSelected(effect.getLevel());
                            } else {
                                FiltersAdapter.this.listener.onEffectSelected(effect.getLevel());
                            }
                            RecordingManager.getInstance().setRotation(activity, effect.getLevel());


                            ListenerHub.getInstance().notifyListeners();
                            // The flag set here is recomputed for every row on the redraw below
                            // from the frame width or height, so the highlight follows
                            // RecordingManager's state rather than this call.
                            effect.setReversed(true);

                            notifyDataSetChanged();
                        }
                    }

                }
            });

            //if effect is restricted for vip show mask
            if (effect.isEnabled() && !UserSession.getInstance().isVip() && "rk".equals("tcms")) {
                viewHolder.vipLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vipLayout.setVisibility(View.GONE);
            }

            //Select if not a frame AND the currentsize is corresponding with the item size should be active.
            if (effect.getLevel() == RecordingManager.getInstance().getFrameWidth() &&
                    !(effect instanceof RecordingListener)
                    ||
                    effect.getLevel() == RecordingManager.getInstance().getFrameHeight() &&
                            effect instanceof RecordingListener) {
                //select item draw selector item layout
                if (Build.VERSION.SDK_INT >= 16) {
                    viewHolder.selectedLayout.setBackground(activity.getResources().getDrawable(R.drawable.cornereffect7));
                }
                effect.setReversed(true);
            } else {
                if (Build.VERSION.SDK_INT >= 16) {
                    viewHolder.selectedLayout.setBackground(activity.getResources().getDrawable(R.drawable.cornereffect5));
                }
                effect.setReversed(false);
            }

            // Rounds all four corners of each loaded thumbnail.
            final Transformation tr = new TransformationBuilder().roundTopLeft().roundBottomLeft().roundTopRight().roundBottomRight().build();

            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, activity.getResources().getDisplayMetrics());

            // The no-effect entry shows the icon glyph over a plain grey rectangle and loads no
            // image.
            if (effect.isNoEffect()) {
                viewHolder.nullIcon.setVisibility(View.VISIBLE);
                final GradientDrawable drPlaceHolder = new GradientDrawable();
                drPlaceHolder.setShape(GradientDrawable.RECTANGLE);
                drPlaceHolder.setColor(activity.getResources().getColor(R.color.mediumgrey));
                viewHolder.image.setImageDrawable(drPlaceHolder);
            } else {
                final GradientDrawable drPlaceHolder = new GradientDrawable();
                drPlaceHolder.setShape(GradientDrawable.RECTANGLE);
                drPlaceHolder.setColor(activity.getResources().getColor(R.color.mediumgrey));

                // FrameCaptureFilter thumbnails load from the filter's file name; other effects
                // load a drawable resource id. The grey rectangle shows until Picasso finishes.
                if (effect instanceof FrameCaptureFilter) {
                    Picasso.with(activity)
                            .load(((FrameCaptureFilter) effect).getFileName())
                            .placeholder(drPlaceHolder)
                            .transform(tr)
                            .into(viewHolder.image);
                } else {
                    Picasso.with(activity)
                            .load(effect.getResourceId())
                            .placeholder(drPlaceHolder)
                            .transform(tr)
                            .into(viewHolder.image);
                }
                viewHolder.nullIcon.setVisibility(View.GONE);
            }

            if (effect.isReady()) {
                viewHolder.loadingBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false);
        // Holders read resources from App.getCurrentActivity(), so creating one needs a current
        // activity.
        final FilterViewHolder holder = new FilterViewHolder(v);
        return holder;
    }

    public FiltersAdapter(int effectSource, final Activity activity, final FragmentFiltersList.SelectionListener listener) {
        this.listener = listener;
        App.getCurrentActivity();

        if (items.size() == 0) {
            switch (effectSource) {
                case 1:
                    // clone() gives a shallow copy: later additions to RecordingManager's list do
                    // not appear here, but the ShaderEffect objects are shared, so their changes
                    // show after a redraw. The cast needs the returned list to be an ArrayList.
                    items = (ArrayList<ShaderEffect>) RecordingManager.getInstance().getAmplitudeHistory().clone();
                    break;
                case 3:
                    items = (ArrayList<ShaderEffect>) RecordingManager.getInstance().getAmplitudeSamples().clone();
                    break;
                default:
                    break;
            }

            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }

        // Registered through a static ShaderEffect setter. Both callbacks post
        // notifyDataSetChanged to the activity given to this constructor, because RecyclerView
        // must be updated on the UI thread, so they can be called from any thread.
        ShaderEffect.setListener(new FilterListener() {
            @Override
            public final void onChanged() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public final void onInvalidated() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Takes effect on the next tap with no redraw, since nothing drawn depends on it.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public interface FilterListener {
        void onChanged();
        void onInvalidated();
    }
}
