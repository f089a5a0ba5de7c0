/*
 * Declares one callback that receives the adapter position of an index item.
 */
package com.welrotro.fruitwp;

public interface IndexItemListener
{
	void openDetail(int position);
}
