/*
 * Builds the advanced archiving options page, fills its compression, dictionary and volume size
 * controls, then loads their values from the host activity's options. The dictionary list comes
 * from getDictRange, which sizes it by free memory and stores the range in opt.dictRange, so
 * setFromProfile can map a byte dictionary size back to a spinner position. Controls that apply
 * only to RAR are enabled only when arcFormat is 0.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.rartool.superextract.R;

import java.util.ArrayList;

public class GetArcAdvancedFragment extends Fragment
{
	GetArcNameActivity hostActivity;


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		hostActivity=(GetArcNameActivity)activity;
	}


	@Override
	public void setMenuVisibility(boolean visible)
	{
		super.setMenuVisibility(visible);
		// Menu visibility can change before onAttach has set hostActivity, so the help topic is
		// set only once it is known.
		if (visible && hostActivity!=null)
			hostActivity.setHelpTopic("arcopt_advanced.html");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.fragment_getarcname_advanced, container, false);

		// The lists must be filled before setFromProfile selects entries in them, and setDictList
		// also fills opt.dictRange, which setFromProfile reads.
		setCompressionList(view);
		setDictList(view);

		VolumeSize.fillVolSizeList(hostActivity,
		  (AutoCompleteTextView)view.findViewById(R.id.getarc_volsize),
		  (Spinner)view.findViewById(R.id.getarc_volsizeitem));

		VolumeSize.fillVolItemList(hostActivity,
		  (Spinner)view.findViewById(R.id.getarc_volsizeitem));

		setFromProfile(view,hostActivity.opt);
		setControlState(view,hostActivity.opt.arcFormat==0);

		return(view);
	}


	public static void setControlState(View view,boolean isRar)
	{
		// Any id not found in the given view is skipped by the null check below.
		int rarControls[]={R.id.getarc_dictsizespinner, R.id.getarc_recrec, R.id.getarc_recrecnum,
			R.id.getarc_recrecpercent, R.id.getarc_volsizetitle, R.id.getarc_volsize, R.id.getarc_volsizeitem,
			R.id.getarc_volpause, R.id.getarc_recvolnumtitle, R.id.getarc_recvolnum};
			
		for (int control : rarControls)
		{
			View controlView=view.findViewById(control);
			if (controlView!=null)
				controlView.setEnabled(isRar);
		}
	}


	public static void setFromProfile(View view,GetArcNameActivity.ArchivingOptions opt)
	{
		Spinner compSpinner=(Spinner)view.findViewById(R.id.getarc_compressionspinner);
		compSpinner.setSelection(opt.compMethod);

		Spinner sizeSpinner=(Spinner)view.findViewById(R.id.getarc_dictsizespinner);
		Adapter adapter=sizeSpinner.getAdapter();
		for (int i=0;i<adapter.getCount();i++)
		{
			// Entry i stands for minDictMB doubled i times. With minDictMB 2, i=3 gives 16 MB,
			// which is selected when dictSize is 16*1024*1024 bytes. If no entry matches, the
			// default position set by setDictList stays.
			int itemDictMB=opt.dictRange.minDictMB<<i;
			if (opt.dictSize==itemDictMB*1024*1024)
				sizeSpinner.setSelection(i);
		}

		EditText recNum=(EditText)view.findViewById(R.id.getarc_recrecnum);
		// Zero or a negative value shows an empty field instead of a number.
		if (opt.recoverySize>0)
			recNum.setText(Integer.toString(opt.recoverySize));
		else
			recNum.setText("");

		EditText volSize=(EditText)view.findViewById(R.id.getarc_volsize);
		if (opt.volSize>0)
			VolumeSize.setVolSizeValue(volSize,
			  (Spinner)view.findViewById(R.id.getarc_volsizeitem), opt.volSize);
		else
			volSize.setText("");

		((CheckBox)view.findViewById(R.id.getarc_volpause)).setChecked(opt.volPause);

		EditText recVolNum=(EditText)view.findViewById(R.id.getarc_recvolnum);
		if (opt.recVolNum>0)
			recVolNum.setText(Integer.toString(opt.recVolNum));
		else
			recVolNum.setText("");
	}


	private void setCompressionList(View view)
	{
		ArrayList<String> compMethods=new ArrayList<String>();
		compMethods.add(StrF.st(R.string.comp_store));
		compMethods.add(StrF.st(R.string.comp_fastest));
		compMethods.add(StrF.st(R.string.comp_fast));
		compMethods.add(StrF.st(R.string.comp_normal));
		compMethods.add(StrF.st(R.string.comp_good));
		compMethods.add(StrF.st(R.string.comp_best));
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(hostActivity, android.R.layout.simple_spinner_item, compMethods);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner compressionSpinner=(Spinner)view.findViewById(R.id.getarc_compressionspinner);
		compressionSpinner.setAdapter(adapter);
		// Index 3 is the fourth entry added above, comp_normal. setFromProfile later replaces it
		// with opt.compMethod.
		compressionSpinner.setSelection(3); // "Normal" compression by default.
	}


	/**
	 * Sizes are in megabytes, and defaultDictPos is an index into the dictionary spinner.
	 */
	public static class DictRange
	{
		int minDictMB,maxDictMB;
		int defaultDictPos,defaultDictSizeMB;
	}


	public static void getDictRange(DictRange range)
	{
		long freeMemMB=SystemF.getFreeMem()/1024/1024;

		int memoryThreshold[]={96,
		                       160,
		                       256,
		                       320,
		                       512,
		                       640,
		                       1024,
		                       2048};

		// Double the maximum dictionary size for every exceeded free memory threshold.
		range.maxDictMB=1;
		// With 300 MB free, the 96, 160 and 256 thresholds are exceeded, so maxDictMB is 8. With
		// more than 2048 MB free, all eight are exceeded, giving 256.
		for (int threshold : memoryThreshold)
		{
			if (freeMemMB>threshold)
				range.maxDictMB*=2;
			else
				break;
		}
		// The minimum is kept at most 32 times below the maximum, so the list has at most six
		// entries. For 256 that is 8, 16, 32, 64, 128 and 256.
		range.minDictMB=Math.max(range.maxDictMB/32, 1);

		// Now count number of entries in spinner list.
		int entryCount=0;
		for (int i=range.minDictMB;i<=range.maxDictMB;i*=2)
			entryCount++;

		// Default spinner position is the last entry, but not more than 2.
		range.defaultDictPos=Math.min(entryCount-1, 2);

		// For the 256 MB maximum, position 2 gives 8<<2 = 32 MB. For a 1 MB maximum there is one
		// entry, so position 0 gives 1 MB.
		range.defaultDictSizeMB=range.minDictMB<<range.defaultDictPos;
	}


	private void setDictList(View view)
	{
		DictRange range=hostActivity.opt.dictRange;
		getDictRange(range);

		ArrayList<String> dictSizes=new ArrayList<String>();
		// Labels follow the same doubling sequence that getDictRange counted, so spinner positions
		// match the minDictMB<<i values used by setFromProfile.
		for (int i=range.minDictMB;i<=range.maxDictMB;i*=2)
			dictSizes.add(String.format(StrF.st(R.string.arcopt_dictionary), i));

		ArrayAdapter<String> adapter=new ArrayAdapter<String>(hostActivity, android.R.layout.simple_spinner_item, dictSizes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner dictSizeSpinner=(Spinner)view.findViewById(R.id.getarc_dictsizespinner);
		dictSizeSpinner.setAdapter(adapter);
		dictSizeSpinner.setSelection(range.defaultDictPos);
	}
}
