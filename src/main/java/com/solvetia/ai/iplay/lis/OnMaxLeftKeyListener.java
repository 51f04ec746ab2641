/*
 * Callback interface that receives an int interval through onMaxLeftKey.
 */
package com.solvetia.ai.iplay.lis;

public interface OnMaxLeftKeyListener {
	void onMaxLeftKey(int interval);
}
