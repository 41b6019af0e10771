package com.fenvozo.stovesdkcore.models;

/***
 * 푸시설졍 리스트
 */
public class GetPushEntity {
}
