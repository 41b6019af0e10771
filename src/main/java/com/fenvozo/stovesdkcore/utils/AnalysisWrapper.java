/*
 * Records analytics step events through LoggerService, and does nothing unless
 * StoveConfig.STOVE_FLAG_ANALYSIS_USE is set. Step ids come from FunnalCode, which joins a
 * two-digit funnel prefix with middle and sub parts; result codes come from ResultCode or a raw
 * string. A static set remembers which step ids were already sent, so each step is flagged as
 * first only once until clearWrapper or the first getInstance empties the set. Before each log the
 * member number and launching zone are read from Stove and OnlineSetting.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.AnalysisUnCaughtEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.LoggerService;

import java.util.HashSet;

public class AnalysisWrapper {
	private static AnalysisWrapper analysisWrapper = null;
	/**
	 * Step ids already sent; static, so it is shared across calls and outlives any one instance.
	 */
	private static HashSet<String> firstCheckHashSet = new HashSet<String>();

	/**
	 * Result codes sent with each step; code() yields the string that goes into the log, such as
	 * "000" for Success or "998" for Crash.
	 */
	public enum ResultCode {
		Success("000"),
		FacebookAppIdNotExist("500"),
		NotInitialized("501"),
		AlreadyInitialized("502"),
		NetworkError("503"),
		NotConnected("504"),
		Timeout("505"),
		ServerError("506"),
		SearchError("507"),
		OnlineSettingError("508"),
		JSONParsingError("509"),
		NotLogIn("510"),
		AlreadyLogged("511"),
		UpdateCancel("512"),
		UpdateMarket("513"),
		ActivityNotFoundException("514"),
		RefreshTokeniswrong("515"),
		MemberIddoesnotexist("516"),
		AccessTokenInvalid("517"),
		IapHelperSetupFail("518"),
		AlreadyExistEntry("519"),
		InvalidParams("520"),
		PayloadVerificationFail("521"),
		SmsVerificationFail("522"),
		AlreadyExistAccountType("523"),
		DuplicatedUser("524"),
		AlreadyExistMemberId("525"),
		InvalidMarketItemID("527"),
		InvalidInappbillingkey("528"),
		UserCanceled("529"),
		NotAllowed("530"),
		InvalidRequest("531"),
		Productnotavailable("532"),
		ClientInvalid("533"),
		NoProduct("534"),
		UnknownException("537"),
		LoginManual("538"),
		LoginAuto("539"),
		Foreground("996"),
		Background("997"),
		Crash("998"),
		QuitGame("999"),
		FailedQueryinventory("541"),
    	Errorwhileconsuming("542"),
    	NotExistMarketItemId("543"),
    	StartBillingError("544"),
    	NIAPHelperInitializeFailed("545"), 
    	MemberIsBan("543"),
    	RefreshTokenServerError("544"), 
    	MarketServerError("555"); 
		private String resultCode = "";

		ResultCode(String code) {
			this.resultCode = code;
		}

		public String code() {
			return resultCode;
		}
	}

	public enum FunnalCode {
		LifeCycle("99"),
		Initialize("11"),
		ConfigInfo("12"),
		Login("13"),
		SetCharacter("14"),
		Main("15");

		private String funnalCode = "";

		FunnalCode(String code) {
			this.funnalCode = code;
		}

		public String funnal() {
			return funnalCode;
		}

		/**
		 * Builds a step id by plain concatenation, so Initialize.code("06", "00") gives "110600";
		 * nothing checks the length of middle or sub.
		 */
		public String code(String middle, String sub) {
			return funnalCode + middle + sub;
		}
	}

	/**
	 * Lazily creates the shared instance; the set is cleared only on that first creation, not on
	 * later calls.
	 */
	public static AnalysisWrapper getInstance() {
		if (analysisWrapper == null) {
			analysisWrapper = new AnalysisWrapper();
			firstCheckHashSet.clear();
		}
		return analysisWrapper;
	}

	public void send(Context context, String stepId, ResultCode resultCode) {
		if (!StoveConfig.STOVE_FLAG_ANALYSIS_USE)
			return;
		boolean isFirst = false;

		// The first time a step id is seen, it is marked first and remembered; later sends of the
		// same id carry false until the set is cleared.
		if (firstCheckHashSet.contains(stepId)) {
			isFirst = false;
		} else {
			isFirst = true;
			firstCheckHashSet.add(stepId);
		}

		// The lifecycle step "99"+"00"+"00" = "990000" is logged with a null step id and never as
		// first, even though it was still added to the set above.
		if(stepId.equals(FunnalCode.LifeCycle.funnal() + "00" + "00")){
			isFirst = false;
			stepId = null;
		}

		String memeberNo = null;

		// A member number of zero or less is sent as null rather than as "0".
		if (Stove.getMemberNo() > 0)
			memeberNo = String.valueOf(Stove.getMemberNo());

		// 로그에 포함되는 api_zone 정보 (지역 서버 정보)
		if (OnlineSetting.getInstance().getSettingInfo() != null
				&& OnlineSetting.getInstance().getSettingInfo().getGAME_INFO() != null
				&& OnlineSetting.getInstance().getSettingInfo().getGAME_INFO().getSTOVE_LAUNCHING_ZONE() != null) {
			// The zone is set or cleared on every send, so a zone from an earlier call is not
			// reused when the setting is missing.
			LoggerService.getInstance(context).setApiZone(OnlineSetting.getInstance().getLaunchingZone());
		}
		else {
			LoggerService.getInstance(context).setApiZone(null);
		}

		LoggerService.getInstance(context).putLog(memeberNo, OnlineSetting.getInstance().getMarketGameId(), stepId, resultCode.code(), isFirst);

		StoveLogger.d("AnalysisWrapper", "#1// memberNo : " + memeberNo + " marketGameId : " + OnlineSetting.getInstance().getMarketGameId() + " stepId : " + stepId + " resultCode : " + resultCode + " isFirst : " + isFirst + " tranID : " + LoggerService.getInstance(context).getTranID());
	}

	/**
	 * Logs a crash with the entity's own transaction id and registration date under the fixed step
	 * "110600" and code "998", always as first and without touching the set.
	 */
	public void sendCrashReport(Context context, AnalysisUnCaughtEntity analysisEntity){
		if (!StoveConfig.STOVE_FLAG_ANALYSIS_USE)
			return;
		LoggerService.getInstance(context).putLog(analysisEntity.getTransaction_id(),
				String.valueOf(analysisEntity.getMember_no()),
				analysisEntity.getMarket_game_id(), 
				FunnalCode.Initialize.code("06", "00") , ResultCode.Crash.code(), analysisEntity.getRegistration_date(), true);
		
		StoveLogger.d("AnalysisWrapper", "crash // memberNo : " + analysisEntity.getMember_no() + " marketGameId : " + analysisEntity.getMarket_game_id() + " stepId : " + FunnalCode.Initialize.code("06", "00") + " resultCode : " + ResultCode.Crash.code() + " isFirst : true");
	}
	
	/**
	 * Same flow as the ResultCode overload, but takes the result code as a raw string and leaves
	 * the transaction id out of the debug line.
	 */
	public void send(Context context, String stepId, String resultCode) {
		if (!StoveConfig.STOVE_FLAG_ANALYSIS_USE)
			return;
		boolean isFirst = false;

		if (firstCheckHashSet.contains(stepId)) {
			isFirst = false;
		} else {
			isFirst = true;
			firstCheckHashSet.add(stepId);
		}

		if(stepId.equals(FunnalCode.LifeCycle.funnal() + "00" + "00")){
			isFirst = false;
			stepId = null;
		}

		String memeberNo = null;

		if (Stove.getMemberNo() > 0)
			memeberNo = String.valueOf(Stove.getMemberNo());

		// 로그에 포함되는 api_zone 정보 (지역 서버 정보)
		if (OnlineSetting.getInstance().getSettingInfo() != null
				&& OnlineSetting.getInstance().getSettingInfo().getGAME_INFO() != null
				&& OnlineSetting.getInstance().getSettingInfo().getGAME_INFO().getSTOVE_LAUNCHING_ZONE() != null) {
			LoggerService.getInstance(context).setApiZone(OnlineSetting.getInstance().getLaunchingZone());	
		}
		else {
			LoggerService.getInstance(context).setApiZone(null);
		}

		LoggerService.getInstance(context).putLog(memeberNo, OnlineSetting.getInstance().getMarketGameId(), stepId, resultCode, isFirst);

		StoveLogger.d("AnalysisWrapper", "#2// memberNo : " + memeberNo + " marketGameId : " + OnlineSetting.getInstance().getMarketGameId() + " stepId : " + stepId + " resultCode : " + resultCode + " isFirst : " + isFirst);
	}

	/**
	 * Empties the set so the next send of each step id is flagged as first again.
	 */
	public void clearWrapper(){
		firstCheckHashSet.clear();
	}
}
