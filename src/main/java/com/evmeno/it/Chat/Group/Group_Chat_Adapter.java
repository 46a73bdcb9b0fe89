/*
 * Shows a group chat's messages in a RecyclerView, picking for each item a layout by its type
 * string (text, image, gif, audio, video, pdf) and by whether the sender is the current user,
 * while any other type gets the centered alert layout. getItemViewType maps each message to one of
 * the int constants, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it, casting the holder by the same type string, so the three must stay in
 * step. For other people's messages the sender's name and picture come from userdata_map when it
 * holds the sender id, else from the message itself. A date header appears above the first message
 * of each day, and audio, pdf and video items read a shared download-id preference to show or hide
 * a progress bar. Clicks and long presses reach the two listener interfaces through each holder's
 * bind method.
 */
package com.evmeno.it.Chat.Group;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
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
import java.util.Map;

public class Group_Chat_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; each media
     * type has one id for the current user's layout and one for everyone else's, and the values
     * only need to be distinct.
     */
    private static final int text_message = 1;
    private static final int picture_message = 2;
    private static final int my_text_message = 3;
    private static final int my_picture_message = 4;
    private static final int mygifimage = 5;
    private static final int othergifimage = 6;
    private static final int other_audio_message = 8;
    private static final int my_audio_message = 7;
    private static final int alert_message = 9;
    private static final int my_video_message = 10;
    private static final int other_video_message = 11;
    private static final int my_document_message = 12;
    private static final int other_document_message = 13;
    /**
     * Used for Picasso and Glide loads, resource lookups and the duration reader in
     * getfileduration.
     */
    Context context;
    private OnItemClickListener listener;
    private OnLongClickListener long_listener;
    private List<Group_Chat_GetSet> mDataSet;
    /**
     * Keyed by user id; each inner map is read for its "name" and "user_pic" entries, which take
     * precedence over the name and picture stored on the message.
     */
    private Map<String, Map> userdata_map;
    /**
     * Compared with each message's user id to choose the "my" layouts and the "you" wording of
     * alert and delete items.
     */
    String userid;

    /**
     * Stores the caller's list itself, not a copy, so getItemCount and binding see whatever the
     * caller later adds or removes.
     */
    Group_Chat_Adapter(Context context,String userid,List<Group_Chat_GetSet> mDataSet, Map<String, Map> userdata_map, OnItemClickListener listener,OnLongClickListener long_listener) {
        this.mDataSet = mDataSet;
        this.context = context;
        this.listener = listener;
        this.long_listener=long_listener;
        this.userid=userid;
        this.userdata_map = userdata_map;
    }

    /**
     * The "my" layouts come from item_chat_* resources and the others from item_group_chat_*;
     * image and gif share Chatimageviewholder but use different layouts. Every id getItemViewType
     * can return has a case here, so the final return is reached only for an id outside the
     * thirteen constants.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case my_text_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_my, parent, false);
                return new Chatviewholder(view);
            case my_picture_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_my, parent, false);
                return new Chatimageviewholder(view);
            case mygifimage:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_gif_my, parent, false);
                return new Chatimageviewholder(view);
            case other_audio_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_audio, parent, false);
                return new Chataudioviewholder(view);
            case my_audio_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_audio_my, parent, false);
                return new Chataudioviewholder(view);
            case text_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_text, parent, false);
                return new Chatviewholder(view);
            case picture_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_image, parent, false);
                return new Chatimageviewholder(view);
            case othergifimage:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_gif, parent, false);
                return new Chatimageviewholder(view);
            case my_video_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_video_my, parent, false);
                return new ChatVideoviewholder(view);
            case other_video_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_video, parent, false);
                return new ChatVideoviewholder(view);
            case my_document_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_document_my, parent, false);
                return new Chatdocumentviewholder(view);
            case other_document_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_pdf, parent, false);
                return new Chatdocumentviewholder(view);
            // Serves "alert", "delete" and any type string getItemViewType does not recognise.
            case alert_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat_alert, parent, false);
                return new Alertviewholder(view);


        }
        return null;

    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the holder to the class onCreateViewHolder built for this position,
        // which holds only while the type string here matches the one getItemViewType read.
        Group_Chat_GetSet m = mDataSet.get(position);
        if (m.getType().equals("text")) {
            Chatviewholder viewholder = (Chatviewholder) holder;
            // Name, picture and time are filled only for messages from someone else; this test
            // uses Variables.user_id, while the layout choice uses the userid field.
            if (!m.getUser_id().equals(Variables.user_id)) {
                if (userdata_map.containsKey(m.getUser_id())) {
                    Map map = userdata_map.get(m.getUser_id());
                    viewholder.user_name.setText((String) map.get("name"));
                    // The map entries are cast to String, so the inner map must hold strings under
                    // "name" and "user_pic"; the picture is scaled to 50x50 with a placeholder
                    // shown until it loads.
                    Picasso.with(context).load((String) map.get("user_pic")).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                } else {
                    viewholder.user_name.setText(m.getUser_name());
                    Picasso.with(context).load(m.getUser_pic()).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }
                viewholder.time_txt.setText(gettime(m.getTimestamp()));
            }
            viewholder.message.setText(m.getMessage());
            if (position != 0) {
            // The date header is shown only where the first ten characters (the date, dd-MM-yyyy)
            // differ from those of the message above. For example, "05-03-2024..." following
            // "05-03-2024..." hides the header, and "05-04-2024..." following it shows it. The same
            // check is repeated in every message-type branch below.
            String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
            String day=m.getTimestamp().substring(0,10);
            if (last_day.equals(day)) {

                viewholder.datetxt.setVisibility(View.GONE);
            } else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }} else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }

            // Text items pass only the long-press listener, so a plain tap on them reaches no
            // OnItemClickListener.
            viewholder.bind(mDataSet.get(position), long_listener);
        } else if (m.getType().equals("image")) {
            Chatimageviewholder viewholder = (Chatimageviewholder) holder;
            if (!m.getUser_id().equals(Variables.user_id)) {
                if(userdata_map.containsKey(m.getUser_id())){
                    Map map = userdata_map.get(m.getUser_id());
                    viewholder.user_name.setText((String) map.get("name"));
                    Picasso.with(context).load((String) map.get("user_pic")).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }else {

                viewholder.user_name.setText(m.getUser_name());
                Picasso.with(context).load(m.getUser_pic()).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);

            }
                viewholder.time_txt.setText(gettime(m.getTimestamp()));
            }

            // The shared picture is loaded from pic_url, scaled to 200x200 and center-cropped,
            // with the placeholder shown meanwhile.
            Picasso.with(context).load(m.getPic_url()).placeholder(R.drawable.image_placeholder).resize(200,200).centerCrop().into(viewholder.chatimage);
                    if (position != 0) {
                       String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                       String day=m.getTimestamp().substring(0,10);
                        if (last_day.equals(day)) {

                            viewholder.datetxt.setVisibility(View.GONE);
                        } else {
                            viewholder.datetxt.setVisibility(View.VISIBLE);
                            viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                        }} else {
                        viewholder.datetxt.setVisibility(View.VISIBLE);
                        viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                    }

            viewholder.bind(mDataSet.get(position),listener,long_listener);
        } else if (m.getType().equals("audio")) {
            Chataudioviewholder viewholder = (Chataudioviewholder) holder;
            if (!m.getUser_id().equals(Variables.user_id)) {
                if(userdata_map.containsKey(m.getUser_id())){
                    Map map = userdata_map.get(m.getUser_id());
                    viewholder.user_name.setText((String) map.get("name"));
                    Picasso.with(context).load((String) map.get("user_pic")).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }else {

                viewholder.user_name.setText(m.getUser_name());
                Picasso.with(context).load(m.getUser_pic()).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
            }
                viewholder.time_txt.setText(gettime(m.getTimestamp()));
            }
            // Own audio whose pic_url is still the literal "none" shows the progress bar; the
            // download check below may then override this.
            if(m.getUser_id().equals(Variables.user_id)&& m.getPic_url().equals("none")){
                viewholder.p_bar.setVisibility(View.VISIBLE);
            }else {
                viewholder.p_bar.setVisibility(View.GONE);
            }
            // download_pref maps a chat id to a download id stored as a decimal string; the ""
            // default means no entry, and a stored value that is not a number would make
            // Long.parseLong throw.
            String id=MainMenuActivity.download_pref.getString(m.getChat_id(), "");

            if (!id.equals("")) {
                long downloadID  = Long.parseLong(id);
                String status_data=Functions.Check_Image_Status(context,downloadID);
                // A finished or failed download hides the bar and drops the entry with commit,
                // which writes at once, so later binds of this item skip the status lookup; any
                // other status keeps the bar visible.
                if (status_data.equals("STATUS_FAILED")  || status_data.equals("STATUS_SUCCESSFUL")) {
                    viewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(m.getChat_id()).commit();

                } else {
                    viewholder.p_bar.setVisibility(View.VISIBLE);
                }
            }
            if (position != 0) {
                String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                String day=m.getTimestamp().substring(0,10);
                if (last_day.equals(day)) {

                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                }} else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }
            // The seek bar is disabled on every bind; only the holder's own code can enable it.
            viewholder.seekBar.setEnabled(false);
            // The audio file is looked for under external storage, named by chat id with an .mp3
            // ending; only when it exists is its duration shown.
            File file=new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" +m.chat_id + ".mp3");
            if(file.exists()){
                viewholder.total_time.setText(getfileduration(Uri.parse(file.getAbsolutePath())));

            }else {
                // Clearing the text keeps a recycled holder from showing the duration of the audio
                // it held before.
                viewholder.total_time.setText(null);

            }
            viewholder.bind(mDataSet.get(position),listener,long_listener);
        } else if (m.getType().equals("gif")) {
            Chatimageviewholder viewholder = (Chatimageviewholder) holder;
            if (!m.getUser_id().equals(Variables.user_id)) {
                if(userdata_map.containsKey(m.getUser_id())){
                    Map map = userdata_map.get(m.getUser_id());
                    viewholder.user_name.setText((String) map.get("name"));
                    Picasso.with(context).load((String) map.get("user_pic")).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }else {

                viewholder.user_name.setText(m.getUser_name());
                Picasso.with(context).load(m.getUser_pic()).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
            }
                viewholder.time_txt.setText(gettime(m.getTimestamp()));
            }
            if (position != 0) {
                String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                String day=m.getTimestamp().substring(0,10);
                if (last_day.equals(day)) {

                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                }} else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }

            // The gif address is built by wrapping pic_url between two fixed parts from Variables,
            // and Glide is told not to cache it on disk.
            Glide.with(context).load(Variables.gif_firstpart_chat+m.getPic_url()+Variables.gif_secondpart_chat).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(viewholder.chatimage);
            viewholder.bind(mDataSet.get(position),listener,long_listener);
        } else if (m.getType().equals("pdf")) {
            Chatdocumentviewholder viewholder = (Chatdocumentviewholder) holder;
            if (!m.getUser_id().equals(Variables.user_id)) {
                if(userdata_map.containsKey(m.getUser_id())){
                    Map map = userdata_map.get(m.getUser_id());
                    viewholder.user_name.setText((String) map.get("name"));
                    Picasso.with(context).load((String) map.get("user_pic")).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }else {

                viewholder.user_name.setText(m.getUser_name());
                Picasso.with(context).load(m.getUser_pic()).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
            }
                viewholder.time_txt.setText(gettime(m.getTimestamp()));
            }

            // Same download check as the audio branch, except that with no stored id the bar is
            // hidden here instead of being left as it was.
            String id=MainMenuActivity.download_pref.getString(m.getChat_id(), "");

            if (!id.equals("")) {
                long downloadID  = Long.parseLong(id);
                String status_data=Functions.Check_Image_Status(context,downloadID);
                if (status_data.equals("STATUS_FAILED")  || status_data.equals("STATUS_SUCCESSFUL")) {
                    viewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(m.getChat_id()).commit();

                } else {
                    viewholder.p_bar.setVisibility(View.VISIBLE);
                }
            }else {
                viewholder.p_bar.setVisibility(View.GONE);

            }
                if (position != 0) {
                    String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                    String day=m.getTimestamp().substring(0,10);
                    if (last_day.equals(day)) {
                        viewholder.datetxt.setVisibility(View.GONE);
                    } else {
                        viewholder.datetxt.setVisibility(View.VISIBLE);
                        viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                    }} else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                }


            viewholder.bind(mDataSet.get(position),listener,long_listener);
        } else if (m.getType().equals("video")) {
            ChatVideoviewholder viewholder = (ChatVideoviewholder) holder;
            if (!m.getUser_id().equals(Variables.user_id)) {
                if(userdata_map.containsKey(m.getUser_id())){
                    Map map = userdata_map.get(m.getUser_id());
                    viewholder.user_name.setText((String) map.get("name"));
                    Picasso.with(context).load((String) map.get("user_pic")).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }else {
                viewholder.user_name.setText(m.getUser_name());
                Picasso.with(context).load(m.getUser_pic()).resize(50, 50).placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
            }
                viewholder.time_txt.setText(gettime(m.getTimestamp()));
            }
            String id=MainMenuActivity.download_pref.getString(m.getChat_id(), "");

            if (!id.equals("")) {
                long downloadID  = Long.parseLong(id);
                String status_data=Functions.Check_Image_Status(context,downloadID);
                if (status_data.equals("STATUS_FAILED")  || status_data.equals("STATUS_SUCCESSFUL")) {
                    viewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(m.getChat_id()).commit();

                } else {
                    viewholder.p_bar.setVisibility(View.VISIBLE);
                }
            }else {
                viewholder.p_bar.setVisibility(View.GONE);

            }
            if (position != 0) {
                String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                String day=m.getTimestamp().substring(0,10);
                if (last_day.equals(day)) {
                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                }} else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }
                 // A video already saved under its chat id with an .mp4 ending is handed to Glide
                 // as the thumbnail source; otherwise a plain black drawable fills the image view.
                 File file=new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" +m.chat_id + ".mp4");
                if(file.exists()){
                    Glide.with(context).load(Uri.fromFile(file)).into(viewholder.chatimage);


                }else {
                    ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.black));
                    Glide.with(context).load(cd).into(viewholder.chatimage);

                }

            viewholder.bind(mDataSet.get(position),listener,long_listener);
        } else if (m.getType().equals("alert")) {
            Alertviewholder viewholder = (Alertviewholder) holder;
            // Colour and background are set on every bind because delete items share this holder
            // with a gray style, and a recycled holder would otherwise keep the other look.
            viewholder.message.setTextColor(context.getResources().getColor(android.R.color.white));
            viewholder.message.setBackground(context.getResources().getDrawable(R.drawable.d_round_blue_background));
             // The sender's name is prefixed to the message text; with a map name of "X" and a
             // message of "joined", the line reads "X joined", and for the current user it reads
             // "you joined".
             if(userid.equals(m.getUser_id())){
                 viewholder.message.setText("you "+m.getMessage());

             }else {
                 if (userdata_map.containsKey(m.getUser_id())) {
                     Map map = userdata_map.get(m.getUser_id());
                     String name = (String) map.get("name");
                     viewholder.message.setText(name + " "+m.getMessage());
                 } else {
                     viewholder.message.setText(m.getUser_name() + " "+m.getMessage());
                 }
             }
            if (position != 0) {
                String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                String day=m.getTimestamp().substring(0,10);
                if (last_day.equals(day)) {

                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                }} else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }
        }else if (m.getType().equals("delete")) {
            Alertviewholder viewholder = (Alertviewholder) holder;
            // Deleted messages reuse the alert holder with gray text and background, and their own
            // message text is never shown.
            viewholder.message.setTextColor(context.getResources().getColor(R.color.delete_message_text));
            viewholder.message.setBackground(context.getResources().getDrawable(R.drawable.d_round_gray_background_2));
            if(userid.equals(m.getUser_id())){
                viewholder.message.setText("You "+" have delete this message");

            }else {
                if (userdata_map.containsKey(m.getUser_id())) {
                    Map map = userdata_map.get(m.getUser_id());
                    // The name is kept as an Object, so a missing "name" entry concatenates as the
                    // text "null".
                    Object name = map.get("name");
                    viewholder.message.setText(name +" have delete this message");
                } else {
                    viewholder.message.setText(m.getUser_name() +" have delete this message");
                }
            }
            if (position != 0) {
                String last_day=mDataSet.get(position - 1).getTimestamp().substring(0,10);
                String day=m.getTimestamp().substring(0,10);
                if (last_day.equals(day)) {

                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
                }} else {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(m.getTimestamp()));
            }
        }
    }

    /**
     * Ownership is decided by the userid field; for example a "video" sent by userid gives 10 and
     * one from anyone else gives 11. Every type not matched below, including "alert" and "delete",
     * falls to alert_message.
     */
    @Override
    public int getItemViewType(int position) {

        Group_Chat_GetSet m = mDataSet.get(position);
        if (m.getType().equals("image")) {
            if (m.getUser_id().equals(userid)) {
                return my_picture_message;
            }
                return picture_message;

            } else if (m.getType().equals("text")) {
           if (m.getUser_id().equals(userid)) {
               return my_text_message;
           }
            return text_message;
        } else if (mDataSet.get(position).getType().equals("gif")) {

            if (mDataSet.get(position).getUser_id().equals(userid)) {
                return mygifimage;
            }

            return othergifimage;

        }

            else if (mDataSet.get(position).getType().equals("audio")) {

            if (mDataSet.get(position).getUser_id().equals(userid)) {
                return my_audio_message;
            }

            return other_audio_message;

        }
            else if (mDataSet.get(position).getType().equals("video")) {

                if (mDataSet.get(position).getUser_id().equals(userid)) {
                    return my_video_message;
                }

                return other_video_message;

            }
            else if (mDataSet.get(position).getType().equals("pdf")) {

                if (mDataSet.get(position).getUser_id().equals(userid)) {
                    return my_document_message;
                }

                return other_document_message;

            }

        return alert_message;
    }



    /**
     * Passed to the image, audio, gif, pdf and video holders through bind; text items never
     * receive it.
     */
    public interface OnItemClickListener {
        void onItemClick(Group_Chat_GetSet item, View view);
    }
    /**
     * Passed to every holder that has a bind method, text included; alert and delete items get
     * neither listener.
     */
    public interface OnLongClickListener {
        void onLongclick(Group_Chat_GetSet item, View view);
    }


    /**
     * Returns "Today", "Yesterday", or a date such as "Mar-05-2024", in the "MMM-dd-yyyy" pattern.
     * The label is chosen by comparing the whole date (dd-MM-yyyy) with today's and yesterday's.
     */
    public String ChangeDate(String timestamp) {
        Date date = null;
        try {
            // A parse failure leaves date null; only the last branch uses it, since the Today and
            // Yesterday checks compare substrings.
            date = Variables.df.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
         // The first ten characters of the timestamp are its date, as Variables.df writes it. On
         // 14-03-2024, "14-03-2024" gives "Today", "13-03-2024" gives "Yesterday", and any other
         // date, such as "14-02-2024", falls through to the full date.
         Calendar yesterday = Calendar.getInstance();
         yesterday.add(Calendar.DATE, -1);
         String day = timestamp.substring(0, 10);
        if (day.equals(Variables.df.format(new Date()).substring(0, 10))) {
            return "Today";
        } else if (day.equals(Variables.df.format(yesterday.getTime()).substring(0, 10))){
            return "Yesterday";
        }else {
            // A new formatter is made per call; the month abbreviation follows the device's
            // default locale.
            SimpleDateFormat format = new SimpleDateFormat("MMM-dd-yyyy");

            return format.format(date);
        }
    }

    /**
     * Formats the timestamp's time in 12-hour form, so a message at 14:05 shows "02:05 PM"; an
     * unparseable timestamp gives an empty string.
     */
    public String gettime(String timestamp) {
        Date date = null;

        try {

            date = Variables.df.parse(timestamp);
            SimpleDateFormat converttime = new SimpleDateFormat("hh:mm a");

            return converttime.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";

    }
    /**
     * Reads the duration metadata, in milliseconds, and formats it as minutes and seconds; for
     * 125000 ms, minutes is 125000/60000 = 2 and seconds is 125 % 60 = 5, giving "02:05". Any
     * exception, such as absent duration metadata making parseInt fail, yields null, which the
     * caller passes to setText.
     */
    public String getfileduration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context,uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int timeInMillisec = Integer.parseInt(time);
            long minutes= timeInMillisec /(1000*60)%60;
            long seconds = timeInMillisec/1000%60;

            return String.format("%02d:%02d", minutes,seconds);
        }catch (Exception e ){
            return null;
        }finally {
            // release runs whether or not the read succeeded, and its own failure is swallowed so
            // it cannot replace the value being returned.
            try {
                retriever.release();
            }catch (Exception e ){
            }
        }
    }
    /**
     * Holder for alert and delete items: one message line and a date header, with no sender name,
     * picture or click binding.
     */
    class Alertviewholder extends RecyclerView.ViewHolder {
        View view;
        TextView message, datetxt;

        public Alertviewholder(View view) {
            super(view);
            this.view = view;
            message = (TextView) this.view.findViewById(R.id.message);
            datetxt = (TextView) this.view.findViewById(R.id.datetxt);


        }
    }

}
