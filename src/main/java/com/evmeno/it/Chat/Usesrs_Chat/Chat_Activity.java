package com.evmeno.it.Chat.Usesrs_Chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evmeno.it.Chat.Forword.Forword_message_F;
import com.evmeno.it.Functions;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one chat between Sender_Id (the signed-in user) and Receiver_Id. Every message is kept
 * twice, under chat/<me>-<other> and chat/<other>-<me>, with the same key; this screen lists the
 * first copy and writes both.
 */
public class Chat_Activity extends Fragment {

    /**
     * chat_id of the picture being uploaded now ("" when none); ChatAdapter shows a progress bar
     * on that row instead of "Not delivered".
     */
    public static String uploading_image_id = "";
    public static String uploading_Audio_id = "";

    View view;
    Context context;
    DatabaseReference rootref;

    /**
     * These are set only from the fragment arguments. Every chat path on this screen is built as
     * Sender_Id + "-" + Receiver_Id or the reverse.
     */
    String Sender_Id, Receiver_Id, Receiver_name;
    // Read once from Users/<Receiver_Id> when the screen opens.
    String Receiver_pic, Receiver_token;

    RecyclerView chatlist;
    ChatAdapter adapter;
    /**
     * This is the same list instance ChatAdapter holds. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    ArrayList<Chat_GetSet> mChats = new ArrayList<>();
    EditText message_edit;

    DatabaseReference chat_ref;
    ValueEventListener chat_listener;

    public Chat_Activity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        Bundle bundle = getArguments();
        if (bundle != null) {
            Sender_Id = bundle.getString("Sender_Id");
            Receiver_Id = bundle.getString("Receiver_Id");
            Receiver_name = bundle.getString("name");
        }

        TextView username = (TextView) view.findViewById(R.id.username);
        username.setText(Receiver_name);

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        message_edit = (EditText) view.findViewById(R.id.msgedittext);

        view.findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = message_edit.getText().toString();
                // An empty message is not sent.
                if (!TextUtils.isEmpty(message)) {
                    // The key is generated on the client. SendMessage stores it under both copies,
                    // so later status and delete writes can address the message on both sides.
                    String key = rootref.child("chat").child(Sender_Id + "-" + Receiver_Id).push().getKey();
                    SendMessage(key, message, "text", "");
                    message_edit.setText(null);
                }
            }
        });

        view.findViewById(R.id.uploadimagebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        chatlist = (RecyclerView) view.findViewById(R.id.chatlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short conversation at the bottom, next to the input field.
        layoutManager.setStackFromEnd(true);
        chatlist.setLayoutManager(layoutManager);
        chatlist.setHasFixedSize(false);

        adapter = new ChatAdapter(mChats, Sender_Id, context, new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Chat_GetSet item, View v) {
                // Only audio, video and pdf rows respond to a tap. Text and image rows ignore it.
                if (item.getType().equals("audio") || item.getType().equals("video") || item.getType().equals("pdf")) {
                    Open_or_Download(item);
                }
            }
        }, new ChatAdapter.OnLongClickListener() {
            @Override
            public void onLongclick(Chat_GetSet item, View v) {
                Show_Options(item);
            }
        });
        chatlist.setAdapter(adapter);

        // This is a single read. Until it returns, Receiver_pic and Receiver_token are null. A
        // missing field becomes the string "null" through the "" + concatenation.
        rootref.child("Users").child(Receiver_Id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Receiver_pic = "" + dataSnapshot.child("user_pic").getValue();
                    Receiver_token = "" + dataSnapshot.child("token").getValue();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return view;
    }

    /**
     * The list listens only while the screen is started, so messages are marked seen only while
     * they can be seen, and returning from the forward screen adds no second listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        chat_ref = rootref.child("chat").child(Sender_Id + "-" + Receiver_Id);
        chat_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every change rebuilds the whole list from the full chat snapshot.
                mChats.clear();
                Map status_map = new HashMap();
                // One seen time is shared by all messages marked in this pass.
                String seen_time = Variables.df2.format(Calendar.getInstance().getTime());
                for (DataSnapshot message_snapshot : dataSnapshot.getChildren()) {
                    Chat_GetSet model = message_snapshot.getValue(Chat_GetSet.class);
                    mChats.add(model);

                    // Only the other user's messages still at "0" are marked. The write below
                    // fires this listener again, but by then they read "1", so the second pass
                    // writes nothing.
                    if (model.getSender_id().equals(Receiver_Id) && model.getStatus().equals("0")) {
                        Change_Message_Status(status_map, model.getChat_id(), seen_time);
                    }
                }
                // All the messages seen now are marked in one write.
                if (!status_map.isEmpty()) {
                    // The status and time paths for both copies go out in a single multi-path
                    // update.
                    rootref.updateChildren(status_map);
                }
                adapter.notifyDataSetChanged();
                if (mChats.size() > 0) {
                    chatlist.scrollToPosition(mChats.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        chat_ref.addValueEventListener(chat_listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is cleared again in onPause, so the id is set only while this chat is in the
        // foreground.
        Variables.Opened_Chat_id = Receiver_Id;
    }

    @Override
    public void onPause() {
        super.onPause();
        Variables.Opened_Chat_id = "";
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the listener added in onStart. Each start adds exactly one listener.
        chat_ref.removeEventListener(chat_listener);
    }

    /**
     * Writes the message under key to both copies of the chat and the two Inbox entries, with the
     * fields Forword_message_F writes, then sends the push to the receiver.
     */
    public void SendMessage(String key, String message, String type, String pic_url) {
        Date date = Calendar.getInstance().getTime();
        // The timestamp uses Variables.df. The seen time in onStart uses Variables.df2.
        String formattedDate = Variables.df.format(date);

        String current_user_chat_path = "chat/" + Sender_Id + "-" + Receiver_Id;
        String other_user_chat_path = "chat/" + Receiver_Id + "-" + Sender_Id;

        Map messageUserMap = new HashMap();
        messageUserMap.put("receiver_id", Receiver_Id);
        messageUserMap.put("sender_id", Sender_Id);
        messageUserMap.put("chat_id", key);
        messageUserMap.put("text", message);
        messageUserMap.put("type", type);
        messageUserMap.put("pic_url", pic_url);
        // "0" means not yet seen. Change_Message_Status sets "1" and fills time, which stays ""
        // until then.
        messageUserMap.put("status", "0");
        messageUserMap.put("time", "");
        messageUserMap.put("sender_name", Variables.user_name);
        messageUserMap.put("timestamp", formattedDate);

        // Text shows itself in the inbox and the push; other types a line naming the type.
        String inbox_message;
        if (type.equals("text")) {
            inbox_message = message;
        } else {
            // For example, type "image" gives "send an image message".
            inbox_message = "send an " + type + " message";
        }

        // The other user's inbox describes me, mine describes the other user.
        HashMap map1 = new HashMap();
        map1.put("id", Sender_Id);
        map1.put("name", Variables.user_name);
        map1.put("message", inbox_message);
        map1.put("pic", Variables.user_pic);
        map1.put("status", "0");
        map1.put("type", "user");
        map1.put("timestamp", formattedDate);

        HashMap map2 = new HashMap();
        map2.put("id", Receiver_Id);
        map2.put("name", Receiver_name);
        map2.put("message", inbox_message);
        // This can still be null if the Users read has not returned yet.
        map2.put("pic", Receiver_pic);
        map2.put("status", "0");
        map2.put("type", "user");
        map2.put("timestamp", formattedDate);

        Map messageDetails = new HashMap();
        messageDetails.put(current_user_chat_path + "/" + key, messageUserMap);
        // The same map object is written to both paths, so the two copies start identical.
        messageDetails.put(other_user_chat_path + "/" + key, messageUserMap);
        messageDetails.put("Inbox/" + Sender_Id + "/" + Receiver_Id, map2);
        messageDetails.put("Inbox/" + Receiver_Id + "/" + Sender_Id, map1);
        // All four paths are written in one update. No completion listener is attached, so the
        // push below goes out whether or not the write succeeds.
        rootref.updateChildren(messageDetails);

        SendPushNotification(inbox_message);
    }

