/*
 * Persists two kinds of data on external storage under a hidden directory, one file per launching
 * zone: a recent-login list kept as Gson JSON, and a guest refresh token. Each path is formatted
 * with OnlineSetting's launching zone, so zones never share a file. Reads all go through
 * getFileContents, which decrypts with StoveSimpleCrypto, and writes through writerFileContents,
 * which creates the directory if needed, encrypts and overwrites the file. Read failures give null
 * and write failures give false, with the exception printed rather than thrown.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.RecentLoginInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class StoveFile {
	private final static String TAG = "StoveFile";
	// CRYPTO
	private static final String CRYPTO_SEED_PASSWORD = "STOVE_PASSWORD_KEY_NONE";
	
	// Save File Path
	private static final String SAVE_DIR = StoveDefine.SDCARD_PATH + File.separator + ".StovePlatform";
	/**
	 * The %s is filled with the launching zone; a zone value of 1 gives
	 * "StoveRecentLoginList1.txt".
	 */
	private static String SAVE_STOVE_FILE = File.separator + "StoveRecentLoginList%s.txt"; 
	private static final String SAVE_STOVE_GUEST_FILE = File.separator + "StoveGuest%s.txt"; 
	private static String SAVE_STOVE_FILE_PATH = SAVE_DIR + SAVE_STOVE_FILE;
	private static final String SAVE_STOVE_GUEST_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_FILE;
	
	// STOVE RECENT LOGIN INFO FILE
	public static boolean addRecentLoginInfo(AccountInfo accountInfo) {
		// Keeps the list oldest first with one entry per member_no. An existing member is moved to
		// the end, and a new member is appended after dropping index 0 when three or more entries
		// are present. For example, [A,B,C] plus D gives [B,C,D], while adding B again gives
		// [A,C,B]. A missing or unreadable file starts a one-entry list. The write result is
		// returned.
		String loginToJson = "";
		RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
		String fileContents = getFileContents(String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
		if (StoveUtils.isNull(fileContents)) {
			recentLoginInfo.getLoginList().add(accountInfo);
		}
		else {
			recentLoginInfo = StoveGson.gson.fromJson(fileContents, RecentLoginInfo.class);
			ArrayList<AccountInfo> recentLoginList = recentLoginInfo.getLoginList();			
			for (int i = 0; i < recentLoginList.size(); i++) {
				// Matching is by member_no only; this branch returns at once because the size does
				// not change, so the cap below is not needed.
				if (recentLoginList.get(i).getMember_no() == accountInfo.getMember_no()) {
					recentLoginList.remove(i);
					recentLoginList.add(accountInfo);
					recentLoginInfo.setLoginList(recentLoginList);
					loginToJson = StoveGson.gson.toJson(recentLoginInfo);
					return writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()), loginToJson);
				}
			}
			if (recentLoginList.size() >= 3)
				recentLoginList.remove(0);
			recentLoginList.add(accountInfo);
			recentLoginInfo.setLoginList(recentLoginList);
		}
		loginToJson = StoveGson.gson.toJson(recentLoginInfo);
		
		StoveLogger.i(TAG, "loginList size : " + recentLoginInfo.getLoginList().size());
		
		return writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()), loginToJson);
	}
	
	/**
	 * Returns null, not an empty list, when the file is missing or cannot be read.
	 */
	public static ArrayList<AccountInfo> getRecentLoginInfo() {
		RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
		ArrayList<AccountInfo> recentLoginList = null;
		
		String fileContents = getFileContents(String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
		if (!StoveUtils.isNull(fileContents)) {
			recentLoginInfo = StoveGson.gson.fromJson(fileContents, RecentLoginInfo.class);
			recentLoginList = recentLoginInfo.getLoginList();
		}
		return recentLoginList;
	}
	
	/**
	 * Only the first entry with a matching member_no is removed before rewriting; with no match or
	 * no readable file, nothing is written.
	 */
	public static void removeRecentLoginInfo(AccountInfo accountInfo) {
		RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
		String fileContents = getFileContents(String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
		if (!StoveUtils.isNull(fileContents)) {
			recentLoginInfo = StoveGson.gson.fromJson(fileContents, RecentLoginInfo.class);
			ArrayList<AccountInfo> recentLoginList = recentLoginInfo.getLoginList();
			for (int i = 0; i < recentLoginList.size(); i++) {
				if (recentLoginList.get(i).getMember_no() == accountInfo.getMember_no()) {
					recentLoginList.remove(i);
					String loginToJson = StoveGson.gson.toJson(recentLoginInfo);
					writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()), loginToJson);
					return;
				}
			}
			return;
		}
	}
	
	/**
	 * 0 when the file is missing or unreadable.
	 */
	public static int getRecentLoginInfoCount() {
		RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
		int retCount = 0;
		
		String fileContents = getFileContents(String.format(SAVE_STOVE_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
		if (!StoveUtils.isNull(fileContents)) {
			recentLoginInfo = StoveGson.gson.fromJson(fileContents, RecentLoginInfo.class);
			ArrayList<AccountInfo> recentLoginList = recentLoginInfo.getLoginList();
			retCount = recentLoginList.size();
		}
		return retCount;
	}
	
	// GUEST INFO FILE
	public static boolean setGuestRefreshToken(String guestRefreshToken) {
		// Overwrites any earlier token; a value StoveUtils.isNull rejects is not written, and
		// false is returned.
		StoveLogger.i(TAG, "setGuestRefreshToken()");
		
		return writerFileContents(SAVE_DIR, String.format(SAVE_STOVE_GUEST_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()), guestRefreshToken);
	}
	
	public static void removeGuestRefreshToken() {
		StoveLogger.i(TAG, "Remove Guest RefreshToken");
		
		// The result of delete is ignored.
		File file = new File(String.format(SAVE_STOVE_GUEST_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static String getGuestRefreshToken() {
		StoveLogger.i(TAG, "getGuestRefreshToken()");

		return getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
	}
	
	public static boolean existGuestInfo() {
		// True when the guest file decrypts to a value StoveUtils.isNull accepts.
		String result = getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, OnlineSetting.getInstance().getLaunchingZone()));
		return !StoveUtils.isNull(result);
	}
	
	/**
	 * Each line is appended with a "\n", so the text passed to decrypt ends with a newline. Any
	 * exception, from reading or from decryption, leaves the result null.
	 */
	private static String getFileContents(String filePath) {
		StringBuffer contents = new StringBuffer();
		String decrypted = null;
		if (!StoveUtils.isNull(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {	
				try {
					FileReader fileReader = new FileReader(file);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String text = null;
		
					while ((text = bufferedReader.readLine()) != null) {
						contents.append(text);
						contents.append("\n");
					}
					
					bufferedReader.close();
					fileReader.close();
					decrypted = StoveSimpleCrypto.decrypt(CRYPTO_SEED_PASSWORD, contents.toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return decrypted;
	}
	
	/**
	 * The directory is created if absent, and mkdirs' result is not checked. FileWriter opens with
	 * append false, so the file is replaced. True is returned only after the write, flush and
	 * close all succeed.
	 */
	private static boolean writerFileContents(String fileDir, String filePath, String contents) {
		boolean isWriter = false;
		
		if (!StoveUtils.isNull(fileDir)) {
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		if (!StoveUtils.isNull(filePath) && !StoveUtils.isNull(contents)) {
			try {
				// Uses the same seed as getFileContents, so both must change together or existing
				// files can no longer be read.
				contents = StoveSimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, contents);
				FileWriter fileWriter = new FileWriter(filePath, false);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				
				bufferedWriter.write(contents);
				bufferedWriter.flush();
				bufferedWriter.close();
				fileWriter.close();
				isWriter = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isWriter;
	}
}
