package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.util.ArrayList;

/**
 * Progress screen of an archive command. Extras: "cmdoptype" (1 add, 2 extract, 3 test, 4 delete,
 * 5 list, 6 repair, 7 benchmark) and "cmddata" (RarJni.LibCmdData). The command runs in the
 * retained BackgroundFragment, so it survives a rotation.
 */
public class BackgroundCommand extends AppCompatActivity implements DlgFragment.DlgCallback {
  BackgroundFragment fragment;
  ArrayAdapter<String> msgAdapter;
  int cmdOp;
  boolean cmdDone;
  // Texts set by BackgroundAPI, kept in the fragment for a recreated screen.
  static final int[] textIds={R.id.bckcmd_subtitle, R.id.bckcmd_filename, R.id.bckcmd_curspeed,
    R.id.bckcmd_resspeed, R.id.bckcmd_elapsedtime, R.id.bckcmd_processed, R.id.bckcmd_errors};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SystemF.setTheme(this,0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_background_command);

    cmdOp=getIntent().getIntExtra("cmdoptype",0);
    if (cmdOp==7) {
      findViewById(R.id.bckcmd_benchmark).setVisibility(View.VISIBLE);
      setTitle(R.string.bck_benchmark);
    }
    if (savedInstanceState!=null)
      setTitle(savedInstanceState.getCharSequence("title"));

    FragmentManager fm=getSupportFragmentManager();
    fragment=(BackgroundFragment)fm.findFragmentByTag("BackgroundFragment");
    if (fragment==null) {
      fragment=new BackgroundFragment();
      Bundle args=new Bundle();
      args.putInt("cmdoptype",cmdOp);
      args.putSerializable("cmddata",getIntent().getSerializableExtra("cmddata"));
      fragment.setArguments(args);
      fm.beginTransaction().add(fragment,"BackgroundFragment").commit();
    }

    msgAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,fragment.msgList);
    ((ListView)findViewById(R.id.bckcmd_messages)).setAdapter(msgAdapter);
    // A recreated screen shows what the running command showed before.
    for (int i=0;i<textIds.length;i++)
      if (fragment.texts[i]!=null)
        ((TextView)findViewById(textIds[i])).setText(fragment.texts[i]);
    ((ProgressBar)findViewById(R.id.bckcmd_progress)).setProgress(fragment.bckTask.percent);
    if (fragment.done && savedInstanceState!=null)
      commandDone();
  }

  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    state.putCharSequence("title",getTitle());
  }

  // Called on the worker thread.
  void notifyProgress(final int max, final int percent) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ProgressBar bar=(ProgressBar)findViewById(R.id.bckcmd_progress);
        bar.setMax(max);
        bar.setProgress(percent);
      }
    });
  }

  // The texts were changed: keep them for a recreated screen.
  void notifyUpdate() {
    for (int i=0;i<textIds.length;i++)
      fragment.texts[i]=((TextView)findViewById(textIds[i])).getText();
  }

  // Code -1 is a header line with the archive name.
  void addMessage(int code, ArrayList<String> msgList, ArrayList<Integer> msgCodes, String text, boolean err) {
    msgList.add(text);
    msgCodes.add(code);
    if (err)
      fragment.errCount++;
    msgAdapter.notifyDataSetChanged();
  }

  // The command has ended. The screen stays open for errors, test results and the benchmark.
  void commandDone() {
    if (cmdDone)
      return;
    cmdDone=true;
    if (fragment.isCancelled() || cmdOp!=3 && cmdOp!=7 && fragment.errCount==0) {
      returnResult();
      return;
    }
    ProgressBar bar=(ProgressBar)findViewById(R.id.bckcmd_progress);
    if (fragment.rarx==0)
      bar.setProgress(bar.getMax());
    ((Button)findViewById(R.id.bckcmd_cancel)).setText(R.string.bck_close);
  }

  private void returnResult() {
    int rarx=fragment.rarx;
    RarJni.LibCmdData data=fragment.cmdData;
    Intent intent=new Intent();
    switch (cmdOp) {
      case 1: case 6:
        intent.putExtra("arcname",data.resultArcName!=null ? data.resultArcName:data.arcName);
        break;
      case 2:
        intent.putExtra("destpath",data.destPath);
        intent.putExtra("dispextr",data.displayExtracted);
        intent.putExtra("gotoname",fragment.api.firstExtracted);
        break;
      case 5:
        intent.putExtra("rarx",rarx);
        intent.putExtra("arcinfo",fragment.arcInfo);
        if (rarx==0)
          App.ctx().arcListResult=fragment.listResult;
        break;
    }
    // Opening an archive reports its failures through "rarx", so only cancelling is RESULT_CANCELED.
    boolean ok=cmdOp==5 ? rarx!=255 : rarx==0 && !fragment.isCancelled();
    setResult(ok ? RESULT_OK:RESULT_CANCELED,intent);
    finish();
  }

  // Cancels the running command; once it has ended, closes the screen.
  public void btncancel_clicked(View view) {
    if (cmdDone)
      returnResult();
    else {
      fragment.cancel();
      view=findViewById(R.id.bckcmd_cancel);
      view.setEnabled(false);
    }
  }

  @Override
  public void onBackPressed() {
    btncancel_clicked(null);
  }

  @Override
  public void onDlgClick(int dialogId, int which) {
    fragment.api.onDlgClick(dialogId,which);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode,resultCode,data);
    fragment.api.onActivityResult(requestCode,resultCode,data);
  }
}
