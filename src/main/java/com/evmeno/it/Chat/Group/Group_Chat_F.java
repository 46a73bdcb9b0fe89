/*
 * Runs the screen of one group or public room. onCreateView reads the id, name, picture and public
 * flag from the arguments, wires the list, send, attach and hold-to-record controls, then attaches
 * two live listeners. GetChat rebuilds mChats from Groups/<id>/Chat and looks up each sender once.
 * GetMembers tracks membership and the other members' push tokens. Text and images are written by
 * SendMessage under a freshly pushed key; video and pdf go to Group_Send_file_Service with the
 * same group data. onResume and onPause mark the chat as open, and onDestroyView detaches both
 * listeners.
 */
package com.evmeno.it.Chat.Group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Chat.Forword.Forword_message_F;
import com.evmeno.it.Chat.Group.Audio.SendAudio_GroupChat;
import com.evmeno.it.Functions;
import com.evmeno.it.Group_Members.Group_member_F;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat of one group (is_public_chat false) or one public room (true): Groups/<id>/Chat shown
 * live, text, image, voice note, video and pdf messages sent to it.
 */
public class Group_Chat_F extends Fragment {

    View view;
    Context context;
    DatabaseReference rootref;

    String group_id;
    String group_name;
    String group_pic;
    /**
     * False when the arguments lack the key or are missing, which makes the chat behave as a
     * private group.
     */
    boolean is_public_chat;

    RecyclerView chatlist;
    Group_Chat_Adapter adapter;
    /**
     * This list is handed to the adapter; GetChat clears and refills it in place and never
     * replaces it.
     */
    ArrayList<Group_Chat_GetSet> mChats = new ArrayList<>();

    /**
     * Keyed by user id; each value holds "name", "user_pic" and "online", read from Users/<uid>
     * for every sender of a message here, as Group_member_F fills it.
     */
    HashMap<String, Map> userdata_map = new HashMap<>();
    /**
     * Holds the ids already looked up, so each sender's Users node is read once per view, even as
     * the chat listener fires again.
     */
    ArrayList<String> userdata_asked = new ArrayList<>();

    EditText message_edit;
    ImageButton sendbtn, mic_btn, uploadfilebtn;
    TextView title_txt;

    /**
     * Kept so onDestroyView can detach exactly this listener.
     */
    ValueEventListener chat_listener;
    ValueEventListener members_listener;

    /** Tokens of every other member, read from Users/<uid>/token. */
    ArrayList<String> token_list = new ArrayList<>();
    /**
     * A private group is reached only by its members. A public room's membership is read from
     * Members; the first message of a non-member makes the sender a member.
     */
    boolean is_already_member;

    SendAudio_GroupChat sendAudio;
    /**
     * Set when the finger leaves the mic button or the touch is cancelled; ACTION_UP then does not
     * reach stopRecording.
     */
    boolean is_audio_cancelled;

    public Group_Chat_F() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        Bundle bundle = getArguments();
        if (bundle != null) {
            group_id = bundle.getString("id");
            group_name = bundle.getString("name");
            group_pic = bundle.getString("picture");
            is_public_chat = bundle.getBoolean("is_public_chat");
        }
        // Until GetMembers answers, a public room treats the user as a non-member, so a message
        // sent before then also writes the membership flag.
        is_already_member = !is_public_chat;

