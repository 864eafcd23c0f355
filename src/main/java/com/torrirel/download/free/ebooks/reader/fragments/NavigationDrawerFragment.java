/*
 * Builds the drawer's section list in code and routes selections to the host. Calls must come in
 * order: onAttach casts the host to NavigationDrawerCallbacks, onCreate records whether state was
 * restored, onCreateView creates the list, and the host calls setUp after that, which sets the
 * drawer, the container view and the toggle. isDrawerOpen works before setUp, but closeNavDrawer
 * needs it. Titles come from the fragment in R.id.container when it implements GetTitleCallback,
 * and the host must be a NavDrawerActivity.
 */
package com.torrirel.download.free.ebooks.reader.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrirel.download.free.ebooks.reader.R;
import com.torrirel.download.free.ebooks.reader.activities.NavDrawerActivity;

/**
 * The drawer's list of sections. A tap closes the drawer and hands the position to the host
 * activity; the first section is opened when the drawer is set up on a fresh start. As the host's
 * back-stack listener it gives the toolbar the title of the screen on top.
 */
public class NavigationDrawerFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Implemented by the host activity.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Implemented by the screens shown in the host's container.
     */
    public interface GetTitleCallback {
        String getTitle();
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ListView drawerListView;
    private boolean restored;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with ClassCastException, at
        // attach time rather than on the first tap.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is null only on a fresh start; after a restore, setUp skips the default
        // selection so the restored screen stays.
        restored = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = new ListView(getActivity());
        drawerListView.setBackgroundColor(Color.WHITE);
        // Single choice mode with the activated row layout keeps the checked section highlighted;
        // selectItem sets the check.
        drawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerListView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.nav_drawer_sections)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        fragmentContainerView = getActivity().findViewById(fragmentId);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();
        if (!restored) {
            // drawerLayout is already set at this point, so this selection also closes the drawer
            // before the host's callback runs.
            selectItem(NavDrawerActivity.HOME);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, because drawerLayout is still null then.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeNavDrawer() {
        drawerLayout.closeDrawer(fragmentContainerView);
    }

    private void selectItem(int position) {
        drawerListView.setItemChecked(position, true);
        // drawerLayout is null only when a tap arrives before setUp; the selection still reaches
        // the host, with nothing to close.
        if (drawerLayout != null) {
            closeNavDrawer();
        }
        callbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onBackStackChanged() {
        // Only the fragment in R.id.container is asked for a title. isAdded skips one that is no
        // longer attached, and screens without GetTitleCallback leave the title unchanged.
        Fragment current = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof GetTitleCallback && current.isAdded()) {
            ((NavDrawerActivity) getActivity()).setActionBarTitle(((GetTitleCallback) current).getTitle());
        }
    }
}
