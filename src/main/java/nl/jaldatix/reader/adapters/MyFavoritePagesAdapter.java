package nl.jaldatix.reader.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.example.nmreaderlib.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * One grid cell per page of the edition open in the reader, in page order. In MULTI mode the
 * reader shows the first page alone and then pairs of pages, so a cell is labelled with the pages
 * of the reader view it leads to, e.g. cells 1 and 2 both read "2-3".
 */
public class MyFavoritePagesAdapter extends BaseAdapter {
    private final Activity activity;
    private final MuPDFCore.DISPLAY_MODE mode;

    public MyFavoritePagesAdapter(Activity activity, MuPDFCore.DISPLAY_MODE mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return MuPDFActivity.mEdition == null ? 0 : MuPDFActivity.mEdition.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.reader_page_item, parent, false);
        String thumb = MuPDFActivity.mEdition.getMagazinePageThumb(activity, position);
        Picasso.with(activity).load(thumb == null ? null : Uri.fromFile(new File(thumb)))
                .placeholder(R.drawable.no_image_default).into((ImageView) view.findViewById(R.id.reader_page_thumb));
        int first = position;
        int last = position;
        if (mode == MuPDFCore.DISPLAY_MODE.MULTI && position > 0) {
            int spread = (position + 1) / 2;
            first = 2 * spread - 1;
            last = Math.min(2 * spread, getCount() - 1);
        }
        ((TextView) view.findViewById(R.id.reader_page_number)).setText(activity.getString(R.string.index_page_text)
                + " " + (first == last ? "" : (first + 1) + "-") + (last + 1));
        return view;
    }
}
