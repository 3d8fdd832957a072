/*
 * Supplies ViewPager pages for a list of banners: each page is inflated on demand, filled with the
 * banner's HTML text and/or an image fetched by Glide, and made clickable to open the banner's
 * link in a chosen app. The inflated page view doubles as the pager's key object, which
 * isViewFromObject and destroyItem both rely on.
 */
package com.cyretra.master.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cyretra.master.Activities.MainActivity;
import com.cyretra.master.Models.BannersModel;
import com.cyretra.master.R;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    public Context context;
    /**
     * Held by reference, not copied; getCount reports its size directly.
     */
    List<BannersModel> data_array;
    public LayoutInflater layoutInflater;

    public BannerAdapter(Context context, List<BannersModel> data_array) {
        this.context = context;
        this.data_array = data_array;
    }

    // returns the number of banners
    @Override
    public int getCount() {

        return data_array.size();

    }

    // returns whether the page view is the given key object
    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Identity comparison works because instantiateItem returns the inflated page view itself
        // as the key.
        return view == object;

    }

    // Inflates the banner page and adds it to the container
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The inflater is fetched again for each page and kept in the public field.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1 = layoutInflater.inflate(R.layout.sliding_layout, null);
        TextView slide = v1.findViewById(R.id.slide);
        ImageView img = v1.findViewById(R.id.img);

        try {
            // A null text throws here and is swallowed, so it is treated like an empty one: the
            // TextView keeps the visibility its layout declares. Non-empty text is rendered as
            // HTML markup.
            if(!data_array.get(position).getText().equals("")){
               slide.setVisibility(View.VISIBLE);
                slide.setText(Html.fromHtml(data_array.get(position).getText()));
            }
        }catch (Exception e){

        }

        try {
            if(!data_array.get(position).getImage().equals("")){
                // When an image is present, the text is aligned to the view start.
                slide.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                img.setVisibility(View.VISIBLE);
                // The URL is the stored "domain" value, then "/assets/", then the image name; for
                // example, b1.png gives <domain>/assets/b1.png. A failed load shows the launcher
                // icon.
                Glide.with(context).load(MainActivity.getShared("domain") +"/assets/"+ data_array.get(position).getImage()).error(R.drawable.ic_launcher).into(img);
            }
        }catch (Exception e){

        }

        try {
            v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Only values starting with "http" do anything; an empty value is ignored,
                        // and a null one throws into the catch below.
                        if (data_array.get(position).getOnclick().startsWith("http")) {
                            Uri uri = Uri.parse(data_array.get(position).getOnclick());
                            Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is set on both intents because the context may not be an
                            // Activity; the chooser asks the user which app opens the link.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setData(uri);
                            Intent chooserIntent = Intent.createChooser(shareIntent, "Open With");
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(chooserIntent);
                        }

                    } catch (Exception e) {
                        // Logs the first stack frame and the message instead of letting the click
                        // crash the app.
                        Log.e("VOLLEY_ERROR" ,"Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                    }


                }
            });
        } catch (Exception e) {

        }
        container.addView(v1, 0);

        return v1;

    }

    // Removes the page from container
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast holds because every key object is the page view returned by instantiateItem.
        container.removeView((View) object);

    }
}
