/*
 * Holds one character number, which stays 0 until setCharacter_no is called.
 */
package com.fenvozo.stovesdkcore.models;

public class ValidCharacterEntity {

    private long character_no;

    public long getCharacter_no() {
        return character_no;
    }

    public void setCharacter_no(long character_no) {
        this.character_no = character_no;
    }

}
