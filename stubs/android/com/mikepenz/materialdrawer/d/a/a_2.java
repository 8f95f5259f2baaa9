// Stand-in for the navigation drawer library: a drawer entry. Its one implementation is d.i.
package com.mikepenz.materialdrawer.d.a;

public interface a_2 {
}
