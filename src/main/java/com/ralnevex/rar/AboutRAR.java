package com.ralnevex.rar;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.rartool.superextract.R;

public class AboutRAR extends AppCompatActivity {
  int clickCount = 0; // Mouse clicks on icon, to push its easter egg occasionaly.

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so the views are inflated with it.
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_about_rar);

    TextView abtVer=(TextView)findViewById(R.id.about_rar_version);
    String AppName=StrF.st(R.string.app_name);
    try {
      PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(),0);
      // If the package lookup fails, only the bare app name is shown.
      AppName+=" "+pinfo.versionName;
    } catch(PackageManager.NameNotFoundException e) {
      // Just in case.
    }

    // e.g. versionName 6.0beta.build2 becomes 6.0 followed by the localized beta word, the
    // localized build word between spaces, then 2.
    abtVer.setText(
        AppName.replace("beta", StrF.st(R.string.about_beta))
               .replace(".build", " "+StrF.st(R.string.about_build)+" "));

    TextView abtCopy=(TextView)findViewById(R.id.about_rar_copyright);
    int LibYear=RarJni.libGetBuildYear();
    abtCopy.setText(String.format(StrF.st(R.string.about_rar_copyright),
      2014, LibYear));

    TextView abtTrns=(TextView)findViewById(R.id.about_translator);
    // Hide the translator line if the string is empty or still has the default placeholder.
    String trans=StrF.st(R.string.about_translator);
    if (trans.contains("your_name") || trans.isEmpty())
      abtTrns.setVisibility(View.GONE);
    else
      abtTrns.setText(trans);

    findViewById(R.id.about_logo).setOnClickListener(new View.OnClickListener() {
      @Override  public void onClick(View v) {
        Animation ani=AnimationUtils.loadAnimation(AboutRAR.this,R.anim.about_logo);
        // clickCount++ yields the old value, so taps 3, 6, 9 and so on animate the whole content
        // view instead of the logo.
        v=clickCount++%3==2 ? findViewById(android.R.id.content) : v;
        v.startAnimation(ani);
      }
    });
 }


  public void btnok_clicked(View v) {
    setResult(RESULT_OK, new Intent());
    finish();
 }
}
