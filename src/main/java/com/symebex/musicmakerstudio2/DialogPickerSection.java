/*
 * Shows every unlocked section from JSONGateway as a stacked list of tappable rows and reports the
 * tapped one to the target fragment. Rows are built on the first pre-draw of pickersRL, once its
 * width is known. Each row is a RelativeLayout holding a MyTextView2 label. A tap calls
 * onPickedSection on the target fragment, which must implement SectionPickerListener, and then
 * closes the dialog.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.mms.JSONGateway;
import com.symebex.utils.Align;
import com.symebex.utils.MyTextView2;
import com.symebex.utils.UtilsMeasures;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogPickerSection extends DialogFragment {
	
	private static RelativeLayout pickersRL;

	
	public interface SectionPickerListener{
		public void onPickedSection(int position);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog ans=new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.dialog_section_picker, null);
		pickersRL=(RelativeLayout)v.findViewById(R.id.pickersRL);
        listenToSizeChanges();
        ans.setView(v);
        return ans;
	}
	
	private void listenToSizeChanges() {
        ViewTreeObserver vto=pickersRL.getViewTreeObserver();
        if(vto.isAlive()){
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		        public boolean onPreDraw() {
		        	// Removed before building so the rows are added only once, however many times
		        	// the view redraws.
		        	pickersRL.getViewTreeObserver().removeOnPreDrawListener(this);
		        	int availWidth=pickersRL.getWidth();
		            inflatePickers(availWidth, pickersRL);
		            return true;
		        }
		    });
        }
    }
	
	private void inflatePickers(int availWidth, RelativeLayout targetRL) {
		JSONArray sections=JSONGateway.sections();
		int nSections=sections.length();
		// Each row is 45 dp high and spans the full measured width.
		final float rowHeight=UtilsMeasures.dp2px(45f, targetRL.getContext());
		int W=availWidth;
		int H=(int) rowHeight;
		int X=0;
		int Y=0;
		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(W,H);
		lpImageView.leftMargin = 0;
        lpImageView.topMargin = 0;
		// Names are read at the same position nn as the sections, so both must follow the same
		// order.
		String [] sectionNames=JSONGateway.giveSectionNames();
		for(int nn=0; nn<nSections; nn++){
			final JSONObject section=JSONGateway.findByPos(sections, nn);
			// locked sections are not offered
			if(!JSONGateway.isLocked(section)){
				RelativeLayout rl=new RelativeLayout(targetRL.getContext());
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(W,H);
				mLayoutParams.leftMargin = X;
		        mLayoutParams.topMargin = Y;
				targetRL.addView(rl, mLayoutParams);
				int hMarginPx=0;
				int vMarginPx=0;
				float pv=0.3f;
				float stdDimPx=18;
				float sdpSize=28;
				String txt=sectionNames[nn];
				MyTextView2.addTo(rl, mLayoutParams.width, mLayoutParams.height, hMarginPx, vMarginPx, Align.CENTER_CENTER, pv, stdDimPx, sdpSize, txt);
				// The listener gets nn, the position in the full section list and not the row
				// number; e.g. with section 0 locked, the first row reports 1.
				setBehavior(rl, nn);
				// Y grows only for rows actually added, so skipped locked sections leave no gap.
				Y+=H;
			}
		}
	}
	
	private void setBehavior(RelativeLayout btn, int index){
		// Keeps its own copy of the index so each row reports its own position.
		class SmartListener implements View.OnClickListener{
			private int index;
			SmartListener(int pos){
				index=pos;
			}
			@Override
			public void onClick(View v) {
				((SectionPickerListener) getTargetFragment()).onPickedSection(index);
				dismiss();
			}
		}
		btn.setOnClickListener(new SmartListener(index));
	}

}
