/*
 * Hosts the app's main screen: a four-page tab pager, a left drawer with the user's picture, name
 * and account actions, and a banner ad that falls back to a second ad network when the first
 * fails. onCreateView builds the ad, the drawer and the click wiring. onActivityCreated then
 * attaches the pager adapter, styles the tabs, selects the groups tab and may open a chat straight
 * away from the extras of the static MainMenuActivity.intent. Chat, group chat and settings
 * screens replace the whole R.id.mainmenuFragment container on the activity's back stack. Back
 * presses go to the current tab's fragment, found through the adapter's map of live pages.
 */
package com.evmeno.it.Main_Menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Call_Contects.Call_Contacts_Main_F;
import com.evmeno.it.Calling.CallingService;
import com.evmeno.it.Chat.Group.Group_Chat_F;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.Friends.Friends_F;
import com.evmeno.it.Functions;
import com.evmeno.it.Groups.Groups_Main_F;
import com.evmeno.it.Inbox.Chat_inbox_F;
import com.evmeno.it.Login_A;
import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.OnBackPressListener;
import com.evmeno.it.Profile.MyProfile_Activity;
import com.evmeno.it.R;
import com.evmeno.it.Settings.Settings_F;
import com.evmeno.it.Variables;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * With four pages and an offscreen limit of 4, every page stays alive once created.
     */
    protected Custom_ViewPager pager;
    protected TabLayout tabLayout;
    /**
     * Assigned only in onActivityCreated, so onBackPressed relies on that having run first.
     */
    private ViewPagerAdapter adapter;
    private DrawerLayout mDrawer;
    NavigationView navigation;
    ImageView profile_image;
    TextView username;
    RelativeLayout menu_layout;
    /**
     * Captured in onCreateView and reused later by Picasso, the rate link and the stop-service
     * call in sign out.
     */
    Context context;
    /**
     * Database root; only signout_user writes through it, to clear the user's token.
     */
    DatabaseReference rootref;

    public MainMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Builds views and listeners only; the adapter and tab icons wait for onActivityCreated,
     * because setupTabIcons needs tabs created from the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        //Ads
        AudienceNetworkAds.initialize(getActivity());
        // The Audience Network banner is tried first; only its onError callback does any work,
        // adding an AdMob banner to the same container.
        AdView adView = new AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        RelativeLayout banner_container = (RelativeLayout) rootView.findViewById(R.id.bannerAds);
        banner_container.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                //load Ad mob Ads
                RelativeLayout banner_container = (RelativeLayout) rootView.findViewById(R.id.bannerAds);
                // Added to the same bannerAds container as the failed banner, so the container
                // then holds both ad views.
                com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(getActivity());
                mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                banner_container.addView(mAdView);
                // The unit id comes from the banner string resource and is set before loadAd.
                mAdView.setAdUnitId(getString(R.string.banner));
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Request an ad
        adView.loadAd();

        // Find the tab layout that shows the tabs
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Get the viewPager
        pager = (Custom_ViewPager) rootView.findViewById(R.id.viewpager);
        // The limit is at least count minus one (4 ≥ 3), so all four tab fragments are kept and
        // none is destroyed on tab switches.
        pager.setOffscreenPageLimit(4);
        pager.setPagingEnabled(false);

        //Left Navigation
        mDrawer = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        navigation = (NavigationView) rootView.findViewById(R.id.navigation_view);

        //lib for image resize -->Picasso
        //Load drawer items
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Reloads the picture and name on every open, so changes to Variables.user_pic or
                // Variables.user_name made elsewhere show without rebuilding this view; the views
                // it uses are assigned further down, before any drawer can open.
                Picasso.with(context).load(Variables.user_pic).resize(100, 100).centerCrop().into(profile_image);
                username.setText(Variables.user_name);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        //Open close drawer.
        menu_layout = (RelativeLayout) rootView.findViewById(R.id.menulayout);
        menu_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the drawer: close with animation when open, otherwise open it.
                if (mDrawer.isDrawerOpen(Gravity.LEFT))
                    mDrawer.closeDrawer(Gravity.LEFT, true);
                else
                    mDrawer.openDrawer(Gravity.LEFT);
            }
        });


        //Profile_view
        profile_image = navigation.findViewById(R.id.profileimage);
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer first so it is already shut when the user comes back from the
                // profile screen.
                mDrawer.closeDrawer(Gravity.LEFT, true);
                Intent intent = new Intent(getActivity(), MyProfile_Activity.class);
                getActivity().startActivity(intent);
            }
        });

        username = navigation.findViewById(R.id.username);

        //Load my profile image and name.
        Picasso.with(context).load(Variables.user_pic).resize(100, 100).centerCrop().into(profile_image);
        username.setText(Variables.user_name);

        //Click Functions
        rootView.findViewById(R.id.rate_layout).setOnClickListener(this);
        rootView.findViewById(R.id.share_layout).setOnClickListener(this);
        rootView.findViewById(R.id.setting_layout).setOnClickListener(this);
        rootView.findViewById(R.id.signout_layout).setOnClickListener(this);
        rootView.findViewById(R.id.exit_layout).setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Tab Adapter
        adapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());
        pager.setAdapter(adapter);
        // Creates one tab per adapter page (four); with getPageTitle returning null, the tabs show
        // only the custom views set next.
        tabLayout.setupWithViewPager(pager);
        setupTabIcons();
    }

    /**
     * Gives each of tabs 0 to 3 an inflated icon view in its "fill" drawable, then adds a listener
     * that swaps it for a "white" drawable while the tab is selected. This must run after
     * setupWithViewPager, or getTabAt returns null.
     */
    private void setupTabIcons() {

        //Tab layout custome view
        // init 0 pos
        View firsttabview = LayoutInflater.from(context).inflate(R.layout.item_menu_tablayout_item, null);
        ImageView image = firsttabview.findViewById(R.id.image);
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_fill));
        tabLayout.getTabAt(0).setCustomView(firsttabview);

        View inbox_tab = LayoutInflater.from(context).inflate(R.layout.item_menu_tablayout_item, null);
        ImageView image2 = inbox_tab.findViewById(R.id.image);
        image2.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_fill));
        tabLayout.getTabAt(1).setCustomView(inbox_tab);

        View groups_tab = LayoutInflater.from(context).inflate(R.layout.item_menu_tablayout_item, null);
        ImageView image3 = groups_tab.findViewById(R.id.image);
        image3.setImageDrawable(getResources().getDrawable(R.drawable.ic_group_chat_white));
        tabLayout.getTabAt(2).setCustomView(groups_tab);

        View calls_tab = LayoutInflater.from(context).inflate(R.layout.item_menu_tablayout_item, null);
        ImageView image4 = calls_tab.findViewById(R.id.image);
        image4.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_fill));
        tabLayout.getTabAt(3).setCustomView(calls_tab);

        //tab change listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                ImageView image = view.findViewById(R.id.image);
                //hide keyboard
                Functions.hideSoftKeyboard(getActivity());
                switch (tab.getPosition()) {
                    case 0:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_white));
                        break;
                    case 1:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_white));
                        break;
                    case 2:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_group_chat_white));
                        break;
                    case 3:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_white));
                        break;

                }
                // Re-applies the same view, whose image was changed in place above.
                tab.setCustomView(view);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the "fill" drawable for the tab being left, the mirror of
                // onTabSelected.
                View view = tab.getCustomView();
                ImageView image = view.findViewById(R.id.image);
                switch (tab.getPosition()) {
                    case 0:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_fill));
                        break;
                    case 1:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_fill));
                        break;
                    case 2:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_group_chat_fill));
                        break;
                    case 3:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_fill));
                        break;
                }
                tab.setCustomView(view);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //initially select the groups tab
        tabLayout.getTabAt(2).select();

        //check if intent to others page.
        if (MainMenuActivity.intent != null) {
            if (MainMenuActivity.intent.hasExtra(Variables.WhereFrom)) {
                String from_where = MainMenuActivity.intent.getExtras().getString(Variables.WhereFrom);
                // Routed once: back from that chat recreates this view, which then stays on the tabs.
                MainMenuActivity.intent.removeExtra(Variables.WhereFrom);

                // Three values are handled: "user_group" and "public_group" open a group chat with
                // the public flag false or true, and "user" opens a one-to-one chat. Any other
                // value leaves the tabs showing.
                if (from_where.equals("user_group")) {
                    // The RidGroupid and title extras are shared: for groups they carry the group
                    // id and title, for "user" the inbox key and the other user's name.
                    String group_id = MainMenuActivity.intent.getExtras().getString(Variables.RidGroupid);
                    String title = MainMenuActivity.intent.getExtras().getString(Variables.title);
                    String icon = MainMenuActivity.intent.getExtras().getString(Variables.icon);
                    boolean is_public = false;
                    Open_Group_Chat(group_id, title, icon, is_public);
                } else if (from_where.equals("public_group")) {
                    String group_id = MainMenuActivity.intent.getExtras().getString(Variables.RidGroupid);
                    String title = MainMenuActivity.intent.getExtras().getString(Variables.title);
                    String icon = MainMenuActivity.intent.getExtras().getString(Variables.icon);
                    boolean is_public = true;
                    Open_Group_Chat(group_id, title, icon, is_public);
                } else if (from_where.equals("user")) {
                    String inboxKey = MainMenuActivity.intent.getExtras().getString(Variables.RidGroupid);
                    String name = MainMenuActivity.intent.getExtras().getString(Variables.title);
                    chatFragment(inboxKey, name);
                }
            }
        }
    }

    /**
     * Returns true when the current tab's fragment handled the back press. Each tab fragment must
     * implement OnBackPressListener or the cast throws. If the page is not registered the lookup
     * is null, and false leaves back handling to the caller.
     */
    public boolean onBackPressed() {
        OnBackPressListener currentFragment = (OnBackPressListener) adapter.getRegisteredFragment(pager.getCurrentItem());
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }
        return false;
    }


    //Click Functions
    @Override
    public void onClick(View view) {
        // Each case matches one of the five ids wired in onCreateView.
        switch (view.getId()) {
            case R.id.rate_layout:
                open_for_rate();
                break;
            case R.id.share_layout:
                open_share_id();
                break;
            case R.id.setting_layout:
                open_setting();
                break;
            case R.id.signout_layout:
                signout_user();
                break;
            case R.id.exit_layout:
                // finishAffinity closes this activity and every activity below it in the same
                // task.
                getActivity().finishAffinity();
                break;
        }
    }


    /**
     * Replaces the activity's whole mainmenuFragment container, not a tab page, and goes on the
     * back stack so back returns to the tabs. The four animations are enter, exit, pop-enter and
     * pop-exit.
     */
    public void chatFragment(String inboxKey, String name) {
        Chat_Activity chatFragment = new Chat_Activity();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle args = new Bundle();
        // The current user is always the sender; the inboxKey passed in becomes the receiver id.
        args.putString("Sender_Id", Variables.user_id);
        args.putString("Receiver_Id", inboxKey);
        args.putString("name", name);
        chatFragment.setArguments(args);
        tx.addToBackStack(null);
        tx.replace(R.id.mainmenuFragment, chatFragment).commit();
    }

    /**
     * Works like chatFragment but with no custom animations; is_public_chat tells Group_Chat_F
     * which kind of group the id belongs to.
     */
    public void Open_Group_Chat(String group_id, String title, String icon, boolean is_public) {
        Group_Chat_F chatFragment = new Group_Chat_F();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("id", group_id);
        args.putString("name", title);
        args.putString("picture", icon);
        args.putBoolean("is_public_chat", is_public);
        chatFragment.setArguments(args);
        tx.addToBackStack(null);
        tx.replace(R.id.mainmenuFragment, chatFragment).commit();

    }

    /**
     * Settings goes on the back stack too, so back returns to this menu.
     */
    public void open_setting() {
        Settings_F settingsFragment = new Settings_F();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.addToBackStack(null);
        tx.replace(R.id.mainmenuFragment, settingsFragment).commit();
    }

    /**
     * Order of steps: sign out of Firebase Auth, overwrite the stored push token, clear the login
     * flag, stop CallingService, then start the login screen and finish this activity. The token
     * path uses Variables.user_id, which nothing here clears.
     */
    private void signout_user() {
        //Signout user
        FirebaseAuth.getInstance().signOut();

        //Remove token
        rootref.child("Users").child(Variables.user_id).child("token").setValue("Null");

        //Clear SharePreference
        MainMenuActivity.sharedPreferences.edit().putBoolean(Variables.islogin, false).commit();

        Intent intent = new Intent(context, CallingService.class);
        context.stopService(intent);

        Intent intent1 = new Intent(getActivity(), Login_A.class);
        startActivity(intent1);
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        getActivity().finish();
    }

    private void open_share_id() {
        // The message embeds the current display name and Variables.App_sharing_link;
        // Functions.ShareApp_id delivers it.
        String text = "Join me on Took today. " + "My display username is '" + Variables.user_name + "'" +
                ".Took is a cool app for free texting and calling. Download now " + Variables.App_sharing_link;
        Functions.ShareApp_id(getActivity(), text);

    }

    private void open_for_rate() {
        // The app's package name is appended to the Rate_app_link prefix to form the page address.
        String url = Variables.Rate_app_link + context.getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // If no installed app handles this URI, startActivity throws ActivityNotFoundException.
        startActivity(i);
    }

    /**
     * Adds a position-to-fragment map to FragmentPagerAdapter so the host can reach the live
     * fragment of any page, as onBackPressed does.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final Resources resources;
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only pages that
         * currently exist.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();


        public ViewPagerAdapter(Resources resources, FragmentManager childFragmentManager) {
            super(childFragmentManager);
            this.resources = resources;
        }

        @Override
        public int getCount() {
            // Must stay in step with the switch in getItem and the four getTabAt calls in
            // setupTabIcons.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 would return null; getCount keeps the pager inside that
            // range.
            Fragment fragment = null;
            // Pick the fragment for the tab at this position (0 to 3)
            switch (position) {

                case 0:
                    fragment = new Friends_F();
                    break;

                case 1:
                    fragment = new Chat_inbox_F();
                    break;

                case 2:
                    fragment = new Groups_Main_F();
                    break;
                case 3:
                    fragment = new Call_Contacts_Main_F();
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the FragmentManager already holds, for example
            // after a state restore, and calls getItem only when none exists. So the map stores
            // the instance actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass detaches it, so getRegisteredFragment never returns a
            // destroyed page.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for a page that has not been instantiated yet.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }


    }


}
