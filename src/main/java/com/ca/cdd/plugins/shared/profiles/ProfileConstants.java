/*
 * Shared string constants: a profile label, a description format with one %s slot, and four
 * lower-case parameter-type names.
 */
package com.ca.cdd.plugins.shared.profiles;

public class ProfileConstants {

	public static final String PROFILE 				= "Profile";
	public static final String PROFILE_DESCRIPTION 	= "Select the %s profile.";
	
	//parameter types
	public static final String INPUT 				= "input";
	public static final String OUTPUT 				= "output";
	public static final String IMPORT 				= "import";
	public static final String EXECUTION 			= "execution";
}
