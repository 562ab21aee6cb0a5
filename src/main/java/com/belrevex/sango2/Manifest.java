/*
 * Holds one permission name constant, shaped like Android's generated Manifest class.
 */
package com.belrevex.sango2;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.wow.android.sea.permission.C2D_MESSAGE";
	}
}
