/*
 * Binds YouTube search results into rows showing each video's title, formatted duration and an
 * artwork image loaded through ImageLoader. Rows are recycled when possible, and clearCache lets
 * the owner empty the loader's cache.
 */
package com.pelnotra.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.pro.model.YoutubeObj;
import com.pelnotra.pro.utils.Functions;
import com.pelnotra.pro.utils.ImageLoader;
import com.talsalix.musicalice.R;

import java.util.List;

public class SearchVideolistAdapter extends ArrayAdapter<YoutubeObj> {
    private List<YoutubeObj> objects;
    private LayoutInflater mInflater;
    private int layoutResourceId;
    private ImageLoader imageLoader;
    public SearchVideolistAdapter(Context context, int resource, List<YoutubeObj> objects) {
        super(context, resource, objects);
        layoutResourceId = resource;
        this.objects = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; with no holder, its child views are looked up again
        // on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceId, parent, false);
        }
        TextView video_name_textView = (TextView) convertView.findViewById(R.id.video_name_textView);
        video_name_textView.setText(objects.get(position).getTitle());

        TextView media_length_textview = (TextView) convertView.findViewById(R.id.media_length_textview);
        // The duration is unboxed, so a row whose getDuration is null throws here.
        media_length_textview.setText(Functions.milliSecondsToTimer(objects.get(position).getDuration().longValue()));

        final ImageView ic_video_imageView = (ImageView) convertView.findViewById(R.id.ic_video_imageView);
        // Each bind passes the current row's artwork URL and image view to one loader shared by
        // all rows.
        imageLoader.DisplayImage(objects.get(position).getArtwork_url(), ic_video_imageView);

        return convertView;
    }
    public void clearCache() {
        imageLoader.clearCache();
    }
}
