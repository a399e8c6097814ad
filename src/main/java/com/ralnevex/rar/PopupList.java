/*
 * Shows a list of strings with optional icons and returns the one the user taps, then closes. A
 * help button opens the given help topic and is hidden when no topic is passed.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.util.ArrayList;

// List of strings with icons to pick one from: "strlist", "intlist" (icon resources, optional),
// "popuptitle", "helptopic" (optional). The chosen string is returned as "resstr".
public class PopupList extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_popup_list);

    Intent intent=getIntent();
    String title=intent.getStringExtra("popuptitle");
    if (title!=null)
      setTitle(title);
    if (intent.getStringExtra("helptopic")==null)
      findViewById(R.id.popup_help).setVisibility(View.GONE);

    // The adapter shows strList, so a clicked position indexes the same list when the result is
    // built.
    final ArrayList<String> strList=intent.getStringArrayListExtra("strlist");
    final ArrayList<Integer> intList=intent.getIntegerArrayListExtra("intlist");
    ListView lv=(ListView)findViewById(R.id.popup_list);
    lv.setAdapter(new ArrayAdapter<String>(this,R.layout.listview_popup,strList)
    {
      @Override
      public View getView(int position,View convertView,ViewGroup parent)
      {
        // The row layout's root must be a TextView, because the view the base adapter makes is
        // cast to one.
        TextView tv=(TextView)super.getView(position,convertView,parent);
        // Icon 0 means no drawable, so a missing intlist or one shorter than the strings leaves
        // those rows without an icon.
        int icon=intList!=null && position<intList.size() ? intList.get(position):0;
        // The icon goes to the left of the text.
        tv.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
        return tv;
      }
    });
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent,View view,int position,long id)
      {
        Intent result=new Intent();
        // The text of the row is returned rather than its position, so the caller compares the
        // string.
        result.putExtra("resstr",strList.get(position));
        setResult(RESULT_OK,result);
        finish();
      }
    });
  }

  public void btnhelp_clicked(View view)
  {
    Intent intent=new Intent(this,Help.class);
    // The topic is passed on as received; the button is visible only when it is not null.
    intent.putExtra("helptopic",getIntent().getStringExtra("helptopic"));
    startActivity(intent);
  }
}
