package com.symebex.utils;

import java.util.ArrayList;

public class Fifo<T> {
							// Holds the queue, the type of it is a T
	private ArrayList<T> queue;
							// Indicates where to push the new elements
	private int pushAt=0, popAt;
	
	/**
	 * Initializes the queue
	 */
	public Fifo(){
		queue = new ArrayList<T>();
	}
	
	/**
	 * Add an element to the queue, the elem has the same type of the queue
	 * @param elem
	 * The element to be added
	 */
	public void push(T elem){
		queue.add(elem);
		pushAt++;
	}
	
	/**
	 * Removes and returns the most recently pushed element
	 */
	public T pop(){
		// pushAt matches queue.size(), so after the decrement it indexes the last element.
		pushAt--;
		T out = queue.get(pushAt);
		// pushAt is an int, so this removes by index even when T is Integer.
		queue.remove(pushAt);
		return out;
	}
	
	public int length(){
		return pushAt;
	}
}
