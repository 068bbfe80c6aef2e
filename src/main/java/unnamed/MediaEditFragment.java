/*
 * Shows the media-edit category of promoted apps in a list backed by the shared
 * ExitActivity.mediaApps. onCreateView reuses that list when it has items. Otherwise loadLocalApps
 * reads the Media_App table, and only an empty table leads fetchRemoteApps to post the category to
 * a server. ResponseParser accepts the reply only when its status is "success". Each filled list
 * ends in a new AppListAdapter on the RecyclerView.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.kiosphoto.frame.cool.eurotruck.R;
import com.kiosphoto.frame.cool.eurotruck.ad.ExitActivity;
import com.kiosphoto.frame.cool.eurotruck.ad.StartActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaEditFragment extends BaseFragment {
   /**
    * Set in onCreateView; loadLocalApps and ResponseParser need it, so they must run afterwards.
    */
   private RecyclerView recyclerView;



    /**
     * Sends {"Category": media-edit string} by POST. The result is handled asynchronously by the
     * parser classes below.
     */
    private void fetchRemoteApps() {
        JSONObject odata = new JSONObject();
        try {
            odata.put("Category",getResources().getString(R.string.media_edit));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlreq= UrlDecryptor.decrypt("370093FA6B60AC960417EF84907D6550F51F724CC2593A3319E842DB74B1501C1278DAE66488DB9EFDB4C4F9FD979FFA");

        JsonObjectRequest SVReq=new JsonObjectRequest(Request.Method.POST,urlreq,
                odata,new ResponseParser(),new ResponseErrorParser());

        // 500000 ms (500 seconds) initial timeout, with default retries and backoff.
        SVReq.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Volley.newRequestQueue(getActivity()
                .getApplicationContext()).add(SVReq);
    }

    public void loadLocalApps()
    {
        // Columns are read by index: 1 to 6 are name, package, icon, banner, rate and download.
        // Column 0 and any category column are not read.
        String sql = "SELECT * FROM Media_App";
        Cursor buffer = StartActivity.database.rawQuery(sql, null);
        if(buffer.getCount()>0)
        {
            // Replaced only when rows exist, so an empty table keeps the current shared list.
            ExitActivity.mediaApps= new ArrayList<AppInfo>();
            while (buffer.moveToNext()) {
                AppInfo mid=new AppInfo();
                // "'+'" is a regex for two or more quotes in a row, so "it''s" becomes "it's".
                mid.setAppName(buffer.getString(1).replaceAll("'+'","'"));
                mid.setPackageName(buffer.getString(2).replaceAll("'+'","'"));
                mid.setAppIcon(buffer.getString(3).replaceAll("'+'","'"));
                mid.setAppBanner(buffer.getString(4).replaceAll("'+'","'"));
                mid.setAppRate(buffer.getString(5).replaceAll("'+'","'"));
                mid.setAppDownload(buffer.getString(6).replaceAll("'+'","'"));
                ExitActivity.mediaApps.add(mid);
            }
            recyclerView.setAdapter(new AppListAdapter(ExitActivity.mediaApps,getActivity()));
        }else {
            // Only an empty table reaches the server. The adapter is then set by ResponseParser.
            fetchRemoteApps();
        }
        buffer.close();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_recyclerview_exit, container, false);
        recyclerView =(RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The in-memory list wins over the database, which wins over the network.
        if(ExitActivity.mediaApps.size()>0)
        {
            recyclerView.setAdapter(new AppListAdapter(ExitActivity.mediaApps,getActivity()));
        }else {
            loadLocalApps();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private class ResponseParser implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject rb) {

            try {
                // Only a "status" of "success", in any letter case, replaces mediaApps. Any other
                // status keeps the old list and shows a toast while the fragment is attached. A
                // missing key throws, is only printed and keeps the old list.
                if (rb.getString("status")
                        .equalsIgnoreCase("success")) {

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
                        apps.add(mid);
                    }
                    ExitActivity.mediaApps=apps;
                    recyclerView.setAdapter(new AppListAdapter(ExitActivity.mediaApps,getActivity()));

                } else if (getActivity()!=null) {

                    Toast.makeText(getActivity(),"Threre is no records...",Toast.LENGTH_LONG).show();

                }
            }catch(JSONException ex){
                ex.printStackTrace();
            }


        }
    }

    private class ResponseErrorParser implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError ex) {

            // Errors are logged only, and no adapter is set.
            Log.i("e==>"," --error-- "+ex.getMessage());

        }
    }

}
