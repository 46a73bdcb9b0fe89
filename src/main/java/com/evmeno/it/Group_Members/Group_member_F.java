/*
 * Shows a group's members in a two-column grid, with the owner shown apart in a header row. Each
 * load reads Groups/<group_id>/Members once and starts a one-time Users/<id> read for every member
 * found. Those reads fill userdata_map with the current name, picture and online flag, which the
 * adapter and both dialogs use instead of the copy stored in the member entry. A separate read of
 * the current user's own member entry sets user_role. That role decides which dialog a tapped
 * member opens and whether the add button is shown. group_id must come from the arguments, since
 * every database path here is built from it.
 */
package com.evmeno.it.Group_Members;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_Activity;
import com.evmeno.it.R;
import com.evmeno.it.Search_Friends.Search_User_F;
import com.evmeno.it.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Group_member_F extends Fragment {

    /**
     * Shares members_arrylist and userdata_map with this fragment, so the grid only changes when
     * one of them is changed and notifyDataSetChanged follows.
     */
    Group_member_Adapter adapter;

    SwipeRefreshLayout swipe_layout;

    /**
     * Holds every member except the one whose role is "owner"; that member goes to owner_item and
     * the header instead.
     */
    ArrayList<Group_member_GetSet> members_arrylist;

    Context context;

    RecyclerView member_list;

    /**
     * Stays null when no arguments bundle was supplied; every Groups query below then has no valid
     * child key.
     */
    String group_id;
    String group_name;
    String group_pic;

    DatabaseReference rootref;

    ImageButton addfab_btn;

    View view;
    /**
     * Starts as "user", so until Check_user_is_Admin_or_not returns, tapping a member opens the
     * plain dialog without the remove option.
     */
    String user_role = "user";

    /**
     * Keyed by user id; each value map holds "name", "user_pic" and "online", filled
     * asynchronously by SetEventlistener.
     */
    HashMap<String, Map> userdata_map = new HashMap<>();

    RelativeLayout owner_layout;
    ImageView owner_image;
    TextView owner_name;
    /**
     * Replaced on every load, so it refers only to the latest members listener, which onDetach
     * removes.
     */
    ValueEventListener valueEventListener;

    /**
     * Set only when the members read finds an entry with role "owner"; stays null otherwise.
     */
    Group_member_GetSet owner_item;

    /**
     * Wires the views and creates the adapter before calling getGroup_mebers, because that call
     * clears the list and notifies the adapter straight away. swipe_layout is assigned after the
     * load starts. Its database callbacks arrive on the main thread only after this method
     * returns, so they find it set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_member, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        addfab_btn = (ImageButton) view.findViewById(R.id.addfab_btn);
        addfab_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Open_contacts();
            }
        });
        // Without a bundle the three group fields stay null.
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            group_id = bundle.getString("group_id");
            group_name = bundle.getString("group_name");
            group_pic = bundle.getString("group_pic");

        }

        owner_layout = (RelativeLayout) view.findViewById(R.id.owner_layout);
        owner_image = (ImageView) view.findViewById(R.id.owner_image);
        owner_name = (TextView) view.findViewById(R.id.owner_name);
        owner_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // owner_item is only set once the member read returns and finds an owner; a tap
                // before that, or in a group with no owner entry, does nothing.
                if (owner_item != null && !Variables.user_id.equals(owner_item.getUser_id())) {
                    user_Dialog(owner_item);
                }
            }
        });


        members_arrylist = new ArrayList<>();
        member_list = (RecyclerView) view.findViewById(R.id.member_list);
        // Two members per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        member_list.setLayoutManager(layoutManager);
        member_list.setHasFixedSize(false);


        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        adapter = new Group_member_Adapter(context, members_arrylist, userdata_map, new Group_member_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Group_member_GetSet item) {

                // Tapping your own entry does nothing. A role of "user" opens the message-only
                // dialog and "owner" opens the message-or-remove dialog. Any other role value
                // opens nothing.
                if (!Variables.user_id.equals(item.getUser_id())) {
                    if (user_role.equals("user")) {
                        user_Dialog(item);
                    } else if (user_role.equals("owner")) {
                        Admin_Diloag(item);
                    }
                }
            }
        });

        member_list.setAdapter(adapter);

        getGroup_mebers();


        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroup_mebers();
            }
        });


        return view;
    }

    /**
     * Reloads the whole member list from scratch. Clearing first keeps a refresh or a reload after
     * removal from appending duplicates to the old rows.
     */
    public void getGroup_mebers() {
        members_arrylist.clear();
        adapter.notifyDataSetChanged();

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // For each member child, the refresh indicator is stopped and the grid is
                // notified. Every child, the owner included, then gets a Users read so its fresh
                // details land in userdata_map.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Group_member_GetSet getSet = snapshot.getValue(Group_member_GetSet.class);

                    // Expects every member entry to carry a role; exactly one owner is assumed,
                    // and a later owner entry would replace an earlier one in the header.
                    if (getSet.getRole().equals("owner")) {
                        owner_item = getSet;

                        owner_name.setText(getSet.getUser_name());
                        // The NO_CACHE policies make Picasso fetch the owner picture again rather
                        // than reuse a stored copy.
                        Picasso.with(context).
                                load(getSet.getUser_pic()).
                                placeholder(R.drawable.image_placeholder)
                                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(owner_image);


                    } else {
                        members_arrylist.add(getSet);

                    }


                    swipe_layout.setRefreshing(false);

                    adapter.notifyDataSetChanged();


                    SetEventlistener(getSet.getUser_id());


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                swipe_layout.setRefreshing(false);
                Toast.makeText(context, "Could not load members", Toast.LENGTH_SHORT).show();
            }
        };

        // A single-value read, so the grid does not follow later changes; it is reread only on
        // swipe-to-refresh or after a removal.
        rootref.child("Groups").child(group_id).child("Members").addListenerForSingleValueEvent(valueEventListener);

        // Runs alongside the members read; the two replies can arrive in either order.
        Check_user_is_Admin_or_not();

    }


    /**
     * Reads only the current user's own member entry. If it is missing, user_role keeps its
     * previous value. An "owner" role reveals the add button, and nothing here hides it again.
     */
    public void Check_user_is_Admin_or_not() {
        rootref.child("Groups").child(group_id).child("Members").child(Variables.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            Group_member_GetSet getSet = dataSnapshot.getValue(Group_member_GetSet.class);

                            user_role = getSet.getRole();

                            if (user_role.equals("owner")) {
                                addfab_btn.setVisibility(View.VISIBLE);
                            }


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );
    }


    /**
     * Admin version of the member dialog, offering to message or remove the member. Fresh details
     * from userdata_map are preferred. If that member's Users read has not returned yet, only the
     * stored name is shown and no picture is loaded.
     */
    private void Admin_Diloag(final Group_member_GetSet item) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.item_dialog_admin);

        ImageView userimage = (ImageView) dialog.findViewById(R.id.userimage);
        TextView username = (TextView) dialog.findViewById(R.id.username);


        if (userdata_map.containsKey(item.getUser_id())) {
            Map map = userdata_map.get(item.getUser_id());
            username.setText((String) map.get("name"));
            Picasso.with(context).load((String) map.get("user_pic")).placeholder(R.drawable.image_placeholder).into(userimage);
        } else {
            username.setText(item.getUser_name());
        }


        Button message_btn = (Button) dialog.findViewById(R.id.message_btn);
        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


                Open_Chat_user_to_user(item);

            }
        });


        Button remove_user_btn = (Button) dialog.findViewById(R.id.remove_user_btn);
        remove_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the removal and a reload without waiting for either; the dialog closes at
                // once.
                Blockuser(item);

                dialog.dismiss();
            }
        });

        ImageButton close_btn = (ImageButton) dialog.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        //This piece of code is to set the width of the dialog
        DisplayMetrics metrics = new DisplayMetrics();
        // Sizes the dialog to 90% of the screen width, for example 1080 px wide gives 972 px. This
        // must follow show(), when the window attributes are in place.
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.9f); //here I am setting the width to 90%
        // of the screen width
        dialog.getWindow().setAttributes(layoutParams);

    }


    /**
     * Message-only dialog for members, with a rounded white background. Its name and picture are
     * chosen the same way as in Admin_Diloag.
     */
    private void user_Dialog(final Group_member_GetSet item) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.item_dialog_user);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.d_round_white_background));

        ImageView userimage = (ImageView) dialog.findViewById(R.id.userimage);
        TextView username = (TextView) dialog.findViewById(R.id.username);
        username.setText(item.getUser_name());


        if (userdata_map.containsKey(item.getUser_id())) {
            Map map = userdata_map.get(item.getUser_id());
            username.setText((String) map.get("name"));
            Picasso.with(context).load((String) map.get("user_pic")).placeholder(R.drawable.image_placeholder).into(userimage);
        } else {
            username.setText(item.getUser_name());
        }


        Button message_btn = (Button) dialog.findViewById(R.id.message_btn);
        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


                Open_Chat_user_to_user(item);

            }
        });


        ImageButton close_btn = (ImageButton) dialog.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        //This piece of code is to set the width of the dialog
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (width * 0.9f); //here I am setting the width to 90%
        // of the screen width
        dialog.getWindow().setAttributes(layoutParams);

    }


    /**
     * Deletes the member entry and that user's Inbox entry for this group, then reloads the list.
     * The removed user's entry in userdata_map is left in place.
     */
    public void Blockuser(Group_member_GetSet getSet) {
        rootref.child("Groups").child(group_id).child("Members").child(getSet.getUser_id()).removeValue();

        //delete the group chat from his inbox....
        rootref.child("Inbox").child(getSet.getUser_id()).child(group_id).removeValue();
        getGroup_mebers();
    }


    /**
     * One-time read of Users/<user_id> that stores name, picture and online flag for the adapter
     * and dialogs. It expects user_id, user_name and user_pic to be present on the node.
     */
    public void SetEventlistener(final String user_id) {

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    String user_id = dataSnapshot.child("user_id").getValue().toString();
                    String name = dataSnapshot.child("user_name").getValue().toString();
                    String user_pic = dataSnapshot.child("user_pic").getValue().toString();
                    Boolean online = (Boolean) dataSnapshot.child("online").getValue();


                    Map map = new HashMap();
                    map.put("name", name);
                    map.put("user_pic", user_pic);
                    map.put("online", online);


                    // The owner is not in the grid, so its header is refreshed directly. Any other
                    // member triggers a grid refresh so its row can pick up the new details.
                    if(owner_item != null && owner_item.getUser_id().equals(user_id))
                    {
                        owner_name.setText(name);
                        Picasso.with(context).load(user_pic).placeholder(R.drawable.image_placeholder).into(owner_image);

                    }else {
                        adapter.notifyDataSetChanged();
                    }




                    // Keyed by the user_id stored inside the Users node, not by the id this method
                    // was called with.
                    userdata_map.put(user_id, map);


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        rootref.child("Users").child(user_id).addListenerForSingleValueEvent(valueEventListener);
    }


    /*    <============================ Open Chat Activity ===================================>   */
    public void Open_Chat_user_to_user(Group_member_GetSet item) {


        Chat_Activity fragment = new Chat_Activity();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);

        Bundle bundle = new Bundle();
        bundle.putString("Sender_Id", Variables.user_id);
        bundle.putString("Receiver_Id", item.getUser_id());
        bundle.putString("name", item.getUser_name());
        fragment.setArguments(bundle);

        transaction.addToBackStack(null);
        transaction.replace(R.id.Group_members_layout, fragment).commit();
    }

    /**
     * Opens the user search screen in the same container, passing this group's id, name and
     * picture with isfrom_CreateGroup set to false.
     */
    public void Open_contacts() {


        Search_User_F fragment = new Search_User_F();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);

        Bundle bundle = new Bundle();

        bundle.putBoolean("isfrom_CreateGroup", false);
        bundle.putString("group_id", group_id);
        bundle.putString("group_name", group_name);
        bundle.putString("group_pic", group_pic);
        fragment.setArguments(bundle);

        transaction.addToBackStack(null);
        transaction.replace(R.id.Group_members_layout, fragment).commit();
    }

    /**
     * Removes only the most recent members listener; the per-user listeners created by
     * SetEventlistener are not kept in any field.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rootref.child("Groups").child(group_id).child("Members").removeEventListener(valueEventListener);
    }
}
