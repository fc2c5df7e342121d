/*
 * ListView adapter for school search results that shows each School's name, logo and town in a
 * reused row whose views are cached in a SchoolViewHolder tag.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.data.ImageLoader;
import app.data.ImageManager;
import org.galtafen.activities.SchoolSearchActivity;
import org.galtafen.app.R;
import org.galtafen.model.School;

public final class SchoolSearchAdapter extends ArrayAdapter {
    public final androidx.fragment.app.FragmentActivity context;
    public final int layoutId;
    public final ArrayList schools;

    public SchoolSearchAdapter(SchoolSearchActivity context, ArrayList schools) {
        super(context, R.layout.list_row_school_search, schools);
        this.context = context;
        this.layoutId = R.layout.list_row_school_search;
        this.schools = schools;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SchoolViewHolder holder;
        View rowView = convertView;
        // A new row is inflated only when none is recycled; otherwise the holder is read back from
        // the tag.
        if(rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
            holder = new SchoolViewHolder();
            holder.logo = rowView.findViewById(R.id.ivImage);
            holder.name = rowView.findViewById(R.id.tvText);
            holder.location = rowView.findViewById(R.id.tvSchoolLocation);
            rowView.setTag(holder);
        } else {
            holder = (SchoolViewHolder) rowView.getTag();
        }

        School school = (School) this.schools.get(position);
        holder.name.setText(school.fullName);
        // The row whose name is exactly "Can't find your school?" has no logo; INVISIBLE keeps the
        // logo's space so the name keeps its place.
        if (school.fullName.equals("Can't find your school?")) {
            holder.logo.setVisibility(View.INVISIBLE);
        } else {
            holder.logo.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, (ImageManager) com.bumptech.glide.Glide.with(context), school.getLogoPicUrl(context), R.drawable.school_placeholder).into(holder.logo);
        }
        // Each visibility is set in both branches since a recycled row may carry the other state;
        // GONE removes the town line's space.
        if(school.town == null) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(school.town);
        }
        return rowView;
    }
}
