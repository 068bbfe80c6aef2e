/*
 * Hosts one container that shows one list fragment at a time. Each of the three buttons goes
 * through onClick, which builds a new fragment for its list and replaces whatever the container
 * held. The three static lists belong to the class, not to any fragment or activity instance, so
 * they outlive both.
 */
package com.kiosphoto.frame.cool.eurotruck.ad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.kiosphoto.frame.cool.eurotruck.R;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.HomeFragment;
import unnamed.MediaEditFragment;
import unnamed.NewAppsFragment;

/**
 * Shows the three lists of promoted apps, one fragment each, Home first. The lists stay in memory
 * for the fragments to reuse.
 */
public class ExitActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so every instance and fragment in the process sees the same list objects, and
     * assigning a new list replaces it for every reader; the tests do this in their setup.
     */
    public static ArrayList<AppInfo> homeApps=new ArrayList<AppInfo>();
    public static ArrayList<AppInfo> mediaApps=new ArrayList<AppInfo>();
    public static ArrayList<AppInfo> newApps=new ArrayList<AppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.media_edit).setOnClickListener(this);
        findViewById(R.id.new_apps).setOnClickListener(this);
        // Calling onClick with the Home button shows HomeFragment before any tap; any id other
        // than the two checked also lands on Home.
        onClick(findViewById(R.id.home));
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        if(v.getId()==R.id.media_edit)
        {
            fragment=new MediaEditFragment();
        }else if(v.getId()==R.id.new_apps)
        {
            fragment=new NewAppsFragment();
        }else {
            fragment=new HomeFragment();
        }
        // replace drops the fragment shown before, so one list is visible at a time; commit is
        // asynchronous, so the new fragment appears only once the main looper runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
    }
}
