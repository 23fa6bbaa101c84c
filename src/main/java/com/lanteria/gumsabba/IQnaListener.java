/*
 * Callback carrying the nid of an entry the user selected for deletion.
 */
package com.lanteria.gumsabba;

public interface IQnaListener {
	public void onSelectedDelete(String nid);
}
