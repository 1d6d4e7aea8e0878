package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.symebex.buttons.Equalizer;
import com.symebex.utils.UtilsMeasures;

/**
 * Base for fragments that build their UI only once a view size is known; subclasses override
 * loadUI.
 */
public class FragmentBase extends Fragment {
	
	/**
	 * These fields are static and shared by every fragment, so each measurement overwrites the
	 * previous one.
	 */
	protected static Fragment thisFrag;
	
	protected static int topHeightPx;
	protected static int topWidthPx;
	protected static float topHeightDp;
	protected static float topWidthDp;

	
	//To access the dimension of certain fragments you need this
	//To access the dimension of certain widgets within a fragment, you need another method. Sometimes is simply the call to loadUI
	protected void getSizes(final LinearLayout top, final Context ctx){
		// Sizes are still zero before layout, so they are read in the first pre-draw pass. If the
		// observer is not alive, loadUI is never called.
		ViewTreeObserver vto = top.getViewTreeObserver(); 
		if(vto.isAlive()){
			vto.addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {  //Then it loads the UI

						@Override
						public boolean onPreDraw() {
							// The listener removes itself first, so the sizes are read and loadUI
							// runs only once.
							top.getViewTreeObserver().removeOnPreDrawListener( this);
							topHeightPx = top.getHeight();
							topWidthPx = top.getWidth();
							topWidthDp = UtilsMeasures.px2dp(topWidthPx,ctx);
							topHeightDp = UtilsMeasures.px2dp(topHeightPx,ctx);
							loadUI();
							return true;
						}

					});
		}
	}
	
	protected void getSizes(final RelativeLayout top, final Context ctx){
		ViewTreeObserver vto = top.getViewTreeObserver(); 
		if(vto.isAlive()){
			vto.addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {  //Then it loads the UI

						@Override
						public boolean onPreDraw() {
							top.getViewTreeObserver().removeOnPreDrawListener( this);
							topHeightPx = top.getHeight();
							topWidthPx = top.getWidth();
							topWidthDp = UtilsMeasures.px2dp(topWidthPx,ctx);
							topHeightDp = UtilsMeasures.px2dp(topHeightPx,ctx);
							loadUI();
							return true;
						}

					});
		}
	}
	
	//the scroll view is considered as the top for the elements laid on it
	protected void getSizes(final ScrollView top, final Context ctx){
		ViewTreeObserver vto = top.getViewTreeObserver(); 
		if(vto.isAlive()){
			vto.addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {  //Then it loads the UI

						@Override
						public boolean onPreDraw() {
							top.getViewTreeObserver().removeOnPreDrawListener( this);
							topHeightPx = top.getHeight();
							topWidthPx = top.getWidth();
							topWidthDp = UtilsMeasures.px2dp(topWidthPx,ctx);
							topHeightDp = UtilsMeasures.px2dp(topHeightPx,ctx);
							loadUI();
							return true;
						}

					});
		}
	}
	
	/**
	 * Measures the whole screen instead of a view and loads the UI at once. The dp values are
	 * truncated to whole numbers, so 411.4 becomes 411.
	 */
	protected void getSizes(){
		topHeightPx = (int)Equalizer.screenHeightPx;
		topWidthPx = (int)Equalizer.screenWidthPx;
		topHeightDp = (int)Equalizer.screenHeightDp;
		topWidthDp = (int)Equalizer.screenWidthDp;
		loadUI();
	}
	
	/**
	 * Does nothing here; subclasses put their UI building in an override.
	 */
	protected void loadUI(){
		
	}
	
}
