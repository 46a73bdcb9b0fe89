package com.evmeno.it;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Variables {

    // Shared preference name and keys
    public static final String shared_pref_name = "pref_name";
    public static final String u_id = "u_id";
    public static final String u_name = "u_name";
    public static final String u_pass = "u_pass";
    public static final String u_pic = "u_pic";
    public static final String u_token = "u_token";
    public static final String islogin = "islogin";
    public static final String is_remeber_me = "is_remeber_me";

    // The signed-in user, loaded from the preferences by MainMenuActivity
    public static String user_id = "";
    public static String user_name = "";
    public static String user_pic = "";
    public static String user_role = "user";

    /**
     * This must stay equal to the full class name of CallingService.
     */
    public static final String Servicename = "com.evmeno.it.Calling.CallingService";

    // Chat timestamps begin with the two-digit day; df2 is the "seen" time
    public static final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZZ", Locale.ENGLISH);
    /**
     * The two formats share one pattern. ZZ prints the zone as four digits, so a time reads
     * "05-03-2024 10:00:00+0000".
     */
    public static final SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZZ", Locale.ENGLISH);

    public static final String App_sharing_link = "https://play.google.com/store/apps/details?id=com.evmeno.it";
    /**
     * The package name is appended to this, giving Rate_app_link + "com.evmeno.it".
     */
    public static final String Rate_app_link = "https://play.google.com/store/apps/details?id=";

    // The API server: the setting "api.url" points it at this machine
    public static final String api_url = System.getProperty("api.url", "http://localhost:8085/");
    public static final String getAllChatRoom = api_url + "getAllChatRoom";
    public static final String sendPushNotification = api_url + "sendPushNotification";

    public static final String gif_firstpart_chat = "https://media.giphy.com/media/";
    /**
     * A gif's address is the first part, then the gif id, then the second part.
     */
    public static final String gif_secondpart_chat = "/100w.gif";

    // The chat on screen, "" when none is open
    public static String Opened_Chat_id = "";

    // Extra keys of the notification intents
    public static final String WhereFrom = "WhereFrom";
    public static final String RidGroupid = "RidGroupid";
    public static final String title = "title";
    public static final String icon = "icon";
    public static final String senderid = "senderid";
}
