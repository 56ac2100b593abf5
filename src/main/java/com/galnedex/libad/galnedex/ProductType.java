/*
 * Decodes the product type record, which has type 0 and at least 2 bytes. Byte 1 is the product
 * id, and bytes 2 to 5 are the hardware and firmware major and minor versions. The product id and
 * the hardware major version together select the PrineRex family.
 */
package com.galnedex.libad.galnedex;

public class ProductType extends PrinerexDataRecord {

    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            if (record.getSDRType() == 0 && record.length() >= 2) {
                result = new ProductType(record);
                success = true;
            } else {
                setError("not a product type record");
            }
        }
    }

    private ProductType(PrinerexDataRecord record) {
        super(record);
    }

    /**
     * Missing version bytes read as 0. So a 2-byte record has hardware major 0 and is neither an
     * PrineRex nor an PrineRex Plus.
     */
    public int getHwMajor() {
        if(length < 3) return 0;
        return getDataUInt8(2);
    }
    public int getHwMinor() {
        if(length < 4) return 0;
        return getDataUInt8(3);
    }
    public int getFwMajor() {
        if(length < 5) return 0;
        return getDataUInt8(4);
    }
    public int getFwMinor() {
        if(length < 6) return 0;
        return getDataUInt8(5);
    }

    public int getProductId() {
        return getDataUInt8(1);
    }


    public boolean isPrinerex() {
        // Example: bytes 00 00 0C give product id 0 and hardware major 12, so this returns true
        // and isPrinerexPlus returns false.
        return getProductId() == 0 && hwIsPrinerex(getHwMajor());
    }

    public boolean isPrinerexPlus() {
        return getProductId() == 0 && hwIsPrinerexPlus(getHwMajor());
    }

    public boolean isPrinerexLight() {
        // Depends on the product id alone; the hardware version plays no part.
        return getProductId() == 1;
    }


    /**
     * Hardware major versions 4, 5 and 12 count as PrineRex. Anything else returns false.
     */
    public static boolean hwIsPrinerex(int hw_major) {
        return hw_major == 4 || hw_major == 5 || hw_major == 12;
    }

    /**
     * This set does not overlap the one in hwIsPrinerex, so a record is never both PrineRex and
     * PrineRex Plus.
     */
    public static boolean hwIsPrinerexPlus(int hw_major) {
        return hw_major == 11 || hw_major == 13;
    }
}
