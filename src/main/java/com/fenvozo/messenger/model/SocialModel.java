/*
 * Represents a contact found through a social source and keyed by socialKey. For CONTACT entries
 * it reads the live device contact from ContactManager's map under that key. The contact's name
 * overrides the stored socialName, and the contact id leads to the photo in ContactsContract.
 * Friend status and the roster entry come from MessengerBridge, looked up by memberNo.
 */
package com.fenvozo.messenger.model;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.fenvozo.messenger.manager.ContactManager;
import com.fenvozo.messenger.state.SocialType;
import com.fenvozo.stovesdkcore.MessengerBridge;

import java.io.InputStream;

public class SocialModel
{
	private SocialType socialType;
	private String socialKey;
	private String socialName;
	private String memberNo;
	private String platformName;
	private String platformProfileUrl;

	
	public boolean isFriend(String accountMemberNo)
	{
		return MessengerBridge.getInstance().isCurrentAccountFriend(accountMemberNo, this.memberNo);
	}
	
	public BaseRosterModel getRosterModel()
	{
		// Looks the roster entry up in MessengerBridge by this model's memberNo instead of keeping
		// a copy.
		return MessengerBridge.getInstance().getRosterModel(this.memberNo);
	}
	
	public SocialType getSocialType()
	{
		return socialType;
	}

	public void setSocialType(SocialType socialType)
	{
		this.socialType = socialType;
	}

	public String getSocialKey()
	{
		return socialKey;
	}

	public void setSocialKey(String socialKey)
	{
		this.socialKey = socialKey;
	}

	public String getMemberNo()
	{
		return memberNo;
	}

	public void setMemberNo(String memberNo)
	{
		this.memberNo = memberNo;
	}

	public String getPlatformName()
	{
		return platformName;
	}

	public void setPlatformName(String platformName)
	{
		this.platformName = platformName;
	}

	public String getPlatformProfileUrl()
	{
		return platformProfileUrl;
	}

	public void setPlatformProfileUrl(String platformProfileUrl)
	{
		this.platformProfileUrl = platformProfileUrl;
	}
	
	/**
	 * Returns null unless every step succeeds. The type must be CONTACT, the key must be in
	 * ContactManager's map, the id must be above -1, and the contacts provider must return a photo
	 * stream.
	 */
	public Bitmap getContactPhoto(Context context)
	{
		Bitmap result = null;
		if (socialType == SocialType.CONTACT)
		{
			if (ContactManager.getInstance().getContactModelHash().containsKey(socialKey))
			{
			    int id = ContactManager.getInstance().getContactModelHash().get(socialKey).getContactId();
			    if (id > -1)
			    {
					// Appends the id to Contacts.CONTENT_URI; for example, id 42 gives that URI
					// followed by "/42". openContactPhotoInputStream takes this contact URI.
					Uri displayPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
					InputStream photo_data = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), displayPhotoUri); 
					if (photo_data != null) {
						// decodeStream returns null when the bytes are not a decodable image, so
						// result can still be null even when a stream exists.
						result = BitmapFactory.decodeStream(photo_data);
		    		}
		    	}
			}
		}
		
		return result;
	}
	
	/**
	 * For a CONTACT entry that is present in ContactManager's map, the device contact's name
	 * replaces the stored socialName. In every other case the stored value is returned, and it may
	 * be null.
	 */
	public String getSocialName()
	{
		String result = socialName;
		if (socialType == SocialType.CONTACT)
		{
			if (ContactManager.getInstance().getContactModelHash().containsKey(socialKey))
			{
				result = ContactManager.getInstance().getContactModelHash().get(socialKey).getContactName();
			}
		}
		
		return result;
	}

	public void setSocialName(String socialName)
	{
		this.socialName = socialName;
	}

	@Override
	public String toString()
	{
		// Prints the raw socialName field, not the contact name that getSocialName may return.
		return "SocialModel [socialType=" + socialType + ", socialKey=" + socialKey + ", socialName=" + socialName
				+ ", memberNo=" + memberNo + ", platformName=" + platformName + ", platformProfileUrl=" + platformProfileUrl + "]";
	}
}
