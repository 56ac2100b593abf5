/*
 * Abstract base holding one static logger that every subclass shares.
 */
package com.galnedex.prinerex.communication.service;

import com.galnedex.prinerex.utils.SpecLogger;

public abstract class Manager {
	
	protected static SpecLogger logger;
	
}
