/*
 * Manages an array of ViewButton objects as one group with a shared behaviour type. On
 * construction, each button is configured with this group as its ButtonClient, its array position
 * and a type derived from the GroupType. Button events then come back here and are forwarded to
 * the ButtonGroupClient, tagged with groupId. In a RADIO group, a press first releases every other
 * button. Most other methods apply one text, background, padding or state setting to all buttons.
 * Layout is delegated to a GroupPlacer, which must be set before place or sizes is called.
 */
package com.symebex.buttons;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.symebex.utils.Align;
import com.symebex.utils.Multiline;

import java.util.ArrayList;

public class ButtonGroup implements ButtonClient{

	protected int nButtons;
	protected int groupId;
	protected GroupType groupType;
	protected ViewButton[] buttons;
	protected ButtonGroupClient client;
	protected GroupPlacer placer;

	/**
	 * configureBtn runs last because it hands this group and a type derived from groupType to each
	 * button, so those fields must already be set.
	 */
	public ButtonGroup(GroupType groupType, int groupId, ButtonGroupClient client, ViewButton[] buttons){
		this.groupId = groupId;
		this.groupType = groupType;
		this.buttons = buttons;
		this.client = client;
		this.nButtons = buttons.length;
		this.configureBtn();
	}

	public void setPlacer(GroupPlacer placer){
		this.placer = placer;
	}

	/**
	 * Requires setPlacer to have been called, since placer starts null.
	 */
	public void place(){
		placer.place(buttons);
	}

	public int[] sizes(){
		return placer.sizes();
	}

	/**
	 * txt must have at least nButtons entries; entry nn goes to the button at position nn.
	 */
	public void configureTxt(String[] txt, Align align, boolean allowMultiline, float padLeftPc, float padTopPc,
			float padRightPc, float padBottomPc, int color, float... tspx) {
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureTxt(txt[nn], align, padLeftPc, padTopPc, padRightPc, padBottomPc, color, allowMultiline, tspx);
	}

	public void configureTxt(Multiline[] multis, Align align, boolean allowMultiline, float padLeftPc, float padTopPc,
			float padRightPc, float padBottomPc, int color, int tspx) {
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureTxt(multis[nn].lines, align, padLeftPc, padTopPc, padRightPc, padBottomPc, color, allowMultiline, tspx);
	}

	public void configureTxt(Multiline[] multis, Align align, boolean allowMultiline, float padLeftPc, float padTopPc,
			float padRightPc, float padBottomPc, int colorDw, int colorUp, int tspx) {
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureTxt(multis[nn].lines, align, padLeftPc, padTopPc, padRightPc, padBottomPc, colorDw, colorUp, allowMultiline, tspx);
	}

	public void setTxtColor(int id, int color){
		getButton(id).setTxtColor(color);
	}

	public void setTxtColor(int color){
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setTxtColor(color);
	}

	public void setTxtColors(int colorUp, int colorDw){
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setTxtColors(colorUp, colorDw);
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public ButtonGroup configureBackground(float... bgPaddingPc){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureBackground(bgPaddingPc);
		return this;
	}

	public ButtonGroup configureBackground(int... bgPadding){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureBackground(bgPadding);
		return this;
	}

	public ButtonGroup configureBackground(){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureBackground();
		return this;
	}

	public void setBgDrawables(Drawable... drawable){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setBgDrawables(drawable);
	}

	public void setBgPadding(int... paddingPx){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setBgPadding(paddingPx);
	}

	public void setBgPadding(float... paddingPc){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setBgPadding(paddingPc);
	}

	public void setAlign(Align align){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setAlign(align);
	}

	public void syncBackground(){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].syncBackground();
	}

	public void setAllEnabled(boolean onOff){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setEnabled(onOff);
	}

	public void setAllPressed(boolean onOff){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].setPressedState(onOff);
	}

	/**
	 * Skips by array position, whereas setAllPressedButId compares each button's id field.
	 */
	public void setAllEnabledBut(boolean onOff, int idToAvoid){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			if(nn != idToAvoid)
				buttons[nn].setEnabled(onOff);
	}

	public void setAllPressedButId(boolean onOff, int idToAvoid){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			if(buttons[nn].id != idToAvoid)
				buttons[nn].setPressedState(onOff);
	}

	public void setAllPressedButPos(boolean onOff, int posToAvoid){
		int nn;
		for(nn=0;nn<nButtons;nn++)
			if(nn != posToAvoid)
				buttons[nn].setPressedState(onOff);
	}

	/**
	 * id is used directly as an array position.
	 */
	public void setEnabled(boolean onOff, int id){
		buttons[id].setEnabled(onOff);
	}

	public void setPressed(boolean onOff, int id){
		buttons[id].setPressedState(onOff);
	}

	public void setPressed(boolean onOff, int[] ids){
		int nn = 0;
		for(nn=0;nn<ids.length;nn++)
			buttons[ids[nn]].setPressedState(onOff);
	}

	public boolean isPressed(int id){
		return buttons[id].pressed;
	}

	public boolean isEnabled(int id){
		return buttons[id].enabled;
	}

	public void fakePress(int id, boolean calcComeFrom){
		buttons[id].fakePress(calcComeFrom);
	}

	/**
	 * Returns the positions of pressed buttons in ascending order, or an empty list when none is
	 * pressed.
	 */
	public ArrayList<Integer> getChoices(){
		ArrayList<Integer> out = new ArrayList<Integer>();
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			if(buttons[nn].pressed)
				out.add(nn);
		return out;
	}

	public ViewButton getButton(int id){
		return buttons[id];
	}

	/**
	 * Overrides the type that configureBtn gave to this one position.
	 */
	public void makeButtonReleasable(int id){
		buttons[id].type = ViewButton.Type.PRESSABLE_AND_RELEASABLE;
	}

	public void reactOnFingerUp(boolean withSlop){
		int nn = 0;
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].reactOnFingerUp(withSlop);
	}
	
	/**
	 * In a RADIO group, the other buttons are released before the client is told, so the client
	 * sees only the pressed button down. For example, pressing id 2 in a three-button radio group
	 * clears ids 0 and 1 first.
	 */
	protected void onPressAction(int globId) {
		if(groupType == GroupType.RADIO)
			setAllPressedButId(false, globId);
		client.onButtonPressed(groupId, globId);
	}

	@Override
	public void onButtonPressed(int globId) {
		onPressAction(globId);
	}

	@Override
	public void onButtonReleased(int globId) {
		client.onButtonReleased(groupId, globId);
	}

	@Override
	public void assignBackground(View background, int viewButtonId) {
		client.assignBackground(groupId, viewButtonId, background);
	}

	/**
	 * Maps RADIO to PRESSABLE_IF_UP, MULTIPLE_CHOICES to PRESSABLE_AND_RELEASABLE and PUSH to
	 * ALWAYS_PRESSABLE. Any other GroupType yields null, which is then passed to every button.
	 */
	protected ViewButton.Type calcType(){
		ViewButton.Type type = null;
		if(groupType == GroupType.RADIO)
			type = ViewButton.Type.PRESSABLE_IF_UP;
		else if(groupType == GroupType.MULTIPLE_CHOICES)
			type = ViewButton.Type.PRESSABLE_AND_RELEASABLE;
		else if(groupType == GroupType.PUSH)
			type = ViewButton.Type.ALWAYS_PRESSABLE;
		return type;
	}

	private void configureBtn(){
		int nn;
		ViewButton.Type type = calcType();
		for(nn=0;nn<nButtons;nn++)
			buttons[nn].configureBtn(this, nn, type);
	}

}
