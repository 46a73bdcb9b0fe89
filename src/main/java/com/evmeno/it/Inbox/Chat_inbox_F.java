/*
 * Builds the list and adapter once per view, then keeps them in step with the database while the
 * fragment is started. Each change of Inbox/<me> clears the list, refills it from every child,
 * sorts it newest first by parsed timestamp and notifies the adapter. The adapter holds this same
 * list object, so it sees the refill. A tap hides the keyboard and passes the entry's id and name
 * to the parent menu fragment, which opens a user chat or a group chat according to the entry's
 * type.
 */
package com.evmeno.it.Inbox;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Chat.Forword.Forward_Get_Set;
import com.evmeno.it.Functions;
import com.evmeno.it.Main_Menu.MainMenuFragment;
import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The Inbox tab: Inbox/<me>, newest first. A tap opens the chat with a user or the group chat.
 */
public class Chat_inbox_F extends RootFragment {
    View view;
    Context context;
    DatabaseReference rootref;
    RecyclerView inbox_list;
    Inbox_Adapter adapter;
    /**
     * Shared with the adapter; only onDataChange changes it, and it always clears the list before
     * refilling it.
     */
    ArrayList<Forward_Get_Set> inbox_arraylist;

    Query inbox_query;
    ValueEventListener inbox_listener;

    public Chat_inbox_F() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inbox, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        inbox_arraylist = new ArrayList<>();
        inbox_list = (RecyclerView) view.findViewById(R.id.recylerview);
        inbox_list.setLayoutManager(new LinearLayoutManager(context));
        inbox_list.setHasFixedSize(false);

        adapter = new Inbox_Adapter(context, inbox_arraylist, new Inbox_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Forward_Get_Set item) {
                Functions.hideSoftKeyboard(getActivity());
                // This tab is a page of MainMenuFragment, which opens both kinds of chat.
                MainMenuFragment main_menu = (MainMenuFragment) getParentFragment();
                // An entry of any other type does nothing when tapped.
                if (item.type.equals("user")) {
                    main_menu.chatFragment(item.id, item.name);
                } else if (item.type.equals("group")) {
                    main_menu.Open_Group_Chat(item.id, item.name, item.pic, false);
                }
            }
        });
        inbox_list.setAdapter(adapter);

        return view;
    }

    /**
     * Listens only while started, so coming back from a chat (which recreates this view) adds no
     * second listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The query and listener are built again on each start and kept in fields, so that onStop
        // removes exactly this listener.
        inbox_query = rootref.child("Inbox").child(Variables.user_id);
        inbox_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first drops entries deleted from the database, since each snapshot
                // holds the whole inbox.
                inbox_arraylist.clear();
                for (DataSnapshot inbox_snapshot : dataSnapshot.getChildren()) {
                    inbox_arraylist.add(inbox_snapshot.getValue(Forward_Get_Set.class));
                }
                // Timestamps are Variables.df strings, which begin with the day, so they are
                // compared as dates, not as text.
                Collections.sort(inbox_arraylist, new Comparator<Forward_Get_Set>() {
                    @Override
                    public int compare(Forward_Get_Set a, Forward_Get_Set b) {
                        // Comparing b before a gives descending order: with a at 10:00 and b at
                        // 11:00 the result is positive, so b comes first.
                        return Long.compare(Get_Time(b.timestamp), Get_Time(a.timestamp));
                    }
                });
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        inbox_query.addValueEventListener(inbox_listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this removal the database would keep calling onDataChange for a stopped
        // fragment.
        inbox_query.removeEventListener(inbox_listener);
    }

    // A timestamp that cannot be parsed sorts last.
    private long Get_Time(String timestamp) {
        try {
            return Variables.df.parse(timestamp).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