    /**
     * The push opens, on the receiver's side, the chat with me: receiverid is my id, which is what
     * MainMenuFragment opens and what Notification_Receive compares with Opened_Chat_id.
     */
    public void SendPushNotification(String message) {
        JSONObject notimap = new JSONObject();
        try {
            notimap.put("title", Variables.user_name);
            notimap.put("body", message);
            notimap.put("icon", Variables.user_pic);
            notimap.put("senderid", Sender_Id);
            notimap.put("receiverid", Sender_Id);
            notimap.put("action_type", "user");
            // This is null when the Users read has not completed yet.
            notimap.put("token", Receiver_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Functions.Call_api_Send_Notification(getActivity(), notimap);
    }

    /**
     * Adds to status_map the paths that mark a message of the other user as seen on both copies;
     * the sender's row then reads "Seen at" seen_time (a Variables.df2 time).
     */
    public void Change_Message_Status(Map status_map, String chat_id, String seen_time) {
        status_map.put("chat/" + Sender_Id + "-" + Receiver_Id + "/" + chat_id + "/status", "1");
        status_map.put("chat/" + Sender_Id + "-" + Receiver_Id + "/" + chat_id + "/time", seen_time);
        status_map.put("chat/" + Receiver_Id + "-" + Sender_Id + "/" + chat_id + "/status", "1");
        status_map.put("chat/" + Receiver_Id + "-" + Sender_Id + "/" + chat_id + "/time", seen_time);
    }

    /**
     * Own messages offer delete and forward, the other user's only forward.
     */
    public void Show_Options(final Chat_GetSet item) {
        // The labels are compared by text in the click handler because the two arrays differ in
        // length.
        final String[] options = item.getSender_id().equals(Sender_Id)
                ? new String[]{"Delete", "Forward"} : new String[]{"Forward"};

        new AlertDialog.Builder(context)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which].equals("Delete")) {
                            Delete_Message(item);
                        } else {
                            Open_Forward(item);
                        }
                    }
                })
                .show();
    }

    /**
     * ChatAdapter shows a "delete" row as "This message is deleted by <sender_name>", so only the
     * type changes, on both copies.
     */
    public void Delete_Message(Chat_GetSet item) {
        Map delete_map = new HashMap();
        // Text, pic_url and status are left as they are. Only the type changes.
        delete_map.put("chat/" + Sender_Id + "-" + Receiver_Id + "/" + item.getChat_id() + "/type", "delete");
        delete_map.put("chat/" + Receiver_Id + "-" + Sender_Id + "/" + item.getChat_id() + "/type", "delete");
        rootref.updateChildren(delete_map);
    }

    public void Open_Forward(Chat_GetSet item) {
        Forword_message_F fragment = new Forword_message_F();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_object", item);
        fragment.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, fragment).commit();
    }

    /**
     * A file already downloaded to /Chatbuzz/<chat_id> (where Functions.DownloadData_forChat puts
     * it) is opened; otherwise, unless one is on its way, the download starts and its id is kept in
     * download_pref under the chat id, which ChatAdapter reads to show the progress bar.
     */
    public void Open_or_Download(Chat_GetSet item) {
        String extension, mime;
        if (item.getType().equals("video")) {
            extension = ".mp4";
            mime = "video/*";
        } else if (item.getType().equals("audio")) {
            extension = ".mp3";
            mime = "audio/*";
        } else {
            extension = ".pdf";
            mime = "application/pdf";
        }
        // For example, a video with chat id k1 is looked for at <external
        // storage>/Chatbuzz/k1.mp4.
        File file = new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" + item.getChat_id() + extension);

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime);
            startActivity(intent);
        } else if (MainMenuActivity.download_pref.getString(item.getChat_id(), "").equals("")) {
            long id = Functions.DownloadData_forChat(context, item);
            // commit() writes synchronously, so the adapter refresh below already sees the stored
            // id.
            MainMenuActivity.download_pref.edit().putString(item.getChat_id(), "" + id).commit();
            adapter.notifyDataSetChanged();
        }
    }

    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 must match onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker is cancelled.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            UploadImage(data.getData());
        }
    }

    /**
     * The message goes out first with pic_url "none" while uploading_image_id holds its key; once
     * Images/<key>.jpg is stored, both copies get its address and the mark is cleared.
     */
    public void UploadImage(Uri image_uri) {
        final String key = rootref.child("chat").child(Sender_Id + "-" + Receiver_Id).push().getKey();
        // This is set before SendMessage so the row already shows the progress bar when the
        // listener first lists it.
        uploading_image_id = key;
        // The text is empty and pic_url is "none" until the upload finishes.
        SendMessage(key, "", "image", "none");

        StorageReference reference = FirebaseStorage.getInstance().getReference()
                .child("Images").child(key + ".jpg");
        reference.putFile(image_uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Only success is handled here. The mark is cleared before the address is written.
                uploading_image_id = "";
                String pic_url = taskSnapshot.getDownloadUrl().toString();

                Map pic_map = new HashMap();
                // Only pic_url changes on both copies. The inbox entries keep "send an image
                // message".
                pic_map.put("chat/" + Sender_Id + "-" + Receiver_Id + "/" + key + "/pic_url", pic_url);
                pic_map.put("chat/" + Receiver_Id + "-" + Sender_Id + "/" + key + "/pic_url", pic_url);
                rootref.updateChildren(pic_map);
            }
        });
    }
}
