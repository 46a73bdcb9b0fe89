package com.evmeno.it.Firebase_Notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.R;
import com.evmeno.it.Variables;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Notification_Receive extends FirebaseMessagingService {
    String title;
    String message;
    String pic;
    String senderid;
    String RidGroupid;
    String where_from;
    DatabaseReference rootref;
    SharedPreferences sharedPreferences;
    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(RemoteMessage message) {
        rootref= FirebaseDatabase.getInstance().getReference();
        if (message.getData().size() > 0) {
            // Handle data payload of FCM messages.
            sharedPreferences = getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
            title = message.getData().get("title");
            this.message= message.getData().get("body");
            pic= message.getData().get("icon");
            senderid= message.getData().get("senderid");
            RidGroupid= message.getData().get("receiverid");
            where_from= message.getData().get("action_type");
            Log.d("respon",""+where_from);
            if (!Variables.Opened_Chat_id.equals(RidGroupid)) {
                new Notification_Receive.sendNotification(this).execute(pic);
            }
        }
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sharedPreferences = getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
        if ((token != null || !token.equals("null"))
                && (!token.equals("") || sharedPreferences.getString(Variables.u_token, "null").equals("null"))) {
            sharedPreferences.edit().putString(Variables.u_token, token).commit();
        }
    }

    private class sendNotification extends AsyncTask<String, Void, Bitmap> {
        Context ctx;
        // This message's values, taken as it arrives, so that a message after it can't change them.
        String title = Notification_Receive.this.title, message = Notification_Receive.this.message, pic = Notification_Receive.this.pic,
                senderid = Notification_Receive.this.senderid, RidGroupid = Notification_Receive.this.RidGroupid, where_from = Notification_Receive.this.where_from;

        public sendNotification(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            URL url = null;
            try {
                url = new URL(params[0]);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            try { String NOTIFICATION_CHANNEL_ID = RidGroupid;
                String NOTIFICATION_CHANNEL_NAME= RidGroupid;
                Intent intent = new Intent(ctx, MainMenuActivity.class);
                intent.putExtra(Variables.senderid, senderid);
                intent.putExtra(Variables.RidGroupid, RidGroupid);
                intent.putExtra(Variables.WhereFrom, where_from);
                intent.putExtra(Variables.title, title);
                intent.putExtra(Variables.icon, pic);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.drawable.ic_cb);
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.ic_cb);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setLargeIcon(result)
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


                Notification notification = notificationBuilder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notificationManager.notify(1, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
