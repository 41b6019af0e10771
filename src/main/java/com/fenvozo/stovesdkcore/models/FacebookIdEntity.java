package com.fenvozo.stovesdkcore.models;

/***
 * 페이스북 계정 리스트
 */
public class FacebookIdEntity {
}
