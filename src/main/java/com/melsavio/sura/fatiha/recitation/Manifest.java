/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.melsavio.sura.fatiha.recitation;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.melsavio.sura.fatiha.recitation.permission.C2D_MESSAGE";
	}
}
