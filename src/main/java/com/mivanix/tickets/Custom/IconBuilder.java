package com.mivanix.tickets.Custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Tints an icon with one colour. apply() works on a copy, so the source drawable, which may be
 * shared or already on screen, keeps its own colour.
 */
public class IconBuilder {

    private Context context;
    private Drawable drawable;
    private Integer color;

    private IconBuilder(Context context) {
        this.context = context;
    }

    public static IconBuilder with(Context context) {
        return new IconBuilder(context);
    }

    /**
     * color is "#rrggbb" (or "#aarrggbb"); Color.parseColor throws on anything else.
     */
    public IconBuilder setColor(String color) {
        this.color = Color.parseColor(color);
        return this;
    }

    public IconBuilder setIconResource(int drawableRes) {
        this.drawable = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    public IconBuilder setIconDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public IconBuilder apply() {
        if (drawable == null || color == null) {
            return this;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = (state != null ? state.newDrawable(context.getResources()) : drawable).mutate();
        copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable = copy;
        return this;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
