/*
 * ActiveAndroid model base for responses, giving each subclass a logger tagged with its own simple
 * class name.
 */
package com.galnedex.prinerex.communication.objects.responses;

import com.activeandroid.Model;
import com.galnedex.prinerex.utils.SpecLogger;

/**
 Super class to all responses
 */
public class BaseResponse extends Model {

    protected SpecLogger logger = new SpecLogger(getClass().getSimpleName());
}
