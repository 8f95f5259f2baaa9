// Stand-in for the navigation drawer library: the drawer header that b_2 builds.
package com.mikepenz.materialdrawer;

import android.view.View;

public class a_2 {
    final View view;

    a_2(View view) {
        this.view = view;
    }
}
