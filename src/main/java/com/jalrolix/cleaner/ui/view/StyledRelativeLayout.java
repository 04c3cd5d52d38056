/*
 * Base RelativeLayout for styled views. Its constructor calls the subclass's init to set default
 * minimum sizes, background resource and colour. setAttributes later applies those defaults and
 * then the android background attribute. darkerColor derives a shade from backgroundColor.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalrolix.cleaner.utils.PackageUtils;

public abstract class StyledRelativeLayout extends RelativeLayout {

    protected int minWidthDp;
    protected int minHeightDp;
    protected int backgroundRes = -1, enabledColor;
    protected int backgroundColor;

    public StyledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init runs inside this super constructor, before subclass field initializers, so a
        // subclass field with an initializer would overwrite whatever init set.
        init();
    }

    protected abstract void init();

    /**
     * Subtracts 30 from each RGB channel, floored at 0, and forces full alpha: rgb(20, 100, 200)
     * becomes rgb(0, 70, 170).
     */
    protected final int darkerColor() {
        int r = (backgroundColor >> 16) & 0xFF;
        int g = (backgroundColor >> 8) & 0xFF;
        int b = (backgroundColor >> 0) & 0xFF;

        int change = 30;
        r = r - change < 0 ? 0 : r - change;
        g = g - change < 0 ? 0 : g - change;
        b = b - change < 0 ? 0 : b - change;

        return Color.argb(255, r, g, b);
    }

    public boolean selected = false;

    protected void setAttributes(AttributeSet attrs) {
        this.setMinimumHeight(PackageUtils.dipToPx(minHeightDp,getResources()));
        this.setMinimumWidth(PackageUtils.dipToPx(minWidthDp,getResources()));
        // -1 means no default background resource, and edit mode skips it. It is set before
        // setBackgroundAttributes so that an overriding setBackgroundColor can recolour a layer
        // inside this drawable.
        if (backgroundRes != -1 && !isInEditMode()) this.setBackgroundResource(backgroundRes);

        setBackgroundAttributes(attrs);
    }

    protected void setBackgroundAttributes(AttributeSet attrs) {
        // Order is colour resource, then literal colour, then the backgroundColor set in init,
        // which a resource of another type (a drawable) also gets. Edit mode skips the literal.
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        int bgColor = -1;
        if (id != -1) {
            bgColor = "color".equals(getResources().getResourceTypeName(id)) ? getResources().getColor(id) : backgroundColor;
        } else {
            bgColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            // Opaque white is -1 too; unlike a missing value it also reads -1 under another default.
            if ((bgColor != -1 || attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", 0) == -1)
                    && !isInEditMode()) {
                setBackgroundColor(bgColor);
                return;
            }
            bgColor = backgroundColor;
        }
        setBackgroundColor(bgColor);
    }
}
