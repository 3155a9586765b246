/*
 * Lets callers give each tab of a TabLayout a custom view holding a title, an icon image and a
 * background, all set through a fluent Builder. with() looks up or creates one Builder per tab
 * position and caches it in a SparseArray, so repeated calls for the same position return the same
 * builder with the values it already holds. The title, icon resource and tab background are only
 * recorded by their setters, and build() applies them and then installs the view on the tab.
 * setIcon and setTabSelectedBg change the view at once instead.
 */
package simp.iffk.tvpm.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import simp.iffk.tvpm.R;

public class IconTextTabLayout extends TabLayout {

    /**
     * Builders keyed by tab position; with() adds entries and nothing in this class removes them.
     */
    private final SparseArray<Builder> mTabBuilders = new SparseArray<Builder>();

    public IconTextTabLayout(final Context context) {
        super(context);
    }

    public IconTextTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextTabLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates a builder for a specific tab at {@code position}.
     * @param position The tab position.
     * @return The builder for the tab.
     */
    public Builder with(final int position) {
        // getTabAt gives null for a position with no tab, and with(Tab) then throws
        // IllegalArgumentException rather than returning a builder.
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

        // Builders are looked up by position, not by Tab object, so the first builder made for a
        // position is reused on every later call for it.
        Builder builder = mTabBuilders.get(tab.getPosition());
        if (builder == null) {
            builder = new Builder(this, tab);
            mTabBuilders.put(tab.getPosition(), builder);
        }

        return builder;
    }


    /**
     * Uses the theme-aware getDrawable overload on API 21 and up and the single-argument one below
     * it; on a NullPointerException it prints the trace and returns null.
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
        TextView textTabTitle;
        @Nullable
        ImageButton imageTabIcon;

        String tabTitle;
        int imageTabIconDrawable;

        @Nullable
        RelativeLayout layoutCustomTab;

        Drawable layoutCustomTabDrawable;

        @SuppressWarnings("ConstantConditions")
        private Builder(final TabLayout parent, @NonNull final TabLayout.Tab tab) {
            mContext = parent.getContext();
            mTab = tab;
            // Reusing an existing custom view keeps the settings of a tab that already went
            // through build(). Otherwise the item layout is inflated without attaching it, because
            // the tab takes it over in build().
            if (tab.getCustomView() != null) {
                mView = tab.getCustomView();
            } else {
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_icon_text_tab_item, parent, false);
            }

            if (mView != null) {
                textTabTitle = (TextView) mView.findViewById(R.id.textTabTitle);
                imageTabIcon = (ImageButton) mView.findViewById(R.id.imageTabIcon);
                layoutCustomTab = (RelativeLayout) mView.findViewById(R.id.layoutCustomTab);
            }
        }

        public Builder setTabBg(Drawable drawable) {
            layoutCustomTabDrawable = drawable;
            return this;
        }

        /**
         * The resource id is kept and later set in build() as the icon's image drawable, so after
         * setIcon(a) and then setIconBg(b), build() shows b.
         */
        public Builder setIconBg(int drawable) {
            imageTabIconDrawable = drawable;
            return this;
        }

        public Builder setTitle(String title) {
            tabTitle = title;
            return this;
        }

        /**
         * Unlike the stored setters, this loads the drawable and applies it right away, without
         * waiting for build().
         */
        public Builder setIcon(int drawable) {
            imageTabIcon.setImageDrawable(ContextCompat.getDrawable(mContext, drawable));
            return this;
        }

        /**
         * Applies immediately: selected gives white bold text, and unselected gives normal text in
         * the iconTabTextNormal colour.
         */
        public Builder setTabSelectedBg(boolean isSelected) {
            if (isSelected) {
                textTabTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                textTabTitle.setTypeface(null, Typeface.BOLD);
            } else {
                textTabTitle.setTypeface(null, Typeface.NORMAL);
                textTabTitle.setTextColor(mContext.getResources().getColor(R.color.iconTabTextNormal));
            }
            return this;
        }
        public void build() {
            if (mView != null) {
                if (textTabTitle != null) textTabTitle.setText(this.tabTitle);
                // An id of 0, the default when setIconBg was never called, fails the > 0 test and
                // leaves the current image alone.
                if (imageTabIcon != null && imageTabIconDrawable > 0)
                    imageTabIcon.setImageDrawable(ContextCompat.getDrawable(mContext, imageTabIconDrawable));
                if (layoutCustomTab != null && layoutCustomTabDrawable != null)
                    layoutCustomTab.setBackground(layoutCustomTabDrawable);
                // Attaching the custom view is the step that makes the changes show on the tab;
                // nothing happens when no view could be found or inflated.
                mTab.setCustomView(mView);
            }
        }
    }
}
