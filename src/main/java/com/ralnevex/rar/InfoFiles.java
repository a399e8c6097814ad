/*
 * Shows the file count, folder count and total size of a set of selected paths, and lists a
 * checksum for each file they contain. showInfo starts the screen with the paths. onCreate finds
 * or creates a retained TaskFragment, which keeps the tasks, the file list and the totals when the
 * activity is recreated. InfoTask walks the paths into hashItems and the totals, then enables the
 * algorithm buttons. Each algorithm press runs a HashTask that fills in the hashes, and the
 * results can be copied or saved. Back, close or an outside touch first stops running work, and
 * doClose returns any saved file name.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class InfoFiles extends AppCompatActivity
{
  /**
   * Counts back presses, close clicks and outside touches; the second of these finishes the screen
   * even while tasks still run.
   */
  int cancelCount;
  /**
   * Path of the last saved checksum list; it survives recreation through the saved state and is
   * returned by doClose.
   */
  String savedName;
  TaskFragment retainedFragment;

  /**
   * An empty selection only shows a toast; otherwise the caller receives the result under request
   * code 25.
   */
  public static void showInfo(Activity act, String selNames[])
  {
    if (selNames.length == 0)
      Toast.makeText(act, R.string.no_files_selected,
          Toast.LENGTH_SHORT).show();
    else
    {
      Intent intent = new Intent(act, InfoFiles.class);
      intent.putExtra("selnames", selNames);
      act.startActivityForResult(intent, 25);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_files);
    getSupportActionBar().setDisplayShowHomeEnabled(false);

    // Restores the saved list name after recreation, so doClose can still report it.
    if (savedInstanceState != null)
      savedName=savedInstanceState.getString("savedName");

    String selNames[]=getIntent().getStringArrayExtra("selnames");
    EditText et=(EditText)findViewById(R.id.info_file_pathname);
    // A single selection puts its name in the title and its full path in the field; with several
    // paths the field is hidden.
    if (selNames.length == 1)
    {
      setTitle(PathF.pointToName(selNames[0]));
      et.setText(selNames[0]);
    }
    else
      et.setVisibility(View.GONE);

    // Find the retained fragment on activity restarts.
    FragmentManager fm = getSupportFragmentManager();
    // The tag is shared with the add below; a fragment found here already holds its arguments and
    // running tasks, so nothing is passed to it again.
    retainedFragment = (TaskFragment) fm.findFragmentByTag("InfoFragment");
 
    // Create new fragment if it doesn't already exist.
    if (retainedFragment == null)
    {
      retainedFragment=new TaskFragment();
      // Give away arguments to the fragment.
      Bundle args = new Bundle();
      args.putStringArray("selnames", selNames);
      retainedFragment.setArguments(args);
      // The fragment is added without a container, so it draws no view of its own and works on the
      // activity's views.
      fm.beginTransaction().add(retainedFragment, "InfoFragment").commit();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle state)
  {
    super.onSaveInstanceState(state);
    state.putString("savedName",savedName);
  }

  @Override
  public void onBackPressed()
  {
    // The first press goes to the fragment, which cancels running tasks or closes at once; a
    // second press finishes through super.
    retainedFragment.cancel();
    cancelCount++;
    if (cancelCount > 1)
      super.onBackPressed();
  }

  public void btnclose_clicked(View v)
  {
    retainedFragment.cancel();
    cancelCount++;
    if (cancelCount > 1)
      finish();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean res = true;
    // Only the first touch outside of the window cancels running tasks.
    if (event.getAction() == MotionEvent.ACTION_OUTSIDE && ++cancelCount == 1)
      retainedFragment.cancel();
    else
      res = super.onTouchEvent(event);
    return res;
  }

  /**
   * Always reports RESULT_OK; "fname" is added only once a checksum list has been saved.
   */
  void doClose()
  {
    Intent intent = new Intent();
    if (savedName != null)
      intent.putExtra("fname", savedName);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Joins the names with newlines and no trailing newline, so ["a","b"] becomes "a\nb".
   */
  public void btn_copy_names_clicked(View view)
  {
    String selNames[] = getIntent().getStringArrayExtra("selnames");
    String namesList = "";
    for (String fileName : selNames)
    {
      if (!namesList.isEmpty())
        namesList += "\n";
      namesList += fileName;
    }
    SystemF.copyToClipboard(namesList);
    Toast.makeText(this, R.string.selected_names_copied, Toast.LENGTH_SHORT)
        .show();
  }

  public void btnhelp_clicked(View v)
  {
    Intent intent = new Intent(this, Help.class);
    intent.putExtra("helptopic", "info_files.html");
    startActivity(intent);
  }

  // Retained fragment running the info and checksum tasks.
  public static class TaskFragment extends Fragment implements View.OnClickListener
  {
    /**
     * Set in onAttach and cleared in onDetach; the tasks check it before touching views, since a
     * task can finish while no activity is attached.
     */
    String[] selNames;
    InfoFiles hostActivity;

    private InfoTask infoTask;
    private HashTask hashTask;
    /**
     * View id of the algorithm button pressed last; the background loop of HashTask and the
     * suggested save name both read it.
     */
    int hashButton;

    /**
     * Filled with absolute file paths by InfoTask, files only; HashTask locks it while clearing or
     * writing hashes.
     */
    ArrayList<HashItem> hashItems;
    HashListAdapter listAdapter;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * Written by InfoTask; HashTask divides by totalSize to get progress.
     */
    long totalSize;
    long fileCount;
    long folderCount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);

      // Retain this fragment through orientation changes.
      setRetainInstance(true);
      
      // onAttach runs before onCreate, so hostActivity is set, and the activity has already set
      // its layout, so the buttons below exist.
      selNames=getArguments().getStringArray("selnames");

      // Every action button starts disabled; InfoTask enables the algorithms once a file is found,
      // and a finished HashTask enables save and copy.
      int[] hashButtons=new int[] { 
              R.id.info_md5, R.id.info_sha1, R.id.info_sha256, 
              R.id.info_crc32, R.id.info_save, R.id.info_copy };
      for (int id:hashButtons)
        hostActivity.findViewById(id).setEnabled(false);

      hashItems = new ArrayList<HashItem>();
      infoTask = new InfoTask();
      // A retained fragment is created once, so the size scan is not restarted on rotation.
      infoTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
      // Runs again for each new host activity, so the recreated buttons get this listener and the
      // list gets the surviving adapter and its row click listener.
      for (int id : new int[] { R.id.info_md5, R.id.info_sha1, R.id.info_sha256,
              R.id.info_crc32, R.id.info_save, R.id.info_copy }) 
        hostActivity.findViewById(id).setOnClickListener(this);

      // listAdapter stays null until the first HashTask, and then the new list view gets the old
      // adapter and row click listener.
      if (listAdapter != null)
      {
        ListView lv = (ListView) hostActivity.findViewById(R.id.info_checksum_list);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(itemClickListener);
      }

      return null;
    }

    @Override
    public void onAttach(Activity activity)
    {
      super.onAttach(activity);
      hostActivity = (InfoFiles) activity;
    }

    @Override
    public void onDetach()
    {
      super.onDetach();
      hostActivity = null;
    }

    void cancel()
    {
      // When either task is running, both get a cancel request without interrupt, and
      // HashTask.onCancelled then closes the screen; with nothing running the screen closes now.
      if (infoTask!=null && infoTask.getStatus() == AsyncTask.Status.RUNNING ||
          hashTask!=null && hashTask.getStatus() == AsyncTask.Status.RUNNING)
      {
        if (infoTask!=null)
          infoTask.cancel(false);
        if (hashTask!=null)
          hashTask.cancel(false);
      }
      else
        hostActivity.doClose();
    }

    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.info_md5:
        case R.id.info_sha1:
        case R.id.info_sha256:
        case R.id.info_crc32:
          // Set before the new run starts, since its background loop reads it; the older run is
          // cancelled, and its onCancelled leaves the screen open because hashTask no longer
          // refers to it.
          hashButton = v.getId();
          if (hashTask != null)
            hashTask.cancel(false);
          hashTask = new HashTask();
          hashTask.execute();
          break;
        case R.id.info_save:
          saveChecksumListStart();
          break;
        case R.id.info_copy:
          Toast.makeText(hostActivity, R.string.copied_to_clipboard,
              Toast.LENGTH_SHORT).show();
          SystemF.copyToClipboard(getChecksumList());
          break;
      }
    }

    /**
     * Builds one "hash  name" line per hashed file, with two spaces, naming each file relative to
     * the parent of the first selection; items without a hash are skipped. With a parent of
     * "/sdcard/dir" (11 chars), dirLength is 12, and "/sdcard/dir/sub/x" is written as "sub/x";
     * Math.min stops names shorter than the prefix from throwing.
     */
    private String getChecksumList()
    {
      String list = "";
      String par = PathF.removeNameFromPath(selNames[0]);
      int dirLength = par.length() + 1;

      for (HashItem ci : hashItems)
        if (ci.hash != null)
        {
          int nameLength = ci.name.length();
          String fileName = ci.name.substring(Math.min(nameLength, dirLength));
          list += ci.hash + "  " + fileName + "\n";
        }

      return (list);
    }

    /**
     * Opens the browser in save mode at the first selection's folder with a suggested name;
     * several paths with SHA-256 suggest "checksum_sha256.txt". The reply arrives in
     * onActivityResult under request code 3.
     */
    private void saveChecksumListStart()
    {
      Intent intent = new Intent(hostActivity, Browse.class);
      intent.putExtra("browsesavefile", true);
      intent.putExtra("browsetitle", R.string.save_file);
      intent.putExtra("browsesrc", PathF.removeNameFromPath(selNames[0]));
      String fileName = "";
      if (selNames.length == 1)
        fileName += PathF.setExt(PathF.pointToName(selNames[0]), null) + "_";
      else
        fileName += "checksum_";
      switch (hashButton)
      {
        case R.id.info_md5:
          fileName += "md5";
          break;
        case R.id.info_sha1:
          fileName += "sha1";
          break;
        case R.id.info_sha256:
          fileName += "sha256";
          break;
        case R.id.info_crc32:
          fileName += "crc32";
          break;
      }
      fileName += ".txt";
      intent.putExtra("fname", fileName);
      startActivityForResult(intent, 3);
    }

    /**
     * Writes the list as UTF-8, and only after the write succeeds records the name for doClose; a
     * failure shows an error dialog, and errors on close are ignored.
     */
    private void saveChecksumListComplete(String fileName)
    {
      File file = new File(fileName);
      OutputStream os = null;
      try
      {
        os = ExFile.getOutputStream(file);
        byte[] list = getChecksumList().getBytes(Charset.forName("UTF-8"));
        os.write(list);

        if (hostActivity != null)
          hostActivity.savedName = fileName;
      } catch (IOException e)
      {
        String msg = String.format(StrF.st(R.string.error_file_create),
            fileName);
        DlgFragment.infoMsg(hostActivity, R.string.error_title, msg, 4);
      } finally
      {
        if (os != null)
          try
          {
            os.close();
          } catch (IOException e)
          {}
      }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);

      switch (requestCode)
      {
        case 3: // Save checksum list file.
          if (resultCode == Activity.RESULT_OK)
          {
            // "browseres" carries the path chosen in the browser; a cancelled browse writes
            // nothing.
            String fileName = data.getStringExtra("browseres");
            saveChecksumListComplete(fileName);
          }
          break;
      }
    }

    // Structure used to store the list view item in AsyncTask.
    class HashItem
    {
      String name;
      String hash;
    }

    /**
     * Shows each name relative to the folder given to the constructor, as getChecksumList does,
     * and shows an empty value for files not hashed yet; each row is inflated anew.
     */
    class HashListAdapter extends ArrayAdapter
    {
      private Context context;
      private List objects;
      private int curDirLength;

      public HashListAdapter(Context context, List objects, String dir)
      {
        super(context, R.layout.listview_checksums, objects);
        this.context = context;
        this.objects = objects;
        curDirLength = dir.length() + 1;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        HashItem ci = (HashItem) objects.get(position);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.listview_checksums, parent, false);
        TextView v = (TextView) newView.findViewById(R.id.checksums_name);

        int nameLength = ci.name.length();
        v.setText(ci.name.substring(Math.min(nameLength, curDirLength)));

        v = (TextView) newView.findViewById(R.id.checksums_value);
        v.setText(ci.hash == null ? "" : ci.hash);

        return (newView);
      }
    }

    /**
     * Clears old hashes and rebinds the list on the UI thread, hashes every collected file in the
     * background, and updates the progress bar and list as it goes.
     */
    class HashTask extends AsyncTask<Void, Integer, Void>
    {
      // A file that could not be read keeps no hash; it is named when the run ends.
      String errorName;

      @Override
      protected void onPreExecute()
      {
        // Clearing under the lock keeps a run being replaced from writing a hash between the clear
        // and the new run.
        synchronized (hashItems)
        {
          int itemCount = hashItems.size();
          for (int i = 0; i < itemCount; i++)
          {
            HashItem item = hashItems.get(i);
            item.hash = null;
            hashItems.set(i, item);
          }
        }

        Button b;
        b = (Button) hostActivity.findViewById(R.id.info_save);
        b.setEnabled(false);
        b = (Button) hostActivity.findViewById(R.id.info_copy);
        b.setEnabled(false);

        final ListView lv = (ListView)hostActivity.findViewById(R.id.info_checksum_list);
        String dir=PathF.removeNameFromPath(selNames[0]);
        listAdapter = new HashListAdapter(hostActivity, hashItems, dir);
        lv.setAdapter(listAdapter);

        // The listener is kept in the fragment so onCreateView can reattach it after recreation;
        // tapping a row copies its hash if it has one.
        lv.setOnItemClickListener(itemClickListener = new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int pos,
              long id)
          {
            HashItem item = (HashItem)parent.getItemAtPosition(pos);
            if (item.hash != null)
            {
              Toast.makeText(hostActivity, R.string.copied_to_clipboard,
                  Toast.LENGTH_SHORT).show();
              SystemF.copyToClipboard(item.hash);
            }
          }
        });

        ProgressBar pb = (ProgressBar)hostActivity.findViewById(R.id.info_progress);
        pb.setProgress(0);
      }

      @Override
      protected Void doInBackground(Void... params)
      {
        // doneSize adds up bytes across all files, so progress covers the whole selection: 5 MB
        // read of a 20 MB total publishes 25.
        long doneSize=0;
        byte buf[]=new byte[32768];
        // The list no longer grows here, since algorithm buttons are enabled only after InfoTask
        // has finished adding items.
        int itemCount = hashItems.size();
        for (int i = 0; i < itemCount; i++)
        {
          if (isCancelled())
            break;
          HashItem item = hashItems.get(i);
          FileInputStream fis = null;
          try
          {
            fis = new FileInputStream(item.name);
            MessageDigest md=null;
            Checksum ck=null;
            try
            {
              switch(hashButton)
              {
                case R.id.info_md5:
                  md = MessageDigest.getInstance("MD5");
                  break;
                case R.id.info_sha1:
                  md = MessageDigest.getInstance("SHA-1");
                  break;
                case R.id.info_sha256:
                  md = MessageDigest.getInstance("SHA-256");
                  break;
                case R.id.info_crc32:
                  ck = new CRC32();
                  break;
              }
            } catch (NoSuchAlgorithmException e)
            {}
            // If the algorithm cannot be created, the file is skipped without a hash and without
            // being named as an error.
            if (md != null || ck != null)
            {
              int readCount=0;
              while (true)
              {
                int size=fis.read(buf);
                if (size <= 0)
                  break;
                if (ck != null)
                  ck.update(buf, 0, size);
                else
                  md.update(buf, 0, size);
                doneSize += size;
                if (isCancelled())
                  break;
                // Publishes once every 16 reads, about every 512 KiB with the 32 KiB buffer, so
                // the UI thread is not flooded.
                if (((++readCount)&0x0f)==0)
                  publishProgress((int) ((float) doneSize / totalSize
                      * 100));
              }
        
              // A cancelled run, stopped part way or replaced by a new run that clears the
              // items under the same lock, writes no hash.
              synchronized (hashItems)
              {
                if (!isCancelled())
                {
                  if (ck != null)
                    item.hash = String.format("%08x", ck.getValue());
                  else
                    item.hash = StrF.bytesToHex(md.digest());

                  hashItems.set(i, item);
                }
              }

              // Sent after every file, so small files that never reach 16 reads still refresh the
              // list.
              publishProgress((int)((float)doneSize / totalSize * 100));
            }
          } catch (IOException e)
          {
            // Only the last file that failed to read is kept, to be reported in onPostExecute;
            // other exceptions skip the file silently.
            errorName = item.name;
          } catch (Exception e)
          {
          }
          if (fis != null)
            try
            {
              fis.close();
            } catch (Exception e)
            {}
        }
        return null;
      }

      @Override
      protected void onProgressUpdate(Integer... values)
      {
        if (hostActivity != null)
        {
          ProgressBar pb = (ProgressBar)hostActivity.findViewById(R.id.info_progress);
          // Scales the percentage to the bar's range: with a max of 1000, 25 becomes 250.
          pb.setProgress(values[0] * pb.getMax() / 100);

          // Redraws the rows so hashes written in the background appear.
          listAdapter.notifyDataSetChanged();
        }
      }

      @Override
      protected void onCancelled()
      {
        // Cancellation from cancel() closes the screen once the task stops; a run replaced by
        // another algorithm's run is no longer hashTask and leaves the screen open.
        if (hostActivity != null && this == hashTask)
          hostActivity.doClose();
      }

      @Override
      protected void onPostExecute(Void result)
      {
        // Runs only if the run was not cancelled; save and copy become usable once a full pass has
        // ended.
        if (hostActivity != null)
        {
          Button b;
          b = (Button) hostActivity.findViewById(R.id.info_save);
          b.setEnabled(true);
          b = (Button) hostActivity.findViewById(R.id.info_copy);
          b.setEnabled(true);
          if (errorName != null)
            DlgFragment.infoMsg(hostActivity, R.string.error_title,
                String.format(StrF.st(R.string.error_file_read), errorName), 4);
        }
      }
    }

    // Asynchronous task
    class InfoTask extends AsyncTask<Void, Void, Void>
    {
      @Override
      protected Void doInBackground(Void... params)
      {
        // Adds file counts, folder counts and sizes for every selected path, stopping between
        // paths once cancelled.
        for (String fileName : selNames)
        {
          if (isCancelled())
            break;
          File file = new File(fileName);
          calcItemSize(file);
        }
        return null;
      }

      /**
       * Recurses depth first; every directory, including a selected one, counts as a folder. A
       * path that does not exist is ignored, and a folder whose listing fails is counted but not
       * entered.
       */
      private void calcItemSize(File file)
      {
        if (isCancelled())
          return;
        if (!file.exists())
          return;
        // A symlinked directory is not followed; it falls to the file branch, so its own length is
        // added and it gets a checksum row.
        if (file.isDirectory() && !SystemF.isSymlink(file))
        {
          folderCount++;
          File[] children = file.listFiles();
          if (children != null)
            for (File childFile : children)
              calcItemSize(childFile);
        }
        else
        {
          fileCount++;
          totalSize += file.length();

          HashItem ci = new HashItem();
          ci.name = file.getAbsolutePath();
          hashItems.add(ci);
        }
      }

      /**
       * Not called after cancellation, so a cancelled scan leaves the counts blank and the buttons
       * disabled.
       */
      @Override
      protected void onPostExecute(Void v)
      {
        super.onPostExecute(v);
        if (hostActivity != null)
        {
          // Formats with the locale's digit grouping, so the total size is shown as a grouped
          // number of bytes.
          NumberFormat formatter = NumberFormat.getIntegerInstance();

          TextView tv;
          tv=(TextView)hostActivity.findViewById(R.id.info_file_count);
          tv.setText(formatter.format(fileCount));

          tv=(TextView)hostActivity.findViewById(R.id.info_folder_count);
          tv.setText(formatter.format(folderCount));

          tv=(TextView)hostActivity.findViewById(R.id.info_total_size);
          tv.setText(formatter.format(totalSize));

          // With no files there is nothing to hash, so the algorithm buttons stay disabled.
          if (fileCount > 0)
          {
            for (int id : new int[] {
                    R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_crc32 })
              hostActivity.findViewById(id).setEnabled(true);
          }
        }
      }
    }
  }
}
