/*
 * Declares an adapter class that has no members or behaviour.
 */
package com.solberix.apptuse.adapter;

public class CheckoutListViewAdapter {
}
