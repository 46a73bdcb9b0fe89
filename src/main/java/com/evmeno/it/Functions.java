/*
 * Holds static helpers shared across screens: keyboard and dp conversions, running-service checks,
 * chat media downloads and their status, a date check for message headers, a shared loading
 * spinner, share intents, an alert dialog, a date picker bound to a text field, runtime permission
 * checks, and push-notification posting over a single Volley queue. Methods are independent apart
 * from two pieces of static state: the spinner set by showloader and closed by cancel_loader, and
 * the lazily built request queue used by Call_api_Send_Notification. The two download methods
 * return an id that Check_Image_Status later looks up.
 */
package com.evmeno.it;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.evmeno.it.Chat.Group.Group_Chat_GetSet;
import com.evmeno.it.Chat.Usesrs_Chat.Chat_GetSet;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Stateless helpers apart from the static spinner and request queue; every member is static.
 */
public class Functions {

    /**
     * The last spinner built by showloader; cancel_loader acts only on this one, so an earlier
     * spinner is no longer reachable once showloader runs again.
     */
    public static IOSDialog iosDialog;

    /**
     * Hides the soft keyboard using the window token of the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();

        // With nothing focused, a fresh view is used so the call still has a view to ask for a
        // token.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Scales dp by the screen density and truncates; at density 2.0, 200dp gives 400px and 35dp
     * gives 70px, the values Login_A derives.
     */
    public static int convertDpToPx(Context context, float dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Matches the fully qualified class name against every running service the system reports;
     * Integer.MAX_VALUE asks for all of them rather than a capped list.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * Same scan as isMyServiceRunning, but compares against the class name held in
     * Variables.Servicename.
     */
    public static boolean isCallingServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Variables.Servicename.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a download of a one-to-one chat attachment and returns the download manager's id,
     * which Check_Image_Status takes to report progress.
     */
    public static long DownloadData_forChat(Context context, Chat_GetSet model_chat) {

        DownloadManager downloadManager = (DownloadManager)context.
                getSystemService(context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(model_chat.getPic_url());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(model_chat.getSender_name());

        // Video, audio and pdf are saved as Chatbuzz/<chat_id> with .mp4, .mp3 or .pdf under
        // external storage; any other type gets no destination, so the download manager chooses
        // where the file goes.
        if(model_chat.getType().equals("video")) {
            request.setDescription("Downloading Video");
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/"+model_chat.getChat_id()+".mp4")));
        }
        else if(model_chat.getType().equals("audio")) {
            request.setDescription("Downloading Audio");
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/"+model_chat.getChat_id()+".mp3")));
        }
        else if(model_chat.getType().equals("pdf")) {
            request.setDescription("Downloading Pdf Document");
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/"+model_chat.getChat_id()+".pdf")));
        }


        // Enqueue a new download and return its reference id
        return downloadManager.enqueue(request);
    }

    /**
     * Group-chat counterpart of DownloadData_forChat: same file naming and types, titled with the
     * sender's user name.
     */
    public static long DownloadData_Group(Context context, Group_Chat_GetSet model_group) {

        DownloadManager downloadManager = (DownloadManager)context.
                getSystemService(context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(model_group.getPic_url());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(model_group.getUser_name());

        if(model_group.getType().equals("video")) {
            request.setDescription("Downloading Video");
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/"+model_group.getChat_id()+".mp4")));
        }
        else if(model_group.getType().equals("audio")) {
            request.setDescription("Downloading Audio");
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/"+model_group.getChat_id()+".mp3")));
        }
        else if(model_group.getType().equals("pdf")) {
            request.setDescription("Downloading Pdf Document");
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/"+model_group.getChat_id()+".pdf")));
        }


        // Enqueue a new download and return its reference id
        return downloadManager.enqueue(request);
    }

    /**
     * Looks up one download by id; returns "" when the id is unknown, else the label from
     * DownloadStatus.
     */
    public static String Check_Image_Status(Context context, long ref_id)
    {
        DownloadManager downloadManager = (DownloadManager)context.
                getSystemService(context.DOWNLOAD_SERVICE);

        DownloadManager.Query reqquery = new DownloadManager.Query();
        reqquery.setFilterById(ref_id);
        Cursor c = downloadManager.query(reqquery);
        if (c.moveToFirst())
        {
            String status = DownloadStatus(c,ref_id);
            // The cursor is closed on both paths before returning.
            c.close();
            return status;
        }
        else
        {
            c.close();
            return "";
        }

    }

    /**
     * Maps a download row's status to a label: "STATUS_FAILED" or "STATUS_SUCCESSFUL" for finished
     * downloads, "" while paused, pending or running, and "none" for any other code.
     */
    private static String DownloadStatus(Cursor c,long ref) {

        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        int filename = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

        switch(status) {
            case DownloadManager.STATUS_FAILED:

                return "STATUS_FAILED";
            case DownloadManager.STATUS_PAUSED:


                return "";
            case DownloadManager.STATUS_PENDING:

                return "";
            case DownloadManager.STATUS_RUNNING:


                return "";

            case DownloadManager.STATUS_SUCCESSFUL:

                return "STATUS_SUCCESSFUL";

        }
        return "none";
    }

    /**
     * True only when the message time parses, lies less than 24 hours before now, and its first
     * two characters, read as a number, equal today's day of month.
     */
    public static boolean istodaymessage(String date)
    {
        Calendar calendar = Calendar.getInstance();

        int date_int = calendar.get(Calendar.DATE);
        // Compared against the parsed time in milliseconds; 86400000 is 24 hours.
        long millis = System.currentTimeMillis();

        // If parsing fails, time stays 0, so the elapsed time spans decades and the method returns
        // false.
        long time = 0;
        try
        {
            Date formattedDate = Variables.df.parse(date);
            time = formattedDate.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if ((millis-time) < 86400000)
        {
            // The day comparison stops a message from late yesterday counting as today: sent 10
            // hours ago yesterday, its day differs from today's date, so false.
            String date_in = date.substring(0,2);
            // Throws NumberFormatException when those two characters are not digits.
            int message_day = Integer.parseInt(date_in);
            if (date_int == message_day)
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        else
        {
            return false;
        }
    }

    /**
     * Builds and shows a non-cancellable spinner and keeps it in iosDialog for cancel_loader.
     */
    public static void showloader(Context context)
    {
        iosDialog = new IOSDialog.Builder(context)
                .setCancelable(false) //false if you want user to wait until response
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        iosDialog.show();
    }

    /**
     * Does nothing when no spinner was ever shown.
     */
    public static void cancel_loader()
    {
        if (iosDialog!=null)
            iosDialog.cancel();
    }


    /**
     * Opens the system chooser to share the app link as plain text.
     */
    public static void Share_through_app(Activity activity)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, Variables.App_sharing_link);
        activity.startActivity(Intent.createChooser(sendIntent, ""));
    }

    /**
     * Like Share_through_app, but shares the caller's text.
     */
    public static void ShareApp_id(Activity activity,String msg)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        activity.startActivity(Intent.createChooser(sendIntent, ""));
    }

    /**
     * Shows a titled message with one OK button that closes it; touches outside do not close it.
     */
    public static void Show_Alert_Dialog(Activity activity , String title,String msg)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.item_alert_dialog);
        dialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.d_round_white_background));

        TextView d_title = (TextView)dialog.findViewById(R.id.d_title);
        d_title.setText(title);

        TextView main_msg = (TextView)dialog.findViewById(R.id.subtitle_msg);
        main_msg.setText(msg);

        Button ok_btn = (Button)dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Once the dialog is showing, its window is sized to 80% of the screen width; on a
        // 1080px-wide screen that is 864px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything but the width unchanged.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (width * 0.80f);
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Opens a date picker seeded from the field's MM/dd/yyyy text and writes the picked date back
     * in the same format.
     */
    public static void Opendate_picker(Context context,EditText editText)
    {
        final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String text = editText.getText().toString();
        String default_date = "01/01/2000";
        // An empty field starts the picker at 01/01/2000.
        if (text.equals(""))
        {
            text = default_date;
        }

        // Splits the text by hand: "03/15/2021" gives year 2021, month index 2 and day 15; text
        // not in this form makes the parsing throw.
        String start_date_array[] = text.split("/");
        int year = Integer.parseInt(start_date_array[2]);
        // Subtracts one because the picker counts months from zero.
        int month = Integer.parseInt(start_date_array[0])-1;
        int day = Integer.parseInt(start_date_array[1]);
        DatePickerDialog.OnDateSetListener startDDlistener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar date_clander = Calendar.getInstance();
                // Zeroing the time first clears milliseconds, which set(...) below leaves alone,
                // so the date is midnight exactly.
                date_clander.setTimeInMillis(0);
                date_clander.set(year, month, day, 0, 0, 0);
                Date newdate = date_clander.getTime();
                editText.setText(format.format(newdate));
            }
        };

        DatePickerDialog date_picker = new DatePickerDialog(context, R.style.datepicker_style, startDDlistener, year, month, day);
        date_picker.show();
    }

    /**
     * Returns true only if storage, audio and camera are all granted; otherwise asks for them with
     * request code 2 and returns false, so the caller's result handler sees the outcome.
     */
    public static boolean check_permissions(Activity activity) {

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        };

            if (!hasPermissions(activity, permissions)) {
                // Below API 23 runtime requests are unavailable, so missing permissions just
                // return false without asking.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissions, 2);
                    return false;
                    }
            } else {
                    return true;
            }
        return false;
    }

    /**
     * Returns false at the first permission not granted; a null context or null array yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // One queue, and so one set of dispatcher threads, for every request the app sends.
    static RequestQueue queue;

    /**
     * Builds the queue on first use from the application context, so the shared queue never holds
     * on to an activity.
     */
    public static RequestQueue queue(Context context) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    /**
     * Posts the notification JSON to the push endpoint; success and failure are only logged,
     * nothing is reported back to the caller.
     */
    public static void Call_api_Send_Notification(Activity activity,JSONObject jsonObject_notification)
    {
        Log.d("resp",Variables.sendPushNotification);
        Log.d("resp",jsonObject_notification.toString());

        RequestQueue queue = queue(activity);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Variables.sendPushNotification, jsonObject_notification, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("resp-success", response.toString());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("resp-error", error.toString());
            }
        });
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clears the shared queue's cache before the request is added.
        queue.getCache().clear();
        queue.add(jsonObjectRequest);
    }

}
