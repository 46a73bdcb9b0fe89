/*
 * Drives the login screen: on start it reads the ad and promo scheme from the first entry of
 * Splash.skema, preloads interstitials and a banner from several ad networks, optionally shows a
 * promo dialog, and fills in remembered credentials. Tapping sign in validates the fields, then
 * queries the Firebase "Users" node by user_name and compares the stored password; a match saves
 * the user's fields to shared preferences and opens the main menu. A counter shared by both
 * buttons shows an interstitial on every second tap, with the network chosen by the scheme values.
 * Keyboard visibility events slide the input block up or back down by 200dp.
 */
package com.evmeno.it;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.evmeno.it.Main_Menu.MainMenuActivity;
import com.evmeno.it.Models.Skema;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Login screen; both buttons report to onClick.
 */
public class Login_A extends AppCompatActivity implements View.OnClickListener{

    EditText username_edit,password_edit;
    CheckBox remeber_check;
    DatabaseReference rootref;
    SharedPreferences sharedPreferences;
    IOSDialog iosDialog;
    LinearLayout field_layout;
    /**
     * Window position of field_layout; move_above refreshes it and move_bottom reuses the value
     * last stored.
     */
    int location[] = new int[2];
    /**
     * Slide distance in pixels (200dp) and horizontal margin (35dp), filled in onCreate.
     */
    int top_move_value = 0;
    int side_margin_value = 0;

    private static final String TAG = "Login_A";
    Interstitial interstitial_Ad;

    InterstitialAd interstitialAd;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Read once when the activity is built; onCreate uses only its first entry.
     */
    private List<Skema> skemas = Splash.skema;
    /**
     * Scheme for sign-in interstitials (1 to 3) and for sign-up interstitials (1 to 4); see
     * showInters and showIntersSignup.
     */
    int skema;
    int skemautama;
    /**
     * When 1, the promo dialog opens on start; pic and url_app are its image and link.
     */
    int inads;
    String pic;
    String url_app;
    String fanbanner;
    String faninters;
    /**
     * Counts button taps; at 2 an interstitial is shown and it resets to 1, so ads appear every
     * second tap.
     */
    int counter = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Without scheme data no ads or promo load and the scheme values stay 0, so neither
        // showInters nor showIntersSignup shows anything; a non-null list must hold at least one
        // entry, and the numeric fields must parse or Integer.valueOf throws.
        if (skemas!=null) {
            skema = Integer.valueOf(skemas.get(0).getSkemalogin());
            skemautama = Integer.valueOf(skemas.get(0).getSkemautama());
            fanbanner=skemas.get(0).getFanbanner();
            faninters=skemas.get(0).getFaninters();
            inads = Integer.valueOf(skemas.get(0).getInapp());
            pic=skemas.get(0).getInappimg();
            url_app=skemas.get(0).getInappurl();
            ads();
            if (inads==1){
                ShowDes();
            }
        }
        rootref = FirebaseDatabase.getInstance().getReference();
        sharedPreferences = getSharedPreferences(Variables.shared_pref_name, MODE_PRIVATE);
        username_edit = (EditText)findViewById(R.id.username_edit);
        password_edit = (EditText)findViewById(R.id.password_edit);
        remeber_check = (CheckBox)findViewById(R.id.remeber_check);
        // The remember flag only decides whether the saved name and password are filled in here.
        if (sharedPreferences.getBoolean(Variables.is_remeber_me, false))
        {
            username_edit.setText(sharedPreferences.getString(Variables.u_name,""));
            password_edit.setText(sharedPreferences.getString(Variables.u_pass,""));
        }
        // Spinner built once and shown while the user lookup runs.
        iosDialog = new IOSDialog.Builder(this)
                .setCancelable(false) //false if you want user to wait until response
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();

        findViewById(R.id.create_account_layout).setOnClickListener(this);
        findViewById(R.id.signin_layout).setOnClickListener(this);

        field_layout = (LinearLayout)findViewById(R.id.field_layout);
        // Seeds location with the block's current window position.
        field_layout.getLocationInWindow(location);

        top_move_value = Functions.convertDpToPx(Login_A.this, 200);
        side_margin_value = Functions.convertDpToPx(Login_A.this, 35);

