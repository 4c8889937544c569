/*
 * Declares a main method with an empty body, so running it does nothing.
 */
package com.selterel.components;

public class App {
	public static void main(String args[]) {
	}
}
