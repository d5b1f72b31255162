/*
 * Hosts the main file browser: a drawer of folder shortcuts, a search box in the toolbar, a banner
 * ad and one browser fragment that is swapped between single and split layouts. onCreate builds
 * the views, creates the standard folders under the default dir, and either adds or recovers the
 * fragment kept in currentFragment. The drawer, the back key, the split and merge callbacks and
 * search results all act on that field. Searches run in SearchTask off the main thread over
 * AbstractBrowserFragment.currentPath[0] and hand their hits to the fragment's main adapter. A
 * rating dialog is scheduled once the usage counter passes 2 and the app is not yet rated.
 */
package com.welderio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.welderio.adapters.DrawerListAdapter;
import com.welderio.adapters.RvAdapter;
import com.welderio.fivestars.FiveStarsDialog;
import com.welderio.fragments.AbstractBrowserFragment;
import com.welderio.fragments.SingleBrowserFragment;
import com.welderio.fragments.SplitBrowserFragment;
import com.welderio.preview.IconPreview;
import com.welderio.settings.Settings;
import com.welderio.settings.SettingsActivity;
import com.welderio.utils.SimpleUtils;
import com.welderio.utils.Utils;
import com.welderio.views.BurgerView;
import com.welderio.views.SearchViewHolder;
import com.welderio.views.SplitMergeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class BrowserActivity extends ThemableActivity implements AbstractBrowserFragment.OnUpdatePathListener,
        SplitMergeView.OnSplitMergeListener, SearchView.OnQueryTextListener {

    /**
     * Names of the folders that initFolders creates under the default dir and that drawer entries
     * 2 to 6 open, each joined to Settings.getDefaultDir() with "/".
     */
    public static String PICTURES = "Pictures";
    public static String MUSIC = "Music";
    public static String MOVIES = "Movies";
    public static String DOWNLOAD = "Download";
    public static String TRASH = "Trash";
    public static final String EXTRA_SHORTCUT = "shortcut_path";
    public static final String TAG_DIALOG = "dialog";
    /**
     * These three are static so that isDrawerOpen can be static. They hold the views of the most
     * recently created instance, are reassigned on every onCreate and let go at its onDestroy.
     */
    private static DrawerListAdapter drawerAdapter;
    /**
     * Set in initAds; the lifecycle methods test for null before forwarding resume, pause and
     * destroy to it.
     */
    private AdView mAdView;
    private static DrawerLayout drawerLayout;
    private static ListView navigationListView;
    private SplitMergeView splitMergeView;
    private SearchViewHolder searchView;
    /**
     * The latest search started by onQueryTextSubmit; each submit replaces it, and onDestroy
     * dismisses its dialog.
     */
    private SearchTask mTask;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Counted before the rating check further down reads the counter, so this launch is
        // included.
        Settings.incUsageCounter(this);
        Settings.updatePreferences(this);
        // The request is asynchronous, so initFolders below runs before the user answers;
        // onRequestPermissionsResult reloads the listing once the answer arrives.
        checkPermissions();
        initRequiredComponents();
        initDrawer();
        initFolders();

        // currentFragment must be set before any drawer click, back key or permission result
        // arrives, since all of them dereference it. After a recreation the system has restored
        // the fragment already, so it is looked up instead of adding a second one.
        if (savedInstanceState == null) {
            currentFragment = SingleBrowserFragment.initWithDir(Settings.getDefaultDir());

            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, currentFragment)
                    .commit();
        } else {
            currentFragment = (AbstractBrowserFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
        initAds();

        // With a counter of 3 and no rating yet, the dialog appears 5000 ms after start, posted on
        // a Handler of the main thread.
        if ((Settings.getUsageCounter(this) > 2) & !(Settings.isRated(this)))
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FiveStarsDialog(BrowserActivity.this)
                            .setRateText(getResources().getString(R.string.do_you_like))
                            .show();
                }
            },5000);
        }
    }

    /**
     * Creates Pictures, Music, Movies, Download and Trash directly under the default dir when
     * missing. mkdir makes one level only, so the default dir must already exist, and its boolean
     * result is not checked.
     */
    private void initFolders() {

        String defaultDir = Settings.getDefaultDir();
        String picturesDir = defaultDir + "/" + PICTURES;
        String musicDir = defaultDir + "/" + MUSIC;
        String moviesDir = defaultDir + "/" + MOVIES;
        String downloadDir = defaultDir + "/" + DOWNLOAD;
        String trashDir = defaultDir + "/" + TRASH;

        String dirs[] = {picturesDir, musicDir, moviesDir, downloadDir, trashDir};
        for (int i = 0; i < dirs.length; i++) {

            File f = new File(dirs[i]);
            if (!f.exists()) f.mkdir();
        }
    }

    private void initRequiredComponents() {
        splitMergeView = findViewById(R.id.splitMergeView);
        splitMergeView.setOnSplitMergeListener(this);
        new IconPreview(this);
    }

    protected void initDrawer() {
        setupDrawer();
        initDrawerList();
    }

    /**
     * Wires the toolbar: search submits go to onQueryTextSubmit, and both burger states open the
     * left drawer, the back state also hiding the keyboard. It fills the static drawerLayout and
     * navigationListView, so it must run before initDrawerList.
     */
    private void setupDrawer() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        searchView = toolbar.findViewById(R.id.svHolder);
        searchView.getSearchView().setOnQueryTextListener(this);

        final BurgerView burgerView = toolbar.findViewById(R.id.burgerView);
        drawerLayout = findViewById(R.id.drawer_layout);

        burgerView.setOnBurgerViewClickListener(v -> {
            drawerLayout.openDrawer(Gravity.LEFT);
        });

        burgerView.setOnBackViewClickListener(v -> {
            hideKeyboard();
            drawerLayout.openDrawer(Gravity.LEFT);
        });

        navigationListView = findViewById(R.id.left_drawer);
    }

    /**
     * The header added here takes position 0. Entry 1 is the default dir, 2 to 6 are the five
     * folders from initFolders, 7 opens settings and 8 finishes the activity; the header and any
     * other position only close the drawer.
     */
    private void initDrawerList() {
        drawerAdapter = new DrawerListAdapter(this);

        final View listHeaderView = getLayoutInflater().inflate(R.layout.nav_header_main, null, false);
        navigationListView.addHeaderView(listHeaderView);
        navigationListView.setAdapter(drawerAdapter);
        navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 1:
                        currentFragment.openPath(Settings.getDefaultDir(), 0);
                        break;
                    case 2:
                        currentFragment.openPath(Settings.getDefaultDir() + "/" + PICTURES, 0);
                        break;
                    case 3:
                        currentFragment.openPath(Settings.getDefaultDir() + "/" + MUSIC, 0);
                        break;
                    case 4:
                        currentFragment.openPath(Settings.getDefaultDir() + "/" + MOVIES, 0);
                        break;
                    case 5:
                        currentFragment.openPath(Settings.getDefaultDir() + "/" + DOWNLOAD, 0);
                        break;
                    case 6:
                        currentFragment.openPath(Settings.getDefaultDir() + "/" + TRASH, 0);
                        break;
                    case 7:
                        Intent i = new Intent(BrowserActivity.this, SettingsActivity.class);
                        startActivity(i);
                        // Setting
                        break;
                    case 8:
                        // Returns before closeDrawer because the activity is finishing.
                        finish();
                        return;
                }
                drawerLayout.closeDrawer(navigationListView);
            }
        });
    }


    /**
     * Replaces the fragment with a split one rooted at currentPath[0], passing the main adapter's
     * file list and selected position so the listing and selection carry over.
     */
    @Override
    public void onSplit() {
        RvAdapter mainAdapter = currentFragment.getMainAdapter();
        ArrayList<String> files = mainAdapter.getFiles();
        int selectedPosition = mainAdapter.getSelectedPosition();

        currentFragment = SplitBrowserFragment.initWithDir(AbstractBrowserFragment.currentPath[0],
                files, selectedPosition);

        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, currentFragment).commit();
    }

    /**
     * The reverse of onSplit: takes the selection and list from the main adapter and rebuilds a
     * single-pane fragment at currentPath[0].
     */
    @Override
    public void onMerge() {
        RvAdapter mainAdapter = currentFragment.getMainAdapter();
        int selectedPosition = mainAdapter.getSelectedPosition();
        ArrayList<String> files = mainAdapter.getFiles();

        currentFragment = SingleBrowserFragment.initWithDir(AbstractBrowserFragment.currentPath[0],
                files, selectedPosition);

        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, currentFragment).commit();
    }


    /**
     * Static so other classes can ask without a reference to the activity; it needs a live
     * instance, since the static views are null before setupDrawer runs and after onDestroy clears
     * them.
     */
    public static boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationListView);
    }

    /**
     * Back first closes an open drawer, otherwise the fragment decides. Other keys are reported
     * unhandled without calling super.
     */
    @Override
    public boolean onKeyDown(int keycode, @NonNull KeyEvent event) {
        boolean handled = false;
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                if (isDrawerOpen()) {
                    drawerLayout.closeDrawer(navigationListView);
                    handled = true;
                } else {
                    handled = currentFragment.onBackPressed();
                }
                break;
        }
        return handled;
    }

    @Override
    public void onUpdatePath(String path) {

    }


    /**
     * Asks for every manifest permission not yet granted; each denial shows a toast built from the
     * message_denied format with the permission name.
     */
    private void checkPermissions() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this,
                new PermissionsResultAction() {

                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {
                        final String mes = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
                        Toast.makeText(BrowserActivity.this, mes, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Runs after the grant dialog whatever the outcome. It reloads the default dir so the listing
     * reflects the storage access just granted. A request still pending when the activity is
     * recreated is answered during onCreate, before currentFragment is set: nothing to reload then.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the outcome to the manager so it can call onGranted or onDenied on the action
        // registered in checkPermissions.
        PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        if (currentFragment != null)
            currentFragment.openPath(Settings.getDefaultDir(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        // A search still running, say on a rotation, outlives this window: its dialog goes with
        // it, and the results reach the retained fragment that the new activity shows.
        if (mTask != null)
            mTask.progressDialog.dismiss();
        // A newer instance, as on a theme restart, may have taken the static views already.
        if (drawerLayout == findViewById(R.id.drawer_layout)) {
            drawerAdapter = null;
            drawerLayout = null;
            navigationListView = null;
        }
        super.onDestroy();
    }

    /**
     * Loads a banner into ad_view with a default request; this runs at the end of onCreate, so
     * mAdView is set before onResume forwards to it.
     */
    private void initAds() {
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * An empty query returns false and is left to the SearchView. Otherwise the box is cleared and
     * closed, the keyboard hidden and a new SearchTask started with the query.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchView.getSearchView().setQuery("", false);
            searchView.close();
            hideKeyboard();

            mTask = new SearchTask(this);
            mTask.execute(query);

            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Shows a progress dialog, searches under currentPath[0] for the query on a worker thread,
     * then on the main thread reports the count and pushes the hits into the current fragment's
     * main adapter.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<String>> {
        private ProgressDialog progressDialog;
        private Context context;

        private SearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = Utils.createProgressDialog(context);
            progressDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // currentPath[0] is read when the worker runs, so the search root is whatever the
            // fragment shows at that moment.
            return SimpleUtils.searchInDirectory(
                    AbstractBrowserFragment.currentPath[0], params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<String> files) {
            // A null result is treated like an empty one: both end in the "couldn't be found"
            // toast.
            int len = 0;
            if (files != null) {
                len = files.size();
            }
            progressDialog.dismiss();
            if (len == 0) {
                Toast.makeText(context, R.string.itcouldntbefound, Toast.LENGTH_SHORT).show();
            } else {
                // currentFragment is read at completion rather than at submit, so after a split or
                // merge the hits go to whichever fragment is current; three hits give "3 files
                // were found".
                currentFragment.getMainAdapter().addSearchedFiles(files, AbstractBrowserFragment.currentPath[0]);
                Toast.makeText(context, len + " files were found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
