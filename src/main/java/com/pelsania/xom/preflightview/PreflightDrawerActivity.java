/*
 * Hosts the preflight screen: a navigation drawer of settings, about and privacy links, a toolbar,
 * and a PreflightProjectsFragment in the main area. onCreate builds the drawer entries and
 * adapter, wires the toolbar's drawer toggle and installs the fragment; onPostCreate and
 * onConfigurationChanged keep the toggle's indicator in step. Each resume may redirect: to the
 * collection screen when a preflight publication is stored, and to login when the shared auth
 * manager reports no signed-in user. Back closes an open drawer before leaving the screen.
 */
package com.pelsania.xom.preflightview;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.pelsania.xom.MainApplication;
import com.pelsania.xom.R;
import com.pelsania.xom.utils.DpsActivity;
import com.pelsania.xom.utils.PreferencesService;
import com.pelsania.xom.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PreflightDrawerActivity extends DpsActivity {
    private DrawerLayout _drawerLayout;
    private RecyclerView _drawerList;
    private List<Pair<String, Uri>> _drawerOptions;
    private ActionBarDrawerToggle _drawerToggle;
    private Toolbar _toolbar;
    private TextView _title;
    private PreflightDrawerAdapter _drawerAdapter;

    @Inject
    PreferencesService _preferencesService;

    /**
     * Injection runs in the constructor, before onCreate, so _preferencesService is already set
     * when onResume reads it.
     */
    public PreflightDrawerActivity() {
        MainApplication application = MainApplication.getApplication();
        application.getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_drawer);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        _drawerList = (RecyclerView) findViewById(R.id.drawerRecycler);

        // Order matters: the adapter shows entry i at drawer row i+1, between the profile row and
        // the closing system row.
        _drawerOptions = new ArrayList<>();
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.drawer_menu_settings),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.SettingsUri))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.drawer_menu_about),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.AboutUri))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.drawer_menu_privacy),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.PrivacyPolicyUri))));

        _drawerList.setHasFixedSize(true);
        _drawerList.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is passed as context because the adapter's profile row casts it to
        // Activity on click.
        _drawerAdapter = new PreflightDrawerAdapter(_drawerOptions, this);
        _drawerList.setAdapter(_drawerAdapter);

        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        _title = (TextView)findViewById(R.id.title);
        _title.setText(R.string.main_activity_issue_collections_title);

        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, _toolbar, R.string.drawer_open, R.string.drawer_close);
        _drawerToggle.setDrawerIndicatorEnabled(true);
        _drawerLayout.setDrawerListener(_drawerToggle);



        FragmentManager fragmentManager = getSupportFragmentManager();
        PreflightProjectsFragment projectsFragment = new PreflightProjectsFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_activity_fragment, projectsFragment, "projects_fragment_tag");
        // replace, rather than add, leaves only this new projects fragment in the container, even
        // when onCreate runs again after recreation.
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // There is no return after navigating, so the authentication check below still runs and
        // may also start the login screen.
        if(_preferencesService.getString("PreflightPublication") != null) {
            PreflightNavigator.goToCollectionActivity(this);
        }

        if(!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            // With the adapter detached, the list no longer binds the profile row, whose binding
            // reads the signed-in user's profile.
            _drawerList.setAdapter(null);
            PreflightNavigator.goToLoginActivity(this);
        }

        // Refreshes all rows, including the profile name and email, on every resume; after the
        // adapter was detached above, the call reaches no list.
        _drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after state restore makes the indicator match whether the drawer was left open
        // or closed.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The drawer panel is the RecyclerView itself, so its open state is checked on that view.
        if(_drawerLayout.isDrawerOpen(_drawerList)) {
            _drawerLayout.closeDrawer(_drawerList);
        } else {
            super.onBackPressed();
        }
    }
}
