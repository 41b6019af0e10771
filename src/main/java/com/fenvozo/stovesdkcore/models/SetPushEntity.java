package com.fenvozo.stovesdkcore.models;

/**
 * Body of the set push request. It is empty: the settings travel in the URL.
 */
public class SetPushEntity {
}
