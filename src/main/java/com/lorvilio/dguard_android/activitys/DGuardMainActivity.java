package com.lorvilio.dguard_android.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.fragments.AlarmeSectionFragment;
import com.lorvilio.dguard_android.fragments.AutomacaoSectionFragment;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.ui.BackHandledFragment;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

/**
 * Main screen of a connected server: the toolbar, the drawer of sections and the container that
 * shows one section at a time. Sections are numbered as the fragments report them: 1 cameras,
 * 2 layouts, 3 actions, 4 automation, 5 alarm, 6 settings and 10 the camera selection, which is
 * reached from the cameras and not listed in the drawer.
 */
public class DGuardMainActivity extends AppCompatActivity implements RotateFragmentListener.OnRotateListenerInterface,
        BackHandledFragment.BackHandlerInterface, OnFragmentInteractionListener {

    /**
     * Title of section n at n - 1, in the order of the drawer. The camera selection (10) has the
     * cameras' title.
     */
    private static final int[] SECTION_TITLES = {R.string.lbl_cams, R.string.title_section_layouts,
            R.string.title_section_actions, R.string.title_section_automation,
            R.string.title_section_alarm, R.string.title_section_settings};

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * The section fragment last started, told to reload when the configuration changes.
     */
    private RotateFragmentListener mRotateFragment;
    /**
     * The fragment that gets Back first, if the one shown takes it.
     */
    private BackHandledFragment mBackHandledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReloaderSettings.reload(this);
        // The session timeout opens the server list from this activity.
        SessionTimeOutUtil.init(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_default_toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigation_drawer);
        // Row n of the drawer is section n + 1.
        String[] titles = new String[SECTION_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(SECTION_TITLES[i]);
        }
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                onNavigationDrawerItemSelected(position + 1);
            }
        });

        // The sections hide their menu items while the drawer is open, so the menu is rebuilt on
        // every opening and closing.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.lbl_drawer_open, R.string.lbl_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                refreshMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                refreshMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // A recreated activity gets its fragments back from the FragmentManager.
        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(1);
        }
    }

    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment;
        switch (position) {
            case 2:
                fragment = LayoutSectionFragment.newInstance(position);
                break;
            case 3:
                fragment = ActionsSectionFragment.newInstance(position);
                break;
            case 4:
                fragment = AutomacaoSectionFragment.newInstance(position);
                break;
            case 5:
                fragment = AlarmeSectionFragment.newInstance(position);
                break;
            case 6:
                fragment = ConfigurationSectionFragment.newInstance(position);
                break;
            case 10:
                fragment = ListCameraFragment.newInstance(position);
                break;
            default:
                fragment = CameraSectionFragment.newInstance(position);
                break;
        }
        // The layouts do not report their section, so the title is set here for every section.
        onSectionAttached(position);
        // A new ListCameraFragment registers itself again when it starts.
        mBackHandledFragment = null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The cloud list sits inside the cameras' view, so it leaves with them.
        Fragment basicList = fragmentManager.findFragmentByTag("BASIC");
        if (basicList != null) {
            transaction.remove(basicList);
        }
        transaction.replace(R.id.container, fragment).commit();
    }

    public void onSectionAttached(int number) {
        setTitle(number <= SECTION_TITLES.length ? SECTION_TITLES[number - 1] : R.string.lbl_cams);
    }

    public void changeTitle(String title) {
        setTitle(title);
    }

    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    public boolean isOpenDrawer() {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    @Override
    public void setSelectedFragment(RotateFragmentListener rotateFragmentListener) {
        mRotateFragment = rotateFragmentListener;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        mBackHandledFragment = backHandledFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
        if (mRotateFragment != null) {
            mRotateFragment.onRotate();
        }
    }

    /**
     * The shown fragment takes Back first. Otherwise leaving the server is confirmed, and the
     * server list below this activity comes back.
     */
    @Override
    public void onBackPressed() {
        if (mBackHandledFragment == null || !mBackHandledFragment.onBackPressed()) {
            MiscUtil.alertDialogMaterialCancel(getString(R.string.title_dialog_alert), getString(R.string.msg_exit_server), this);
        }
    }
}
