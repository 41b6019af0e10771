/*
 * Holds one device contact: its name, the phone number as given, an optional standardized number,
 * and the contact id that SocialModel uses to load the contact photo.
 */
package com.fenvozo.messenger.model;

public class ContactModel
{
	private String contactName;
	private String orgPhoneNumber;
	private String standardPhoneNumber;
	/**
	 * SocialModel only attempts a photo lookup when this id is above -1.
	 */
	private int contactId;
	
	/**
	 * standardPhoneNumber is not set here and stays null until setStandardPhoneNumber is called.
	 */
	public ContactModel(String contactName, String orgPhoneNumber, int contactId)
	{
		this.contactName = contactName;
		this.orgPhoneNumber = orgPhoneNumber;
		this.contactId = contactId;
	}
	
	public String getContactName()
	{
		return contactName;
	}
	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}
	public String getOrgPhoneNumber()
	{
		return orgPhoneNumber;
	}
	public void setOrgPhoneNumber(String orgPhoneNumber)
	{
		this.orgPhoneNumber = orgPhoneNumber;
	}

	public String getStandardPhoneNumber()
	{
		return standardPhoneNumber;
	}

	public void setStandardPhoneNumber(String standardPhoneNumber)
	{
		this.standardPhoneNumber = standardPhoneNumber;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
}
