// Stand-in for the fab_pro menu widget: the served clans FloatingActionMenu (1.6.4) plus the three
// setters clans lacks; they write the clans fields that clans otherwise only reads from XML.
package com.mivanix.fab_pro;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 = labels left of the buttons, 1 = right (clans' menu_labels_position).
     */
    public void setLabelPosition(int position) {
        setClansField("mLabelsPosition", position);
    }

    /**
     * 0 = open up, 1 = open down (clans' menu_openDirection).
     */
    public void setOpenDirection(int direction) {
        setClansField("mOpenDirection", direction);
    }

    /**
     * Space between the buttons, in dp.
     */
    public void setButtonSpacing(int spacing) {
        setClansField("mButtonSpacing", Math.round(spacing * getResources().getDisplayMetrics().density));
    }

    private void setClansField(String name, int value) {
        try {
            Field field = com.github.clans.fab.FloatingActionMenu.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        requestLayout();
    }
}
