/*
 * Lists the purchase forms with fixed int codes 0 to 3 and maps codes back to constants.
 */
package com.fenvozo.stovesdkcore.models;

public enum PurchaseForm {

    Unknown ( 0 ),
    Self ( 1 ),
    Gift ( 2 ),
    GiftNick( 3 ),

    ;

    private int value = 0;

	PurchaseForm ( int nValue ) {
        value = nValue;
    }

    public int getNumber () {
        return value;
    }

    /**
     * Compares the code against each constant in turn. Any value outside 0 to 3, for example 7,
     * falls through to Unknown instead of throwing.
     */
    public static PurchaseForm get ( int value ) {

        return
                value == Unknown.getNumber() ? Unknown :
                        value == Self.getNumber() ? Self :
                                value == Gift.getNumber() ? Gift :
                                        value == GiftNick.getNumber() ? GiftNick :
                                                Unknown;
    }
}
