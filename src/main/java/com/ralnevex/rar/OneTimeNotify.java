/*
 * Shows a notice once, for now only the external card read-only message, with a "do not show
 * again" checkbox. show builds the HTML message and starts this activity with request code 28, but
 * only while KEY_DONE_EXT_CARD is false. onCreate renders the message and syncs the two preference
 * keys with the checkbox.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rartool.superextract.R;

public class OneTimeNotify extends AppCompatActivity
{
  /**
   * The flag show checks before opening the notice.
   */
  static final String KEY_DONE_EXT_CARD = "one_time_notify_done_extcard";
  /**
   * The checkbox's last value, kept so it survives between displays; it defaults to true.
   */
  static final String KEY_STATE_EXT_CARD = "one_time_notify_state_extcard";

  enum MsgType
  {
    EXTERNAL_CARD
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_one_time_notify);
    Intent intent = getIntent();
    setTitle(intent.getStringExtra("notifytitle"));
    String msg = intent.getStringExtra("notifymsg");
    TextView info = (TextView) findViewById(R.id.onetimenotify_info);
    info.setText(Html.fromHtml(msg));
    SharedPreferences prefs = SystemF.getSharedPref();
    // Copied into the done flag as soon as the notice opens. The first display (state defaults to
    // true) therefore marks it done, while a state left false by unchecking lets it show again
    // next time.
    boolean flag_value = prefs.getBoolean(KEY_STATE_EXT_CARD, true);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(KEY_DONE_EXT_CARD, flag_value);
    editor.apply();
    final CheckBox box = (CheckBox) findViewById(R.id.onetimenotify_notshowagain);
    box.setChecked(flag_value);
    // Both keys change together, so unchecking sets done to false and the notice returns on the
    // next show call.
    box.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        boolean state = box.isChecked();
        editor.putBoolean(KEY_DONE_EXT_CARD, state);
        editor.putBoolean(KEY_STATE_EXT_CARD, state);
        editor.apply();
      }
    });
  }

  public void btnok_clicked(View view)
  {
    setResult(Activity.RESULT_OK);
    finish();
  }

  public void btnhelp_clicked(View view)
  {
    // The topic comes from the extra show put in the intent.
    String topic = getIntent().getStringExtra("helptopic");
    Intent i = new Intent(OneTimeNotify.this, Help.class);
    i.putExtra("helptopic", topic);
    startActivity(i);
  }

  /**
   * The message is HTML: the external card path in a bold, indented paragraph, followed by the
   * further info strings.
   */
  public static void show(Activity activity, MsgType type)
  {
    if (type == MsgType.EXTERNAL_CARD) {
      boolean msg_shown = SystemF.getSharedPref().getBoolean(KEY_DONE_EXT_CARD, false);
      if (!msg_shown) {
        Intent i = new Intent(activity, OneTimeNotify.class);
        String ro_path = String.format(StrF.st(R.string.extcard_ro_info1),
          "<p>&emsp;<b>"+ExternalCard.getPath(true)+"</b></p>");
        ro_path = ro_path+" "+StrF.st(R.string.extcard_ro_info2);
        ro_path += "<br><br>" + StrF.st(R.string.extcard_ro_info4)+" "+StrF.st(R.string.extcard_ro_info5);
        i.putExtra("notifymsg",  ro_path);
        i.putExtra("notifytitle", StrF.st(R.string.extcard_title));
        i.putExtra("notifykey", KEY_DONE_EXT_CARD);
        i.putExtra("helptopic", "external_sdcard.html");
        activity.startActivityForResult(i, 28);
      }
    }
  }
}
