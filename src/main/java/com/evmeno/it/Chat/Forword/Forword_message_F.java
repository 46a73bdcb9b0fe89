/*
 * Shows the current user's inbox as a list of targets and forwards one held message to each target
 * the user taps. The message arrives through the "data_object" fragment argument, either as a
 * one-to-one Chat_GetSet or as a Group_Chat_GetSet. Which of the two fields is set decides which
 * pair of send methods a tap uses. onStart reloads the inbox from Firebase into data_arraylist,
 * which the adapter displays directly. Each send method first writes the message to the target's
 * chat node, then updates inbox entries in that write's completion callback, so the inbox write
 * always follows the message write.
 */
package com.evmeno.it.Chat.Forword;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evmeno.it.Chat.Group.Group_Chat_GetSet;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_GetSet;
import com.evmeno.it.Functions;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Forword_message_F extends Fragment {
    /**
     * Set when the forwarded message comes from a one-to-one chat; read by SendMessage_fromChat
     * and SendMessage_InGroup_fromChat.
     */
    public Chat_GetSet item;

    /**
     * Set when the forwarded message comes from a group chat; the click handler uses it only when
     * item is null.
     */
    Group_Chat_GetSet item_group;
    View view;
    Context context;
    Forward_Adapter adapter;
    DatabaseReference rootref;
    ProgressBar progress_loader;

    Query inbox_query;
    RecyclerView inbox_list;

    /**
     * Shared with the adapter as its source list, so the adds, removes and clear done here are
     * what the list shows after notifyDataSetChanged.
     */
    ArrayList<Forward_Get_Set> data_arraylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forword, container, false);

        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();
        progress_loader = (ProgressBar) view.findViewById(R.id.progress_loader);
        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mainView) {

                // Hides the soft keyboard before popping back to the previous screen.
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();

            }
        });


        Bundle args = getArguments();

        // Without arguments neither item nor item_group is set, and taps on the list do nothing.
        if (args != null) {

            Serializable data_object = args.getSerializable("data_object");

            // The two instanceof checks are independent; an object of any other type leaves both
            // fields null.
            if (data_object instanceof Chat_GetSet) {
                item = (Chat_GetSet) data_object;

            }

            if (data_object instanceof Group_Chat_GetSet) {
                item_group = (Group_Chat_GetSet) data_object;
            }

        }


        data_arraylist = new ArrayList<>();

        inbox_list = (RecyclerView) view.findViewById(R.id.recylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        inbox_list.setLayoutManager(layoutManager);
        inbox_list.setHasFixedSize(false);

        adapter = new Forward_Adapter(context, data_arraylist, new Forward_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Forward_Get_Set item1, int pos) {


                // The chat-sourced message takes priority; item_group is consulted only when item
                // is null.
                if (item != null) {

                    // Entries already marked sent are skipped, so a target receives the message at
                    // most once per load; types other than "user" and "group" are ignored.
                    if (!item1.isIssend() && item1.getType().equals("user")) {

                        SendMessage_fromChat(item1);

                        // Removing and reinserting the entry with issend set makes the adapter
                        // draw its row in the sent style.
                        data_arraylist.remove(pos);
                        item1.setIssend(true);
                        data_arraylist.add(pos, item1);
                        adapter.notifyDataSetChanged();


                    }else if (!item1.isIssend() && item1.getType().equals("group")){

                        SendMessage_InGroup_fromChat(item1);

                        data_arraylist.remove(pos);
                        item1.setIssend(true);
                        data_arraylist.add(pos, item1);
                        adapter.notifyDataSetChanged();

                    }
                    
                }else if (item_group != null){
                    

                    // Same selection as above, but these send methods read the group message
                    // fields.
                    if (!item1.isIssend() && item1.getType().equals("user")) {

                        SendMessage_fromGroup(item1);

                        data_arraylist.remove(pos);
                        item1.setIssend(true);
                        data_arraylist.add(pos, item1);
                        adapter.notifyDataSetChanged();


                    }else if (!item1.isIssend() && item1.getType().equals("group")) {

                        SendMessage_InGroup_fromGroup(item1);

                        data_arraylist.remove(pos);
                        item1.setIssend(true);
                        data_arraylist.add(pos, item1);
                        adapter.notifyDataSetChanged();

                    }
                    
                }


            }
        });

        inbox_list.setAdapter(adapter);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clearing first means every return to this fragment rebuilds the list from the database
        // and resets every sent mark.
        data_arraylist.clear();
        adapter.notifyDataSetChanged();
        progress_loader.setVisibility(View.VISIBLE);

        // Reads the logged-in user's whole Inbox node once; later changes are not observed.
        inbox_query = rootref.child("Inbox").child(Variables.user_id);

        inbox_query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The loader is hidden as soon as a result arrives, including an empty inbox.
                progress_loader.setVisibility(View.GONE);
                //looping through data


                for (DataSnapshot dataSnapshot_message : dataSnapshot.getChildren()) {

                    try {

                        // Each child is mapped onto Forward_Get_Set; a child that fails to map is
                        // logged and skipped, and the rest still load.
                        Forward_Get_Set inbox_entry = dataSnapshot_message.getValue(Forward_Get_Set.class);

                        data_arraylist.add(inbox_entry);
                        adapter.notifyDataSetChanged();


                    } catch (Exception e) {
                        Log.e("",e.getMessage());
                    }

                }
            }

            // A cancelled read leaves the loader visible and the list empty.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Forwards the one-to-one message in item to a single user. The push key is generated once and
     * used in both chat paths, so the sender's and the receiver's copies share one chat_id. For
     * user "u1" and target "u2", the message lands at chat/u1-u2/key and chat/u2-u1/key.
     */
    public void SendMessage_fromChat(Forward_Get_Set forward_get_set) {
        Date date = Calendar.getInstance().getTime();
        String formattedDate = Variables.df.format(date);

        String current_user_chat_path = "chat/" + Variables.user_id + "-" + forward_get_set.getId();
        String other_user_chat_path = "chat/" + forward_get_set.getId() + "-" + Variables.user_id;

        String current_user_ref = "" + Variables.user_id + "-" + forward_get_set.getId();

        // push().getKey() creates a unique key locally without writing anything.
        String key = rootref.child("chat").child(current_user_ref).push().getKey();

        Map messageUserMap = new HashMap();

        // Message content comes from item; sender details come from the shared Variables.
        messageUserMap.put("receiver_id", forward_get_set.getId());
        messageUserMap.put("sender_id", Variables.user_id);
        messageUserMap.put("chat_id", key);
        messageUserMap.put("text", item.getText());
        messageUserMap.put("type", item.getType());
        messageUserMap.put("pic_url", item.getPic_url());
        messageUserMap.put("status", "0");
        messageUserMap.put("time", "");
        messageUserMap.put("sender_name", Variables.user_name);
        messageUserMap.put("timestamp", formattedDate);


        Map messageDetails = new HashMap();
        messageDetails.put(current_user_chat_path + "/" + key, messageUserMap);
        messageDetails.put(other_user_chat_path + "/" + key, messageUserMap);


        // updateChildren writes both copies in one multi-path update, so either both paths change
        // or neither does.
        rootref.updateChildren(messageDetails, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                // Runs after the chat write finishes, whether or not databaseError is set.
                String current_user_inbox = "Inbox/" + Variables.user_id + "/" + forward_get_set.getId();
                String other_user_inbox = "Inbox/" + forward_get_set.getId() + "/" + Variables.user_id;

                // map1 describes the current user and goes into the target's inbox; map2 describes
                // the target and goes into the current user's inbox, so each side's entry names
                // the other person.
                HashMap map1 = new HashMap();

                map1.put("id", Variables.user_id);
                map1.put("name", Variables.user_name);
                // Text messages use their own text as the preview; any other type gets a summary,
                // for example type "image" becomes "send an image message".
                if (item.getType().equals("text")) {
                    map1.put("message", item.getText());
                } else {
                    map1.put("message", "send an " + item.getType() + " message");
                }
                map1.put("pic", Variables.user_pic);
                map1.put("status", "0");
                map1.put("type", "user");
                map1.put("timestamp", formattedDate);

                HashMap map2 = new HashMap();

                map2.put("id", forward_get_set.getId());
                map2.put("name", forward_get_set.getName());
                if (item.getType().equals("text")) {
                    map2.put("message", item.getText());
                } else {
                    map2.put("message", "send an " + item.getType() + " message");
                }
                map2.put("pic", forward_get_set.getPic());
                map2.put("status", "0");
                map2.put("type", "user");
                map2.put("timestamp", formattedDate);


                Map messageDetails = new HashMap();
                messageDetails.put(current_user_inbox, map2);
                messageDetails.put(other_user_inbox, map1);

                // The completion listener is empty, so nothing acts on the outcome of the inbox
                // write.
                rootref.updateChildren(messageDetails)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });
            }
        });
    }

    /**
     * Forwards the one-to-one message into a group's chat. The key comes from a push under
     * Groups/<group id>/Chat and is also stored as chat_id. The message carries the sender's name,
     * picture and role from Variables.
     */
    public void SendMessage_InGroup_fromChat(Forward_Get_Set forward_get_set) {

        Date date_in = Calendar.getInstance().getTime();
        String date_format_in = Variables.df.format(date_in);

        DatabaseReference db = rootref.child("Groups").child(forward_get_set.getId()).child("Chat");
        String key = db.push().getKey();

        HashMap map = new HashMap();
        map.put("user_id", Variables.user_id);
        map.put("chat_id", key);
        map.put("group_id", forward_get_set.getId());
        map.put("user_name", Variables.user_name);
        map.put("user_pic", Variables.user_pic);
        map.put("role", Variables.user_role);
        map.put("type", item.getType());
        map.put("message", item.getText());
        map.put("pic_url", item.getPic_url());
        map.put("timestamp", date_format_in);

        // setValue writes only this message; once it completes, the current user's inbox entry for
        // the group is replaced.
        db.child(key).setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        HashMap map1 = new HashMap();

                        map1.put("id", forward_get_set.getId());
                        map1.put("name", forward_get_set.getName());
                        map1.put("pic", forward_get_set.getPic());
                        // Only the sender's own inbox entry is written, with count "0"; other
                        // members' inbox entries are not touched here.
                        map1.put("count", "0");
                        if (item.getType().equals("text")) {
                            map1.put("message", item.getText());
                        } else {
                            map1.put("message", "send an " + item.getType() + " message");
                        }
                        map1.put("type", "group");
                        map1.put("timestamp", date_format_in);

                        // setValue replaces the whole entry at Inbox/<user id>/<group id>,
                        // dropping any fields not in map1.
                        rootref.child("Inbox").child(Variables.user_id).child(forward_get_set.getId()).setValue(map1);


                    }
                });

    }

    /**
     * Same write sequence as SendMessage_fromChat, but the text, type and pic_url come from
     * item_group, with getMessage supplying the text.
     */
    public void SendMessage_fromGroup(Forward_Get_Set forward_get_set) {
        Date date = Calendar.getInstance().getTime();
        String formattedDate = Variables.df.format(date);

        String current_user_chat_path = "chat/" + Variables.user_id + "-" + forward_get_set.getId();
        String other_user_chat_path = "chat/" + forward_get_set.getId() + "-" + Variables.user_id;

        String current_user_ref = "" + Variables.user_id + "-" + forward_get_set.getId();

        String key = rootref.child("chat").child(current_user_ref).push().getKey();

        Map messageUserMap = new HashMap();

        messageUserMap.put("receiver_id", forward_get_set.getId());
        messageUserMap.put("sender_id", Variables.user_id);
        messageUserMap.put("chat_id", key);
        // item_group is non-null here because the click handler calls this method only when item
        // is null and item_group is set.
        messageUserMap.put("text", item_group.getMessage());
        messageUserMap.put("type", item_group.getType());
        messageUserMap.put("pic_url", item_group.getPic_url());
        messageUserMap.put("status", "0");
        messageUserMap.put("time", "");
        messageUserMap.put("sender_name", Variables.user_name);
        messageUserMap.put("timestamp", formattedDate);


        Map messageDetails = new HashMap();
        messageDetails.put(current_user_chat_path + "/" + key, messageUserMap);
        messageDetails.put(other_user_chat_path + "/" + key, messageUserMap);


        rootref.updateChildren(messageDetails, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                String current_user_inbox = "Inbox/" + Variables.user_id + "/" + forward_get_set.getId();
                String other_user_inbox = "Inbox/" + forward_get_set.getId() + "/" + Variables.user_id;

                HashMap map1 = new HashMap();

                map1.put("id", Variables.user_id);
                map1.put("name", Variables.user_name);
                // Same preview rule as the chat case: the text itself for "text", a summary for
                // any other type.
                if (item_group.getType().equals("text")) {
                    map1.put("message", item_group.getMessage());
                } else {
                    map1.put("message", "send an " + item_group.getType() + " message");
                }
                map1.put("pic", Variables.user_pic);
                map1.put("status", "0");
                map1.put("type", "user");
                map1.put("timestamp", formattedDate);

                HashMap map2 = new HashMap();

                map2.put("id", forward_get_set.getId());
                map2.put("name", forward_get_set.getName());
                if (item_group.getType().equals("text")) {
                    map2.put("message", item_group.getMessage());
                } else {
                    map2.put("message", "send an " + item_group.getType() + " message");
                }
                map2.put("pic", forward_get_set.getPic());
                map2.put("status", "0");
                map2.put("type", "user");
                map2.put("timestamp", formattedDate);


                Map messageDetails = new HashMap();
                messageDetails.put(current_user_inbox, map2);
                messageDetails.put(other_user_inbox, map1);

                rootref.updateChildren(messageDetails)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });
            }
        });
    }

    /**
     * Same as SendMessage_InGroup_fromChat, with the forwarded content taken from item_group.
     */
    public void SendMessage_InGroup_fromGroup(Forward_Get_Set forward_get_set) {

        Date date_in = Calendar.getInstance().getTime();
        String date_format_in = Variables.df.format(date_in);

        DatabaseReference db = rootref.child("Groups").child(forward_get_set.getId()).child("Chat");
        String key = db.push().getKey();

        HashMap map = new HashMap();
        map.put("user_id", Variables.user_id);
        map.put("chat_id", key);
        map.put("group_id", forward_get_set.getId());
        map.put("user_name", Variables.user_name);
        map.put("user_pic", Variables.user_pic);
        map.put("role", Variables.user_role);
        map.put("type", item_group.getType());
        map.put("message", item_group.getMessage());
        map.put("pic_url", item_group.getPic_url());
        map.put("timestamp", date_format_in);

        db.child(key).setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        HashMap map1 = new HashMap();

                        map1.put("id", forward_get_set.getId());
                        map1.put("name", forward_get_set.getName());
                        map1.put("pic", forward_get_set.getPic());
                        map1.put("count", "0");
                        if (item_group.getType().equals("text")) {
                            map1.put("message", item_group.getMessage());
                        } else {
                            map1.put("message", "send an " + item_group.getType() + " message");
                        }
                        map1.put("type", "group");
                        map1.put("timestamp", date_format_in);

                        // Writes only the sender's inbox entry, replacing any existing entry for
                        // that group.
                        rootref.child("Inbox").child(Variables.user_id).child(forward_get_set.getId()).setValue(map1);


                    }
                });

    }

}
