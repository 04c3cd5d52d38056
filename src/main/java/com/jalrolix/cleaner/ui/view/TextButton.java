/*
 * A button built on ThemedBaseView. init sets default sizes, a white text colour and a rectangle
 * background. applyAttributes reads the android text, textSize and textColor attributes into a
 * TextView, centres it and adds it as a child. onDraw adds a shadow bitmap when shadowSize is not
 * -1, and setEnabled dims the background.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.utils.PackageUtils;

public class TextButton extends ThemedBaseView {

    protected TextView textView;
    protected int textColor;
    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void init() {
        // Runs from StyledRelativeLayout's constructor, before this constructor's body; super.init
        // first sets the default background colour.
        super.init();
        textView = new TextView(getContext());
        this.textColor = Color.WHITE;

        textSizeDp = 5.5f;
        minWidthDp = 80;
        minHeightDp = 36;
        backgroundRes = R.drawable.bg_button_rectangle;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void applyAttributes(AttributeSet attrs) {
        super.applyAttributes(attrs);

        if (isInEditMode()) {
            textView = new TextView(getContext());
        }
        // Text comes from a string resource if one is referenced, else from the literal; size and
        // colour below are applied only when some text was found.
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        String text = null;
        if (id != -1) {
            text = getResources().getString(id);
        } else {
            text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        }
        if (text != null) textView.setText(text);


        String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
        if (text != null && textSize != null) {
            // "@" followed by a number is read as a resource id and used in pixels. Otherwise the
            // last two characters are dropped as the unit and the rest is taken in sp, so "14sp"
            // gives 14 sp and "14px" also gives 14 sp.
            if (textSize.startsWith("@")) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimension(Integer.valueOf(textSize.substring(1))));
            } else
                textView.setTextSize(Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        int colorId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);
        if (text != null && colorId != -1) {
            textView.setTextColor(getResources().getColor(colorId));
        } else if (text != null) {
            String colorStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
            // Literal colours are skipped in edit mode, which falls back to textColor.
            if (colorStr != null && !isInEditMode()) {
                textView.setTextColor(Color.parseColor(colorStr));
            } else {
                textView.setTextColor(textColor);
            }
        }
        textView.setTypeface(null, Typeface.NORMAL);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Each side gets a 5 dp margin.
        labelParams.setMargins(PackageUtils.dipToPx(5,getResources()), PackageUtils.dipToPx(5,getResources()),
                PackageUtils.dipToPx(5,getResources()),PackageUtils.dipToPx(5,getResources()));
        textView.setLayoutParams(labelParams);

        addView(textView);
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is (width − 6 dp) × (height − 7 dp) and is drawn into a rect starting 6 dp
        // in. At 1 px per dp and 100 × 50 px, the 94 × 43 bitmap is scaled into 88 × 37 px at (6,
        // 6).
        if (shadowSize != -1) {
            Bitmap shadow = createShadow(Bitmap.createBitmap(this.getWidth() - PackageUtils.dipToPx(6,getResources()),
                    this.getHeight() - PackageUtils.dipToPx(7,getResources()), Bitmap.Config.ARGB_8888));
            canvas.drawBitmap(shadow, new Rect(0, 0, this.getWidth() - PackageUtils.dipToPx(6,getResources()),
                            this.getHeight() - PackageUtils.dipToPx(7,getResources())),
                    new Rect(PackageUtils.dipToPx(6,getResources()), PackageUtils.dipToPx(6,getResources()),
                            (this.getWidth() -PackageUtils.dipToPx(6,getResources())),
                            (this.getHeight() - PackageUtils.dipToPx(7,getResources()))), null);
        }
        // Invalidating from onDraw schedules another draw, so the shadow bitmap is recreated on
        // every frame while the view is shown.
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        // A disabled button shows its background at alpha 25 of 255, about 10%, and the text
        // view's enabled state follows.
        if (enabled)
            getBackground().setAlpha(255);
        else
            getBackground().setAlpha(25);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
}
