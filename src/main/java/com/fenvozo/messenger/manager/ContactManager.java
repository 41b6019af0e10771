/*
 * Reads the device's contacts and turns each phone number into E.164 form with libphonenumber.
 * Numbers without a country prefix are read in the SIM country, or in the default locale's country
 * when there is no SIM country. A lazily created shared instance caches the country code, the
 * device's own number and its normalized form, so each is looked up once. getLocalContacts drops
 * duplicate numbers and the device's own number. It records each kept contact in a map keyed by
 * its normalized number.
 */
package com.fenvozo.messenger.manager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fenvozo.messenger.model.ContactModel;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class ContactManager {

    private static final String TAG = "ContactManager";
    private static ContactManager contactManager;
    /**
     * Maps a normalized number to its contact and is filled by getLocalContacts. It is never
     * cleared, so entries from earlier calls remain, and a repeated number replaces the stored
     * contact.
     */
    private HashMap<String, ContactModel> contactModelHash = new HashMap<String, ContactModel>();
    private ArrayList<String> localContactCache;
    private String myPhoneNumber;
    private String myStandardPhoneNumber;
    private String simContryCode;

    /**
     * Creates the shared instance on the first call; all the cached fields live on that instance.
     */
    public static ContactManager getInstance() {
        if (contactManager == null) {
            contactManager = new ContactManager();
        }
        return contactManager;
    }

    public synchronized ArrayList<String> getLocalContacts(Context context) {
        // A fresh list is built on each call, so a list returned earlier is not changed.
        localContactCache = new ArrayList<String>();
        HashSet<String> overlapFilter = new HashSet<>();
        ArrayList<ContactModel> orgContactList = PhoneUtils.getContactList(context);
        ArrayList<String> filteredContactList = new ArrayList<>();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phonenumber;
        String e164PhoneNumber = null;
        for (ContactModel contact : orgContactList) {
            try {
                // Numbers without a leading plus sign are read as national numbers of the device's
                // region. For example, "010-1234-5678" with region "KR" formats to
                // "+821012345678".
                phonenumber = phoneUtil.parse(contact.getOrgPhoneNumber(), getCountryCode(context).toUpperCase());
                e164PhoneNumber = phoneUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {

            }
            // Keeps only the first contact for each normalized number and skips the device's own
            // number. If the device's number cannot be normalized, no contact is excluded on that
            // ground.
            if (!overlapFilter.contains(e164PhoneNumber) && (getMyStandardPhoneNumber(context) == null || !getMyStandardPhoneNumber(context).equals(e164PhoneNumber))) {
                contact.setStandardPhoneNumber(e164PhoneNumber);
                contactModelHash.put(e164PhoneNumber, contact);
                overlapFilter.add(e164PhoneNumber);
                filteredContactList.add(e164PhoneNumber);
            }
        }
        localContactCache.addAll(filteredContactList);
        return localContactCache;
    }

    public String getCountryCode(Context context) {
        if (TextUtils.isEmpty(simContryCode)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // SIM country ISO codes come back in lowercase, which is why the parse sites call
            // toUpperCase.
            simContryCode = telephonyManager.getSimCountryIso();
        }

        // Falls back to the default locale's country when no SIM code is available. A non-empty
        // value, once found, is reused on later calls.
        if (TextUtils.isEmpty(simContryCode)) {
            Locale locale = Locale.getDefault();
            simContryCode = locale.getCountry();
        }
        return simContryCode;
    }

    public String changeStandardPhoneNumber(Context context, String orgNmber, String countryCode) {
        String standardNumber = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phonenumber = null;
        try {
            // A null country code is passed as no region, so only numbers written with a leading
            // plus sign can be parsed. Any parse failure returns null.
            phonenumber = phoneUtil.parse(orgNmber, countryCode != null ? countryCode.toUpperCase() : null);
            standardNumber = phoneUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return standardNumber;
    }

    public String getMyStandardPhoneNumber(Context context) {
        // If parsing fails the field stays null, so each later call tries again.
        if (myStandardPhoneNumber == null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phonenumber = null;
            try {
                phonenumber = phoneUtil.parse(getMyPhoneNumber(context), getCountryCode(context).toUpperCase());
                myStandardPhoneNumber = phoneUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
            }
        }
        return myStandardPhoneNumber;
    }

    public String getMyPhoneNumber(Context context) {
        if (myPhoneNumber == null) {
            myPhoneNumber = PhoneUtils.getMyNumber(context);
            // Stores an empty string when the device number is unavailable, so later calls do not
            // repeat the lookup.
            if (myPhoneNumber == null)
                myPhoneNumber = "";
        }
        return myPhoneNumber;
    }

    /**
     * Returns the live map rather than a copy, so it reflects later getLocalContacts calls.
     */
    public HashMap<String, ContactModel> getContactModelHash() {
        return contactModelHash;
    }
}
