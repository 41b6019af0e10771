/*
 * Character-validation response: BaseResult's return code and message plus a character number and
 * name. The two-argument constructor leaves character_no at 0 and character_name null. The
 * four-argument one sets both, and the setters can replace either later.
 */
package com.fenvozo.stovesdkcore.models;

public class ValidCharacterResult extends BaseResult {

    private long character_no;
    private String character_name;

    public ValidCharacterResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public ValidCharacterResult(int return_code, String return_message, long character_no, String character_name ) {
        super(return_code, return_message);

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

    public void setCharacter_name( String character_name ) {
        this.character_name = character_name;
    }
}
