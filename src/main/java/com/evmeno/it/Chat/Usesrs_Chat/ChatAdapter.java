/*
 * Renders a chat history as RecyclerView rows, one per Chat_GetSet record, in list order.
 * getItemViewType maps each record's type string and whether its sender_id equals myID to one of
 * thirteen view-type constants. onCreateViewHolder inflates the matching layout and holder for
 * that constant. onBindViewHolder branches on the same type string and casts the holder, so both
 * mappings must stay in step. It fills in the seen/sent status, a day header, media previews and
 * click callbacks. Binding reads Chat_Activity.uploading_image_id and reads and prunes
 * MainMenuActivity.download_pref, which maps chat ids to pending download ids.
 */
package com.evmeno.it.Chat.Usesrs_Chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.evmeno.it.Chat.ViewHolders.Alertviewholder;
import com.evmeno.it.Chat.ViewHolders.ChatVideoviewholder;
import com.evmeno.it.Chat.ViewHolders.Chataudioviewholder;
import com.evmeno.it.Chat.ViewHolders.Chatdocumentviewholder;
import com.evmeno.it.Chat.ViewHolders.Chatimageviewholder;
import com.evmeno.it.Chat.ViewHolders.Chatviewholder;
import com.evmeno.it.Functions;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Kept by reference, not copied, so the caller's list is what the adapter reads; getItemCount
     * and every bind index into it directly.
     */
    private List<Chat_GetSet> mDataSet;
    Context context;
    private OnItemClickListener listener;
    private OnLongClickListener long_listener;
    /**
     * Compared with each record's sender_id to choose the own-side or other-side layout and to
     * decide whether a status line is shown.
     */
    String myID;
    /**
     * View-type ids come in own/other pairs per message kind, plus one shared id for alert rows;
     * onCreateViewHolder switches on these same values.
     */
    private static final int mychat = 1;
    private static final int friendchat = 2;
    private static final int mychatimage = 3;
    private static final int otherchatimage = 4;
    private static final int mygifimage = 5;
    private static final int othergifimage = 6;
    private static final int alert_message = 7;
    private static final int my_audio_message = 8;
    private static final int other_audio_message = 9;
    private static final int my_video_message = 10;
    private static final int other_video_message = 11;
    private static final int my_document_message = 12;
    private static final int other_document_message = 13;


    /**
     * today_day is read from the calendar once here, so ChangeDate's "Today" test compares against
     * the day the adapter was built, not the day a row is bound.
     */
    ChatAdapter(List<Chat_GetSet> myDataSet, String myID, Context context, OnItemClickListener listener, OnLongClickListener long_listener) {
        this.mDataSet = myDataSet;
        this.myID = myID;
        this.context = context;
        this.listener = listener;
        this.long_listener = long_listener;

        Calendar calendar = Calendar.getInstance();
        today_day = (calendar.get(Calendar.DATE));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the thirteen ids that getItemViewType can return are handled, so the trailing null
        // return is not reached for ids produced by this adapter.
        switch (viewType) {
            case mychat:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_my, parent, false);
                return new Chatviewholder(view1);
            case alert_message:
                View viewalert = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_alert, parent, false);
                return new Alertviewholder(viewalert);
            // Own and other text rows share Chatviewholder and differ only in layout; the image
            // and gif pairs likewise share Chatimageviewholder.
            case friendchat:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_other, parent, false);
                return new Chatviewholder(view2);
            case mychatimage:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_my, parent, false);
                return new Chatimageviewholder(view3);

            case otherchatimage:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_other, parent, false);
                return new Chatimageviewholder(view4);
            case mygifimage:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_gif_my, parent, false);
                return new Chatimageviewholder(view5);

            case othergifimage:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_gif_other, parent, false);
                return new Chatimageviewholder(view6);
            case my_audio_message:
                View view7 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_audio_my, parent, false);
                return new Chataudioviewholder(view7);
            case other_audio_message:
                View view8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_audio_other, parent, false);
                return new Chataudioviewholder(view8);
            case my_video_message:
                View view9 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_video_my, parent, false);
                return new ChatVideoviewholder(view9);
            case other_video_message:
                View view10 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_video_other, parent, false);
                return new ChatVideoviewholder(view10);

            case my_document_message:
                View view11 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_document_my, parent, false);
                return new Chatdocumentviewholder(view11);
            case other_document_message:
                View view12 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_document_other, parent, false);
                return new Chatdocumentviewholder(view12);

        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Chat_GetSet chat_getSet = mDataSet.get(position);

        // Logs the bound position under the tag "resp" on every bind.
        Log.d("resp", position + "");

        // The cast must match what onCreateViewHolder built for this position: "text" maps to
        // Chatviewholder, "image" and "gif" to Chatimageviewholder, "pdf" to
        // Chatdocumentviewholder, "video" to ChatVideoviewholder, "audio" to Chataudioviewholder
        // and "delete" to Alertviewholder.
        if (chat_getSet.getType().equals("text")) {
            Chatviewholder chatviewholder = (Chatviewholder) holder;

            if (chat_getSet.getSender_id().equals(myID)) {

                // Only the sender's own messages get a status line: status "1" shows "Seen at"
                // plus the getTime value formatted by ChangeDate_to_time, and any other status
                // shows "Sent". Other people's messages get empty text.
                if (chat_getSet.getStatus().equals("1")) {

                    chatviewholder.message_seen.setText("Seen at " + ChangeDate_to_time(chat_getSet.getTime()));
                } else {
                    chatviewholder.message_seen.setText("Sent");
                }
            } else {
                chatviewholder.message_seen.setText("");
            }
            chatviewholder.message.setText(chat_getSet.getText());
            chatviewholder.msg_date.setText(Show_Message_Time(chat_getSet.getTimestamp()));

            // The day header is hidden when this row and the one before share the first ten
            // characters of their timestamps, the date (dd-MM-yyyy). Row 0 always shows the header.
            if (position != 0) {
                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                // substring(0, 10) throws if a timestamp is shorter than ten characters.
                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    chatviewholder.datetxt.setVisibility(View.GONE);
                } else {

                    chatviewholder.datetxt.setVisibility(View.VISIBLE);
                    chatviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));

                }
            } else {
                chatviewholder.datetxt.setVisibility(View.VISIBLE);
                chatviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
            }


            // Text rows receive only the long-click listener; the other message kinds also receive
            // the item-click listener.
            chatviewholder.bind(chat_getSet, long_listener);
        }else if (chat_getSet.getType().equals("image")) {
            Chatimageviewholder chatimageviewholder = (Chatimageviewholder) holder;
            if (chat_getSet.getSender_id().equals(myID)) {
                if (chat_getSet.getStatus().equals("1")) {
                    chatimageviewholder.message_seen.setText("Seen at " + ChangeDate_to_time(chat_getSet.getTime()));
                } else {
                    chatimageviewholder.message_seen.setText("Sent");
                }
            } else {
                chatimageviewholder.message_seen.setText("");
            }
            // A pic_url of "none" means the image has no remote URL yet. While
            // Chat_Activity.uploading_image_id equals this chat id, the row shows a spinner and no
            // status text. Otherwise it shows the not-sent icon and "Not delivered. ", which
            // replaces the status set just above.
            if (chat_getSet.getPic_url().equals("none")) {

                if (Chat_Activity.uploading_image_id.equals(chat_getSet.getChat_id())) {
                    chatimageviewholder.p_bar.setVisibility(View.VISIBLE);
                    chatimageviewholder.not_send_message_icon.setVisibility(View.GONE);
                    chatimageviewholder.message_seen.setText("");
                } else {
                    chatimageviewholder.p_bar.setVisibility(View.GONE);
                    chatimageviewholder.not_send_message_icon.setVisibility(View.VISIBLE);
                    chatimageviewholder.message_seen.setText("Not delivered. ");
                }
            } else {
                chatimageviewholder.not_send_message_icon.setVisibility(View.GONE);
                chatimageviewholder.p_bar.setVisibility(View.GONE);
            }

            // Follows the same day-header rule as text rows. The Picasso load runs in both
            // branches, so the image is set whatever the position.
            if (position != 0) {
                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    chatimageviewholder.datetxt.setVisibility(View.GONE);
                } else {

                    chatimageviewholder.datetxt.setVisibility(View.VISIBLE);
                    chatimageviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                }


                // Picasso shows the placeholder until the load finishes, then scales the image to
                // fill 400 by 400 pixels and crops the overflow evenly from both sides.
                Picasso.with(context)
                        .load(chat_getSet.getPic_url())
                        .placeholder(R.drawable.image_placeholder)
                        .resize(400, 400)
                        .centerCrop()
                        .into(chatimageviewholder.chatimage);

            } else {
                chatimageviewholder.datetxt.setVisibility(View.VISIBLE);
                chatimageviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));

                Picasso.with(context)
                        .load(chat_getSet.getPic_url())
                        .placeholder(R.drawable.image_placeholder)
                        .resize(400,400)
                        .centerCrop()
                        .into(chatimageviewholder.chatimage);


            }

            chatimageviewholder.bind(mDataSet.get(position), listener, long_listener);
        } else if (chat_getSet.getType().equals("pdf")) {
            Chatdocumentviewholder chatdocumentviewholder = (Chatdocumentviewholder) holder;
            if (chat_getSet.getSender_id().equals(myID)) {
                if (chat_getSet.getStatus().equals("1")) {
                    chatdocumentviewholder.message_seen.setText("Seen at " + ChangeDate_to_time(chat_getSet.getTime()));
                } else {
                    chatdocumentviewholder.message_seen.setText("Sent");
                }
            } else {
                chatdocumentviewholder.message_seen.setText("");
            }

            // Document rows show the message's clock time, from Show_Message_Time, next to the
            // status line.
            chatdocumentviewholder.msg_date.setText(Show_Message_Time(chat_getSet.getTimestamp()));

            // An empty default means no download is tracked for this chat id, and the spinner is
            // hidden. A stored value must be a numeric download id, or Long.parseLong throws.
            String downloadid = MainMenuActivity.download_pref.getString(chat_getSet.getChat_id(), "");

            if(!downloadid.equals("")){

                String status = Functions.Check_Image_Status(context, Long.parseLong(downloadid));
                // Once the download has failed or succeeded, the spinner is hidden and the entry
                // is removed with commit(), a synchronous write, so later binds skip the status
                // query. Any other status keeps the spinner visible.
                if(status.equals("STATUS_FAILED") || status.equals("STATUS_SUCCESSFUL")){
                    chatdocumentviewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(chat_getSet.getChat_id()).commit();
                }else{
                    chatdocumentviewholder.p_bar.setVisibility(View.VISIBLE);
                }

            }else{
                chatdocumentviewholder.p_bar.setVisibility(View.GONE);
            }

            if (position != 0) {
                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    chatdocumentviewholder.datetxt.setVisibility(View.GONE);
                } else {

                    chatdocumentviewholder.datetxt.setVisibility(View.VISIBLE);
                    chatdocumentviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                }
            } else {
                chatdocumentviewholder.datetxt.setVisibility(View.VISIBLE);
                chatdocumentviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
            }

            chatdocumentviewholder.bind(mDataSet.get(position), listener, long_listener);
        } else if (chat_getSet.getType().equals("video")) {
            ChatVideoviewholder chatvideoviewholder = (ChatVideoviewholder) holder;
            if (chat_getSet.getSender_id().equals(myID)) {

                if (chat_getSet.getStatus().equals("1")) {
                    chatvideoviewholder.message_seen.setText("Seen at " + ChangeDate_to_time(chat_getSet.getTime()));
                } else {
                    chatvideoviewholder.message_seen.setText("Sent");
                }
            } else {
                chatvideoviewholder.message_seen.setText("");
            }

            // Uses the same download-tracking rule as document rows, keyed by chat id.
            String downloadid = MainMenuActivity.download_pref.getString(chat_getSet.getChat_id(), "");

            if(!downloadid.equals("")){

                String status = Functions.Check_Image_Status(context, Long.parseLong(downloadid));
                if(status.equals("STATUS_FAILED") || status.equals("STATUS_SUCCESSFUL")){
                    chatvideoviewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(chat_getSet.getChat_id()).commit();
                }else{
                    chatvideoviewholder.p_bar.setVisibility(View.VISIBLE);
                }

            }else{
                chatvideoviewholder.p_bar.setVisibility(View.GONE);
            }

            if (position != 0) {
                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    chatvideoviewholder.datetxt.setVisibility(View.GONE);
                } else {
                    chatvideoviewholder.datetxt.setVisibility(View.VISIBLE);
                    chatvideoviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                }

            } else {
                chatvideoviewholder.datetxt.setVisibility(View.VISIBLE);
                chatvideoviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
            }

            // The preview comes only from a local copy named <chat_id>.mp4 in a Chatbuzz folder
            // under external storage. When that file is absent, a black ColorDrawable is loaded so
            // the view does not keep an image from earlier data.
            File file = new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" + chat_getSet.chat_id+ ".mp4");
            if (file.exists()) {
                Glide.with(context).load(Uri.fromFile(file)).into(chatvideoviewholder.chatimage);
            } else {
                ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.black));
                Glide.with(context).load(colorDrawable).into(chatvideoviewholder.chatimage);
            }

            chatvideoviewholder.bind(mDataSet.get(position), listener, long_listener);
        } else if (chat_getSet.getType().equals("audio")) {
            Chataudioviewholder chataudioviewholder = (Chataudioviewholder) holder;
            if (chat_getSet.getSender_id().equals(myID)) {
                if (chat_getSet.getStatus().equals("1")) {
                    chataudioviewholder.message_seen.setText("Seen at " + ChangeDate_to_time(chat_getSet.getTime()));
                } else {
                    chataudioviewholder.message_seen.setText("Sent");
                }
            } else {
                chataudioviewholder.message_seen.setText("");
            }
            // The spinner first follows upload state: it shows only for the sender's own audio
            // whose pic_url is still "none". The download check below can then override it.
            if (!chat_getSet.getSender_id().equals(myID)) {
                chataudioviewholder.p_bar.setVisibility(View.GONE);
            } else {
                if (chat_getSet.getPic_url().equals("none")) {
                    chataudioviewholder.p_bar.setVisibility(View.VISIBLE);
                } else {
                    chataudioviewholder.p_bar.setVisibility(View.GONE);
                }
            }

            String downloadid = MainMenuActivity.download_pref.getString(chat_getSet.getChat_id(), "");

            // Unlike the document and video branches, there is no else here, so with no tracked
            // download the upload-based spinner state above stands.
            if(!downloadid.equals("")){

                String status = Functions.Check_Image_Status(context, Long.parseLong(downloadid));
                if(status.equals("STATUS_FAILED") || status.equals("STATUS_SUCCESSFUL")){
                    chataudioviewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(chat_getSet.getChat_id()).commit();
                }else{
                    chataudioviewholder.p_bar.setVisibility(View.VISIBLE);
                }

            }

            if (position != 0) {

                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    chataudioviewholder.datetxt.setVisibility(View.GONE);
                } else {

                    chataudioviewholder.datetxt.setVisibility(View.VISIBLE);
                    chataudioviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                }
            } else {
                chataudioviewholder.datetxt.setVisibility(View.VISIBLE);
                chataudioviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
            }

            // The seek bar is disabled on every bind.
            chataudioviewholder.seekBar.setEnabled(false);

            // The duration is read only from a local <chat_id>.mp3. When the file is missing, or
            // getfileduration fails and returns null, setText(null) leaves the label empty.
            File file = new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" + chat_getSet.chat_id + ".mp3");
            if (file.exists()) {
                chataudioviewholder.total_time.setText(getfileduration(Uri.parse(file.getAbsolutePath())));
            } else {
                chataudioviewholder.total_time.setText(null);
            }

            chataudioviewholder.bind(mDataSet.get(position), listener, long_listener);

        } else if (chat_getSet.getType().equals("gif")) {
            Chatimageviewholder chatimageviewholder = (Chatimageviewholder) holder;
            if (chat_getSet.getSender_id().equals(myID)) {
                if (chat_getSet.getStatus().equals("1")) {

                    chatimageviewholder.message_seen.setText("Seen at " + ChangeDate_to_time(chat_getSet.getTime()));
                } else {
                    chatimageviewholder.message_seen.setText("Sent");
                }
            } else {
                chatimageviewholder.message_seen.setText("");
            }
            if (position != 0) {
                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    chatimageviewholder.datetxt.setVisibility(View.GONE);
                } else {

                    chatimageviewholder.datetxt.setVisibility(View.VISIBLE);
                    chatimageviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                }
                // The gif address is pic_url wrapped between Variables.gif_firstpart_chat and
                // Variables.gif_secondpart_chat. DiskCacheStrategy.NONE keeps Glide from storing
                // it on disk.
                Glide.with(context)
                        .load(Variables.gif_firstpart_chat + chat_getSet.getPic_url() + Variables.gif_secondpart_chat)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(chatimageviewholder.chatimage);

            } else {
                chatimageviewholder.datetxt.setVisibility(View.VISIBLE);
                chatimageviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                Glide.with(context)
                        .load(Variables.gif_firstpart_chat + chat_getSet.getPic_url() + Variables.gif_secondpart_chat)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(chatimageviewholder.chatimage);
            }

            chatimageviewholder.bind(mDataSet.get(position), listener, long_listener);
        } else if (chat_getSet.getType().equals("delete")) {
            // Deleted messages reuse the alert layout and restyle it with the delete text colour
            // and a grey rounded background. The text names the sender, and no click listeners are
            // attached.
            Alertviewholder alertviewholder = (Alertviewholder) holder;
            alertviewholder.message.setTextColor(context.getResources().getColor(R.color.delete_message_text));
            alertviewholder.message.setBackground(context.getResources().getDrawable(R.drawable.d_round_gray_background_2));
            alertviewholder.message.setText("This message is deleted by " + chat_getSet.getSender_name());

            if (position != 0) {
                String day_before = mDataSet.get(position - 1).getTimestamp();
                String day_today = chat_getSet.getTimestamp();

                String day = day_today.substring(0, 10);
                String last_day = day_before.substring(0, 10);

                if (last_day.equals(day)) {
                    alertviewholder.datetxt.setVisibility(View.GONE);
                } else {

                    alertviewholder.datetxt.setVisibility(View.VISIBLE);
                    alertviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
                }
            } else {
                alertviewholder.datetxt.setVisibility(View.VISIBLE);
                alertviewholder.datetxt.setText(ChangeDate(chat_getSet.getTimestamp()));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Each of the six message kinds splits into own and other by sender_id. Every other type
        // string, "delete" included, falls through to alert_message, but onBindViewHolder fills in
        // only "delete" among those.
        if (mDataSet.get(position).getType().equals("text")) {
            if (mDataSet.get(position).sender_id.equals(myID)) {
                return mychat;
            } else {
                return friendchat;
            }
        } else if (mDataSet.get(position).getType().equals("image")) {
            if (mDataSet.get(position).sender_id.equals(myID)) {
                return mychatimage;
            } else {
                return otherchatimage;
            }
        } else if (mDataSet.get(position).getType().equals("video")) {
            if (mDataSet.get(position).sender_id.equals(myID)) {
                return my_video_message;
            } else {
                return other_video_message;
            }
        } else if (mDataSet.get(position).getType().equals("audio")) {
            if (mDataSet.get(position).sender_id.equals(myID)) {
                return my_audio_message;
            } else {
                return other_audio_message;
            }
        } else if (mDataSet.get(position).getType().equals("pdf")) {
            if (mDataSet.get(position).sender_id.equals(myID)) {
                return my_document_message;
            } else {
                return other_document_message;
            }
        } else if (mDataSet.get(position).getType().equals("gif")) {
            if (mDataSet.get(position).sender_id.equals(myID)) {
                return mygifimage;
            } else {
                return othergifimage;
            }
        } else {
            return alert_message;
        }

    }

    /**
     * Long-press callback passed to every holder's bind, with the record and the pressed view.
     */
    public interface OnLongClickListener {
        void onLongclick(Chat_GetSet item, View view);
    }

    /**
     * Tap callback passed to the bind of image, gif, pdf, video and audio rows.
     */
    public interface OnItemClickListener {
        void onItemClick(Chat_GetSet item, View view);
    }

    /**
     * The initializer runs before the constructor body, so the 0 is always replaced by the day of
     * the month at construction.
     */
    Integer today_day = 0;

    // Day label for a timestamp: "Today", "Yesterday" or the full date
    public String ChangeDate(String defaultstring) {
        Date selected_date = null;

        long elapsed = 0;
        long time = System.currentTimeMillis();
        try {
            // A timestamp Variables.df cannot parse sets elapsed to the current epoch
            // milliseconds, which exceeds both windows below. selected_date stays null, so the
            // method returns "".
            selected_date = Variables.df.parse(defaultstring);
            long selected_time_mili = selected_date.getTime();
            elapsed = time - selected_time_mili;

        } catch (ParseException e) {
            e.printStackTrace();
            elapsed = time;
        }
        SimpleDateFormat dateFormat;
        // 86400000 ms is 24 hours and 172800000 ms is 48 hours. Inside 24 hours, the label is
        // "Today" if the day matches, or "Yesterday" if it is yesterday's. Inside 48 hours, only
        // "Yesterday" can be returned.
        if (elapsed < 86400000) {
            // The day of the month is taken from the raw string's first two characters, so the
            // timestamp must start with a two-digit day, or parseInt throws. Example: today the
            // 15th, and a message 23 hours old dated the 14th; 15 is not 14, the calendar's
            // yesterday is 14, so the result is "Yesterday".
            String mdate = defaultstring.substring(0, 2);
            int int_date = Integer.parseInt(mdate);
            if (today_day == int_date) {
                return "Today";
            }
            // Yesterday's day of the month comes from the calendar, so today the 1st and a
            // message on the 31st of the month before gives "Yesterday".
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            if (calendar.get(Calendar.DATE) == int_date) {
                return "Yesterday";
            }
        } else if (elapsed < 172800000) {

            String mdate = defaultstring.substring(0, 2);
            int int_date = Integer.parseInt(mdate);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            if (calendar.get(Calendar.DATE) == int_date) {
                return "Yesterday";
            }
        }

        // Reached when no day label matched, including any timestamp 48 hours old or more. The
        // date is printed as abbreviated month, two-digit day and four-digit year, joined by
        // hyphens.
        dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
        if (selected_date != null) {
            return dateFormat.format(selected_date);
        }

        return "";

    }

    /**
     * Parses with Variables.df and formats a 12-hour clock time with AM/PM marker. On a parse
     * failure it returns the literal four-letter string "null", not a null reference.
     */
    public String Show_Message_Time(String date) {


        SimpleDateFormat dateFormat;

        Date selected_date = null;

        try {
            selected_date = Variables.df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateFormat = new SimpleDateFormat("hh:mm a");
        if (selected_date != null) {
            date = dateFormat.format(selected_date);
        } else {
            date = "null";
        }

        return date;
    }

    /**
     * Formats the record's getTime value, which is parsed with Variables.df2 rather than the df
     * used for timestamps. Returns "" when parsing fails, so the status reads just "Seen at ".
     */
    public String ChangeDate_to_time(String defaultstring) {
        Date selected_date_format = null;

        try {

            selected_date_format = Variables.df2.parse(defaultstring);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        if (selected_date_format != null) {
            return dateFormat.format(selected_date_format);
        }
        return "";
    }


    /**
     * Minutes and seconds are taken modulo one hour, so hours are dropped. For example, 125000 ms
     * gives 2 minutes and 5 seconds, "02:05", and 3725000 ms (1 h 2 min 5 s) also gives "02:05".
     * Any exception, including a null duration that makes parseInt throw, returns null.
     */
    public String getfileduration(Uri uri) {

        String finaltimerString = "";

        // Convert total duration into time
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

            mmr.setDataSource(context, uri);
            String durationStr = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);

            int millSeconds = Integer.parseInt(durationStr);
            int minutes = (millSeconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = ((millSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            finaltimerString = String.format("%02d:%02d", minutes, seconds);


        } catch (Exception e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
        return finaltimerString;
    }


}
