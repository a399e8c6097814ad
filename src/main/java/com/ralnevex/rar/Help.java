/*
 * Shows one help page from the app's assets as formatted text, starting from the contents page
 * when the caller names no topic. The page's HTML is converted to styled text, and each link in it
 * is rewired to open a new Help screen for the linked topic. A topic that cannot be read falls
 * back to the contents page.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Shows the help page "helptopic" (a file in assets/help), contents.html if none is given.
// Links between pages open the linked page.
public class Help extends AppCompatActivity
{
  static final String CONTENTS = "contents.html";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    setTitle(R.string.scr_help_title);
    String topic = getIntent().getStringExtra("helptopic");
    if (topic == null)
      topic = CONTENTS;
    SpannableString text = new SpannableString(Html.fromHtml(readTopic(topic)));
    // The spans are listed before any are removed, so taking the links out inside the loop does
    // not change what is iterated.
    for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
      int start = text.getSpanStart(link), end = text.getSpanEnd(link);
      text.removeSpan(link);
      // The link is swapped for a span that starts this activity again with the link's URL as the
      // topic, so a link opens another help page in the app instead of being handed to the
      // platform as a URL to view.
      text.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(Help.this, Help.class);
          i.putExtra("helptopic", link.getURL());
          startActivity(i);
        }
      }, start, end, 0);
    }
    TextView tv = (TextView) findViewById(R.id.help_text);
    tv.setText(text);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
  }

  // Page text; the contents page when the topic has no page.
  private String readTopic(String topic)
  {
    try {
      InputStream is = getAssets().open("help/" + topic);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // read returns -1 at the end of the stream, which ends the loop.
      for (int n; (n = is.read(buf)) > 0; )
        out.write(buf, 0, n);
      is.close();
      return out.toString("UTF-8");
    } catch (IOException e) {
      // The recursion stops after one step: a missing topic retries with contents.html, and if
      // that fails too the page is left empty.
      return topic.equals(CONTENTS) ? "" : readTopic(CONTENTS);
    }
  }
}
