/*
 * Hosts a five-page ViewPager with tabs. onCreate gives the pager only the home page, and init,
 * guarded by initApp, later rebuilds it with all five pages, links the pages to each other and
 * styles the tabs. The static listeners array is indexed by page position and is shared by page
 * switching, back handling and menu toggling. beforePagerPosition holds the last selected page, so
 * onPageSelected can pause that page before resuming the new one. Back pops the current page's
 * child stack or asks to confirm exit; accepting that dialog finishes through the base class.
 */
package com.alrevik.kitapyurdulibrary.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.adapter.ViewPagerAdapter;
import com.alrevik.kitapyurdulibrary.base.BaseActivity;
import com.alrevik.kitapyurdulibrary.base.BaseMenuFragment;
import com.alrevik.kitapyurdulibrary.base.ParentFragment;
import com.alrevik.kitapyurdulibrary.dialog.ConfirmDialog;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.utils.Log;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ConfirmDialog.ConfirmDialogListener {


    /**
     * Index of the page last selected. It is reset to 0 when the tabs are built, and
     * onPageSelected reads it to find the page to pause.
     */
    public static int beforePagerPosition;

    /**
     * One entry per page, in adapter order. Entries are cast to Fragment, ParentFragment and the
     * interface, so every page must be all three.
     */
    public static ViewPagerListener[] listeners;

    private HomeFragment homeFragment;

    private static int[] frames = new int[]{R.id.homeFrame, R.id.shelfFrame, R.id.bookFrame, R.id.helpFrame, R.id.settingsFrame};

    private TabLayout tabLayout = null;

    public ViewPager viewPager = null;

    /**
     * Read by tab position in setupTabIcons, so it needs at least as many entries as there are
     * tabs.
     */
    private int[] tabIcons = {
            R.drawable.ic_icon_library___tab_icon_0,
            R.drawable.ic_icon_store___tab_icon_1,
            R.drawable.ic_icon_addbook___barcode,
            R.drawable.ic_icon_help___tab_icon_3,
            R.drawable.ic_icon_settings___tab_icon_4
    };

    /**
     * Ensures the full pager is built only once. It also lets onResume replay the selection only
     * after the tabs exist.
     */
    private boolean initApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MylibraryUtils.deleteRedundantFiles();

        TextView orderText = (TextView) findViewById(R.id.orderText);
        TextView libraryText = (TextView) findViewById(R.id.libraryText);
        orderText.setTypeface(App.MUSEO_300);
        libraryText.setTypeface(App.MUSEO_300);

        // Only slot 0 is filled here; the other slots stay null until setupViewPager. With one
        // page in the adapter no page change can fire, so nothing reads the null slots.
        listeners = new ViewPagerListener[5];
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        homeFragment = (HomeFragment) page(0, new HomeFragment());
        listeners[0] = homeFragment;
        adapter.addFragment(homeFragment, getString(R.string.my_library));
        viewPager.setAdapter(adapter);
        // Retains up to five pages on each side, so all five pages keep their views and their
        // listeners stay usable while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
    }

    public void init() {
        if (!initApp) {
            setupViewPager();

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            changeTabsFont();
            setupTabIcons();
            setTabIconsAlpha();
            initApp = true;
        }
    }

    public void setupViewPager() {
        // A fresh adapter replaces the one-page adapter from onCreate. homeFragment is the same
        // instance, so slot 0 keeps the page already shown.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ShelfFragment shelfFragment = (ShelfFragment) page(1, new ShelfFragment());
        BookFragment bookFragment = (BookFragment) page(2, new BookFragment());
        HelpFragment helpFragment = (HelpFragment) page(3, new HelpFragment());
        SettingsFragment settingsFragment = (SettingsFragment) page(4, new SettingsFragment());

        // Home and shelf each act on the other's actions, and the book page notifies both.
        homeFragment.actionListener = shelfFragment;
        shelfFragment.actionListener = homeFragment;

        bookFragment.addListener(shelfFragment);
        bookFragment.addListener(homeFragment);

        listeners[0] = homeFragment;
        listeners[1] = shelfFragment;
        listeners[2] = bookFragment;
        listeners[3] = helpFragment;
        listeners[4] = settingsFragment;

        adapter.addFragment(homeFragment, getString(R.string.my_library));
        adapter.addFragment(shelfFragment, getString(R.string.edit_shelf));
        adapter.addFragment(bookFragment, getString(R.string.add_book));
        adapter.addFragment(helpFragment, getString(R.string.help));
        adapter.addFragment(settingsFragment, getString(R.string.settings));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * After a recreation the pager shows the fragment restored under its page tag, so that one is
     * taken instead of the new one. It is detached first: a new adapter removes the pager's views,
     * and only a detached fragment gets its view back when the adapter attaches it.
     */
    private Fragment page(int position, Fragment fragment) {
        // The tag joins the pager's view id with the position; for example, position 2 gives
        // "android:switcher:" plus the id plus ":2".
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        if (restored == null) return fragment;
        // The detach is committed at once, so it is complete before the new adapter is set on the
        // pager.
        getSupportFragmentManager().beginTransaction().detach(restored).commitNowAllowingStateLoss();
        return restored;
    }

    private void setTabIconsAlpha() {

        // Every tab is dimmed, then tab 0 is brightened and the position is reset to 0, matching
        // the pager's first page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).getIcon().setAlpha(getResources().getInteger(R.integer.tab_unselected_alpha));
        }
        beforePagerPosition = 0;
        tabLayout.getTabAt(0).getIcon().setAlpha(getResources().getInteger(R.integer.tab_selected_alpha));
    }

    private void showConfirmExit() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getString(R.string.confirm_exit), HomeActivity.this, 1);
        confirmDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager() != null) {
            // Back first pops the current page's child back stack, once its top screen agrees.
            // Only when that stack is empty does it ask to confirm exit.
            ParentFragment fragment = (ParentFragment) listeners[viewPager.getCurrentItem()];
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            int fragmentCount = fragmentManager.getBackStackEntryCount();
            Log.i("Fragment Stack Count : ", fragmentCount + "");
            // With an empty child stack there is nothing to pop, so exit is confirmed instead.
            // Otherwise the top entry's name is used as a fragment tag, so each child must be
            // added with its tag as the entry name.
            if (fragmentCount <= 0) {
                showConfirmExit();
            } else {
                String tag = fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName();
                // If the top screen returns false, back is consumed and nothing is popped.
                if (((BaseMenuFragment) fragmentManager.findFragmentByTag(tag)).shouldBackPressed()) {
                    fragmentManager.popBackStack();
                }
            }
        }
    }


    private void changeTabsFont() {

        // Child 0 of the TabLayout holds one ViewGroup per tab, and any TextView inside gets the
        // font. This only works after setupWithViewPager has created the tab views.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(App.SAN_FRANCISCO, Typeface.NORMAL);
                }
            }
        }
    }

    private void setupTabIcons() {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initApp) {
            // Selecting the same page again pauses and then resumes that page. This refreshes its
            // tab alpha and menu state after the activity returns.
            onPageSelected(beforePagerPosition);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The old page is paused, dimmed and has its menu hidden before the position changes.
        // After that, the new page is brightened, resumed and has its menu shown.
        listeners[beforePagerPosition].onViewPaused();
        tabLayout.getTabAt(beforePagerPosition).getIcon().setAlpha(getResources().getInteger(R.integer.tab_unselected_alpha));
        showHideMenuOfFragment((Fragment) listeners[beforePagerPosition], false);

        beforePagerPosition = position;
        tabLayout.getTabAt(position).getIcon().setAlpha(getResources().getInteger(R.integer.tab_selected_alpha));
        listeners[position].onViewResumed();
        showHideMenuOfFragment((Fragment) listeners[viewPager.getCurrentItem()], true);

        hideKeyboard();
    }

    private void showHideMenuOfFragment(Fragment fragment, boolean showVisibility) {
        BaseMenuFragment baseMenuFragment;
        ParentFragment parentFragment = (ParentFragment) fragment;
        if (parentFragment.isAdded()) {
            FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
            // When the page has stacked child screens, each stacked child gets the menu flag, not
            // the page itself. With two entries, both children are set.
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    String tag = fragmentManager.getBackStackEntryAt(i).getName();
                    baseMenuFragment = (BaseMenuFragment) fragmentManager.findFragmentByTag(tag);
                    baseMenuFragment.setHasOptionsMenu(showVisibility);
                    Log.i("Fragment Name Menu Visible", tag + showVisibility);
                }
            } else {
                Log.i("Fragment Name Menu Visible", parentFragment.getClass().getSimpleName() + showVisibility);
                // With no child stack, the page itself shows or hides its own options menu.
                parentFragment.setHasOptionsMenu(showVisibility);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConfirmDialogAccepted(Bundle bundle, int dialog_id) {
        // Id 1 is the id passed by showConfirmExit. Calling super skips this class's stack
        // handling, so the activity's default back action runs.
        if (dialog_id == 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfirmDialogCancelled(int dialog_id) {

    }

    @Override
    public void onConfirmDialogCancelled(Bundle bundle, int dialog_id) {

    }

    /**
     * Each page implements this to learn when it stops or starts being the current page.
     */
    public interface ViewPagerListener {
        void onViewPaused();

        void onViewResumed();
    }

}
