// Stand-in for the navigation drawer library: builds the drawer header, each profile's icon and
// name on a background. What the boolean options a to e mean can't be told from their callers:
// they are accepted and ignored.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.d.a.b;
import com.mikepenz.materialdrawer.d.j;

public class b_2 {
    private Activity activity;
    private Drawable background;
    private b[] profiles = {};

    public b_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public b_2 a(Drawable background) {
        this.background = background;
        return this;
    }

    public b_2 a(boolean option) {
        return this;
    }

    public b_2 b(boolean option) {
        return this;
    }

    public b_2 c(boolean option) {
        return this;
    }

    public b_2 d(boolean option) {
        return this;
    }

    public b_2 e(boolean option) {
        return this;
    }

    public b_2 a(b[] profiles) {
        this.profiles = profiles;
        return this;
    }

    public a_2 a() {
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackground(background);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding * 2, padding, padding);
        for (b item : profiles) {
            j profile = (j) item;
            ImageView icon = new ImageView(activity);
            icon.setImageResource(profile.icon);
            header.addView(icon, new LinearLayout.LayoutParams(padding * 4, padding * 4));
            TextView name = new TextView(activity);
            name.setText(profile.name);
            name.setTextColor(Color.WHITE);
            header.addView(name);
        }
        return new a_2(header);
    }
}
