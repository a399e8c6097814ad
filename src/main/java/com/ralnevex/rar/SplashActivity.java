package com.ralnevex.rar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {


    private SharedPreferences sharedPreferences;

    private final Handler handler = new Handler();

    private static final int RED = Color.parseColor("#cc3739");

    private static final int RED_PRESSED = Color.parseColor("#ac2c2e");

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout layout = new LinearLayout(this);

        // set a global background color

        Resources res = getResources();

        layout.setBackgroundDrawable(res.getDrawable(

                res.getIdentifier("splashscreen_bg","drawable", getPackageName())));

        layout.setLayoutParams(new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));

        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setGravity(Gravity.BOTTOM);

        // define start button

        Button buttonStart = new Button(this);

        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(400, 120);

        btnParam.setMargins(15, 15, 15, 15);

        btnParam.gravity = Gravity.CENTER;

        buttonStart.setLayoutParams(btnParam);

        buttonStart.setTextSize(14);

        //button colors

        buttonStart.setText("START");

        buttonStart.setTextColor(Color.parseColor("#FFFFFF"));

        buttonStart.setGravity(Gravity.CENTER);

        buttonStart.setBackgroundDrawable(makeSelector());

        // define the terms of service text area+

        // it sets the color, enables clickable an underline for better design

        final TextView textView = new TextView(this);

        LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.WRAP_CONTENT);



        headParam.setMargins(15, 15, 15, 15);

        textView.setLayoutParams(headParam);

        textView.setPadding(0, 10, 0, 10);

        textView.setTextColor(RED);

        textView.setTextSize(12);

        textView.setGravity(Gravity.CENTER);



        Spannable wordtoSpan = new SpannableString("By proceeding, you agree to the Terms of Service");

        wordtoSpan.setSpan(new UnderlineSpan(), 0, wordtoSpan.length(), 0);

        textView.setText(wordtoSpan);

        textView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                //when the terms of service text is clicked, open the link in the browser

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(

                        "https://policy.example/"));

                startActivity(browserIntent);

            }

        });



        buttonStart.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                // when the button is clicked, user navigates to App (remove Splashscreen)

                startMainActivity();

            }

        });



        if (sharedPreferences.getBoolean("is_agreed_policy", false)) {

            //user already agreed, display Splash for 2 sec, navigate to App and cancel Splash

            handler.postDelayed(new Runnable() {

                @Override

                public void run() {

                    startMainActivity();

                }

            }, 2000);

        } else {

            //user didnt agree, add buttonStart and textView to the layout

            layout.addView(buttonStart, 0);

            layout.addView(textView, 1);



        }

        //append layout to contentview

        setContentView(layout);



    }



    @Override

    protected void onDestroy() {

        // the delayed start does not outlive a splash that was left or recreated

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();

    }



    // make a selector to switch the button color between normal and pressed state

    public static StateListDrawable makeSelector() {

        StateListDrawable res = new StateListDrawable();

        res.setExitFadeDuration(400);

        res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(RED_PRESSED));

        res.addState(new int[]{}, new ColorDrawable(RED));

        return res;

    }



    //save the indication if user agreed to Terms of Service, start MainActivity and end Splash

    private void startMainActivity() {



        // Save agreement to shared preferences

        sharedPreferences.edit().putBoolean("is_agreed_policy", true).apply();



        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);



        // Present MainActivity (remove Splashscreen)

        SplashActivity.this.startActivity(mainIntent);

        SplashActivity.this.finish();

    }



}
