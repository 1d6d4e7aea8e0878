package com.symebex.buttons;

import android.util.Log;

import com.symebex.utils.Numpi;

/** A variant of {@link ButtonGroup} that uses 2 {@link GroupPlacer} and does the layout specified
 * by them, accordingly to the first/second status.<br>
 * It keeps two distinct sets of buttons to display, one displayed at a time.
 * Each set has an auxiliary button that triggers the switch of the set displayed.
 */
public class ButtonGroupSplit extends ButtonGroup {

	/** base id of the auxiliary buttons */
	private static final int AUX_BASE_ID = 10000;

	/**
	 * Must be set through setPlacers before place is called.
	 */
	protected GroupPlacer[/*2*/] placers;

	/** buttons of the first and of the second set */
	protected ViewButton[] buttonsSet_1, buttonsSet_2;
	protected int currentSet;

	/** positions of the auxiliary buttons switching set */
	protected int[] auxBtnsPos;

	public ButtonGroupSplit(GroupType groupType, int groupId, ButtonGroupClient client, ViewButton[] buttons,
			int[] auxBtnsPos) {
		super(groupType, groupId, client, buttons);
		this.auxBtnsPos = auxBtnsPos;
		// An empty auxBtnsPos means no split: every button is in set 1 and ids are not reassigned
		// here.
		if (!isSplit()) {
			buttonsSet_1 = buttons;
		} else {
			// Set 1 ends with its switch button. For example, auxBtnsPos {3, 6} over 7 buttons
			// gives N1 = 4 and N2 = 3.
			int N1 = auxBtnsPos[0] + 1;
			int N2 = nButtons - N1;
			buttonsSet_1 = new ViewButton[N1];
			buttonsSet_2 = new ViewButton[N2];
			for (int nn = 0; nn < N1; nn++) {
				buttonsSet_1[nn] = buttons[nn];
			}
			for (int nn = auxBtnsPos[0] + 1, jj = 0; nn < nButtons; nn++, jj++) {
				buttonsSet_2[jj] = buttons[nn];
			}
			reconfigureBtn();
		}
		currentSet = 0; // begin with first set
	}

	public void setPlacers(GroupPlacer[] placers) {
		this.placers = placers;
	}
	
	public boolean isSplit() {
		return auxBtnsPos.length > 0;
	}
	
	public void place(int which) {
		this.currentSet = which;
		place();
	}

	// -------------------------------------------------------------------------
	// AUXPIÑOLIS
	// -------------------------------------------------------------------------
	
	/** Gives auxiliary buttons ids starting at AUX_BASE_ID, the other buttons progressive ids */
	private void reconfigureBtn() {
		ViewButton.Type type = calcType();
		int prog = 0;
		for (int nn = 0; nn < nButtons; nn++) {
			int auxPos = findAuxBtnPos(nn);
			// -1 means nn is not a switch position.
			if (auxPos != -1) {
				int id = AUX_BASE_ID + auxPos;
				buttons[nn].configureBtn(this, id, ViewButton.Type.ALWAYS_PRESSABLE);
			} else {
				buttons[nn].configureBtn(this, prog++, type);
			}
		}
	}

	private ViewButton[] buttonSet() {
		return currentSet == 0 ? buttonsSet_1 : buttonsSet_2;
	}

	private void changeSet() {
		// Toggles between set 0 and set 1 and lays out the newly selected set.
		place((currentSet + 1) % 2);
	}

	private ViewButton[] realButtons(ViewButton[] buttons, int[] auxBtnsPos) {
		ViewButton[] out = new ViewButton[buttons.length - auxBtnsPos.length];
		for (int nn = 0, ix = 0; nn < buttons.length; nn++) {
			if (Numpi.belongsTo(auxBtnsPos, nn)) {
				out[ix++] = buttons[nn];
			}
		}
		return out;
	}

	private int findAuxBtnPos(int nn) {
		return Numpi.findFirstEqualTo(auxBtnsPos, nn);
	}
	
	private boolean isAuxId(int id) {
		// Regular ids must stay below AUX_BASE_ID, or they would be taken for switch buttons.
		return id >= AUX_BASE_ID;
	}

	@Override
	public void place() {
		placers[currentSet].place(buttonSet());
	}

	@Override
	public void onButtonPressed(int id) {
		Log.d("buttongroup", "Button #" + id + " has been pressed");
		// Switch presses only change the displayed set and are not forwarded as a press action.
		if (isAuxId(id)) {
			changeSet();
		} else {
			onPressAction(id);
		}
	}

	@Override
	public ViewButton getButton(int id) {
		for (int nn = 0; nn < buttons.length; nn++) {
			if (buttons[nn].id == id) {
				return buttons[nn];
			}
		}
		// Returns null when no button has that id.
		return null;
	}
}
