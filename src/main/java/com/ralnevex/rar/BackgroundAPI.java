/*
 * Connects a background archive command to the screen of its host activity. The worker thread
 * reports progress, file names, messages and events, and each update is posted to the UI thread
 * through runOnUiThread. Questions such as replace, password or volume prompts start an activity
 * or a dialog, then block the worker on a bounded queue until onActivityResult or onDlgClick posts
 * an answer string. While the worker waits for a reply, or for the activity to reattach, any held
 * partial wake lock is released and then taken again.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

@SuppressWarnings("deprecation")
public class BackgroundAPI {
  BackgroundFragment host;
  /**
   * Answers from UI callbacks arrive here; queueTake keeps only the first one and clears the rest.
   */
  final ArrayBlockingQueue queue=new ArrayBlockingQueue(20);
  /**
   * lastMsgArcName starts as an empty string, so the equals check in addMessage never runs on
   * null.
   */
  String curArcName, firstExtracted, savedTitle, lastMsgArcName="";
  /**
   * currentCommand holds the letter code set by startArchiveTitle; totalProgress compares it with
   * 'A'.
   */
  int totalArcNumber, msgArcNameCount, currentCommand;
  PowerManager.WakeLock wakeLock;
  /**
   * When groupTotalAddSize is nonzero during an add command, progress is measured against these
   * group totals instead of the per-archive values.
   */
  long groupTotalAddSize,groupProcessedAddSize; // Used in grouped add command.
  /**
   * Filled by onActivityResult for password requests and read by getPassword; clean zeroes it.
   */
  private char pswResult[];
  /**
   * Both flags stay set for the life of this object, so once chosen, later askReplace calls return
   * at once without a dialog.
   */
  private boolean cancelAll, autorenameAll;

  BackgroundAPI(BackgroundFragment fragment) {
    host=fragment;
  }

  /**
   * put blocks while the queue already holds 20 items; an interrupt drops the result silently.
   */
  void postResult(String result) {
    try {
      queue.put(result);
    } catch (InterruptedException e) {
    }
  }

  public void totalProgress(long processedTotal, long total) {
    if (host.hostActivity==null)
      return;
    if (groupTotalAddSize!=0 && currentCommand=='A') { // Add command.
      total=groupTotalAddSize;
      processedTotal+=groupProcessedAddSize;
    }
    if (processedTotal>total)
      processedTotal=total;
    // Avoiding integer over/underflows in very large arcs.
    while ( processedTotal>256*1024*1024 || total>256*1024*1024 ) {
      processedTotal/=4*1024;
      total/=4*1024;
    }
    int percent=MixF.toPercent(processedTotal,total);
    host.bckTask.totalProgress(percent);
    // hostActivity is checked again because the activity can detach while the worker thread runs.
    if (host.hostActivity != null) {
      host.hostActivity.notifyProgress(100, percent);
    }
  }

  /**
   * On error, only the errors field is set to a bold "yes". Otherwise the method shows speeds, the
   * elapsed time and the processed amount, converted from bytes to MiB by dividing by 1048576.
   */
  public void benchmarkProgress(final long dataRead,final long speed,final long result,final boolean error) {
    if (host.hostActivity==null)
      return;
      host.hostActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (error) {
            TextView err=(TextView)host.hostActivity.findViewById(R.id.bckcmd_errors);
            err.setTypeface(null,Typeface.BOLD);
            err.setText(StrF.st(R.string.yes));
          } else {
            if (speed > 0) {
              ((TextView) host.hostActivity.findViewById(R.id.bckcmd_curspeed)).setText(StrF.spaceFormat(speed));
              if (result>0) {
                TextView tv=(TextView)host.hostActivity.findViewById(R.id.bckcmd_resspeed);
                tv.setTypeface(null,Typeface.BOLD);
                tv.setText(StrF.spaceFormat(result));
              }
            }
            ((TextView) host.hostActivity.findViewById(R.id.bckcmd_elapsedtime)).setText(getElapsedTime());
            ((TextView) host.hostActivity.findViewById(R.id.bckcmd_processed)).setText(StrF.spaceFormat(dataRead / 1048576));
            host.hostActivity.notifyUpdate();
          }
        }
      });
  }

  /**
   * Counts from host.startTime and does not wrap hours; for example, 3725 seconds gives 01:02:05.
   */
  String getElapsedTime() {
    long totalSeconds=(System.currentTimeMillis()-host.startTime)/1000;
    long seconds=totalSeconds%60, minutes=(totalSeconds%3600)/60, hours=totalSeconds/3600;
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
  }

  /**
   * Blocks the worker thread until a UI answer arrives. If the wait is interrupted, the result
   * stays "C" and callers treat it as a cancel. The wake lock is dropped during the wait so the
   * device can sleep while the user decides.
   */
  String queueTake() {
    boolean isHeld=wakeLock!=null && wakeLock.isHeld();
    if (isHeld)
      wakeLockRelease();
    String result="C";
    try {
      result=(String)queue.take();
    } catch (InterruptedException e) {
    }
    queue.clear();  //Flushing extra messages.
    if (isHeld)
      wakeLockAcquire();
    return result;
  }

  /**
   * Returns "C" at once if the task is cancelled. Otherwise it waits for an attached activity,
   * launches the intent from the UI thread and blocks until onActivityResult posts the matching
   * answer.
   */
  private String intentToString(final Intent intent,final int requestCode) {
    if (host.isCancelled())
      return "C";
    waitIfInBackground();
    host.hostActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        host.startActivityForResult(intent ,requestCode);
      } });
    return queueTake();
  }

  /**
   * The dialog result uses request code 9. The "all" answers are remembered, either in
   * cmdData.overwriteMode or in the sticky flags, so later conflicts skip the dialog.
   */
  public String askReplace(String path, long size, long mtime, boolean isDirectory) {
    if (autorenameAll)
      return AskReplace.RENAME_AUTO;
    if (cancelAll)
      return AskReplace.CANCEL;
    Intent intent=new Intent(host.hostActivity ,AskReplace.class);
    intent.putExtra("fname",path);
    intent.putExtra("fsize",size);
    intent.putExtra("fmtime",mtime);
    intent.putExtra("fnoren",isDirectory);

    String result=intentToString(intent,9);
    if (result.equals(AskReplace.REPLACE_ALL))
      host.cmdData.overwriteMode = 'Y'; // Overwrite all.
    if (result.equals(AskReplace.SKIP_ALL))
      host.cmdData.overwriteMode = 'N'; // Skip all.
    if (result.equals(AskReplace.RENAME_AUTO))
      autorenameAll = true;
    if (result.equals(AskReplace.CANCEL))
      cancelAll = true;
    return result;
  }

  /**
   * Request code 11 is matched in onActivityResult.
   */
  public String askCreateVolume(String arcName, long volSize) {
    Intent intent=new Intent(host.hostActivity ,AskCreateVolume.class);
    intent.putExtra("arcname",arcName);
    intent.putExtra("volsize",volSize);
    return intentToString(intent,11);
  }

  /**
   * Request code 12 is matched in onActivityResult.
   */
  public String askNextVolume(String arcName) {
    Intent intent=new Intent(host.hostActivity ,AskNextVolume.class);
    intent.putExtra("arcname",arcName);
    return intentToString(intent,12);
  }

  /**
   * For a file password with an empty path, the cache is searched under the current archive name.
   * Cached and entered passwords are copied up to the shorter length, so extra chars in the
   * caller's buffer stay as they were. The method returns false only when the dialog is cancelled.
   * Only archive passwords are added to the cache, under path, for 60000 ms.
   */
  boolean getPassword(Def.UIPASSWORD_TYPE passwordType, String path, char[] password) {
    boolean replaceCurArc=(passwordType==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE && path.isEmpty() && curArcName!=null );
    if (passwordType==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE || passwordType==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE) { //Getting the password from cache.
      char[] cachePassword=PasswordCache.getInstance().getPassword(replaceCurArc? curArcName:path);
      if (cachePassword!=null) {
        System.arraycopy(cachePassword,0,password, 0, Math.min(cachePassword.length,password.length));
        return true;
      }
    }
    Intent intent=new Intent(host.hostActivity ,GetPassword.class);
    intent.putExtra("cmdoptype", 2);
    intent.putExtra("pswtype", passwordType.ordinal());
    intent.putExtra("arcname",curArcName);
    intent.putExtra("fname",path);

    if (intentToString(intent,10).equals("C") )
      return false; // Canceled

    System.arraycopy(pswResult, 0, password, 0, Math.min(pswResult.length,password.length));
    if (passwordType==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE) {  // Adding the password to cache.
      final long lifeTime=60000L;  // One minute.
      PasswordCache.getInstance().addPassword(path, pswResult, lifeTime);
    }
    return true;
  }

  /**
   * Records the first file name seen during extraction. The return value is false once the task is
   * cancelled, which lets the caller stop, and this holds even when no activity is attached.
   */
  public boolean startFileProcess(final String filename, final int msgID) {
    if (firstExtracted==null && msgID==R.string.extracting)
      firstExtracted=filename;
    if (host.hostActivity==null)
      return !host.isCancelled();
    host.hostActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ((TextView) host.hostActivity.findViewById(R.id.bckcmd_subtitle)).setText(msgID);
        ((TextView) host.hostActivity.findViewById(R.id.bckcmd_filename)).setText(filename);
        host.hostActivity.notifyUpdate();
      }
    });
    return !host.isCancelled();
  }

  /**
   * currentCommand is stored before the activity check so that progress scaling still works in the
   * background. An unknown code leaves the prefix empty.
   */
  public void startArchiveTitle(int command, final String filename) {
    currentCommand=command;
    String prefix="";
    if (host.hostActivity==null)
      return;
    // Command codes are ASCII letters: 'A'dd, 'D'elete, e'X'tract, 'U'pdate, 'T'est.
    switch (command) {
      case 'A':  prefix=StrF.st(R.string.creating);  break;
      case 'D':  prefix=StrF.st( filename.isEmpty()? R.string.deleting :R.string.deleting_from);  break;
      case 'X':  prefix=StrF.st(R.string.extracting_from);  break;
      case 'U':  prefix=StrF.st(R.string.updating);  break;
      case 'T':  prefix=StrF.st(R.string.testing);  break;
    }
    final String title=prefix;
    host.hostActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The activity may detach before this runnable runs, so it is checked again here.
        if (host.hostActivity!=null)
          host.hostActivity.setTitle(title+" "+PathF.pointToName(filename));
      }
    });
  }

  /**
   * Polls every 500 ms until an activity is attached; a held wake lock is released during the wait
   * and taken again afterwards.
   */
  public void waitIfInBackground() {
    if (host.hostActivity==null) {
      boolean isHeld=wakeLock!=null && wakeLock.isHeld();
      if (isHeld)
        wakeLockRelease();
      while (host.hostActivity==null){
        SystemClock.sleep(500);  // Waiting until host activity is not null.
      }
      if (isHeld)
        wakeLockAcquire();
    }
  }

  public void addMessage(final int code, final String text, final boolean err) {
    if (host.isCancelled())
      return;
    waitIfInBackground();
    // The archive name is copied now, so the runnable uses the value from the time of the call,
    // not a later one.
    final String curArcName=this.curArcName;

    host.hostActivity.runOnUiThread( new Runnable() {
      @Override
      public void run() {
        // With two or more archives, a header line with the archive name is added whenever the
        // name changes. Every header after the first is preceded by a blank line.
        if (totalArcNumber >=2 && curArcName!=null && !lastMsgArcName.equals(curArcName) ) {
          lastMsgArcName=curArcName;
          if (msgArcNameCount++>0)
            host.hostActivity.addMessage(-1, host.msgList, host.msgCodes,"",false);
          host.hostActivity.addMessage(-1, host.msgList, host.msgCodes,curArcName,false);
        }
        host.hostActivity.addMessage(code, host.msgList, host.msgCodes, text, err);
      } });
  }

  /**
   * The info dialog uses id 4. onDlgClick posts "Y" for that id, which releases the queueTake
   * below.
   */
  public void waitMessage(final String message) {
    if (host.isCancelled())
      return;
    waitIfInBackground();
    host.hostActivity.runOnUiThread(new Runnable() {  //Displaying an info dialog.
      @Override
      public void run() {
        DlgFragment.infoMsg(host.hostActivity, R.string.empty_string,message,4);
      } });
    queueTake();  //Waiting for user response for the info dialog.
  }

  public void eventMessage(final int eventID, final String info) {
    if (host.isCancelled())
      return;
    waitIfInBackground();
    host.hostActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Messages eventCode=Messages.getInstance().getItem(eventID);
        TextView subtitleView=(TextView) host.hostActivity.findViewById(R.id.bckcmd_subtitle);
        // The subtitle is saved when these start events arrive so that the matching end events can
        // restore it.
        if (eventCode==Messages.UIEVENT_FILESUMSTART ||
            eventCode==Messages.UIEVENT_PROTECTSTART ||
            eventCode==Messages.UIEVENT_RRTESTINGSTART )
          savedTitle=subtitleView.getText().toString();
        switch (eventCode) {
          case UIEVENT_PROTECTSTART: case UIEVENT_DELADDEDSTART: case UIEVENT_SEARCHDUPFILES:
          case UIEVENT_RRTESTINGSTART: case UIEVENT_FILESFOUND: case UIEVENT_FILESUMPROGRESS:
            subtitleView.setText(info);
            break;
          case UIEVENT_FILESUMEND: case UIEVENT_RRTESTINGEND: case UIEVENT_PROTECTEND:
            if (savedTitle!=null)
              subtitleView.setText(savedTitle);
          case UIEVENT_TESTADDEDSTART:
            savedTitle=host.hostActivity.getTitle().toString();
            break;
          case UIEVENT_TESTADDEDEND:
            host.hostActivity.setTitle(savedTitle);
            break;
          case UIEVENT_DELADDEDFILE:
            TextView fileNameView=(TextView) host.hostActivity.findViewById(R.id.bckcmd_filename);
            fileNameView.setText(info);
        }
      }
    });
  }


  /**
   * Only the info dialog from waitMessage, id 4, answers through the queue.
   */
  public void onDlgClick(int id,int button) {
    if (id==4)
      postResult("Y");
  }

  /**
   * Any result other than RESULT_OK posts "C". Request codes outside 9 to 12 post nothing, which
   * would leave a waiting worker blocked.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)  {
    String resString="C";
    switch (requestCode) {
      case 9:   // Replace request.
      case 10:  // Password request.
      case 11:  // Create volume request.
      case 12:  // Next volume request.
        if (resultCode==Activity.RESULT_OK) {
          if (requestCode==10)
            pswResult= data.getCharArrayExtra("respsw");
          resString = data.getStringExtra("resstr");
          int remTime=data.getIntExtra("resrempsw", 0);  //Retrieving the remember time for associated with password.
          // A positive remember time keeps the entered password in the cache for that long.
          if (remTime>0 && pswResult!=null)
            PasswordCache.getInstance().remember(pswResult, remTime);
        }
        postResult(resString);
    }
  }

  /**
   * Zeroes the last entered password so its characters do not stay in memory.
   */
  public void clean() {
    if (pswResult!=null)
      Arrays.fill(pswResult,(char)0); // Cleaning.
  }
  /**
   * Any earlier lock is released first, so at most one is held. The lock is not reference counted,
   * so a single release frees it; a partial lock keeps the CPU running with the screen off.
   */
  public void wakeLockAcquire() {
    wakeLockRelease();
    wakeLock=((PowerManager)App.ctx().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"wake:com.rartool.superextract/BackgroundAPI");
    wakeLock.setReferenceCounted(false);
    wakeLock.acquire();
  }
  /**
   * Setting the field to null makes later isHeld checks see that no lock is held.
   */
  public void wakeLockRelease() {
    if (wakeLock!=null) {
      wakeLock.release();
      wakeLock=null;
    }
  }
}
