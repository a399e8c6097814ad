package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Retained fragment running one archive command on a worker thread. It outlives the progress
 * screen on rotation and keeps the state that screen shows.
 */
public class BackgroundFragment extends Fragment {
  volatile BackgroundCommand hostActivity;
  BckTask bckTask=new BckTask();
  BackgroundAPI api;
  long startTime;
  int cmdOp;
  RarJni.LibCmdData cmdData;
  final ArrayList<ListItem> listResult=new ArrayList<ListItem>();
  final InfoArchive.ArcInfo arcInfo=new InfoArchive.ArcInfo();
  final ArrayList<String> msgList=new ArrayList<String>();
  final ArrayList<Integer> msgCodes=new ArrayList<Integer>();
  int errCount;
  final CharSequence[] texts=new CharSequence[BackgroundCommand.textIds.length];
  volatile int rarx=2;
  volatile boolean done;
  private volatile boolean cancelled;

  class BckTask implements Runnable {
    volatile int percent;

    void totalProgress(int percent) {
      this.percent=percent;
    }

    @Override
    public void run() {
      api.wakeLockAcquire();
      try {
        rarx=RarJni.libRunCommand(cmdOp, cmdData, api, listResult, arcInfo);
      } finally {
        api.wakeLockRelease();
        api.clean();
        done=true;
        // Goes to the screen attached when it runs; a screen attached later sees done itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (hostActivity!=null)
              hostActivity.commandDone();
          }
        });
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    hostActivity=(BackgroundCommand)activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    hostActivity=null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    cmdOp=getArguments().getInt("cmdoptype");
    cmdData=(RarJni.LibCmdData)getArguments().getSerializable("cmddata");
    if (cmdData==null)
      cmdData=new RarJni.LibCmdData();
    api=new BackgroundAPI(this);
    startTime=System.currentTimeMillis();
    new Thread(bckTask,"BackgroundCommand").start();
  }

  public boolean isCancelled() {
    return cancelled;
  }

  void cancel() {
    cancelled=true;
  }

  // Dialogs are started by the activity, so their answers reach BackgroundAPI through it, also
  // after a rotation.
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    if (hostActivity!=null)
      hostActivity.startActivityForResult(intent, requestCode);
    else
      api.postResult("C");
  }
}