        // Slides the fields up while the keyboard is open and back when it closes.
        KeyboardVisibilityEvent.setEventListener(Login_A.this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            move_above();
                        }
                        else{
                            move_bottom();
                        }


                    }
                });


    }

    /**
     * Preloads every network regardless of scheme, so each show method has something to pick from.
     */
    private void ads(){
        admob();
        fan();
        appnext();
    }
    /**
     * Loads an AdMob interstitial and loads a new one each time it closes, so a later show has a
     * fresh ad.
     */
    private void admob(){
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.inters));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

    }
    /**
     * Sign-in ad: scheme 1 tries the Audience Network ad first if loaded, then AdMob; scheme 2
     * tries AdMob first; scheme 3 shows a StartApp ad; other values show nothing.
     */
    private void showInters(){
        if(skema==1){
            if (interstitialAd!=null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }else if(mInterstitialAd!=null){
                mInterstitialAd.show();
            }
        }else if(skema==2){
            if(mInterstitialAd!=null){
                mInterstitialAd.show();
            }else if (interstitialAd!=null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }
        }else
        if(skema==3){
                StartAppAd.showAd(this);
        }
    }

    /**
     * Sign-up ad, one network per scheme: 1 AdMob, 2 Audience Network if loaded, 3 Appnext, 4
     * StartApp.
     */
    private void showIntersSignup(){
        if(skemautama==1){
            if(mInterstitialAd!=null){
                mInterstitialAd.show();
            }
        }else if(skemautama==2){
            if (interstitialAd!=null && interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }
        }else if(skemautama==3){
            if(interstitial_Ad!=null) {
                interstitial_Ad.showAd();
            }
        }else
        if(skemautama==4){
            StartAppAd.showAd(this);
        }
    }
    /**
     * Creates and preloads the Appnext interstitial that scheme 3 of showIntersSignup shows.
     */
    private void appnext(){
        Appnext.init(this);
        String myPlacementID = "YOUR_APPNEXT_PLACEMENT_ID";
        interstitial_Ad = new Interstitial(this, myPlacementID);
        interstitial_Ad.loadAd();
    }


/**
 * Puts an Audience Network banner in bannerAds and preloads its interstitial with the ids from the
 * scheme data.
 */
