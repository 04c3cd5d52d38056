/*
 * Lists navigation menu rows, each with an icon and a title, and fades the titles as a sliding
 * panel moves. Each onSlide call stores the panel offset as the title alpha and redraws every row,
 * and a title is hidden when the offset reaches exactly zero.
 */
package com.jalrolix.cleaner;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ui.view.SlidingPanelController;

import java.util.List;

public final class NavMenuAdapter extends ArrayAdapter<MenuItem>
    implements SlidingPanelController.OffsetListener
{

    public NavMenuAdapter(Context context, List<MenuItem> list)
    {
        super(context, R.layout.item_nav_menu, list);
        alpha = 1.0F;
        alphaEnabled = true;
        items = list;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final void onSlide(float offset)
    {
        // The offset is used directly as the alpha, so an offset of 0.5 gives half-transparent
        // titles.
        alpha = offset;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = convertView;
        // Reuses a recycled row when one is given; otherwise it inflates a new one with no parent.
        if(convertView == null)
            itemView = inflater.inflate(R.layout.item_nav_menu, null);
        MenuItem menuitem = items.get(position);
        TextView title = (TextView)itemView.findViewById(R.id.tv_item_menu);
        title.setText(menuitem.title);
        if(alphaEnabled)
        {
            // View.setAlpha needs API level 11, so older devices only switch visibility.
            if(Build.VERSION.SDK_INT >= 11)
                title.setAlpha(alpha);
            title.setVisibility(alpha == 0.0F ? View.GONE : View.VISIBLE);
        }
        ((ImageView)itemView.findViewById(R.id.iv_item_menu)).setImageResource(menuitem.iconRes);
        return itemView;
    }

    private List<MenuItem> items;
    private Context context;
    private LayoutInflater inflater;
    private float alpha;
    /**
     * When false, getView leaves the title's alpha and visibility unchanged, so a recycled row
     * keeps whatever an earlier call set.
     */
    public boolean alphaEnabled;
}
