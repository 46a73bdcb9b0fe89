/*
 * Each change of the search text reads the whole Users node once, filters it by the text in the
 * box and refills the list that the adapter shows. The arguments choose what a tap does: the group
 * fields are read only when a bundle is given and isfrom_CreateGroup is false, and a null group_id
 * then means friend requests. A friend request first checks Friends/<me>/<other> and then writes
 * both sides in one updateChildren call. Adding to a group writes the member entry and the user's
 * inbox entry in the same way. Each write shows a toast when it completes.
 */
package com.evmeno.it.Search_Friends;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.AllAdapter.Friends_Adapter;
import com.evmeno.it.Functions;
import com.evmeno.it.Groups.CreateGroup.Create_Group_F;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds users whose name holds the typed text. Without arguments a tap sends a friend request;
 * with isfrom_CreateGroup false and a group_id a tap adds the user to that group.
 */
public class Search_User_F extends Fragment {

    View view;
    Context context;
    DatabaseReference rootref;
    EditText search_edit;
    RecyclerView userRecylerview;
    Friends_Adapter adapter;
    ArrayList<Users_get_set> userlist;

    /**
     * These stay null unless the arguments set them; group_id alone decides between adding to a
     * group and sending requests.
     */
    String group_id, group_name, group_pic;

    public Search_User_F() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search_user, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        Bundle bundle = getArguments();
        // A missing bundle, or isfrom_CreateGroup set to true, leaves the group fields null;
        // getBoolean returns false for an absent key, so a bundle holding only group fields still
        // means adding to a group.
        if (bundle != null && !bundle.getBoolean("isfrom_CreateGroup")) {
            group_id = bundle.getString("group_id");
            group_name = bundle.getString("group_name");
            group_pic = bundle.getString("group_pic");
        }

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.hideSoftKeyboard(getActivity());
                // Back goes through the activity, so the activity's own back handling closes this
                // screen.
                getActivity().onBackPressed();
            }
        });

        userRecylerview = (RecyclerView) view.findViewById(R.id.recylerview);
        userRecylerview.setLayoutManager(new LinearLayoutManager(context));
        userRecylerview.setHasFixedSize(false);

        userlist = new ArrayList<>();
        adapter = new Friends_Adapter(context, userlist, new Friends_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Users_get_set item, int index) {
                if (group_id == null) {
                    Send_Request(item);
                } else {
                    Add_in_Group(item);
                }
            }
        });
        userRecylerview.setAdapter(adapter);

        search_edit = (EditText) view.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every keystroke; each call starts its own one-shot read of all users.
                Search_User();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    public void Search_User() {
        rootref.child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The box is read when the answer comes, so an older answer shows the newest text.
                String text = search_edit.getText().toString().toLowerCase();
                userlist.clear();
                // Empty text gives an empty list instead of every user, since every name contains
                // the empty string.
                if (!text.isEmpty()) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Users_get_set user = snapshot.getValue(Users_get_set.class);
                        // Skips my own record; the match ignores case and can fall anywhere in the
                        // name, for example "Ad" matches "Road Admin".
                        if (!user.user_id.equals(Variables.user_id) && user.user_name.toLowerCase().contains(text)) {
                            userlist.add(user);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Friends/<me>/<other> holds the other user's fields and Friends/<other>/<me> mine. Both are
    // written together, so an entry at the first means a friendship or a request that stays as it is.
    public void Send_Request(final Users_get_set item) {
        rootref.child("Friends").child(Variables.user_id).child(item.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An existing entry, whatever its friend_status, ends the request here with no
                // write and no toast.
                if (dataSnapshot.exists())
                    return;
                Map request = new HashMap();
                // My side stores the other user's id, name and picture, and the other side stores
                // mine, so each list shows the other person.
                request.put("Friends/" + Variables.user_id + "/" + item.user_id, Request_map(item.user_id, item.user_name, item.user_pic));
                request.put("Friends/" + item.user_id + "/" + Variables.user_id, Request_map(Variables.user_id, Variables.user_name, Variables.user_pic));

                // One updateChildren call with full paths writes both sides together, so neither
                // side is stored without the other.
                rootref.updateChildren(request).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(context, "Friend Request Sent", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // Both sides name me as sender with friend_status "0" until the other side accepts.
    public HashMap<String, String> Request_map(String user_id, String user_name, String user_pic) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id);
        map.put("user_name", user_name);
        map.put("user_pic", user_pic);
        // sender_id is me in both copies, which lets each side tell who sent the request.
        map.put("sender_id", Variables.user_id);
        map.put("friend_status", "0");
        return map;
    }

    // The member entry and the group's inbox entry, both as Create_Group_F writes them.
    public void Add_in_Group(Users_get_set item) {
        Map add_map = new HashMap();
        // Every member added from this screen gets the role "user".
        add_map.put("Groups/" + group_id + "/Members/" + item.user_id, Create_Group_F.Member_map(item.user_id, item.user_name, item.user_pic, "user"));
        // The inbox entry makes the group appear in the added user's Inbox tab, which lists
        // Inbox/<user>.
        add_map.put("Inbox/" + item.user_id + "/" + group_id, Create_Group_F.Inbox_map(group_id, group_name, group_pic));

        // There is no check for an existing membership: tapping a member again writes the same
        // entries over again.
        rootref.updateChildren(add_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast.makeText(context, "Added in Group", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
