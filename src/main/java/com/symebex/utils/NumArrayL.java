/*
 * A wrapper around a mutable ArrayList of Float that gives it numeric array operations, almost all
 * delegated to NumpiL. Most transforming methods pass vals as both input and output and return
 * this, so calls can be chained, as makeRange_01 and dbr do. The diff, select, cut and decimate
 * methods instead return a new NumArrayL and leave this one unchanged. The crop methods compute a
 * list of indexes and then replace vals with the values found at those indexes. selectGreatest is
 * the only method with its own algorithm.
 */
package com.symebex.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class NumArrayL {


	/**
	 * Public and shared: the ArrayList constructor stores the caller's list itself, so changes
	 * made through either reference are seen by both.
	 */
	public ArrayList<Float> vals;

	public NumArrayL(){
		vals=new ArrayList<Float>();
	}
	/**
	 * No copy is made; use copy() when an independent list is needed.
	 */
	public NumArrayL(ArrayList<Float> a){
		vals=a;
	}
	/**
	 * Produces N entries of 0.0f, so both size() and the capacity equal N.
	 */
	public NumArrayL(int N){
		vals=new ArrayList<Float>(N);
		for(int nn=0;nn<N; nn++) vals.add(0.0f);
	}
	public NumArrayL(float[] a){
		vals=Numpi.toArrayList(a);
	}

	public int size(){
		return vals.size();
	}
	public NumArrayL fork(){//create a zero-filled NumArrayL with the same length
		return new NumArrayL(vals.size());
	}
	/**
	 * Wraps a new ArrayList holding the same Float elements, so adding, removing or writing slots
	 * in the copy leaves this list untouched.
	 */
	public NumArrayL copy(){
		return new NumArrayL(new ArrayList<Float>(vals));
	}
	public static NumArrayL range(int start, int stop, int step){
		return new NumArrayL(NumpiL.range(start, stop, step));
	}



	public static NumArrayL newFromIntegersL(ArrayList<Integer> a){
		return new NumArrayL(UtilsConversions.ints2floats(a));
	}
	/**
	 * Converts to the array-backed NumArray form through NumpiL.toArray.
	 */
	public static NumArray toNumArray(NumArrayL na){
		return new NumArray(NumpiL.toArray(na.vals));
	}
	public void writeAtIndex(int i, float newval){
		NumpiL.writeAtIndex(vals, i, newval);
	}
	public void writeAtIndexes(ArrayList<Integer> i, ArrayList<Float> newvals){
		NumpiL.writeAtIndexes(vals, i, newvals);
	}
	public void append(float newval){
		vals.add(newval);
	}
	/**
	 * Passes vals as the output list, as most methods below do, so the list is changed in place
	 * rather than copied.
	 */
	public NumArrayL divByMax(){
		NumpiL.div(vals, NumpiL.max(vals), vals);
		return this;
	}
	public NumArrayL subMax(){
		NumpiL.sub(vals, NumpiL.max(vals), vals);
		return this;
	}
	public NumArrayL subMin(){
		NumpiL.sub(vals, NumpiL.min(vals), vals);
		return this;
	}
	public NumArrayL subAvg(){
		NumpiL.sub(vals, NumpiL.mean(vals), vals);
		return this;
	}
	public NumArrayL abs(){
		NumpiL.abs(vals, vals);
		return this;
	}
	public NumArrayL square(){
		NumpiL.square(vals, vals);
		return this;
	}
	public NumArrayL sqrt(){
		NumpiL.sqrt(vals, vals);
		return this;
	}
	/**
	 * Shifts the minimum to zero, then divides by the new maximum; for example 2,4,6 becomes 0,2,4
	 * and then 0,0.5,1.
	 */
	public NumArrayL makeRange_01(){
		subMin().divByMax();
		return this;
	}
	public NumArrayL db(){//convert amplitudes to decibels
		NumpiL.db(vals, vals);
		return this;
	}
	/**
	 * After the log step subMax shifts everything so that the largest value becomes 0 and the rest
	 * are at most 0.
	 */
	public NumArrayL dbr(){//logarithmic values relative to the maximum
		Log_x10().subMax();
		return this;
	}
	public NumArrayL Log_x10(){
		NumpiL.Log_x10(vals, vals);
		return this;
	}
	public NumArrayL makeSum_1(){
		NumpiL.div(vals, NumpiL.sum(vals), vals);
		return this;
	}
	public NumArrayL makeSumOfSquares_1(){
		NumpiL.div(vals, NumpiL.sumOfSquares(vals), vals);
		return this;
	}
	public NumArrayL invert(){
		NumpiL.invert(vals, vals);
		return this;
	}
	public NumArrayL invertSign(){
		NumpiL.invertSign(vals, vals);
		return this;
	}
	/**
	 * Writes into a fresh list and wraps it, so this array keeps its values.
	 */
	public NumArrayL diff(){
		ArrayList<Float> out=new ArrayList<Float>();
		NumpiL.diff(vals, out);
		return new NumArrayL(out);
	}	
	public NumArrayL diffN(int N){
		ArrayList<Float> out=new ArrayList<Float>();
		NumpiL.diffN(vals, N, out);
		return new NumArrayL(out);
	}	
	public NumArrayL add(float s){
		NumpiL.add(vals, s, vals);
		return this;
	}
	public NumArrayL sub(float s){
		NumpiL.sub(vals, s, vals);
		return this;
	}
	public NumArrayL mul(float s){
		NumpiL.mul(vals, s, vals);
		return this;
	}
	public NumArrayL div(float s){
		NumpiL.div(vals, s, vals);
		return this;
	}
	public NumArrayL errorAbs(float s){
		NumpiL.errorAbs(vals, s, vals);
		return this;
	}
	public NumArrayL errorRel(float s){
		NumpiL.errorRel(vals, s, vals);
		return this;
	}
	public NumArrayL compareTo(float s){//output: is values smaller(-1) or equal(0) or greater(1) than s
		NumpiL.compareTo(vals, s, vals);
		return this;
	}
	public NumArrayL maximum(float s){//value or s which is the biggest one
		NumpiL.maximum(vals, s, vals);
		return this;
	}
	public NumArrayL minimum(float s){//value or s which is the smallest one
		NumpiL.minimum(vals, s, vals);
		return this;
	}
	/**
	 * Returns one flag list built by NumpiL rather than changing vals; the list overloads below
	 * work the same way against a second list b.
	 */
	public ArrayList<Boolean> isSmallerThan(float s){
		ArrayList<Boolean> out=new ArrayList<Boolean>();
		NumpiL.isSmallerThan(vals, s, out);
		return out;
	}
	public ArrayList<Boolean> isGreaterThan(float s){
		ArrayList<Boolean> out=new ArrayList<Boolean>();
		NumpiL.isGreaterThan(vals, s, out);
		return out;
	}
	public ArrayList<Boolean> isEqualTo(float s){
		ArrayList<Boolean> out=new ArrayList<Boolean>();
		NumpiL.isEqualTo(vals, s, out);
		return out;
	}

	public NumArrayL add(ArrayList<Float> b){
		NumpiL.add(vals, b, vals);
		return this;
	}
	public NumArrayL sub(ArrayList<Float> b){
		NumpiL.sub(vals, b, vals);
		return this;
	}
	public NumArrayL mul(ArrayList<Float> b){
		NumpiL.mul(vals, b, vals);
		return this;
	}
	public NumArrayL div(ArrayList<Float> b){
		NumpiL.div(vals, b, vals);
		return this;
	}
	public NumArrayL errorAbs(ArrayList<Float> b){
		NumpiL.errorAbs(vals, b, vals);
		return this;
	}
	public NumArrayL errorRel(ArrayList<Float> b){
		NumpiL.errorRel(vals, b, vals);
		return this;
	}
	public NumArrayL compareTo(ArrayList<Float> b){//output: is values smaller(-1) or equal(0) or greater(1) than b
		NumpiL.compareTo(vals, b, vals);
		return this;
	}
	public NumArrayL maximum(ArrayList<Float> b){//value or b which is the biggest one
		NumpiL.maximum(vals, b, vals);
		return this;
	}
	public NumArrayL minimum(ArrayList<Float> b){//value or b which is the smallest one
		NumpiL.minimum(vals, b, vals);
		return this;
	}
	public ArrayList<Boolean> isSmallerThan(ArrayList<Float> b){
		ArrayList<Boolean> out=new ArrayList<Boolean>();
		NumpiL.isSmallerThan(vals, b, out);
		return out;
	}
	public ArrayList<Boolean> isGreaterThan(ArrayList<Float> b){
		ArrayList<Boolean> out=new ArrayList<Boolean>();
		NumpiL.isGreaterThan(vals, b, out);
		return out;
	}
	public ArrayList<Boolean> isEqualTo(ArrayList<Float> b){
		ArrayList<Boolean> out=new ArrayList<Boolean>();
		NumpiL.isEqualTo(vals, b, out);
		return out;
	}
	public NumArrayL movingAverage(int N){
		NumpiL.movingAverage(vals, N, vals);
		return this;
	}
	public NumArrayL movingSum(int N){
		NumpiL.movingSum(vals, N, vals);
		return this;
	}
	
	public float sum(){
		return NumpiL.sum(vals);
	}
	public float mean(){
		return NumpiL.mean(vals);
	}
	public float sumOfDifferences(){
		return NumpiL.sumOfDifferences(vals);
	}
	public float sumOfSquares(){
		return NumpiL.sumOfSquares(vals);
	}
	public float max(){
		return NumpiL.max(vals);
	}
	public float min(){
		return NumpiL.min(vals);
	}
	public int posmax(){
		return NumpiL.posmax(vals);
	}
	public int posmin(){
		return NumpiL.posmin(vals);
	}

	public ArrayList<Integer> findEqualTo(float s){
		return NumpiL.findEqualTo(vals, s);
	}
	public ArrayList<Integer> findNotEqualTo(float s){
		return NumpiL.findNotEqualTo(vals, s);
	}
	public ArrayList<Integer> findAbove(float s){
		return NumpiL.findAbove(vals, s);
	}
	public ArrayList<Integer> findBelow(float s){
		return NumpiL.findBelow(vals, s);
	}
	public ArrayList<Integer> findEqualTo(ArrayList<Float> s){
		return NumpiL.findEqualTo(vals, s);
	}
	public ArrayList<Integer> findAbove(ArrayList<Float> s){
		return NumpiL.findAbove(vals, s);
	}
	public ArrayList<Integer> findBelow(ArrayList<Float> s){
		return NumpiL.findBelow(vals, s);
	}
	public ArrayList<Integer> findIntersection(ArrayList<Float> s){
		return NumpiL.intersection(vals, s);
	}
	/**
	 * Replaces the vals reference itself, so a list shared through the constructor keeps its old
	 * contents and stops tracking this object.
	 */
	public NumArrayL cropAtIndexes(int[] indexes){
		this.vals=NumpiL.copyAtIndexes(vals, indexes);
		return this;
	}
	public NumArrayL cropAtIndexes(ArrayList<Integer> indexes){
		this.vals=NumpiL.copyAtIndexes(vals, indexes);
		return this;
	}
	public NumArrayL removeZeros(){
		return cropAtIndexes(findNotEqualTo(0.0f));
	}
	public NumArrayL removeNaNs(){
		return cropAtIndexes(findNotEqualTo(Float.NaN));
	}
	/**
	 * Keeps the indexes of all values that are neither positive nor negative infinity, so NaN
	 * values stay, and then crops to them.
	 */
	public NumArrayL removeInfs(){
		ArrayList<Integer> indexes=new ArrayList<Integer>();
		int N=vals.size(); for(int jj=0;jj<N;jj++){ if(vals.get(jj)!=Float.POSITIVE_INFINITY && vals.get(jj)!=Float.NEGATIVE_INFINITY){ indexes.add(jj); } } return cropAtIndexes(indexes);
	}
	public NumArrayL cropEqualTo(float s){
		cropAtIndexes(findEqualTo(s));
		return this;
	}
	public NumArrayL cropAbove(float s){
		cropAtIndexes(findAbove(s));
		return this;
	}
	public NumArrayL cropBelow(float s){
		cropAtIndexes(findBelow(s));
		return this;
	}	
	public NumArrayL cropEqualTo(ArrayList<Float> s){
		cropAtIndexes(findEqualTo(s));
		return this;
	}
	public NumArrayL cropAbove(ArrayList<Float> s){
		cropAtIndexes(findAbove(s));
		return this;
	}
	public NumArrayL cropBelow(ArrayList<Float> s){
		cropAtIndexes(findBelow(s));
		return this;
	}	
	/**
	 * The indexes come from c but are applied to this array, so every matching index in c must
	 * also be a valid position here.
	 */
	public NumArrayL cropSidechainEqualTo(NumArrayL c, float s){//keep the values in this array which have the value s in the sidechain array
		cropAtIndexes(c.findEqualTo(s));//indexes in the sidechain which have value s
		return this;
	}
	public NumArrayL cropSidechainEqualTo(ArrayList<Float> c, float s){
		cropSidechainEqualTo(new NumArrayL(c), s);
		return this;
	}	
	public NumArrayL cropSidechainAbove(NumArrayL c, float s){
		cropAtIndexes(c.findAbove(s));//indexes in the sidechain which have values above s
		return this;
	}
	public NumArrayL cropSidechainAbove(ArrayList<Float> c, float s){
		return cropSidechainAbove(new NumArrayL(c), s);
	}	
	public NumArrayL cropSidechainBelow(NumArrayL c, float s){
		cropAtIndexes(c.findBelow(s));//indexes in the sidechain which have values below s
		return this;
	}
	public NumArrayL cropSidechainBelow(ArrayList<Float> c, float s){
		return cropSidechainBelow(new NumArrayL(c), s);
	}	
	
	/**
	 * ArrayList.remove(int) removes by position, shifting later values one place left; it throws
	 * IndexOutOfBoundsException when N is outside the list.
	 */
	public NumArrayL removeNth(int N){//remove the nth position from this array-list
		this.vals.remove(N);
		return this;
	}
	/**
	 * Unlike cropAtIndexes, returns a new NumArrayL and leaves vals unchanged.
	 */
	public NumArrayL selectAtIndexes(int[] indexes){
		ArrayList<Float> out= NumpiL.copyAtIndexes(vals, indexes);
		return new NumArrayL(out);
	}
	public NumArrayL selectAtIndexes(ArrayList<Integer> indexes){
		ArrayList<Float> out= NumpiL.copyAtIndexes(vals, indexes);
		return new NumArrayL(out);
	}
	public NumArrayL cut(int start, int stop){
		return new NumArrayL(NumpiL.clone(vals, start, stop));
	}
	/**
	 * Forwards to cut with stop computed as start+N.
	 */
	public NumArrayL cutN(int start, int N){
		return cut(start, start+N);
	}
	public NumArrayL decimate(int n){
		return new NumArrayL(NumpiL.decimate(vals, n));
	}
	public NumArrayL selectUniques(){//example: turn values 1,2,3,4,5,5,5,4,3,2,1 into 1,2,3,4,5,4,3,2,1
		return selectAtIndexes(NumpiL.findUniques(vals));	
	}
	public NumArrayL selectPeaks(){
		return selectAtIndexes(NumpiL.findPeaks(vals));	
	}
	/**
	 * Finds the peaks first and then keeps the N greatest of them, so the result holds at most N
	 * values.
	 */
	public NumArrayL selectMainPeaks(int N){
		return selectPeaks().selectGreatest(N);
	}
	/**
	 * Keeps up to L best candidates in greatest, each slot starting at negative infinity. A value
	 * replaces the slot that holds the current minimum only if it is strictly greater. Trace of
	 * 3,1,4,1,5 with N=2: [3,-inf], then [3,1], then 4 replaces 1 giving [3,4], then 1 is skipped,
	 * then 5 replaces 3 giving [5,4]. The indexes end as [4,2], so the result is 5,4 in slot
	 * order, neither sorted nor in original order.
	 */
	public NumArrayL selectGreatest(int N){
		//select the N greatest values, replacing the current smallest candidate each time
		int S=size();
		// L is the smaller of N and the array size, so asking for more values than exist keeps at
		// most every element.
		int L; if(N<S){ L=N; }else{ L=S; }
		NumArray greatest=NumArray.zero(L);
		Arrays.fill(greatest.vals, Float.NEGATIVE_INFINITY);
		// indexes[ix] tracks which source position currently fills slot ix of greatest.
		int[] indexes=new int[L];
		for(int nn=0;nn<S;nn++){
			if(vals.get(nn)>greatest.min()){
				int ix=greatest.posmin();
				greatest.vals[ix]=vals.get(nn);
				indexes[ix]=nn;
			}
		}
		return selectAtIndexes(indexes);
	}
	/**
	 * Sorts vals in place, so a list shared through the constructor is reordered too.
	 */
	public NumArrayL sortAsc(){
		NumpiL.sortAsc(vals);
		return this;
	}
	public NumArrayL sortDes(){
		NumpiL.sortDes(vals);
		return this;
	}
}
