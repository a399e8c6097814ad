package com.ralnevex.rar;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.rartool.superextract.R;

/**
 * Volume size controls: a number box with proposed sizes and a spinner of units (B, KB, MB, GB).
 */
public class VolumeSize {
  private static final int UNIT_MB=2;
  // Proposed sizes in MB: CD, FAT32 file limit, DVD and a few round values.
  private static final String[] proposedMB={"10","100","700","1000","4095","4481"};

  public static void fillVolSizeList(Activity activity, final AutoCompleteTextView sizeBox, final Spinner unitBox) {
    sizeBox.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, proposedMB));
    sizeBox.setThreshold(1);
    sizeBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sizeBox.showDropDown();
      }
    });
    // Proposed sizes are in MB, so picking one sets the unit.
    sizeBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        unitBox.setSelection(UNIT_MB);
      }
    });
  }

  public static void fillVolItemList(Activity activity, Spinner unitBox) {
    ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(activity, R.array.bck_volsize_units, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    unitBox.setAdapter(adapter);
    unitBox.setSelection(UNIT_MB);
  }

  // Shows the size in the largest unit that holds it exactly, e.g. 104857600 as 100 MB.
  public static void setVolSizeValue(EditText sizeBox, Spinner unitBox, long size) {
    int unit=0;
    while (unit<3 && size!=0 && size%1024==0) {
      size/=1024;
      unit++;
    }
    sizeBox.setText(Long.toString(size));
    unitBox.setSelection(unit);
  }

  // Size in bytes, 0 when the box is empty or not a number. Fractions are allowed: 1.5 MB.
  public static long getVolSize(EditText sizeBox, Spinner unitBox) {
    try {
      double size=Double.parseDouble(sizeBox.getText().toString().trim().replace(',','.'));
      return (long)(size*(1L<<(10*Math.max(unitBox.getSelectedItemPosition(),0))));
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
