// Stand-in for the navigation drawer library: puts the activity's content into a DrawerLayout
// beside a panel with the header and the entries, opened by the toolbar's navigation button. What
// the selection and the boolean options a, c, d, e, f mean can't be told from their callers: they
// are accepted and ignored, and so is the saved state.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.d.i;

public class d_2 {
    private Activity activity;
    private a_2 header;
    private Toolbar toolbar;
    private com.mikepenz.materialdrawer.d.a.a_2[] items = {};

    public d_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public d_2 a(long selection) {
        return this;
    }

    public d_2 a(boolean option) {
        return this;
    }

    public d_2 c(boolean option) {
        return this;
    }

    public d_2 d(boolean option) {
        return this;
    }

    public d_2 e(boolean option) {
        return this;
    }

    public d_2 f(boolean option) {
        return this;
    }

    public d_2 a(a_2 header) {
        this.header = header;
        return this;
    }

    public d_2 a(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public d_2 a(com.mikepenz.materialdrawer.d.a.a_2[] items) {
        this.items = items;
        return this;
    }

    public d_2 a(Bundle savedInstanceState) {
        return this;
    }

    public c_2 e() {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        final DrawerLayout layout = new DrawerLayout(activity);
        layout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        if (header != null) {
            panel.addView(header.view);
        }
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        for (int position = 0; position < items.length; position++) {
            final i item = (i) items[position];
            final int itemPosition = position;
            TextView row = new TextView(activity);
            row.setText(item.nameRes != 0 ? activity.getText(item.nameRes) : item.name);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            row.setCompoundDrawablePadding(padding * 2);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (item.listener == null || !item.listener.a(view, itemPosition, item)) {
                        layout.closeDrawers();
                    }
                }
            });
            panel.addView(row);
        }
        ScrollView drawer = new ScrollView(activity);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.addView(panel);
        layout.addView(drawer, new DrawerLayout.LayoutParams(padding * 18, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        root.addView(layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, layout, toolbar, 0, 0);
        layout.addDrawerListener(toggle);
        toggle.syncState();
        return new c_2();
    }
}
