package com.evmeno.it.Friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.ads.InterstitialAd;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.AllAdapter.Friends_Adapter;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.Functions;
import com.evmeno.it.Groups.AddMembers.AddMembers_F;
import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.Profile.Profile_Activity;
import com.evmeno.it.R;
import com.evmeno.it.Search_Friends.Search_User_F;
import com.evmeno.it.Variables;

import java.io.Serializable;
import java.util.ArrayList;

public class Friends_F extends RootFragment {
    View view;
    Context context;
    EditText search_edit;
    RecyclerView userRecylerview;
    Friends_Adapter contactsAdapter;
    ArrayList<Users_get_set> userlist;
    DatabaseReference rootref;
    ValueEventListener friend_listener;
    Query friends_query;
    ProgressBar progressBar;
    IOSDialog lodding_view;

    LinearLayout no_data_layout;
    FloatingActionMenu materialDesignFAM;
    FloatingActionButton search_friend_btn, share_btn, create_group_btn;
    private InterstitialAd interstitialAd;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public Friends_F() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends, container, false);
        context = getContext();
        interstitialAd = new InterstitialAd(getContext(), "FACEBOOK_PLACEMENT_ID");
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.inters));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        rootref= FirebaseDatabase.getInstance().getReference();
        progressBar=view.findViewById(R.id.pbar);
        no_data_layout=view.findViewById(R.id.no_data_layout);
        lodding_view = new IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        userRecylerview = (RecyclerView) view.findViewById(R.id.usersrecylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        userRecylerview.setLayoutManager(layoutManager);
        userRecylerview.setHasFixedSize(false);
        userlist = new ArrayList<>();
        contactsAdapter = new Friends_Adapter(context, userlist, new Friends_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Users_get_set item, int index) {
                if (item.role==null || !item.role.equals("Assistant")) {
                    if (item.sender_id.equals(Variables.u_id) && item.friend_status.equals("0")) {
                        Open_profile(item);
                    }
                    else if (!item.sender_id.equals(Variables.u_id) && item.friend_status.equals("0")) {
                        Open_profile(item);
                    }else if (item.friend_status.equals("1") && Functions.check_permissions(getActivity())) {
                       Functions.hideSoftKeyboard(getActivity());
                        chatFragment(item.user_id,item.user_name);
                    }
                }
            }
        });

        userRecylerview.setAdapter(contactsAdapter);
        search_edit=view.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String text = search_edit.getText().toString();
                if (contactsAdapter!=null){
                    contactsAdapter.getFilter().filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        materialDesignFAM = view.findViewById(R.id.action_menu);
        materialDesignFAM.setClosedOnTouchOutside(true);
        search_friend_btn = view.findViewById(R.id.menu_item2);
        share_btn = view.findViewById(R.id.menu_item3);
        search_friend_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }
                }
                Open_search_Friend();
                materialDesignFAM.close(true);
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.Share_through_app(getActivity());
                materialDesignFAM.close(true);
            }
        });
        create_group_btn = view.findViewById(R.id.menu_item4);
        create_group_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                transaction.addToBackStack(null);
                transaction.replace(R.id.mainmenuFragment, new AddMembers_F()).commit();
                materialDesignFAM.close(true);
            }
        });
        Get_Friends();
        return  view;
    }

    public  void  Get_Friends(){
        progressBar.setVisibility(View.VISIBLE);
        friends_query=rootref.child("Friends").child(Variables.user_id);
        friends_query.keepSynced(true);
         friend_listener=(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                userlist.clear();
                if (!snapshot.exists()) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    contactsAdapter.notifyDataSetChanged();
                } else {
                    no_data_layout.setVisibility(View.GONE);
                    for (DataSnapshot userDataSnapshot : snapshot.getChildren()) {
                        Users_get_set users_get_set = userDataSnapshot.getValue(Users_get_set.class);
                        if (!users_get_set.user_id.equals(Variables.user_id)){
                            userlist.add(users_get_set);
                        }
                            contactsAdapter.notifyDataSetChanged();
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        friends_query.addValueEventListener(friend_listener);
    }
     @Override
    public void onDestroyView() {
        super.onDestroyView();
        friends_query.removeEventListener(friend_listener);
    }
    private void Open_profile(Object item) {
        Intent intent = new Intent(getActivity(), Profile_Activity.class);
        intent.putExtra("object", (Serializable) item);
        getActivity().startActivity(intent);
    }
    public void chatFragment(String receiverId,String name) {
        Chat_Activity fragment = new Chat_Activity();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        bundle.putString("Sender_Id", Variables.user_id);
        bundle.putString("Receiver_Id", receiverId);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, fragment).commit();
    }
    public void Open_search_Friend() {
        Search_User_F fragment = new Search_User_F();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, fragment).commit();
    }
}
