/*
 * Single-method callback that hands over the ImageItem tied to a first-item click.
 */
package com.lanteria.gumsabba;

public interface IFirstItemClick {
	
	public void onFirstItemClick(ImageItem item);
}
