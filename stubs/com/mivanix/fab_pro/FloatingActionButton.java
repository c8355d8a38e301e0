// Stand-in for the fab_pro button widget: the served clans FloatingActionButton (1.6.4), unchanged.
package com.mivanix.fab_pro;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
