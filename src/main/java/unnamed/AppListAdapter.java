/*
 * Turns a list of AppInfo into RecyclerView rows. onCreateViewHolder inflates the item layout,
 * AppHolder looks up its two views once, and onBindViewHolder fills them. The adapter keeps the
 * caller's list itself, so both the row count and every bind reflect the list as it is at that
 * moment.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kiosphoto.frame.cool.eurotruck.R;

import java.util.ArrayList;

/**
 * One row per app, with its icon and name. Tapping a row opens the app's store page.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    ArrayList<AppInfo> apps;
    Activity context;

    public AppListAdapter(ArrayList<AppInfo> src,Activity ctx){
        context=ctx;
        apps=src;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_list_item,parent,false);
        return new AppHolder(v);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, final int position) {
        // Glide shows the default icon while loading and again if the icon URL fails to load.
        Glide.with(context).load(apps.get(position).getAppIcon()).placeholder(R.drawable.deafult_icon).error(R.drawable.deafult_icon).into(holder.appIcon);
        // Concatenating with an empty string turns a null name into the text "null".
        holder.appTitle.setText(""+apps.get(position).getAppName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the tap opens whichever app sits at that
                // index when tapped; the package is appended as is, e.g. pkg.App2 gives a URL
                // ending in details?id=pkg.App2.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+apps.get(position).getPackageName()));
                context.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read on every layout pass, so it follows the shared list's current size.
        return apps.size();
    }

    public static class AppHolder extends RecyclerView.ViewHolder{
        ImageView appIcon;
        TextView appTitle;

        public AppHolder(View itemView) {
            super(itemView);
            appIcon=(ImageView)itemView.findViewById(R.id.app_icon);
            appTitle=(TextView)itemView.findViewById(R.id.app_title);
        }
    }
}
