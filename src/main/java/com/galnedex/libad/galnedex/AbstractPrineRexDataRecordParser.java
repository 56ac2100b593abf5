package com.galnedex.libad.galnedex;

import com.galnedex.libad.AbstractParser;

/**
 * Base for parsers that turn a generic PrinerexDataRecord into a specific record type.
 */
public abstract class AbstractPrineRexDataRecordParser<T> extends AbstractParser<T, PrinerexDataRecord> {
}
