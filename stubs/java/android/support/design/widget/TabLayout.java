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
 * Stand-in for the support library's TabLayout (shrunk names), which no reachable registry serves:
 * a horizontal, scrolling strip of tabs, one of them selected, with selection listeners.
 */
public class TabLayout extends HorizontalScrollView {
    /** Selection listener: a(tab) selected, b(tab) unselected, c(tab) reselected. */
    public interface b {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }

    /** One tab: its custom view shows the text in android:id/text1 and the icon in android:id/icon. */
    public class e {
        private View view;
        private int position = -1;

        /** Inflates the tab's custom view from a layout. */
        public e a(int layoutRes) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, strip, false);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    e();
                }
            });
            return this;
        }

        public e d(int stringRes) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(stringRes);
            return this;
        }

        public e c(int drawableRes) {
            ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(drawableRes);
            return this;
        }

        public int c() {
            return position;
        }

        /** Selects this tab. */
        public void e() {
            select(this);
        }
    }

    private final LinearLayout strip;
    private final List<e> tabs = new ArrayList<>();
    private final List<b> listeners = new ArrayList<>();
    private e selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** A new tab, not yet added. */
    public e a() {
        return new e();
    }

    /** Adds a tab at the end; the first tab added is selected. */
    public void a(e tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view);
        if (selected == null) {
            select(tab);
        }
    }

    /** The tab at the index, or null. */
    public e a(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    public void b(b listener) {
        listeners.remove(listener);
    }

    private void select(e tab) {
        e old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
        }
        tab.view.setSelected(true);
        smoothScrollTo(tab.view.getLeft(), 0);
        for (b listener : new ArrayList<>(listeners)) {
            if (old == tab) {
                listener.c(tab);
            } else {
                if (old != null) {
                    listener.b(old);
                }
                listener.a(tab);
            }
        }
    }
}
