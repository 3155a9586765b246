/*
 * Gives each tab of a TabLayout a custom round view showing a day label, a date and a background,
 * configured through a fluent Builder. with() creates at most one Builder per tab position and
 * caches it, so later calls for that position see the earlier values. The setters store the day,
 * date and background, and build() copies them into the view and then sets it as the tab's custom
 * view. setDateSelectedBg changes the date text at once.
 */
package simp.iffk.tvpm.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import simp.iffk.tvpm.R;

public class RoundDateTabLayout extends TabLayout {

    /**
     * One builder per tab position, filled lazily by with().
     */
    private final SparseArray<Builder> mTabBuilders = new SparseArray<Builder>();

    public RoundDateTabLayout(final Context context) {
        super(context);
    }

    public RoundDateTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundDateTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates a builder for a specific tab at {@code position}.
     * @param position The tab position.
     * @return The builder for the tab.
     */
    public Builder with(final int position) {
        // A position with no tab yields null here, which with(Tab) rejects with
        // IllegalArgumentException.
        final TabLayout.Tab tab = getTabAt(position);
        return with(tab);
    }

    /**
     * Creates a builder for the {@code tab}.
     * @param tab The tab the builder should create a custom view for.
     * @return The builder for the tab.
     */
    public Builder with(final TabLayout.Tab tab) {
        if (tab == null) {
            throw new IllegalArgumentException("Tab must not be null");
        }

        Builder builder = mTabBuilders.get(tab.getPosition());
        if (builder == null) {
            builder = new Builder(this, tab);
            mTabBuilders.put(tab.getPosition(), builder);
        }

        return builder;
    }


    /**
     * Picks the theme-aware getDrawable on API 21 and above; on a NullPointerException it prints
     * the trace and returns null.
     */
    private static Drawable getDrawableCompat(final Context context, final int drawableRes) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getResources().getDrawable(drawableRes);
            } else {
                drawable = context.getResources().getDrawable(drawableRes, context.getTheme());
            }
        } catch (final NullPointerException ex) {
            ex.printStackTrace();
        }
        return drawable;
    }

    public static final class Builder {

        final Context mContext;
        final TabLayout.Tab mTab;

        @Nullable
        final View mView;

        @Nullable
        TextView txtDay;
        @Nullable
        TextView txtDate;

        String mDay;
        String mDate;

        RelativeLayout bgLayout;
        Drawable mBgDrawable;


        @SuppressWarnings("ConstantConditions")
        private Builder(final TabLayout parent, @NonNull final TabLayout.Tab tab) {
            mContext = parent.getContext();
            mTab = tab;

            // An existing custom view is reused so repeated builds edit the same view; otherwise
            // round_date_btn is inflated unattached for the tab to own.
            if (tab.getCustomView() != null) {
                mView = tab.getCustomView();
            } else {
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_date_btn, parent, false);
            }

            if (mView != null) {
                txtDay = (TextView) mView.findViewById(R.id.day);
                txtDate = (TextView) mView.findViewById(R.id.date);
                bgLayout = (RelativeLayout) mView.findViewById(R.id.bgLayout);
            }
        }

        public Builder bgLayout(Drawable drawable) {
            mBgDrawable = drawable;
            return this;
        }

        public Builder setDay(String day) {
            mDay = day;
            return this;
        }

        public Builder setDate(String date) {
            mDate = date;
            return this;
        }

        /**
         * Works on the view directly: the date grows to 36 and turns bold when selected, and drops
         * to 30 normal when not. setTextSize(float) reads these as scaled pixels.
         */
        public Builder setDateSelectedBg(boolean isSelected) {
            if (isSelected) {
                txtDate.setTypeface(null, Typeface.BOLD);
                txtDate.setTextSize(36);
            } else {
                txtDate.setTypeface(null, Typeface.NORMAL);
                txtDate.setTextSize(30);
            }
            return this;
        }


        public void build() {
            if (mView != null) {
                // Day and date are set even when their setters were never called, in which case
                // the stored value is null; only views that were not found are skipped.
                if (txtDay != null) txtDay.setText(this.mDay);
                if (txtDate != null) txtDate.setText(this.mDate);
                // A background is applied only after bgLayout(...) has supplied a drawable, so an
                // unset one leaves the layout's own background.
                if (bgLayout != null && mBgDrawable != null) bgLayout.setBackground(mBgDrawable);
                mTab.setCustomView(mView);
            }
        }
    }
}
