/*
 * Shows a swipeable quick-start tour whose pages are built by TourPage from a page index and this
 * activity, with TITLES, TXTS and IVS holding each page's title, text and image in matching order.
 * onCreate reads whether the caller was the splash screen, attaches the pager adapter, fetches the
 * row of page-indicator dots and darkens the first one, then re-darkens the current dot whenever a
 * new page is selected. The close button finishes the tour and, when the caller was the splash
 * screen, also opens ActivityMain. initCircles must run before any call to circleAction, since
 * circleAction indexes the array that initCircles fills.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ActivityTour extends FragmentActivity {
	
	/**
	 * Sets both the adapter's page count and the size of the dot array; TITLES, TXTS and IVS each
	 * hold eleven entries, so a page added here needs an entry in all three.
	 */
	private static final int NUM_PAGES = 11;
	
	public static final String[] TITLES = new String[]{
			"QUICK START GUIDE", 
			"Where to get HELP",
			"Write a Song in Three Steps",
			"The Editors",
			"Step 1: Defining the SECTIONS",
			"Step 2: Defining the CHORDS",
			"Step 3: Writing the NOTES:\nTRACKS and CONTAINERS",
			"Inserting a CONTAINER",
			"Opening the NOTES EDITOR",
			"Writing NOTES",
			"Writing DRUMS"};
	
	public static final String[] TXTS = new String[]{
			"In the next pages, you will learn the basics of this app. To skip it and proceed to the app, tap on the top-right button.",
			"This is just an introduction, an in-depth user guide is available in the \"Help\" page, that you can open from the top menu.",
			"Songs are created in three steps: First, you define the sections of your song (like verses and choruses). Second, you create a chord progression for each section. Third, you write the notes of each section and for each instrument.",
			"While creating a song, you interact with a number of editors, each dedicated to a specific function: There's an editor to write the chords, an editor to define the sections, a Tracks Editor to organize the tracks, and a Notes Editor to finally write notes.",
			"You define the sections by means of the Sections Editor. For each section, specify its type and its length.",
			"You write the chord progressions by means of the Chords Editor. For each chord, specify its name and its value.",
			"Each track is assigned to an instrument. There are six tracks but 128 instruments, so you can change the instrument that the tracks play. " +
			"Inside the tracks, you place \"containers\", that is containers of bars, where you will eventually write the notes. " +
			"Containers are there to make your life easier when you need to move bars around." ,
			"To insert a container, select \"Insert/Move\" at the bottom, then drag with your finger downwards. In the example, a container of four bars is created.",
			"To open the Notes Editor, select \"Notes Editor\" at the bottom, then click a container.",
			"In the Notes Editor, you finally write notes. To write a note, drag downwards. To remove a note, double tap.",
			"If you open a container in the drums track, you open the Drums Editor. To write a drum hit, tap an empty cell. " +
			"To remove a hit, tap that hit. In the example, a snare hit is inserted."};
	
	/**
	 * Drawable resource for each page, at the same index as its title and text.
	 */
	public static final int[] IVS = new int[]{
			R.drawable.tour_p_1, 
			R.drawable.tour_p_2,
			R.drawable.tour_p_3,
			R.drawable.tour_p_4,
			R.drawable.tour_p_5,
			R.drawable.tour_p_6,
			R.drawable.tour_p_7,
			R.drawable.part_insert_item,
			R.drawable.tour_p_9,
			R.drawable.part_insert_note,
			R.drawable.part_insert_hit};
	
	/**
	 * Being static, it is overwritten by each new onCreate and read later by the close button's
	 * listener.
	 */
	private static boolean callerIsSplash; // true if the activity was started from ActivitySplash
	/**
	 * Static so the adapter and the close listener can reach the running tour; getItem passes it
	 * to every page it creates.
	 */
	private static Activity tourActivity;
	private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    
    private ImageButton btnClose;

    private ImageView[] circlesIV;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_tour);
    	
    	// get caller
    	Intent intent = getIntent();
    	// getBoolean yields false when the key is absent, so the close button only opens the main
    	// screen if the caller set the extra to true.
    	callerIsSplash = intent.getExtras().getBoolean("from_splash");
    	
    	// Assigned before the adapter is attached, because the adapter hands this reference to
    	// each page it builds.
    	tourActivity = this;
    	
    	// Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        
        initCircles();
        // The page listener is only registered below, so the first page's dot is darkened here
        // directly.
        circleAction(0);
        
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// position runs from 0 to NUM_PAGES - 1, matching the indexes of circlesIV.
            	circleAction(position);
            }

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
		});
        
        btnClose = (ImageButton) findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if closing, close the activity
				tourActivity.finish();
				// if launched from splash, also launch app
				if(callerIsSplash){
					// finish() does not stop this method, so the main activity is still started
					// after the tour is closed.
					launchMain();
				}
			}
        });
    }     
    
    public void launchMain(){
		Intent intent = new Intent(this, ActivityMain.class);
		startActivity(intent);
	}

    // show which page is currently active
    private void circleAction(int which){
    	// Every dot is reset to light first so only one stays dark; for which = 3, dots 0 to 10
    	// turn light and then the fourth dot turns dark.
    	for(int nn = 0; nn < NUM_PAGES; nn++){
    		circlesIV[nn].setImageDrawable(getResources().getDrawable(R.drawable.circle_light));
    	}
    	circlesIV[which].setImageDrawable(getResources().getDrawable(R.drawable.circle_dark));
    }
    
    // fetches references to the imageviews of the circles
    private void initCircles() {
    	// Index nn holds the view with id c(nn + 1), so array position and page position match.
    	circlesIV = new ImageView[NUM_PAGES];
    	circlesIV[0] = (ImageView) findViewById(R.id.c1);
    	circlesIV[1] = (ImageView) findViewById(R.id.c2);
    	circlesIV[2] = (ImageView) findViewById(R.id.c3);
    	circlesIV[3] = (ImageView) findViewById(R.id.c4);
    	circlesIV[4] = (ImageView) findViewById(R.id.c5);
    	circlesIV[5] = (ImageView) findViewById(R.id.c6);
    	circlesIV[6] = (ImageView) findViewById(R.id.c7);
    	circlesIV[7] = (ImageView) findViewById(R.id.c8);
    	circlesIV[8] = (ImageView) findViewById(R.id.c9);
    	circlesIV[9] = (ImageView) findViewById(R.id.c10);
    	circlesIV[10] = (ImageView) findViewById(R.id.c11);
    	for(int nn = NUM_PAGES; nn < 8; nn++){
    		circlesIV[nn].setVisibility(View.GONE);
    	}
    }
    // Adapter
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter can drop pages that are off screen and ask for them again,
            // so each call builds a new page from its position.
            return TourPage.create(position, tourActivity);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
