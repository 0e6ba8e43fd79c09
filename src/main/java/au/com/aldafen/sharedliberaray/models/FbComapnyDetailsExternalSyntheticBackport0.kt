/*
 * Declares a single empty class in the models package, with no members or behavior.
 */
package au.com.aldafen.sharedliberaray.models

class `FbComapnyDetails$$ExternalSyntheticBackport0`
