package com.galnedex.libad;

/**
 * Base of the parsers a ByteRecordParser offers each record to.
 */
public abstract class AbstractByteRecordParser<T> extends AbstractParser<T, ByteRecord> {
}
