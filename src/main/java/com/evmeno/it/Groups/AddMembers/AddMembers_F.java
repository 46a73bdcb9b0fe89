/*
 * Lets the user pick friends to put in a new group. The signed-in user's "Friends" node is read
 * once from Firebase into userlist, which the checkbox adapter displays. Each toggle sets that
 * entry's is_seleted flag in the same list, and Done hands the selected entries to a
 * Create_Group_F fragment. The adapter and the click callback share userlist, so the positions the
 * adapter reports index straight into it.
 */
package com.evmeno.it.Groups.AddMembers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.AllAdapter.AddMember_Adapter;
import com.evmeno.it.Functions;
import com.evmeno.it.Groups.CreateGroup.Create_Group_F;
import com.evmeno.it.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.evmeno.it.Models.Users_get_set;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.util.ArrayList;

public class AddMembers_F extends RootFragment {


    View view;
    Context context;

    DatabaseReference rootref;
    ProgressBar progressBar;
    RecyclerView userRecylerview ;
    ArrayList<Users_get_set> userlist ;
    AddMember_Adapter adapter;

    Query friends_query;
    ValueEventListener friend_listener;

    TextView title_txt;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_add_members, container, false);
        context = getContext();

        title_txt = (TextView)view.findViewById(R.id.title_txt);

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Open_Create_group();
            }
        });
        
        rootref = FirebaseDatabase.getInstance().getReference();
        progressBar = (ProgressBar)view.findViewById(R.id.pbar);
        userRecylerview = (RecyclerView) view.findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context );
        userRecylerview .setLayoutManager(layoutManager);
        userRecylerview .setHasFixedSize(false);



        userlist = new ArrayList<>();
        // The callback swaps the entry at the clicked position for the same object with is_seleted
        // updated. Removing and re-adding at the same index keeps the list order and size, so the
        // adapter positions stay valid.
        adapter = new AddMember_Adapter(context,userlist, new AddMember_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(CompoundButton buttonView, Users_get_set user, int postion) {
                if(buttonView.isChecked())
                {
                    userlist.remove(postion);
                    user.is_seleted = true;
                    userlist.add(postion,user);

                }else  {
                    userlist.remove(postion);
                    user.is_seleted = false;
                    userlist.add(postion,user);

                }


            }
        });

        // The adapter is attached before Get_Friends runs, so the notifyDataSetChanged calls made
        // as friends arrive reach the RecyclerView.
        userRecylerview.setAdapter(adapter);



        Get_Friends();



        return view;
    }

    public void Get_Friends() {

        progressBar.setVisibility(View.VISIBLE);

        // The query reads Friends/<current user id>. keepSynced(true) keeps this path mirrored in
        // Firebase's local cache.
        friends_query  =  rootref.child("Friends").child(Variables.user_id);
        friends_query.keepSynced(true);

        friend_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each child is mapped to Users_get_set. An entry is kept only if its user_id
                // differs from the current user's and its friend_status is "1". So a child with
                // friend_status "0" is skipped, and the current user never appears as a choice.
                for (DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    Users_get_set user =snapshot.getValue(Users_get_set.class);

                    if(!user.user_id.equals(Variables.user_id) && user.friend_status.equals("1"))
                    userlist.add(user);
                    // This sits inside the loop, so it runs once for every child, whether or not
                    // that child was added.
                    adapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not load friends", Toast.LENGTH_SHORT).show();
            }
        };

        // A single-value listener fires once. Later changes under Friends do not refresh the list.
        friends_query.addListenerForSingleValueEvent(friend_listener);
    }


    /**
     * Collects the entries flagged is_seleted, keeping their list order. For example, with three
     * friends and only the second checked, user_list holds just that one friend.
     */
    public void Open_Create_group() {

        ArrayList<Users_get_set> user_list = new ArrayList<>();

        for(int i = 0; i < userlist.size() ; i++)
        {
            if(userlist.get(i).is_seleted)
            {
                user_list.add(userlist.get(i));
            }
        }

        // If nothing is selected, only a toast is shown and the screen stays put.
        if(user_list.isEmpty())
        {
            Toast.makeText(context, "No User Seleted", Toast.LENGTH_SHORT).show();
        }else {
            Create_Group_F fragment = new Create_Group_F();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            Bundle args = new Bundle();
            // The key "user_list" is the one Create_Group_F reads back in onCreateView.
            args.putSerializable("user_list", user_list);
            fragment.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            // Create_Group_F looks itself up by the tag "Create_group_F" to route crop results to
            // the right fragment. The back-stack entry lets Back return to this list.
            fragmentTransaction.replace(R.id.Add_Members, fragment, "Create_group_F").commit();
        }
    }

}
