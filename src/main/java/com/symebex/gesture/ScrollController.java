/*
 * Keeps several scrolling views at the same position: when a registered master scrolls, its offset
 * is copied to every slave and to the other masters on the same axis. registerHMasters and
 * registerVMasters give masters their ids, in order from 0, plus the shared listener, and rebuild
 * that axis's mask. Copying the offset into another master makes it report a scroll back, so its
 * id is marked first and the echoed event only clears the mark.
 */
package com.symebex.gesture;

import java.util.HashMap;

public class ScrollController {
	
	protected HashMap<Integer, Boolean> maskH;
	protected HashMap<Integer, Boolean> maskV;
	
	protected ScrollHMaster[] mastersH;
	protected ScrollHSlave[] slavesH;
	protected ScrollVMaster[] mastersV;
	protected ScrollVSlave[] slavesV;

	/**
	 * A single listener shared by all masters; the id argument tells which one scrolled.
	 */
	protected ScrollListener listener = new ScrollListener() {
		
		@Override
		public void onScrollHChanged(int left, int oldleft, int id) {
			reactOnHScroll(left, oldleft, id);
		}
		
		@Override
		public void onScrollVChanged(int top, int oldtop, int id) {
			reactOnVScroll(top, oldtop, id);
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	
	// The "mask" marks masters scrolled programmatically, so that the scroll
	// event they fire back is ignored instead of being propagated again.

	public void resetH() {
		maskH = new HashMap<Integer, Boolean>();
	}

	public void resetV() {
		maskV = new HashMap<Integer, Boolean>();
	}

	protected void reactOnHScroll(int l, int ol, int i) {
		// A set mark means this event echoes the setScrollX below, and clearing it lets that
		// master's next real scroll propagate.
		if (maskH.get(i)) {
			maskH.put(i, false);
		} else {
			for (ScrollHSlave s : slavesH) {
				s.setScrollX(l);
			}
			for (ScrollHMaster m : mastersH) {
				if (m.id() != i) {
					// Marked before setScrollX, so the master's reply event is recognised as an
					// echo.
					maskH.put(m.id(), true);
					m.setScrollX(l);
				}
			}
		}
	}

	protected void reactOnVScroll(int t, int ot, int i) {
		if(maskV.get(i).booleanValue()) {
			maskV.put(i, false);
		} else {
			for(ScrollVSlave s:slavesV){
				s.setScrollY(t);
			}
			for(ScrollVMaster m:mastersV){
				if(m.id()!=i){
					maskV.put(m.id(),true);
					m.setScrollY(t);
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	
	public void registerHMasters(ScrollHMaster... masters) {
		mastersH = masters;
		
		// Registration replaces the mask, dropping marks left by an earlier set of masters.
		resetH();
		registerMasters(maskH, masters);
	}

	public void registerHSlaves(ScrollHSlave... slaves) {
		slavesH = slaves;
	}
	
	public void registerVMasters(ScrollVMaster... masters){
		mastersV = masters;
		
		resetV();
		registerMasters(maskV, masters);
	}

	private void registerMasters(HashMap<Integer, Boolean> mask, ScrollMaster... masters) {
		// The mask key written here equals the id passed to configure, so lookups by m.id() and by
		// the listener's id match.
		int ite = 0;
		for (ScrollMaster m : masters) {
			mask.put(ite, false);
			m.configure(ite, listener);
			ite += 1;
		}
	}

	public void registerVSlaves(ScrollVSlave... slaves) {
		slavesV = slaves;
	}

}
