package com.fenvozo.stovesdk.api;

import com.fenvozo.stovesdk.receiver.StoveReceiver;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * StoveSdk 인터페이스 구현 클래스
 * <div notext>
 */
public class StoveSdk extends StoveCore
{
    public static final String TAG = "StoveSdk";

    public static volatile StoveSdk palmpleSdk = null;

    /**
     * 인스턴스 생성
     */
    public StoveSdk() {
        super(new StoveReceiver());
    }

    /**
     * StoveSdk 생성 메소드
     * @return StoveSdk 생성된 StoveSdk 객체를 반환한다.
     */
    public static StoveSdk getInstance()
    {
        StoveLogger.d(TAG, "getInstance()");

        // The first null check skips the lock once the instance exists; the second, inside the
        // lock, keeps two threads that both saw null from each building one.
        if( null == StoveSdk.palmpleSdk) {
            synchronized (StoveSdk.class) {
                if( null == StoveSdk.palmpleSdk) {
                    StoveSdk.palmpleSdk = new StoveSdk();
                }
            }
        }
        return StoveSdk.palmpleSdk;
    }
}
