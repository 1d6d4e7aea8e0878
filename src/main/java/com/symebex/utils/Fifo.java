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
	 * Removes and returns the oldest element
	 */
	public T pop(){
		// popAt stays 0: removing the head shifts the next oldest element there.
		pushAt--;
		T out = queue.get(popAt);
		// popAt is an int, so this removes by index even when T is Integer.
		queue.remove(popAt);
		return out;
	}
	
	public int length(){
		return pushAt;
	}
}
