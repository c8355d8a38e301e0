package com.mivanix.tickets.utils;

import android.content.Context;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;

public class FabUtils {

    /**
     * Called after the menu has been filled. With action buttons the menu button opens and closes
     * the menu again (a single-action setup earlier may have replaced that click) and its icon
     * turns; without them the icon is the action's own and stays still.
     */
    public static void setupMenu(Context context, final FloatingActionMenu menu) {
        boolean hasButtons = countButtons(menu) > 0;
        menu.setIconAnimated(hasButtons);
        if (hasButtons) {
            menu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.toggle(menu.isAnimated());
                }
            });
        }
    }

    /**
     * Buttons added to the menu; the menu's own button is a child too and is not counted.
     */
    private static int countButtons(FloatingActionMenu menu) {
        int count = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton) {
                count++;
            }
        }
        return count - 1;
    }
}
