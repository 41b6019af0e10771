/*
 * Character-validation outcome that holds a character number and name on top of BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class ValidCharacterModel extends BaseResult {

    private long character_no;
    private String character_name;

    /**
     * The two constructors that take a request id but no obType both hard-code type code 7. Only
     * the five-argument one stores a character; otherwise character_no stays 0 and character_name
     * stays null.
     */
    public ValidCharacterModel( String requestId, int return_code, String return_message ) {
        super( 7, requestId, return_code, return_message );
    }

    /**
     * Lets the caller choose the type code instead of using 7.
     */
    public ValidCharacterModel( int obType, String requestId, int return_code, String return_message ) {
        super( obType, requestId, return_code, return_message );
    }

    /**
     * Builds BaseResult from the code and message alone, passing no type code or request id.
     */
    public ValidCharacterModel( int return_code, String return_message ) {
        super( return_code, return_message );
    }

    public ValidCharacterModel( String requestId, int return_code, String return_message, long character_no, String character_name ) {
        super( 7, requestId, return_code, return_message );

        this.character_no = character_no;
        this.character_name = character_name;
    }

    public long getCharacter_no() {
        return character_no;
    }

    public void setCharacter_no( long character_no ) {
        this.character_no = character_no;
    }

    public String getCharacter_name() {
        return character_name;
    }

    public void setCharacter_name(String character_name) {
        this.character_name = character_name;
    }

}
