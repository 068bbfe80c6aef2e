/*
 * Shows the home category of promoted apps as a vertical list: a banner for the first app, then
 * rows of three apps under fixed category titles. onCreateView reuses the shared
 * ExitActivity.homeApps list when it has items. Otherwise loadLocalApps reads the Home_App table,
 * and only when that table is empty does fetchRemoteApps post the category to a server, whose JSON
 * reply ResponseParser turns into the list. Each path that fills the list ends by setting a new
 * AppAdapter on the RecyclerView. Tapping an app opens its Play Store page and posts a click
 * report.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.kiosphoto.frame.cool.eurotruck.R;
import com.kiosphoto.frame.cool.eurotruck.ad.ExitActivity;
import com.kiosphoto.frame.cool.eurotruck.ad.StartActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and used by loadLocalApps and ResponseParser, so both must run
     * after onCreateView has inflated the layout.
     */
    private RecyclerView recyclerView;

    /**
     * Posts {"Category": home string} as the JSON body. The reply arrives later on ResponseParser,
     * or on ResponseErrorParser if the request fails.
     */
    private void fetchRemoteApps() {
        JSONObject odata = new JSONObject();
        try {
            odata.put("Category",getResources().getString(R.string.home));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is kept encrypted and decrypted at call time. If decryption throws,
        // UrlDecryptor logs it and returns an empty string.
        String urlreq=UrlDecryptor.decrypt("370093FA6B60AC960417EF84907D6550E1ABB2F1C8D5BE713D09D0D70D914606FB23D98B5EF001EC3492C9DDF3785AB7");

        JsonObjectRequest SVReq=new JsonObjectRequest(Request.Method.POST,urlreq,
                odata,new ResponseParser(),new ResponseErrorParser());

        // Initial timeout is 500000 ms (500 seconds) per attempt, with Volley's default retry
        // count and backoff multiplier.
        SVReq.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is built for each fetch, on the application context rather than the
        // activity.
        Volley.newRequestQueue(getActivity()
                .getApplicationContext()).add(SVReq);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_recyclerview_exit, container, false);
        recyclerView =(RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Sources are tried in order: the in-memory shared list, then the local table, then the
        // server. A list already filled by another screen is shown without touching the database.
        if(ExitActivity.homeApps.size()>0)
        {
            recyclerView.setAdapter(new AppAdapter(ExitActivity.homeApps,getActivity()));
        }else {
            loadLocalApps();
        }

        return view;
    }
    public void loadLocalApps()
    {
        // SELECT * is read by column index, so the table's column order matters. Column 0 is
        // skipped, and columns 1 to 7 become name, package, icon, banner, rate, download and
        // category.
        String sql = "SELECT * FROM Home_App";
        Cursor buffer = StartActivity.database.rawQuery(sql, null);
        if(buffer.getCount()>0)
        {
            // The shared list is replaced only when the table has rows, so an empty table leaves
            // it as it was.
            ExitActivity.homeApps=new ArrayList<AppInfo>();
            while (buffer.moveToNext()) {

                AppInfo mid=new AppInfo();
                // The pattern "'+'" is a regex matching two or more quotes in a row, so a stored
                // "it''s" becomes "it's".
                mid.setAppName(buffer.getString(1).replaceAll("'+'","'"));
                mid.setPackageName(buffer.getString(2).replaceAll("'+'","'"));
                mid.setAppIcon(buffer.getString(3).replaceAll("'+'","'"));
                mid.setAppBanner(buffer.getString(4).replaceAll("'+'","'"));
                mid.setAppRate(buffer.getString(5).replaceAll("'+'","'"));
                mid.setAppDownload(buffer.getString(6).replaceAll("'+'","'"));
                mid.setCatName(buffer.getString(7).replaceAll("'+'","'"));

                ExitActivity.homeApps.add(mid);
            }
            recyclerView.setAdapter(new AppAdapter(ExitActivity.homeApps,getActivity()));
        }else {
            // With no local rows, the adapter is set later by ResponseParser once the server
            // answers.
            fetchRemoteApps();
        }
        // Closed on both branches; fetchRemoteApps only queues a request and does not read the
        // cursor.
        buffer.close();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Unlike the other fragments, no "status" field is checked. A missing "result" throws before
     * homeApps is replaced. A missing key inside an item leaves homeApps as it was and no adapter
     * set.
     */
    private class ResponseParser implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject rb) {

            try {

                    // Items keep the server's order, so the first one becomes the banner and later
                    // ones fill the three-app rows.
                    JSONArray arr = rb.getJSONArray("result");
                    ArrayList<AppInfo> apps=new ArrayList<AppInfo>();
                    for (int i=0; i<arr.length();i++)
                    {
                        JSONObject jobj=arr.getJSONObject(i);
                        AppInfo mid=new AppInfo();
                        mid.setAppName(jobj.getString("app_name"));
                        mid.setPackageName(jobj.getString("package_name"));
                        mid.setAppIcon(jobj.getString("app_icon"));
                        mid.setAppBanner(jobj.getString("app_banner"));
                        mid.setAppRate(jobj.getString("app_rate"));
                        mid.setAppDownload(jobj.getString("app_download"));
                        mid.setCatName(jobj.getString("cat_name"));
                        apps.add(mid);
                    }
                    ExitActivity.homeApps=apps;
                    recyclerView.setAdapter(new AppAdapter(ExitActivity.homeApps,getActivity()));

            }catch(JSONException ex){
                ex.printStackTrace();
            }


        }
    }

    private class ResponseErrorParser implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError ex) {

            // Failure is only logged, so no adapter is set and the list stays as it was.
            Log.i("e==>"," --error-- "+ex.getMessage());

        }
    }



    /**
     * Has one position per app but not one visible view per app. Position 0 draws the banner,
     * positions 1, 4, 7 and so on each draw a row of three apps, and the positions in between are
     * collapsed.
     */
    public class AppAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<AppInfo> apps;


        /**
         * Six row titles, picked by (position-1)/3. Rows past the sixth are hidden, so the last
         * row starts at position 16 and at most 19 apps show: 1 banner plus 18 in rows.
         */
        String[] categories=new String[]{"Must have Apps","Daily 3 Apps","New Apps","Top Apps","Popular Apps","Apps for Fun"};
        Context context;
        public AppAdapter(ArrayList<AppInfo> src,Activity ctx){
            context=ctx;
            apps=src;
        }


        /**
         * Posts the tapped app's package, this app's own package and the status "click" to a
         * second encrypted endpoint. The reply is only logged.
         */
        private void reportClick(String packageName, Context con)
        {

            JSONObject odata = new JSONObject();
            try {
                odata.put("PackageName", packageName);
                odata.put("AppPackageName", con.getPackageName());
                odata.put("Status","click");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String urlreq=UrlDecryptor.decrypt("370093FA6B60AC960417EF84907D65502EECA8B4D79623B3359343A9B602763C3526AAB502554E5A0040178B478EE2E5");
            JsonObjectRequest SVReq=new JsonObjectRequest(Request.Method.POST,urlreq,
                    odata,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject rb) {
                    Log.i("res==>","send successfully...");
                }
            },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError ex) {
                            Log.i("e==>"," --error-- ");
                        }
                    });

            SVReq.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                    , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // This queue is built on the adapter's context, the activity passed to the
            // constructor.
            Volley.newRequestQueue(con).add(SVReq);
        }
        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so only position 0 gets the banner layout. A
            // holder is only reused for the same position, so a row collapsed by hideRow is never
            // reused for a shown row.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==0){
                View v= LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_list_item,parent,false);
                return new BannerHolder(v);
            }else {
                View v= LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.first_list_item,parent,false);
                return new AppRowHolder(v);
            }


        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position==0)
            {
                ((BannerHolder)holder).bindBanner(position);
            }else{
                // Every third position starts a category row of three apps; the others are collapsed
                int index=(position-1)%3;
                // Example with 10 apps: position 1 shows apps 1–3 under "Must have Apps", 4 shows
                // 4–6, and 7 shows 7–9 because 9 < 10. With 9 apps, position 7 is hidden because
                // the third index, 9, would be out of range.
                if(index==0 && position+2<apps.size() && (position-1)/3<categories.length)
                {
                    ((AppRowHolder)holder).bindRow(position);
                }else {
                    ((AppRowHolder)holder).hideRow(position);
                }


            }
        }

        @Override
        public int getItemCount() {
            // Counts every app, including positions that onBindViewHolder collapses.
            return apps.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * Opens the app's Play Store details page with ACTION_VIEW, then reports the click. pos
         * indexes the adapter's list directly.
         */
        public void openApp(int pos)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id="+apps.get(pos).getPackageName())));
            context.startActivity(browserIntent);

            reportClick(apps.get(pos).getPackageName(),context);
        }

        /**
         * Holds one category row of three app slots. Each slot has a clickable area, an icon, a
         * title and a download button.
         */
        public  class AppRowHolder extends RecyclerView.ViewHolder{
            LinearLayout appRow1,appRow2,appRow3;
            ImageView appIcon1,appIcon2,appIcon3, downloadButton1,downloadButton2,downloadButton3;
            TextView categoryLabel,appTitle1,appTitle2,appTitle3;
            int position;

            public AppRowHolder(View itemView) {
                super(itemView);
                appRow1=(LinearLayout)itemView.findViewById(R.id.rel_app1);
                appRow2=(LinearLayout)itemView.findViewById(R.id.rel_app2);
                appRow3=(LinearLayout)itemView.findViewById(R.id.rel_app3);
                appIcon1=(ImageView)itemView.findViewById(R.id.icon2);
                appIcon2=(ImageView)itemView.findViewById(R.id.icon3);
                appIcon3=(ImageView)itemView.findViewById(R.id.icon4);
                categoryLabel=(TextView)itemView.findViewById(R.id.category_name);
                appTitle1=(TextView)itemView.findViewById(R.id.title2);
                appTitle2=(TextView)itemView.findViewById(R.id.title3);
                appTitle3=(TextView)itemView.findViewById(R.id.title4);
                downloadButton1=(ImageView)itemView.findViewById(R.id.download2);
                downloadButton2=(ImageView)itemView.findViewById(R.id.download3);
                downloadButton3=(ImageView)itemView.findViewById(R.id.download4);
            }


            /**
             * inx is the first of three consecutive apps, so inx+2 must be a valid index.
             * onBindViewHolder checks this before calling.
             */
            public void bindRow(final int inx){
                position=inx;
                Glide.with(getActivity()).load(apps.get(inx).getAppIcon()).placeholder(R.drawable.deafult_icon).error(R.drawable.deafult_icon).into(appIcon1);
                Glide.with(getActivity()).load(apps.get(inx+1).getAppIcon()).placeholder(R.drawable.deafult_icon).error(R.drawable.deafult_icon).into(appIcon2);
                Glide.with(getActivity()).load(apps.get(inx+2).getAppIcon()).placeholder(R.drawable.deafult_icon).error(R.drawable.deafult_icon).into(appIcon3);


                // The font is loaded from assets again on each bind.
                Typeface face = Typeface.createFromAsset(getActivity().getAssets() , "HelveticaNeue Light.ttf" );
                categoryLabel.setTypeface(face);
                // For example, inx 4 gives (4-1)/3 = 1, which is "Daily 3 Apps".
                categoryLabel.setText(categories[(inx-1)/3]);

                appTitle1.setTypeface(face);
                appTitle2.setTypeface(face);
                appTitle3.setTypeface(face);

                appTitle1.setText(""+apps.get(inx).getAppName());
                appTitle2.setText(""+apps.get(inx+1).getAppName());
                appTitle3.setText(""+apps.get(inx+2).getAppName());


                // Each slot's row area and its download button open the same app: inx, inx+1 or
                // inx+2.
                appRow1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(inx);
                    }
                });
                appRow2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(inx+1);
                    }
                });
                appRow3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(inx+2);
                    }
                });
                downloadButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(inx);
                    }
                });
                downloadButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(inx+1);
                    }
                });
                downloadButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openApp(inx+2);
                    }
                });
           }

            public void hideRow(int inx)
            {
                // Invisible plus height 1 makes the row take almost no space. bindRow does not
                // undo either change.
                itemView.setVisibility(View.INVISIBLE);
                itemView.getLayoutParams().height=1;
            }

        }
        /**
         * Holds the banner layout used only at position 0, with its image, title and download
         * controls.
         */
        public  class BannerHolder extends RecyclerView.ViewHolder{
            RelativeLayout downloadLayout;
            ImageView bannerIcon,downloadButton;
            TextView titleText;
            int position;
            public BannerHolder(View itemView){
                super(itemView);

                downloadLayout=(RelativeLayout)itemView.findViewById(R.id.down_lay);
                bannerIcon=(ImageView)itemView.findViewById(R.id.icon1);
                titleText=(TextView)itemView.findViewById(R.id.title1);
                downloadButton=(ImageView)itemView.findViewById(R.id.download1);

            }

            public void bindBanner(final int inx){
                position=inx;
                // Loads the app's banner image, not its icon, and shows the default banner while
                // loading or on error.
                Glide.with(context).load(apps.get(inx).getAppBanner()).placeholder(R.drawable.deafult_banner).error(R.drawable.deafult_banner).into(bannerIcon);

                Typeface face = Typeface.createFromAsset(context.getAssets() , "HelveticaNeue Light.ttf" );
                titleText.setTypeface(face);

                titleText.setText(""+apps.get(inx).getAppName());

                downloadButton.setFocusable(false);

                // The button and the surrounding layout both open the same app.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openApp(inx);

                    }
                });
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openApp(inx);

                    }
                });

            }

        }
    }


}
