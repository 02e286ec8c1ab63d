/*
 * Contract for objects that validate themselves and report a message.
 */
package com.raldabex.base.service;

public interface Validator {
	boolean validate();
	String getValidationMessage();
}
