/*
 * Holds a mutable description of where and how large one View should be, for Placer to read once
 * the parent's size is known. Each setter stores its values and records in a SpecsType field
 * whether they are pixels, fractions of a container, or an Align, so a later call replaces an
 * earlier one of the same kind. Sizes and positions can refer to the parent or to a target area
 * that is itself placed in the parent, and containerType picks which.
 */
package com.symebex.buttons;

import android.view.View;

import com.symebex.utils.Align;

public class PlacementSpecs {

	/**
	 * Only the position setters produce BY_ALIGN; the size and padding setters use the other two
	 * values.
	 */
	public static enum SpecsType {BY_ABS_PIXELS, BY_PROPORTION, BY_ALIGN}
	public static enum ContainerType {PARENT, TGT_AREA}

	//ATTRIBUTES
		protected View     view;
	
		protected SpecsType    viewPosType;
		protected Align        viewAlign;
		protected int          viewLeft,  viewTop;
		protected float        viewLeft_pc,  viewTop_pc;
		
		protected SpecsType    viewSizeType;
		protected int          viewWidth,  viewHeight;
		protected float        viewWidth_pc,  viewHeight_pc;
		
		/**
		 * A value of -1 means no limit, and Placer skips any bound that has that value.
		 */
		protected int          viewMinWidth, viewMinHeight, viewMaxWidth, viewMaxHeight;
		protected int          padLeft, padTop, padRight, padBottom; //absolute padding
		protected float        padLeft_pc,  padTop_pc,  padRight_pc,  padBottom_pc; //percentage padding
		
		protected ContainerType containerType;
		
		//Take into account the selection container, if any
		protected SpecsType tgtPosType, tgtSizeType, paddingSpecsType;
		protected Align     tgtAlign;
		protected int       tgtLeft, tgtTop;
		protected float     tgtLeft_pc, tgtTop_pc;
		protected int       tgtWidth, tgtHeight;
		protected float     tgtWidth_pc, tgtHeight_pc;
		protected int       tgtMinWidth, tgtMinHeight, tgtMaxWidth, tgtMaxHeight;
		
	
	//CONSTRUCTORS / UTILITIES
		
		public PlacementSpecs(View v)
		{
			view  = v;
			setDefaults();
		}
		
		
	//SETTERS
		
		public void setPosition(int xAbs_px, int yAbs_px) {
			viewLeft   = xAbs_px;
			viewTop    = yAbs_px;
			viewPosType = SpecsType.BY_ABS_PIXELS;
		}
		public void setPosition(float xAbs_pc, float yAbs_pc) {
			viewLeft_pc   = xAbs_pc;
			viewTop_pc    = yAbs_pc;
			viewPosType  = SpecsType.BY_PROPORTION;
		}
		public void setPosition(Align align) {
			viewAlign   = align;
			viewPosType = SpecsType.BY_ALIGN;
		}
		public void setTgtPosition(int xAbs_px, int yAbs_px) {
			tgtLeft   = xAbs_px;
			tgtTop    = yAbs_px;
			tgtPosType = SpecsType.BY_ABS_PIXELS;
		}
		public void setTgtPosition(float xAbs_pc, float yAbs_pc) {
			tgtLeft_pc   = xAbs_pc;
			tgtTop_pc    = yAbs_pc;
			tgtPosType  = SpecsType.BY_PROPORTION;
		}
		public void setTgtPosition(Align align) {
			tgtAlign   = align;
			tgtPosType = SpecsType.BY_ALIGN;
		}
	
		public void setSizes(int w_px, int h_px) {
			viewWidth   = w_px;
			viewHeight  = h_px;
			viewSizeType = SpecsType.BY_ABS_PIXELS;
		}
		/**
		 * Fractions of the chosen container, e.g. 0.5 of an 800 px parent width gives 400 px.
		 */
		public void setSizes(float w_pc, float h_pc) {
			viewWidth_pc  = w_pc;
			viewHeight_pc = h_pc;
			viewSizeType  = SpecsType.BY_PROPORTION;
		}
		public void setMaxSizes(int maxW_px, int maxH_px) {
			viewMaxWidth  = maxW_px;
			viewMaxHeight = maxH_px;
		}
		public void setMinSizes(int minW_px, int minH_px) {
			viewMinWidth  = minW_px;
			viewMinHeight = minH_px;
		}
		public void setTgtSizes(int w_px, int h_px) {
			tgtWidth   = w_px;
			tgtHeight  = h_px;
			tgtSizeType = SpecsType.BY_ABS_PIXELS;
		}
		public void setTgtSizes(float w_pc, float h_pc) {
			tgtWidth_pc  = w_pc;
			tgtHeight_pc = h_pc;
			tgtSizeType  = SpecsType.BY_PROPORTION;
		}
		public void setTgtMaxSizes(int maxW_px, int maxH_px) {
			tgtMaxWidth  = maxW_px;
			tgtMaxHeight = maxH_px;
		}
		public void setTgtMinSizes(int minW_px, int minH_px) {
			tgtMinWidth  = minW_px;
			tgtMinHeight = minH_px;
		}
		
		/**
		 * Reads pad[0..3] as left, top, right, bottom; fewer than four values throw
		 * ArrayIndexOutOfBoundsException, and any extra values are ignored.
		 */
		public void setPadding(int... pad) {
			
			padLeft   = pad[0];
			padTop    = pad[1];
			padRight  = pad[2];
			padBottom = pad[3];
			// Tells Placer which padding set to read; the last setPadding call wins.
			paddingSpecsType = PlacementSpecs.SpecsType.BY_ABS_PIXELS;
			
		}
		public void setPadding(float... pad) {
			padLeft_pc   = pad[0];
			padTop_pc    = pad[1];
			padRight_pc  = pad[2];
			padBottom_pc = pad[3];
			paddingSpecsType  = PlacementSpecs.SpecsType.BY_PROPORTION;
		}
	
		public void setContainerType(ContainerType ct) {
			
			containerType = ct;
			
		}
		
		
	//UTILITIES
		
		private void setDefaults() {
			
			// Int literals select the int overloads, so the defaults are zero pixel padding and a
			// pixel position of (0,0). The size type and the target types get no default, so a
			// size setter must run before Placer handles the spec.
			setPadding(0,0,0,0);
			setPosition(0,0);
			
			viewMinWidth  = -1;
			viewMinHeight = -1;
			viewMaxWidth  = -1;
			viewMaxHeight = -1;
			
			tgtMinWidth  = -1;
			tgtMinHeight = -1;
			tgtMaxWidth  = -1;
			tgtMaxHeight = -1;
			
			// Unless set otherwise, specs refer to the parent.
			containerType = ContainerType.PARENT;
			
		}
}
