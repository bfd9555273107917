/*
 * Holds tabs in order, with their custom views in one LinearLayout inside the scroll view; one tab
 * is selected, and listeners hear of each selection.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's TabLayout, which no reachable registry serves:
 * a horizontal, scrolling strip of tabs, one of them selected, with selection listeners.
 */
public class TabLayout extends HorizontalScrollView {
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its custom view shows the text in android:id/text1 and the icon in android:id/icon. */
    public class Tab {
        private View view;
        private int position = -1;

        /** Inflates the tab's custom view from a layout. */
        public Tab setCustomView(int layoutRes) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, strip, false);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
            return this;
        }

        public Tab setText(int stringRes) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(stringRes);
            return this;
        }

        public Tab setIcon(int drawableRes) {
            ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(drawableRes);
            return this;
        }

        public int getPosition() {
            return position;
        }

        /** Selects this tab. */
        public void select() {
            TabLayout.this.select(this);
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** A new tab, not yet added. */
    public Tab newTab() {
        return new Tab();
    }

    /** Adds a tab at the end; the first tab added is selected. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        // The view goes straight into the strip, so the strip's child i is tab i's own view; the
        // support library wraps each one in a tab view of its own.
        strip.addView(tab.view);
        if (selected == null) {
            select(tab);
        }
    }

    /** The tab at the index, or null. */
    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    private void select(Tab tab) {
        Tab old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
        }
        tab.view.setSelected(true);
        smoothScrollTo(tab.view.getLeft(), 0);
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (old == tab) {
                listener.onTabReselected(tab);
            } else {
                if (old != null) {
                    listener.onTabUnselected(old);
                }
                listener.onTabSelected(tab);
            }
        }
    }
}
