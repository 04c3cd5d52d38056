/*
 * Abstract base that sets a default background colour in init and applies XML attributes once
 * construction is done. It also redirects setBackgroundColor into a shape layer of its layered
 * background drawable.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;

public abstract class ThemedBaseView extends ColorStateView {

    public ThemedBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs after the superclass constructor has called init, so attribute values override
        // init's defaults.
        applyAttributes(attrs);
    }

    @Override
    protected void init() {
        this.backgroundColor = Color.parseColor("#2196f3");
    }

    protected void applyAttributes(AttributeSet attrs) {
        setAttributes(attrs);
    }

    public abstract TextView getTextView();

    @Override
    public void setBackgroundColor(int color) {
        // The colour is stored even if recolouring fails below; enabledColor follows it only while
        // the view is enabled.
        backgroundColor = color;
        if (isEnabled())
            enabledColor = backgroundColor;
        try {
            // Only a LayerDrawable holding a GradientDrawable at shape_bacground is recoloured;
            // any other background throws here and is ignored. The pressed shade is recomputed
            // from the new colour unless pressedLocked is set.
            LayerDrawable drawable = (LayerDrawable) getBackground();
            GradientDrawable shape = (GradientDrawable) drawable.findDrawableByLayerId(R.id.shape_bacground);
            shape.setColor(backgroundColor);

            if (!pressedLocked) {
                pressedColor = darkerColor();
            }
        } catch (Exception ignored) {

        }
    }
}
