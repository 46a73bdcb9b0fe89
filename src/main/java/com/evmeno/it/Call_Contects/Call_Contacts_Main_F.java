/*
 * Lists the logged-in user's accepted friends, and a tap starts Calling with the friend's id under
 * "receipt_id". Get_Friends attaches a live listener to Friends/<user id>. On each change it
 * rebuilds userlist in place, the very list the adapter was given, then notifies the adapter and
 * toggles the empty-state text. The listener is removed in onDestroy, which relies on Get_Friends
 * having run from onCreateView.
 */
package com.evmeno.it.Call_Contects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.AllAdapter.Friends_Adapter;
import com.evmeno.it.Calling.Calling;
import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.util.ArrayList;

/**
 * The Calls tab: the user's friends (friend_status "1"); a tap opens Calling, which places the call.
 */
public class Call_Contacts_Main_F extends RootFragment {
    View view;
    Context context;
    RecyclerView call_contacts_list;
    Friends_Adapter adapter;
    ArrayList<Users_get_set> userlist;
    DatabaseReference rootref;
    Query friends_query;
    ValueEventListener friend_listener;
    TextView no_call_contacts;

    public Call_Contacts_Main_F() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_call_contacts, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();
        no_call_contacts = view.findViewById(R.id.no_call_contacts);
        call_contacts_list = view.findViewById(R.id.call_contacts_list);
        call_contacts_list.setLayoutManager(new LinearLayoutManager(context));
        call_contacts_list.setHasFixedSize(false);
        // This list is handed to the adapter and is only ever cleared and refilled, never
        // replaced, so the adapter keeps seeing its contents.
        userlist = new ArrayList<>();
        adapter = new Friends_Adapter(context, userlist, new Friends_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Users_get_set item, int index) {
                Intent intent = new Intent(getActivity(), Calling.class);
                intent.putExtra("receipt_id", item.user_id);
                startActivity(intent);
            }
        });
        call_contacts_list.setAdapter(adapter);
        Get_Friends();
        return view;
    }

    public void Get_Friends() {
        friends_query = rootref.child("Friends").child(Variables.user_id);
        friend_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each event carries the whole node, so the list is rebuilt from scratch rather
                // than appended to.
                userlist.clear();
                for (DataSnapshot userDataSnapshot : snapshot.getChildren()) {
                    Users_get_set users_get_set = userDataSnapshot.getValue(Users_get_set.class);
                    // Keeps only status "1". Pending entries ("0"), any other status, and an entry
                    // for the user themself are skipped.
                    if ("1".equals(users_get_set.friend_status) && !users_get_set.user_id.equals(Variables.user_id)) {
                        userlist.add(users_get_set);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty text shows when no friend passed the check, including when the node is
                // missing or empty.
                no_call_contacts.setVisibility(userlist.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        friends_query.addValueEventListener(friend_listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        friends_query.removeEventListener(friend_listener);
    }
}