private void fan(){
    AudienceNetworkAds.initialize(this);

    AdView adView = new AdView(this, fanbanner, AdSize.BANNER_HEIGHT_50);

    RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.bannerAds);
    adContainer.addView(adView);

    adView.setAdListener(new com.facebook.ads.AdListener() {
        // When the banner fails, an AdMob smart banner is added to the same container as a
        // fallback.
        @Override
        public void onError(Ad ad, AdError adError) {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.bannerAds);
            com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(getApplicationContext());
            mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adContainer.addView(mAdView);
            mAdView.setAdUnitId(getString(R.string.banner));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    });
    adView.loadAd();

    interstitialAd = new InterstitialAd(this, faninters);
    if (interstitialAd!=null){
        interstitialAd.loadAd();
    }
}


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    /**
     * Animates the block's top margin over 500ms from its stored position up by top_move_value;
     * with location[1] at 800 and a 400px move, the margin is 600 halfway and 400 at the end.
     */
    public void move_above() {
        field_layout.getLocationInWindow(location);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame installs fresh layout params at the block's current size, so the side
                // margins are set again every time.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(field_layout.getWidth(), field_layout.getHeight());
                params.topMargin = location[1] -(int)( top_move_value * (interpolatedTime));
                params.leftMargin = side_margin_value;
                params.rightMargin = side_margin_value;
                field_layout.setLayoutParams(params);
            }
        };

        a.setDuration(500); // in ms
        field_layout.startAnimation(a);

    }

    /**
     * Reverse of move_above: the top margin runs from location[1] minus top_move_value back to
     * location[1], using the position move_above stored.
     */
    public void move_bottom() {

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(field_layout.getWidth(), field_layout.getHeight());
                params.topMargin = location[1] - top_move_value+(int)(  top_move_value * (interpolatedTime));
                params.leftMargin = side_margin_value;
                params.rightMargin = side_margin_value;
                field_layout.setLayoutParams(params);
            }
        };

        a.setDuration(500); // in ms
        field_layout.startAnimation(a);

    }

    /**
     * Both buttons share counter, so a tap on either one advances the every-second-tap ad cadence.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.create_account_layout:
                Intent intent = new Intent(Login_A.this,Signup.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Scheme 3 shows the Appnext ad on every sign-up tap instead of every second one.
                if(skemautama==3){
                    showIntersSignup();
                }else{
                    if (counter==2){
                        showIntersSignup();
                        counter=1;
                    }else{
                        counter++;
                    }
                }
                break;

            case R.id.signin_layout:
                // The ad cadence advances even when validation fails.
                Check_validation();
                if (counter==2){
                    showInters();
                    counter=1;
                }else{
                    counter++;
                }
                break;

        }
    }

    /**
     * Flags the first empty field only; login starts once both fields have text.
     */
    public void Check_validation()
    {
        String u_name = username_edit.getText().toString();
        String u_pass = password_edit.getText().toString();

        if (TextUtils.isEmpty(u_name))
        {
            username_edit.setError("Please enter the username");
        }
        else if (TextUtils.isEmpty(u_pass))
        {
            password_edit.setError("Please enter the password");
        }
        else
        {
            Login_user(u_name,u_pass);
        }
    }

    /**
     * Looks up users whose user_name equals the name typed, then checks each match's password in
     * the single-value callback.
     */
    public void Login_user(final String username,final String password)
    {
        iosDialog.show();
        rootref.child("Users").orderByChild("user_name").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                iosDialog.dismiss();
                if (dataSnapshot.exists())
                {
                    // Each matching record is checked; a wrong or missing password shows an alert
                    // for that record, and a correct one saves the session and moves on.
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren())
                    {
                        if (childSnapshot.hasChild("user_password"))
                        {
                            // The stored value is compared with equals, so it matches only when it
                            // is a string equal to the input.
                            if(childSnapshot.child("user_password").getValue().equals(password))
                            {
                                // Saves id, password, name and picture plus the logged-in flag;
                                // the name and password are saved whether or not remember me is
                                // checked.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(Variables.u_id,childSnapshot.child("user_id").getValue().toString());
                                editor.putString(Variables.u_pass,childSnapshot.child("user_password").getValue().toString());
                                editor.putString(Variables.u_name,childSnapshot.child("user_name").getValue().toString());
                                editor.putString(Variables.u_pic,childSnapshot.child("user_pic").getValue().toString());
                                editor.putBoolean(Variables.islogin,true);

                                if (remeber_check.isChecked())
                                {
                                    editor.putBoolean(Variables.is_remeber_me, true);

                                }
                                else
                                {
                                    editor.putBoolean(Variables.is_remeber_me, false);
                                }
                                // Written synchronously so the values are on disk before the main
                                // menu opens.
                                editor.commit();
                                iosDialog.cancel();
                                startActivity(new Intent(Login_A.this,MainMenuActivity.class));
                                // Closing the login screen keeps back navigation from returning to
                                // it.
                                finish();
                            }
                            else
                            {
                                Functions.Show_Alert_Dialog(Login_A.this,"Took","Invalid Login details");
                            }
                        }
                        else
                        {
                            Functions.Show_Alert_Dialog(Login_A.this,"Took","Invalid Login details");
                        }
                    }
                }
                else
                {
                    Functions.Show_Alert_Dialog(Login_A.this,"Took","Invalid Login details");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                iosDialog.dismiss();
                Functions.Show_Alert_Dialog(Login_A.this,"Took","Could not log in, please try again");
            }
        });

    }
    /**
     * Shows the promo dialog: the image loads center-cropped with a fallback drawable, tapping it
     * opens url_app in a viewer, and X closes the dialog.
     */
    public void ShowDes(){
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.iklan)
                .error(R.drawable.iklan);

        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.activity_more);
        TextView txtclose =(TextView) myDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        ImageView imgbanner = (ImageView) myDialog.findViewById(R.id.iklan);
        imgbanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(url_app);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        Glide.with(this).load(pic).apply(requestOptions).into(imgbanner);
        myDialog.show();

    }
}