        title_txt = (TextView) view.findViewById(R.id.title_txt);
        title_txt.setText(group_name);
        Picasso.with(context).load(group_pic).resize(100, 100).placeholder(R.drawable.image_placeholder)
                .into((ImageView) view.findViewById(R.id.group_image));

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        // Only a private group has a member list.
        view.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_public_chat) {
                    Open_Group_Members();
                }
            }
        });

        chatlist = (RecyclerView) view.findViewById(R.id.chatlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps the newest messages at the bottom and anchors a short list
        // there.
        layoutManager.setStackFromEnd(true);
        chatlist.setLayoutManager(layoutManager);
        chatlist.setHasFixedSize(false);

        adapter = new Group_Chat_Adapter(context, Variables.user_id, mChats, userdata_map, new Group_Chat_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Group_Chat_GetSet item, View v) {
                // Only media rows react to a tap; text and image rows do nothing here.
                if (item.getType().equals("audio") || item.getType().equals("video") || item.getType().equals("pdf")) {
                    Open_or_Download(item);
                }
            }
        }, new Group_Chat_Adapter.OnLongClickListener() {
            @Override
            public void onLongclick(Group_Chat_GetSet item, View v) {
                Show_Options(item);
            }
        });
        chatlist.setAdapter(adapter);

        message_edit = (EditText) view.findViewById(R.id.msgedittext);

        sendbtn = (ImageButton) view.findViewById(R.id.sendbtn);
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = message_edit.getText().toString();
                if (!message.equals("")) {
                    // The key is pushed first so the chat_id stored inside the message equals its
                    // own node key.
                    String key = rootref.child("Groups").child(group_id).child("Chat").push().getKey();
                    // For text, the message itself is also the inbox and push text, and pic_url is
                    // empty.
                    SendMessage(key, "text", message, "", message);
                    // The box is cleared right away, before the write completes.
                    message_edit.setText(null);
                }
            }
        });

        uploadfilebtn = (ImageButton) view.findViewById(R.id.uploadfilebtn);
        uploadfilebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Select_File();
            }
        });

        // The recorder is built once per view with the text box and this group's id, name and
        // picture.
        sendAudio = new SendAudio_GroupChat(context, message_edit, rootref, group_id, group_name, group_pic);
        mic_btn = (ImageButton) view.findViewById(R.id.mic_btn);
        // Press to record, release to send; sliding off the button or a cancelled touch drops it.
        mic_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        is_audio_cancelled = false;
                        sendAudio.Runbeep("start");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Coordinates are relative to the button, so a value below 0 or past its
                        // width or height means the finger has left it. On a 100-px-wide button, x
                        // = 120 cancels. The flag makes only the first exit stop the timer.
                        if (!is_audio_cancelled && (event.getX() < 0 || event.getY() < 0
                                || event.getX() > v.getWidth() || event.getY() > v.getHeight())) {
                            is_audio_cancelled = true;
                            sendAudio.stop_timer();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!is_audio_cancelled) {
                            // Only a press that never left the button reaches stopRecording.
                            sendAudio.stopRecording();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        is_audio_cancelled = true;
                        sendAudio.stop_timer();
                        break;
                }
                // Consuming every event keeps the button receiving the whole gesture, MOVE and UP
                // included.
                return true;
            }
        });

        GetChat();
        GetMembers();

        return view;
    }

    /** Groups/<id>/Chat, live. */
    public void GetChat() {
        chat_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener gets the whole Chat node on every change, so the list is rebuilt,
                // not appended to.
                mChats.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Children come in key order, and push keys sort by creation time, so messages
                    // appear oldest first.
                    Group_Chat_GetSet model = snapshot.getValue(Group_Chat_GetSet.class);
                    mChats.add(model);

                    // The first message from a sender starts the one-time lookup of that sender's
                    // name, picture and online flag.
                    if (!userdata_asked.contains(model.getUser_id())) {
                        userdata_asked.add(model.getUser_id());
                        SetEventlistener(model.getUser_id());
                    }
                }
                adapter.notifyDataSetChanged();
                // Scrolls to the last message after each change; this is skipped when the list is
                // empty, where the index would be -1.
                if (mChats.size() > 0) {
                    chatlist.scrollToPosition(mChats.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        rootref.child("Groups").child(group_id).child("Chat").addValueEventListener(chat_listener);
    }

    /** Groups/<id>/Members, live: whether the user is a member, and the other members' tokens. */
    public void GetMembers() {
        members_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A private group keeps is_already_member true whatever this node holds.
                if (is_public_chat) {
                    is_already_member = dataSnapshot.hasChild(Variables.user_id);
                }
                // Tokens are cleared here but refilled by separate one-shot reads, so token_list
                // is short for a moment after each member change and fills as each read returns.
                token_list.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // The user's own token is skipped, so a sender does not notify themself.
                    if (!snapshot.getKey().equals(Variables.user_id)) {
                        rootref.child("Users").child(snapshot.getKey()).child("token").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // A member with no token gets no push.
                                if (dataSnapshot.exists()) {
                                    token_list.add(dataSnapshot.getValue().toString());
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        rootref.child("Groups").child(group_id).child("Members").addValueEventListener(members_listener);
    }

    /** Fills userdata_map for one sender, as Group_member_F does. */
    public void SetEventlistener(final String user_id) {
        rootref.child("Users").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The map key comes from the node's user_id field, not from the id the read
                    // was asked for.
                    String user_id = dataSnapshot.child("user_id").getValue().toString();
                    String name = dataSnapshot.child("user_name").getValue().toString();
                    String user_pic = dataSnapshot.child("user_pic").getValue().toString();
                    // Stored as read, which is null when the user has no online field.
                    Boolean online = (Boolean) dataSnapshot.child("online").getValue();

                    Map map = new HashMap();
                    map.put("name", name);
                    map.put("user_pic", user_pic);
                    map.put("online", online);

                    userdata_map.put(user_id, map);
                    // Redraws the whole list so rows already on screen pick up the sender's name
                    // and picture.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes a message under key with the fields Group_Send_file_Service writes, then does what it
     * does after: a private group refreshes the sender's Inbox entry, the other members get a push,
     * and a public room's non-member becomes a member.
     */
    public void SendMessage(String key, String type, String message, String pic_url, final String inbox_message) {
        // One formatted time is used for both the message and the inbox entry, so the two match.
        final String chat_date = Variables.df.format(Calendar.getInstance().getTime());

        HashMap<String, Object> livechat_map = new HashMap<>();
        livechat_map.put("user_id", Variables.user_id);
        livechat_map.put("chat_id", key);
        livechat_map.put("group_id", group_id);
        livechat_map.put("user_name", Variables.user_name);
        livechat_map.put("user_pic", Variables.user_pic);
        livechat_map.put("role", Variables.user_role);
        livechat_map.put("message", message);
        livechat_map.put("pic_url", pic_url);
        livechat_map.put("type", type);
        livechat_map.put("timestamp", chat_date);

        // The follow-up steps run once the write completes; the listener does not look at whether
        // the task succeeded.
        rootref.child("Groups").child(group_id).child("Chat").child(key).setValue(livechat_map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!is_public_chat) {
                            HashMap<String, Object> group_chatmap = new HashMap<>();
                            group_chatmap.put("id", group_id);
                            group_chatmap.put("name", group_name);
                            group_chatmap.put("pic", group_pic);
                            // The sender's own entry shows no unread messages.
                            group_chatmap.put("count", "0");
                            group_chatmap.put("message", inbox_message);
                            group_chatmap.put("type", "group");
                            group_chatmap.put("timestamp", chat_date);
                            rootref.child("Inbox")
                                    .child(Variables.user_id)
                                    .child(group_id).setValue(group_chatmap);
                        }

                        // Sends to token_list as it stands when the write completes.
                        SendPushNotification(inbox_message);

                        // Flipped to true before the write, so a second send does not write the
                        // membership again.
                        if (!is_already_member) {
                            is_already_member = true;
                            rootref.child("Groups")
                                    .child(group_id)
                                    .child("Members")
                                    .child(Variables.user_id)
                                    .setValue(true);
                        }
                    }
                });
    }

    /** One push request a member token, through the API server. */
    public void SendPushNotification(String message) {
        // Sends one request per token; with no tokens nothing is sent.
        for (String token : token_list) {
            JSONObject notimap = new JSONObject();
            try {
                notimap.put("title", group_name);
                notimap.put("body", message);
                notimap.put("icon", group_pic);
                notimap.put("senderid", Variables.user_id);
                notimap.put("receiverid", group_id);
                // Tells the receiving side whether the push comes from a public room or a private
                // group.
                notimap.put("action_type", is_public_chat ? "public_group" : "user_group");
                notimap.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Functions.Call_api_Send_Notification(getActivity(), notimap);
        }
    }

    public void Select_File() {
        // The chosen index picks both the MIME type and the request code: 0 gives image and 2, 1
        // gives video and 3, 2 gives pdf and 4.
        final CharSequence[] options = {"Image", "Video", "Pdf"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (which == 0) {
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                } else if (which == 1) {
                    intent.setType("video/*");
                    startActivityForResult(intent, 3);
                } else {
                    intent.setType("application/pdf");
                    startActivityForResult(intent, 4);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data Uri, is ignored.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == 2) {
                UploadImage(data.getData());
            } else if (requestCode == 3) {
                Send_File(data.getData(), "video");
            } else if (requestCode == 4) {
                Send_File(data.getData(), "pdf");
            }
        }
    }

    /** The picked image goes to Images/<key>.jpg; the message is written under that key. */
    public void UploadImage(Uri uri) {
        // The key is reserved before the upload so the stored file and the message share it: key K
        // gives Images/K.jpg and Chat/K.
        final String key = rootref.child("Groups").child(group_id).child("Chat").push().getKey();
        FirebaseStorage.getInstance().getReference().child("Images").child(key + ".jpg").putFile(uri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // An image message carries null text and the download URL; "Send an image"
                        // is what the inbox and push show.
                        SendMessage(key, "image", null, taskSnapshot.getDownloadUrl().toString(), "Send an image");
                    }
                });
    }

    /** A video or pdf is uploaded and written by Group_Send_file_Service. */
    public void Send_File(Uri uri, String type) {
        Intent intent = new Intent(getActivity(), Group_Send_file_Service.class);
        intent.setAction("startservice");
        intent.putExtra("uri", uri.toString());
        intent.putExtra("sender_id", Variables.user_id);
        intent.putExtra("sender_name", Variables.user_name);
        intent.putExtra("sender_pic", Variables.user_pic);
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", group_name);
        intent.putExtra("group_pic", group_pic);
        intent.putExtra("is_public_chat", is_public_chat);
        // The service gets the tokens and the membership flag as they stand at this moment.
        intent.putStringArrayListExtra("token", token_list);
        intent.putExtra("group_ismember", is_already_member);
        intent.putExtra("type", type);
        getActivity().startService(intent);
    }

    /**
     * A downloaded file (<external storage>/Chatbuzz/<chat_id>.<ext>, as the adapter looks for it)
     * opens; otherwise, unless one is on its way or the file is still uploading (pic_url "none"),
     * the download starts and its id is kept in download_pref under the chat id.
     */
    public void Open_or_Download(Group_Chat_GetSet item) {
        String ext;
        String mime;
        // Any type other than audio or video is treated as pdf; the extension has to match the one
        // the adapter looks for.
        if (item.getType().equals("audio")) {
            ext = ".mp3";
            mime = "audio/*";
        } else if (item.getType().equals("video")) {
            ext = ".mp4";
            mime = "video/*";
        } else {
            ext = ".pdf";
            mime = "application/pdf";
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" + item.getChat_id() + ext);

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime);
            startActivity(intent);
        } else if (MainMenuActivity.download_pref.getString(item.getChat_id(), "").equals("")
                && !item.getPic_url().equals("none")) {
            long downloadID = Functions.DownloadData_Group(context, item);
            // The id is stored under the chat id, so a second tap does not start another download.
            MainMenuActivity.download_pref.edit().putString(item.getChat_id(), "" + downloadID).commit();
            adapter.notifyDataSetChanged();
        }
    }

    /** Own message: delete or forward. Anyone else's: forward. */
    public void Show_Options(final Group_Chat_GetSet item) {
        // The labels are compared as text in onClick, so the strings here and there must stay the
        // same.
        final CharSequence[] options = item.getUser_id().equals(Variables.user_id)
                ? new CharSequence[]{"Delete", "Forward"} : new CharSequence[]{"Forward"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Delete")) {
                    Delete_Message(item);
                } else {
                    Open_Forward(item);
                }
            }
        });
        builder.show();
    }

    /** The adapter shows a message of type "delete" as "You have delete this message". */
    public void Delete_Message(Group_Chat_GetSet item) {
        Map<String, Object> update = new HashMap<>();
        update.put("type", "delete");
        // Only the type changes; the text and the other fields stay in the node.
        rootref.child("Groups").child(group_id).child("Chat").child(item.getChat_id()).updateChildren(update);
    }

    public void Open_Forward(Group_Chat_GetSet item) {
        Forword_message_F forword_message_f = new Forword_message_F();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        // Passed as a Serializable, so Group_Chat_GetSet has to stay serializable.
        bundle.putSerializable("data_object", item);
        forword_message_f.setArguments(bundle);
        transaction.addToBackStack(null);
        // Replacing the chat destroys this view, which detaches its listeners; the back-stack
        // entry brings it back, and onCreateView attaches them again.
        transaction.replace(R.id.mainmenuFragment, forword_message_f).commit();
    }

    public void Open_Group_Members() {
        Group_member_F group_member_f = new Group_member_F();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group_id);
        bundle.putString("group_name", group_name);
        bundle.putString("group_pic", group_pic);
        group_member_f.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, group_member_f).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootref.child("Groups").child(group_id).child("Chat").removeEventListener(chat_listener);
        rootref.child("Groups").child(group_id).child("Members").removeEventListener(members_listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifications of this chat are not shown while it is on screen, and its inbox entry, where
        // there is one (a public room has none), shows no unread count.
        Variables.Opened_Chat_id = group_id;
        // Read first so the count write does not create an entry where none exists, as for a
        // public room.
        final DatabaseReference inbox = rootref.child("Inbox").child(Variables.user_id).child(group_id);
        inbox.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists())
                    inbox.child("count").setValue("0");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset on pause, so this chat's notifications show again once it leaves the screen.
        Variables.Opened_Chat_id = "";
    }
}
